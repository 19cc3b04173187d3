/*
 * Robolectric tests for MainActivity's jobs tab, driven through the helpers inherited from
 * AppTestBase (open, login, click, waitFor, nextStarted, text). Each test opens the tab through
 * jobsTab, logged in or not. It then either taps a base marker on the map with tapBase or picks a
 * list row by its row-map data with rowWith and clickRow. Next it checks the Intent the tap
 * started and usually opens it to compare the new screen with the server's reply. Replies arrive
 * asynchronously, so every read of loaded data is wrapped in waitFor. The private certification
 * flag of the jobs fragment is read by reflection through field.
 */
package com.lorvedex.xiaoyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import com.lorvedex.xiaoyu.activity.JiDiInfoActivity;
import com.lorvedex.xiaoyu.activity.JobDetailActivity;
import com.lorvedex.xiaoyu.activity.LoginActivity;
import com.lorvedex.xiaoyu.activity.QzyxDetailActivity;
import com.lorvedex.xiaoyu.activity.RenZhengActivity;
import com.lorvedex.xiaoyu.activity.YuanGongListActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The jobs tab (bases map, recruitments, job seekers) and the screens it opens. */
public class JobTest extends AppTestBase {

    /** Logs in (or not, for a null mobile), opens MainActivity and its jobs tab. */
    static MainActivity jobsTab(String mobile) throws Exception {
        // A null mobile opens the screen with no login. Otherwise the screen is opened from what
        // login returns for that mobile and the shared test password "123456".
        MainActivity main = mobile == null ? open(MainActivity.class) : open(login(mobile, "123456"));
        // Tapping rb_job shows the jobs tab, so main.fragment_job has a view that the helpers
        // below can search.
        click(main, R.id.rb_job);
        return main;
    }

    /** The map stand-in's view of the marker with this title (the base's index in JIDI_LIST). */
    static View marker(View root, String title) {
        // Markers are the direct children of the map view group and are told apart only by their
        // content description.
        ViewGroup map = root.findViewById(R.id.map);
        for (int i = 0; i < map.getChildCount(); i++) {
            // contentEquals compares the title with the CharSequence description without
            // converting it. Children are scanned in order, and the first match is returned.
            if (title.contentEquals(map.getChildAt(i).getContentDescription())) return map.getChildAt(i);
        }
        // Null means the marker is not drawn yet; tapBase polls on this until it changes.
        return null;
    }

