package com.drarolia.metroshare.express.languagelib;

/**
 * Language code strings: "zh-hant" for traditional Chinese, two-letter codes for the rest.
 */
public class LanguageConstants {

    public static final String SIMPLIFIED_CHINESE = "zh"; //简体中文
    public static final String TRADITIONAL_CHINESE = "zh-hant";//繁体中文
    public static final String ENGLISH = "en";
    public static final String FRANCE = "fr";
    public static final String JAPAN = "ja";
    public static final String GERMAN = "de";
    public static final String ITALIAN = "it";

}
