/*
 * Drives the app under Robolectric through two areas: the update check that compares the server's
 * version with the installed one, and the settings screen's rows, switches and log-out. Tests that
 * raise the server version to 9.9 restore 1.0 in a finally block, so later tests never see an
 * update offer. Screens are reached by real clicks. Each started intent is turned into an activity
 * with the inherited open helper. Preferences are read back through the same PreferenceUser
 * instance the app writes to.
 */
package com.lorvedex.xiaoyu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.Switch;
import com.lorvedex.xiaoyu.activity.AboutActivity;
import com.lorvedex.xiaoyu.activity.FindPasswordActivity;
import com.lorvedex.xiaoyu.activity.LoginActivity;
import com.lorvedex.xiaoyu.activity.SettingActivity;
import com.lorvedex.xiaoyu.activity.SettingIntoActivity;
import com.lorvedex.xiaoyu.activity.XieyiActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.dialog.UpdateApk;
import com.lorvedex.xiaoyu.dialog.UpdateDialog;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The update check and the settings screen. */
public class SettingsTest extends AppTestBase {

    /**
     * Returns the PreferenceUser bound to the Robolectric application, so assertions read the very
     * store the activities wrote.
     */
    private static PreferenceUser prefs() {
        return PreferenceUser.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Logs in a fresh member, opens the main screen, the mine tab and its settings icon. */
    private static SettingActivity openSettingsFromMineTab(String mobile) throws Exception {
        // The password must match the one the member was registered with, or the login helper
        // yields no main screen.
        MainActivity main = open(login(mobile, "abc123"));
        click(main, R.id.rb_mine);
        // The mine fragment and its view appear only after the tab click has been processed, so
        // the icon lookup below would fail on null without this wait.
        waitFor(() -> main.fragment_mine != null && main.fragment_mine.getView() != null);
        main.fragment_mine.getView().findViewById(R.id.ig_setting).performClick();
        // The settings icon starts an intent rather than a screen, so the intent it started is
        // opened into the SettingActivity returned.
        return open(nextStarted(main));
    }

    /**
     * Taps a row and hands back the intent it started, or null when the tap started nothing.
     */
    private static Intent clickRow(Activity a, int id) {
        click(a, id);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void newerVersionOnStartShowsDialogAndInstallsDownloadedApk() throws Exception {
        // 9.9 is newer than the installed 1.0 that the settings screen shows as "v1.0", so the
        // check run at start offers an update.
        server.setVersion("9.9");
        try {
            MainActivity main = open(MainActivity.class);
            // A one-element array lets the lambda below keep the fragment it found, since a lambda
            // cannot assign a local variable.
            Fragment[] dialog = new Fragment[1];
            // The dialog counts as ready only once it is an UpdateDialog and its view exists; its
            // text views are read straight after.
            waitFor(() -> (dialog[0] = main.getSupportFragmentManager().findFragmentByTag("")) instanceof UpdateDialog
                    && dialog[0].getView() != null);
            assertEquals("版本更新", text(dialog[0].getView(), R.id.content));
            assertEquals("立刻更新", text(dialog[0].getView(), R.id.positive));
            dialog[0].getView().findViewById(R.id.positive).performClick();

            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            Intent install = null;
            while (install == null || !Intent.ACTION_VIEW.equals(install.getAction())) install = nextStarted(main);
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The progress reaching 100 and the dialog being closed show the download finished
            // before the installer was started.
            assertEquals(100, ((ProgressDialog) progress).getProgress());
            assertFalse(progress.isShowing());
            // Compares the bytes served at the dialog's download URL with the file the install
            // intent points at, so a partial or wrong file fails here.
            assertArrayEquals(new URL(main.updateApk.loadurl).openStream().readAllBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        } finally {
            // Runs even when an assertion fails, so a raised version never leaks into later tests.
            server.setVersion("1.0");
        }
    }

    @Test
    public void failedDownloadClosesItsProgress() throws Exception {
        SettingActivity settings = open(SettingActivity.class);
        // Builds the update offer directly with a download address the test server does not serve,
        // so the download is bound to fail.
        new UpdateApk(settings, settings.getSupportFragmentManager())
                .showUpdateDialog("1.0", "", "http://www.service-host.example/public/apk/gone.apk", false);
        Fragment[] dialog = new Fragment[1];
        waitFor(() -> (dialog[0] = settings.getSupportFragmentManager().findFragmentByTag("")) != null && dialog[0].getView() != null);
        dialog[0].getView().findViewById(R.id.positive).performClick();
        // Captured right after the tap, while the download's progress dialog is still the latest
        // one shown.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Only after the failure toast appears is it meaningful to check that the progress dialog
        // was closed.
        waitForToast("下载异常");
        assertFalse(progress.isShowing());
    }

    @Test
    public void versionTappedTwiceShowsTheDialogAndItSurvivesRecreation() throws Exception {
        server.setVersion("9.9");
        try {
            ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
            // Two quick taps on the version row; the wait that follows expects exactly two
            // fragments, not one per tap on top of the screen's own.
            click(c.get(), R.id.rel_version);
            click(c.get(), R.id.rel_version);
            waitFor(() -> c.get().getSupportFragmentManager().getFragments().size() == 2);
            // Destroys and rebuilds the activity; the update dialog has to come back through the
            // fragment manager to be found below.
            c.recreate();
            Fragment[] dialog = new Fragment[1];
            waitFor(() -> (dialog[0] = c.get().getSupportFragmentManager().findFragmentByTag("")) != null && dialog[0].getView() != null);
            dialog[0].getView().findViewById(R.id.negative).performClick();
            // Tapping the negative button must drop the count back to one fragment, so the
            // restored dialog closes like the original.
            waitFor(() -> c.get().getSupportFragmentManager().getFragments().size() == 1);
        } finally {
            server.setVersion("1.0");
        }
    }

    @Test
    public void sameVersionFromSettingsShowsNoDialog() throws Exception {
        SettingActivity settings = open(SettingActivity.class);
        // Server and app both report 1.0 here, so the check should find nothing newer.
        assertEquals("v1.0", text(settings.getWindow().getDecorView(), R.id.tv_version));
        click(settings, R.id.rel_version);
        // Reflection reads the private updateApk field, the only way to tell when the check's
        // reply has been handled.
        java.lang.reflect.Field f = SettingActivity.class.getDeclaredField("updateApk");
        f.setAccessible(true);
        UpdateApk check = (UpdateApk) f.get(settings);
        // A filled-in download URL shows the reply arrived; asserting before that would pass even
        // if a dialog were about to appear.
        waitFor(() -> !check.loadurl.isEmpty());
        assertNull(settings.getSupportFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void settingsShowCacheWifiAndOpenTheirScreens() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/a.bin");
        cached.getParentFile().mkdirs();
        // 2048 zero bytes make the cache at least 2 KB, since the size is shown in units of 1024
        // bytes: 2048 / 1024 = 2.00.
        Files.write(cached.toPath(), new byte[2048]);
        String mobile = registered(false, "abc123");
        SettingActivity settings = openSettingsFromMineTab(mobile);

        String size = text(settings.getWindow().getDecorView(), R.id.tv_ache);   // our 2 KB plus images the app cached
        // The label must look like "2.00K" or larger; the app's own cached images can only add to
        // it.
        assertTrue(size, size.matches("\\d+\\.\\d\\dK") && Double.parseDouble(size.replace("K", "")) >= 2.0);
        click(settings, R.id.rel_clear);
        assertEquals("缓存已清除", toast());
        // After clearing, the label switches to megabytes and reads "0M", and the test file is
        // gone from disk.
        assertEquals("0M", text(settings.getWindow().getDecorView(), R.id.tv_ache));
        assertFalse(cached.exists());

        assertFalse(((Switch) settings.findViewById(R.id.sw_wifi)).isChecked());
        click(settings, R.id.sw_wifi);
        assertTrue(prefs().getWifi());
        // A freshly opened settings screen shows the switch on, proving the choice was stored
        // rather than only drawn.
        assertTrue(((Switch) open(SettingActivity.class).findViewById(R.id.sw_wifi)).isChecked());

        Intent notice = clickRow(settings, R.id.rel_notice);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notice.getAction());
        // The notification row opens the system's per-app notification settings for this package,
        // not a screen of the app.
        assertEquals(settings.getPackageName(), notice.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        Activity xieyi = open(clickRow(settings, R.id.rel_xiyi));
        assertTrue(xieyi instanceof XieyiActivity);
        assertTrue(texts(xieyi.getWindow().getDecorView()).contains("用户协议"));
        Activity about = open(clickRow(settings, R.id.rel_about));
        assertTrue(about instanceof AboutActivity);
        assertEquals("版本号：1.0", text(about.getWindow().getDecorView(), R.id.tv_version));
        Activity safety = open(clickRow(settings, R.id.rel_anquan));
        assertTrue(safety instanceof SettingIntoActivity);
        assertEquals(mobile, text(safety.getWindow().getDecorView(), R.id.tv_phone));
        // The security screen's password row leads to the find-password flow.
        assertEquals(FindPasswordActivity.class.getName(), clickRow(safety, R.id.rel_password).getComponent().getClassName());
    }

    @Test
    public void logOutClearsPrefsAndOpensLogin() throws Exception {
        SettingActivity settings = openSettingsFromMineTab(registered(false, "abc123"));
        // Checked before logging out so the later false shows that log-out cleared the login flag.
        assertTrue(prefs().getIs_Login());
        click(settings, R.id.btn_outlogin);
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().getIs_Login());
        // The stored user id and phone are reset together with the flag.
        assertEquals(0, prefs().getId());
        assertEquals("", prefs().getPhone());
        assertTrue(settings.isFinishing());
        // Log-out finishes the main screen too, reached through its static instance, so back
        // cannot return to a logged-in screen.
        assertTrue(MainActivity.getInstance().isFinishing());
    }
}
