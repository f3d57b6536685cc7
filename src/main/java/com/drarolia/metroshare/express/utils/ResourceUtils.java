/*
 * Resolves resources by name and fills brace placeholders in string resources with values given in
 * order; getResourceId goes through the package manager for the app's own package.
 */
package com.drarolia.metroshare.express.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceUtils {

    private static final String TAG = ResourceUtils.class.getSimpleName();

    public static int getResourceId(Context context, String resourceName, String fileType) {
        // Stays -1 only when the package lookup fails, while getIdentifier itself yields 0 for an
        // unknown name.
        int resourceId = -1;
        String packageName = context.getPackageName();
        try {
            resourceId = context.getPackageManager().getResourcesForApplication(packageName).getIdentifier(resourceName, fileType, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, e.getMessage(), e);
        }
        return resourceId;
    }

    public static String replaceStringRes(Context context, int id, String[] params) {
        String origin = context.getResources().getString(id);
        String regex = "\\{([\\w\\.]+)\\}";

        Pattern pat = Pattern.compile(regex);
        Matcher matcher = pat.matcher(origin);
        StringBuffer stringBuffer = new StringBuffer();
        int count = 0;
        // Placeholders are filled by position, not by name: "Hi {a}, {b}" with {"X","Y"} gives "Hi
        // X, Y"; params needs an entry per placeholder.
        while (matcher.find()) {
            // Quoting keeps any $ or \ in a param literal.
            matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(params[count]));
            count++;
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }
}
