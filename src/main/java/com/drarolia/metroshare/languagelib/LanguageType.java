package com.drarolia.metroshare.languagelib;

/**
 * supported language type
 *
 */

public class LanguageType {
    /**
     * system language type
     */
    public static final int LANGUAGE_FOLLOW_SYSTEM = 0;
    /**
     * english language type
     */
    public static final int LANGUAGE_EN = 1;
    /**
     * simplified Chinese
     */
    public static final int LANGUAGE_CHINESE_SIMPLIFIED = 2;
    /**
     * traditional Chinese
     */
    public static final int LANGUAGE_CHINESE_TRADITIONAL = 3;


}
