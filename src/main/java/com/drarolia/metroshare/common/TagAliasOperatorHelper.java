/*
 * Lazily created singleton whose handleAction increments a shared static counter and logs the
 * sequence, action, tags and alias flag it is given. Nothing else is sent or stored.
 */
package com.drarolia.metroshare.common;

import android.content.Context;
import android.util.Log;

import java.util.Set;

/**
 * 推送标签操作(推送为替身,这里只按序号打印设置过的标签)
 */
public class TagAliasOperatorHelper {

	private static final String TAG = "TagAliasOperatorHelper";

	/** 操作序号 */
	public static int sequence = 1;

	private static TagAliasOperatorHelper mInstance;

	private TagAliasOperatorHelper() {
	}

	/**
	 * synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized TagAliasOperatorHelper getInstance() {
		if (mInstance == null) {
			mInstance = new TagAliasOperatorHelper();
		}
		return mInstance;
	}

	/**
	 * 处理设置标签
	 */
	public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
		// The class-qualified name is needed because the parameter of the same name shadows this
		// field; the log prints the parameter value.
		TagAliasOperatorHelper.sequence++;
		Log.i(TAG, "sequence:" + sequence + ",action:" + tagAliasBean.action + ",tags:" + tagAliasBean.tags
				+ ",isAliasAction:" + tagAliasBean.isAliasAction);
	}

	public static class TagAliasBean {
		public int action;
		public Set<String> tags;
		public boolean isAliasAction;
	}
}
