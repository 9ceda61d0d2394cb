/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.sydara.jtls;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.sydara.jtls.permission.JPUSH_MESSAGE";

    }
}
