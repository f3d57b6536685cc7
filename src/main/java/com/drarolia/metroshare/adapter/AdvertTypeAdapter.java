/*
 * Holds only a static index of the chosen category, which starts at -1 before any choice.
 */
package com.drarolia.metroshare.adapter;

/**
 * @description 活动广告分类adapter,selectIndex为当前选择的分类(0为本期)
 */
public class AdvertTypeAdapter {
    public static int selectIndex = -1;
}
