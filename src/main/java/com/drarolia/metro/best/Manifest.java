/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.drarolia.metro.best;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.drarolia.metro.best.permission.JPUSH_MESSAGE";
    }
}
