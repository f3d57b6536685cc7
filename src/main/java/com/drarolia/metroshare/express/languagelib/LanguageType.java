package com.drarolia.metroshare.express.languagelib;

/**
 * Integer language settings; 0 means following the system language.
 */
public class LanguageType {

    public static final int LANGUAGE_FOLLOW_SYSTEM = 0;//跟随系统

    public static final int LANGUAGE_EN = 1;//英文

    public static final int LANGUAGE_CHINESE_SIMPLIFIED = 2;//中文简体

    public static final int LANGUAGE_CHINESE_TRADITIONAL = 3;//中文繁体

}