    /**
     * The bases come from an asynchronous reply, so this waits until the marker with that title
     * exists before clicking it. It returns the fragment's root so callers can read the intro
     * panel the tap fills in.
     */
    static View tapBase(MainActivity main, String index) {
        View root = main.fragment_job.getView();
        waitFor(() -> marker(root, index) != null);
        marker(root, index).performClick();
        return root;
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses. Checked
     * reflection exceptions are rethrown unchecked so the method can be called inside waitFor
     * lambdas.
     */
    static int field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The position of the list row whose row map has this key/value, once the list has loaded. */
    static int rowWith(ListView lv, String key, Object value) {
        // The scan starts at position 1, so position 0 is never matched. Waiting for more than one
        // item means at least one candidate row has loaded.
        waitFor(() -> lv.getCount() > 1);
        for (int pos = 1; pos < lv.getCount(); pos++) {
            // Each item is cast to a Map and compared with equals, so the value's type matters:
            // the Integer 2 does not match a String "2".
            if (value.equals(((Map<?, ?>) lv.getItemAtPosition(pos)).get(key))) return pos;
        }
        // Failing here stops the test, rather than returning a position that doesn't exist.
        throw new AssertionError("no row with " + key + "=" + value);
    }

    static void clickRow(ListView lv, String key, Object value) {
        // No row view and an id of 0 are passed; the click listener receives only the position
        // found by rowWith.
        lv.performItemClick(null, rowWith(lv, key, value), 0);
    }

    @Test
    public void markerTapShowsBaseIntroAndInfoOpensBasePageWithAbsoluteImages() throws Exception {
        MainActivity main = jobsTab(null);
        View root = tapBase(main, "0");
        // Two map children means one marker per base in the reply.
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.map)).getChildCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.linear_intro).getVisibility());
        assertEquals("江宁辅助就业基地", text(root, R.id.tv_name));
        assertEquals("手工制作、电商客服岗位。", text(root, R.id.tv_content).trim());

        root.findViewById(R.id.tv_info).performClick();
        Intent intent = nextStarted(main);
        assertEquals(JiDiInfoActivity.class.getName(), intent.getComponent().getClassName());
        JiDiInfoActivity info = open(intent);
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.tv_title).equals("江宁辅助就业基地"));
        // The shadow WebView keeps the data of the last loadDataWithBaseURL call, which is the
        // HTML the screen built from the base's intro.
        String html = shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("基地面积两千平方米"));
        // The image path from the reply has been prefixed with the host, including the doubled
        // slash, so the page can load it by an absolute URL.
        assertTrue(html, html.contains("src=\"http://www.service-host.example//public/base/j1.png\""));
    }

    @Test
    public void leavingBeforeTheBasesArriveIsNoCrash() throws Exception {
        // The screen is destroyed before any reply is handled. settle(1500) then lets the pending
        // replies run, and the test passes as long as nothing throws.
        Robolectric.buildActivity(MainActivity.class).create().start().stop().destroy();   // the jobs tab asked for its lists
        settle(1500);   // the replies arrive
    }

    @Test
    public void certifiedUserOpensStaffOfTheTappedBase() throws Exception {
        MainActivity main = jobsTab("13800000004");
        // This waits until the fragment's private flag turns 1, so the tap below takes the
        // certified branch instead of the prompt.
        waitFor(() -> field(main.fragment_job, "is_renzheng") == 1);
        View root = tapBase(main, "0");
        root.findViewById(R.id.tv_list).performClick();
        Intent intent = nextStarted(main);
        assertEquals(YuanGongListActivity.class.getName(), intent.getComponent().getClassName());
        YuanGongListActivity staff = open(intent);
        View screen = staff.getWindow().getDecorView();
        // A count of 2 in tv_num matches the two cells the grid is checked for below.
        waitFor(() -> text(screen, R.id.tv_num).equals("2"));
        assertEquals("江宁辅助就业基地", text(screen, R.id.tv_name));
        GridView grid = staff.findViewById(R.id.gv_list);
        assertEquals(2, grid.getCount());
        // getView(1, null, grid) builds the second cell straight from the adapter, without needing
        // it to be laid out.
        assertTrue(texts(grid.getAdapter().getView(1, null, grid)).contains("王芳"));
    }

    @Test
    public void uncertifiedUserIsPromptedInsteadOfStaffList() throws Exception {
        // registered(false, ...) yields the mobile of a freshly registered account that has not
        // been certified.
        String mobile = registered(false, "123456");
        MainActivity main = jobsTab(mobile);
        // substring(7) of an 11-digit mobile gives its last four digits. The name ending in them
        // shows the user-info reply has arrived, so the certification state is known before
        // tapping.
        waitFor(() -> text(main.fragment_mine.getView(), R.id.tv_name).endsWith(mobile.substring(7)));
        tapBase(main, "1").findViewById(R.id.tv_list).performClick();
        assertEquals("请先进行残疾认证", toast());
        // A null next activity proves that only the prompt appeared and no screen opened.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loggedOutStaffListGoesToLogin() throws Exception {
        MainActivity main = jobsTab(null);
        tapBase(main, "1").findViewById(R.id.tv_list).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Besides starting LoginActivity, the main screen finishes itself.
        assertTrue(main.isFinishing());
    }

    @Test
    public void recruitmentRowOpensItsDetail() throws Exception {
        MainActivity main = jobsTab(null);
        View root = main.fragment_job.getView();
        // rel_qy switches the tab to the recruitment list, which must then be visible.
        root.findViewById(R.id.rel_qy).performClick();
        ListView lv = root.findViewById(R.id.lv_qyzp);
        assertEquals(View.VISIBLE, lv.getVisibility());
        // recruitmentId is matched as an Integer in the row map, while the Intent carries it as
        // the String extra "2".
        clickRow(lv, "recruitmentId", 2);
        Intent intent = nextStarted(main);
        assertEquals(JobDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("id"));
        JobDetailActivity detail = open(intent);
        View screen = detail.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.tv_name).equals("数据录入员"));
        assertEquals("3500-4500", text(screen, R.id.tv_xinzi));
        assertEquals("5人", text(screen, R.id.tv_num));
        assertEquals("民营企业·20-99人", text(screen, R.id.tv_business_type));
        assertEquals("录入表格数据，会用电脑即可。", text(screen, R.id.tv_content).trim());
    }

    @Test
    public void recruitmentDetailLeftBeforeItsReplyDoesNotCrash() throws Exception {
        // leaveBeforeReplies opens the detail for id "2" and leaves it before its reply arrives;
        // the test passes if nothing throws.
        leaveBeforeReplies(new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class).putExtra("id", "2"));
    }

    /**
     * Opens the job-seeker list, taps the row whose huntingId is 1 and opens its detail. It
     * returns only once the seeker's name has loaded, so callers can read the phone field at once.
     */
    private QzyxDetailActivity seekerDetail(MainActivity main) throws Exception {
        View root = main.fragment_job.getView();
        root.findViewById(R.id.rel_qz).performClick();
        clickRow(root.findViewById(R.id.lv_qzyx), "huntingId", 1);
        Intent intent = nextStarted(main);
        assertEquals(QzyxDetailActivity.class.getName(), intent.getComponent().getClassName());
        QzyxDetailActivity detail = open(intent);
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_name).equals("张明"));
        return detail;
    }

    @Test
    public void certifiedUserSeesJobSeekerPhone() throws Exception {
        MainActivity main = jobsTab("13800000004");
        // Here the certified state is read from the stored PreferenceUser flag, which the detail
        // screen uses to decide whether to show the phone.
        waitFor(() -> PreferenceUser.getInstance(RuntimeEnvironment.getApplication()).getIsRenZheng() == 1);
        QzyxDetailActivity detail = seekerDetail(main);
        View screen = detail.getWindow().getDecorView();
        assertEquals("文员", text(screen, R.id.tv_job));
        assertEquals("13800000001", text(screen, R.id.tv_phone));
    }

    @Test
    public void uncertifiedUserSeesPhoneHiddenAndTapGoesToCertification() throws Exception {
        String mobile = registered(false, "123456");
        MainActivity main = jobsTab(mobile);
        // The name ending in the mobile's last four digits shows the user info, and so the
        // uncertified state, has been loaded.
        waitFor(() -> text(main.fragment_mine.getView(), R.id.tv_name).endsWith(mobile.substring(7)));
        QzyxDetailActivity detail = seekerDetail(main);
        assertEquals("认证后可查看", text(detail.getWindow().getDecorView(), R.id.tv_phone));
        // Tapping the hidden phone starts the certification screen from the detail screen itself.
        click(detail, R.id.tv_phone);
        assertEquals(RenZhengActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
    }
}
