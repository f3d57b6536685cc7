/*
 * Switches the app's display language by turning a language string into a Locale through
 * SupportLanguageUtil and writing it into a resource Configuration. applyLanguage changes the
 * given context's resources in place. attachBaseContext, on Android N and later, instead returns a
 * new context built from a changed configuration, and on older versions falls back to the in-place
 * update. On N and later the caller must use the returned context for the language to take effect.
 */
package com.drarolia.metroshare.languagelib;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 主要功能: 设置语言
 *
 */
public class LanguageUtil {
    /**
     * Apply the specified language
     *
     * @param context  context
     * @param language language type
     */
    public static void applyLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The string is resolved as given. Unlike createConfigurationResources, an empty language
        // is not swapped for the system's preferred language here.
        Locale localeLanguage = SupportLanguageUtil.getSupportLanguage(language);
        // On N and later the locale is set through setLocale, earlier versions assign the locale
        // field. Both branches then apply the change with updateConfiguration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(localeLanguage);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } else {
            configuration.locale = localeLanguage;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * set language
     *
     * @param context base
     * @param language language type
     */
    public static Context attachBaseContext(Context context, String language) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The context is replaced by one carrying the new configuration, so the returned value
            // differs from the argument only on this branch.
            context = createConfigurationResources(context,language);
        } else {
            // On older versions the original context's resources are updated in place, and the
            // same context is returned.
            applyLanguage(context,language);
        }
        return context;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createConfigurationResources(Context context,String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // A null or empty language falls back to the system's preferred language, because
        // TextUtils.isEmpty treats null as empty.
        Locale localeLanguage = TextUtils.isEmpty(language)?
                SupportLanguageUtil.getSystemPreferredLanguage():
                SupportLanguageUtil.getSupportLanguage(language);
        configuration.setLocale(localeLanguage);
        // createConfigurationContext returns a new context rather than changing the given one, so
        // the locale only applies where the result is used.
        return context.createConfigurationContext(configuration);
    }

}
