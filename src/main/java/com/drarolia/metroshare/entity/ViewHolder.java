/*
 * Plain holder of public view references with no logic; callers assign each field and read it back
 * later, and any field never assigned stays null.
 */
package com.drarolia.metroshare.entity;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 存放listview 控件 集合，起优化作用
 */
public class ViewHolder {

	public TextView title;// 名字
	public TextView status;// 进度状态
	public TextView intro;// 下载地址
	public Button pause;// 暂停重新开始下载
	public Button downloadStatue;// 下载完成后是否需要安装
	public ProgressBar progressBar;// 下载进度
	public ViewGroup content;

	public ImageView cover;

	public CheckBox checkBox;

}
