/*
 * Launches the app the way the launcher does and checks where the splash screen leads. The launch
 * intent must name SplashActivity. The splash then waits about a second before starting the login
 * screen or the main screen, depending on the stored login flag.
 */
package com.lorvedex.xiaoyu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import com.lorvedex.xiaoyu.activity.LoginActivity;
import com.lorvedex.xiaoyu.activity.SplashActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher starts SplashActivity, which moves on after a second. */
public class StartTest extends AppTestBase {

    private String screenAfterSplash() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // The package manager's launch intent proves SplashActivity is the entry the launcher
        // uses, not just an activity the test picks.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // After 900 ms nothing may have started, and after 200 ms more a screen must have. The
        // move thus falls between 900 and 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutUserGoesToLogin() {
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void loggedInUserGoesToMain() {
        // Setting the flag before the splash starts is what sends it to the main screen instead of
        // login.
        PreferenceUser.getInstance(RuntimeEnvironment.getApplication()).setIs_Login(true);
        assertEquals(MainActivity.class.getName(), screenAfterSplash());
    }
}
