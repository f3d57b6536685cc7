/*
 * Defines the language codes offered as choices, plain tags such as "en" or "de" plus the
 * script-qualified "zh-hant" for traditional Chinese.
 */
package com.drarolia.metroshare.languagelib;

/**
 * 语言选项
 *
 */
public class LanguageConstants {
	public static final String TRADITIONAL_CHINESE = "zh-hant"; // 中文繁体
	public static final String SIMPLIFIED_CHINESE = "zh"; // 中文简体
	public static final String ENGLISH = "en"; // 英文
	public static final String FRANCE = "fr"; // 法语
	public static final String JAPAN = "ja"; // 日语
	public static final String ITALIAN = "it"; // 意大利语
	public static final String GERMAN = "de"; // 德语
}
