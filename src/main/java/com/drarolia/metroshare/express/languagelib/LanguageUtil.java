/*
 * Switches app resources to a chosen language by resolving it to a Locale through
 * SupportLanguageUtil and putting that Locale into a Configuration. On Android N and later,
 * attachBaseContext builds a new configuration context for the caller to use. On older versions it
 * changes the given context's resources in place and returns that same context. applyLanguage
 * changes the existing resources on every version.
 */
package com.drarolia.metroshare.express.languagelib;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.drarolia.metroshare.languagelib.SupportLanguageUtil;

import java.util.Locale;

public class LanguageUtil {

    public static void applyLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = SupportLanguageUtil.getSupportLanguage(language);
        // The two branches differ only in how the locale is set, with setLocale on N and later and
        // the public locale field before that; both then push the configuration into the existing
        // Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }


    /**
     * Callers must use the returned context, because on N and later the new locale exists only in
     * that context and not in the one passed in.
     */
    public static Context attachBaseContext(Context context, String language) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createConfigurationResources(context, language);
        } else {
            applyLanguage(context, language);
            return context;
        }
    }


    @TargetApi(Build.VERSION_CODES.N)
    private static Context createConfigurationResources(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // An empty or null language falls back to the system preferred locale here, whereas
        // applyLanguage passes it straight to getSupportLanguage.
        if (TextUtils.isEmpty(language)) {
            configuration.setLocale(SupportLanguageUtil.getSystemPreferredLanguage());
        } else {
            configuration.setLocale(SupportLanguageUtil.getSupportLanguage(language));
        }
        return context.createConfigurationContext(configuration);
    }
}
