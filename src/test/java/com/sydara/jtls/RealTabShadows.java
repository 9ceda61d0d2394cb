/*
 * Empty shadow classes that take the place of Robolectric's own tab shadows, so no tab method is
 * intercepted. The only one with a method answers a platform check during activity launch.
 */
package com.sydara.jtls;

import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric 4.18.1 ships ShadowTabActivity / ShadowTabHost / ShadowTabSpec, which replace the
 * real TabHost with a detached fake that only records TabSpecs (tab Intents are never launched).
 * Listing these shadows in @Config(shadows = ...) overrides those defaults, so the real
 * framework code (TabActivity, TabHost, LocalActivityManager) runs instead.
 */
public final class RealTabShadows {
    private RealTabShadows() {}

    /**
     * Extends ShadowActivityGroup to follow TabActivity's superclass ActivityGroup. It declares no
     * methods, so nothing of TabActivity itself is replaced.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    /**
     * With no superclass and no methods, TabSpec runs exactly as the framework code does.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /** ActivityThread.performLaunchActivity (API 35) asks this; Robolectric's IPackageManager can't answer. */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Every intent is treated as an ordinary activity launch, never a sandbox one.
            return false;
        }
    }
}
