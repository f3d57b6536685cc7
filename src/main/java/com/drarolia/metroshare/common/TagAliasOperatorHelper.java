package com.drarolia.metroshare.common;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import java.util.Set;

/**
 * 推送标签操作(推送为替身,这里只按序号记录设置过的标签)
 */
public class TagAliasOperatorHelper {

	private static final String TAG = "TagAliasOperatorHelper";

	/** 操作序号 */
	public static int sequence = 1;

	private static TagAliasOperatorHelper mInstance;

	/** 按序号保存的操作 */
	private final SparseArray<TagAliasBean> setActionCache = new SparseArray<TagAliasBean>();

	private TagAliasOperatorHelper() {
	}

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
		setActionCache.put(sequence, tagAliasBean);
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
