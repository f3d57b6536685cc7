package com.drarolia.metroshare.express.views;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * 列表中的视频播放器(jzvd标准播放器)
 */
public class VideoPlayerStandard extends JZVideoPlayerStandard {

    public VideoPlayerStandard(Context context) {
        super(context);
    }

    public VideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
