package com.lorvedex.xiaoyu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.lorvedex.xiaoyu.activity.LoginActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.host.BackendServer;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the tests: the stand-in server, a fresh login state, waiting for replies. The app runs in the start command's graphics mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /**
     * Static so the static helpers can reach it. It is replaced before each test.
     */
    protected static BackendServer server;

    @Before
    public void freshApp() throws Exception {
        server = BackendServer.start();
        // the user allows what LoginActivity and MainActivity ask for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.REQUEST_INSTALL_PACKAGES);
        // Static fields outlive a test in the same JVM. Setting this one to null resets
        // PreferenceUser before each test.
        Field preferenceHelper = PreferenceUser.class.getDeclaredField("PREFERENCE_HELPER");
        preferenceHelper.setAccessible(true);
        preferenceHelper.set(null, null);
        // a new app process has a new Glide: a load still in flight when the last test ended never completes
        Method glideTearDown = Glide.class.getDeclaredMethod("tearDown");
        glideTearDown.setAccessible(true);
        glideTearDown.invoke(null);
        // and a new LocalBroadcastManager: the receivers of earlier tests' screens are not in it
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
    }

    /** Runs the main looper (network replies are posted there) until the condition holds, 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        // Wall-clock time, not looper time, since the replies come from real network threads.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Runs every main-looper task that is due now, including posted replies.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                // Gives the network threads time to deliver.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /** Runs the main looper for this long: what a reply or broadcast would do has then been done. */
    protected static void settle(long ms) throws InterruptedException {
        // Always takes the full time, whatever happens, unlike waitFor.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the screen, taps these views and goes back; only once it is destroyed does the server answer. */
    protected static void leaveBeforeReplies(Intent intent, int... taps) throws Exception {
        // Requests from the screen block on this monitor, so the screen is destroyed before any
        // reply is written.
        synchronized (server) {  // the server answers each request under its own lock
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            for (int id : taps) click(screen.get(), id);
            click(screen.get(), R.id.ig_back);
            // Destroyed while the server is still held. Replies can only reach a dead screen.
            screen.pause().stop().destroy();
        }
        // The app's own client, whose dispatcher counts its calls still running.
        Field client = OkhttpUtil.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();  // a reply posted after waitFor's last run
    }

    protected static void touch(View v, int action, float y) {
        // The down time is 0, the x is 10 and there are no meta keys. Only y matters to the pull.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags from y=10 down to y=to and lets go. */
    protected static void pull(View v, float to) {
        touch(v, MotionEvent.ACTION_DOWN, 10);
        // One move covers the whole distance: the header gets half of (to - 10) pixels.
        touch(v, MotionEvent.ACTION_MOVE, to);
        touch(v, MotionEvent.ACTION_UP, to);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** Waits for the next activity the given one starts and returns its intent. */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call gives the next one.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /**
     * Throws if the view is missing or is not an EditText.
     */
    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        // Only the click listener runs synchronously. Its network replies need waitFor.
        v.performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown under the root, in view-tree order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Only the TextView's own visibility is checked. Children of a hidden group are still
        // listed.
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }

    /** The first view under root showing exactly this text, or null. */
    protected static View withText(View root, String text) {
        // Visibility is ignored, and the tree is searched depth-first.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static final AtomicInteger SEQ = new AtomicInteger();

    /** A mobile number no account has yet. */
    protected static String freshMobile() {
        // 137, the last four digits of the millisecond clock and a four-digit counter: 11 digits,
        // e.g. "13712340007". Two calls collide only if both parts repeat.
        return String.format("137%04d%04d", System.currentTimeMillis() % 10000, SEQ.incrementAndGet() % 10000);
    }

    /** Posts a form straight to the server's API, as another client would; it must answer code 0. */
    protected static String serverPost(String path, String... kv) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // kv holds key, value pairs. An odd length throws.
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        // A separate client, so these calls never count among the app dispatcher's running calls.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(Urls.URL + path).post(form.build()).build()).execute()) {
            String body = r.body().string();
            // The body becomes the failure message.
            assertTrue(body, body.contains("\"code\":0"));
            return body;
        }
    }

    /** An account registered earlier straight through the server (SMS code and all); returns its mobile. */
    protected static String registered(boolean org, String password) throws IOException {
        String mobile = freshMobile();
        // Asks for a code, then reads it back from the server.
        serverPost("user/mobile_code", "mobile", mobile, "type", "register");
        serverPost("user/register", "mobile", mobile, "mobile_code", server.lastCode(mobile), "password", password,
                "userAttributes", org ? "org" : "member", "username", "测试企业" + mobile.substring(7));
        return mobile;
    }

    /** Logs in through LoginActivity as a user would; returns the screen the app moves on to. */
    protected static Intent login(String mobile, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_account, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return nextStarted(login);
    }
}
