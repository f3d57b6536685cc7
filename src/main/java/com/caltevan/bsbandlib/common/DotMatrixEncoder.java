/*
 * Turns text into a 16-row dot matrix by handing it to a new BitmapFont, built around the stored
 * Context, on each call.
 */
package com.caltevan.bsbandlib.common;

import android.content.Context;

/**
 * 将文字编码为16行点阵数据（来电显示等）
 */
public class DotMatrixEncoder {

    private Context context;

    public DotMatrixEncoder(Context context) {
        this.context = context;
    }

    /**
     * 编码文字
     * @param text 文字（ASCII或GB2312中文）
     * @return 16行点阵，每个元素为0或1
     */
    public byte[][] encode(String text) {
        return new BitmapFont(context).renderText(text);
    }
}
