/*
 * Maps the app's language keys to Locale objects, falling back to the system's first preferred
 * locale for any key it does not know.
 */
package com.drarolia.metroshare.languagelib;

import android.os.Build;
import android.os.LocaleList;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 支持的语言
 *
 */
public class SupportLanguageUtil {
    private static Map<String, Locale> mSupportLanguages = new HashMap<String, Locale>(7) {{
        put(LanguageConstants.ENGLISH, Locale.ENGLISH);
        put(LanguageConstants.SIMPLIFIED_CHINESE, Locale.SIMPLIFIED_CHINESE);
        put(LanguageConstants.TRADITIONAL_CHINESE, Locale.TRADITIONAL_CHINESE);
        put(LanguageConstants.FRANCE, Locale.FRANCE);
        put(LanguageConstants.GERMAN, Locale.GERMANY);
        put(LanguageConstants.ITALIAN, Locale.ITALY);
        put(LanguageConstants.JAPAN, Locale.JAPAN);
    }};

    /**
     * 获取支持语言的Locale,不支持的语言返回系统首选语言
     *
     * @param language language type (LanguageConstants)
     * @return Locale
     */
    public static Locale getSupportLanguage(String language) {
        // A null or unknown key misses the map and gets the system preference.
        if (mSupportLanguages.containsKey(language)) {
            return mSupportLanguages.get(language);
        }
        return getSystemPreferredLanguage();
    }

    /**
     * 获取系统首选语言
     *
     * @return Locale
     */
    public static Locale getSystemPreferredLanguage() {
        // LocaleList exists from API 24, and its first entry is the user's top choice; older
        // versions only have the default Locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleList.getDefault().get(0);
        }
        return Locale.getDefault();
    }
}
