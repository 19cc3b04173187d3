/*
 * Robolectric tests for the screens reached from the mine tab: sign-in, leave, tasks, signed
 * members, attendance and task publishing. Each test logs in with a seeded mobile, opens a
 * mine-tab row through fromMineTab, or through mineTab and mineRow, and drives the resulting
 * screen. Results are checked against the screen and against the server's stored records read via
 * server.records. The location used for sign-in comes from system properties set by locateAt and
 * cleared after every test. Date dialogs are driven by pick, which finds the NumberPicker wheels
 * and the confirm button by walking the dialog's views.
 */
package com.lorvedex.xiaoyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvedex.xiaoyu.activity.KaoQinMonthActivity;
import com.lorvedex.xiaoyu.activity.MineTaskListActivity;
import com.lorvedex.xiaoyu.activity.QianDaoListActivity;
import com.lorvedex.xiaoyu.activity.TaskDetailActivity;
import com.lorvedex.xiaoyu.activity.TaskListActivity;
import com.lorvedex.xiaoyu.activity.TaskPublishActivity;
import com.lorvedex.xiaoyu.view.MyCalendar;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in, leave, tasks, signed members and attendance, started from the mine tab. */
public class MemberTest extends AppTestBase {
    /**
     * Used both as the location fed in by locateAt and as the text expected on the screen and in
     * the newest row.
     */
    private static final String ADDRESS = "南京市江宁区秣陵街道天元中路1号";

    @After
    public void clearLocation() {
        // Clearing these after each test means a later test, such as the refused sign-in, starts
        // with no location set.
        for (String k : new String[]{"amap.city", "amap.address", "amap.latitude", "amap.longitude"}) System.clearProperty(k);
    }

    /** Logs in, opens the mine tab (waiting for INFO) and taps the row; returns the screen the row opens. */
    private static <T extends Activity> T fromMineTab(String mobile, int row) throws Exception {
        // Combines mineTab and mineRow, so the caller gets the opened screen typed as the Activity
        // it expects.
        return mineRow(mineTab(mobile), row);
    }

    private static MainActivity mineTab(String mobile) throws Exception {
        MainActivity main = open(login(mobile, "123456"));
        click(main, R.id.rb_mine);
        // A non-empty name shows the user-info reply has arrived, so the row taps below follow the
        // user's real role and certification.
        waitFor(() -> !text(main.fragment_mine.getView(), R.id.tv_name).isEmpty());
        // Drains every activity started while loading, so the nextStarted call in mineRow returns
        // the screen of the tapped row.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }

    private static <T extends Activity> T mineRow(MainActivity main, int row) throws Exception {
        main.fragment_mine.getView().findViewById(row).performClick();
        // open's generic return is bound to the caller's T without a check; a wrong row shows up
        // as a ClassCastException at the caller.
        return open(nextStarted(main));
    }

    private static String text(Activity a, int id) {
        // An Activity overload of the inherited text, reading from the window's decor view.
        return text(a.getWindow().getDecorView(), id);
    }

    private static void locateAt(String address) {
        // All four values are strings, because they are passed as system properties.
        System.setProperty("amap.city", "南京市");
        System.setProperty("amap.address", address);
        System.setProperty("amap.latitude", "31.9530");
        System.setProperty("amap.longitude", "118.8400");
    }

    private static int signsOf(int userId) {
        // Counts the server's sign records for one user. The tests compare this count before and
        // after a tap, so records left by other tests do not matter.
        JSONArray all = JSON.parseArray(server.records("signs"));
        return (int) all.stream().filter(r -> ((JSONObject) r).getIntValue("userId") == userId).count();
    }

    /** Sets the wheels of the open date picker (year, month[, day]) and confirms. */
    private static void pick(int... values) {
        // The date picker is the most recently shown dialog.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> wheels = new ArrayList<>(), buttons = new ArrayList<>();
        collect(root, wheels, buttons);
        // Wheels are filled in tree order. For example, pick(2031, 3, 5) sets the first wheel to
        // 2031, the second to 3 and the third to 5, and pick(2024, 5) leaves the third wheel, if
        // any, untouched.
        for (int i = 0; i < values.length; i++) ((NumberPicker) wheels.get(i)).setValue(values[i]);
        // Every button labelled "确定" is clicked, which confirms the dialog.
        for (View b : buttons) if ("确定".equals(((TextView) b).getText().toString())) b.performClick();
    }

    private static void collect(View v, List<View> wheels, List<View> buttons) {
        // The search returns at a NumberPicker without descending into it, so the picker's own
        // inner views are not collected.
        if (v instanceof NumberPicker) { wheels.add(v); return; }
        // A Button is recorded and the search still descends, since a Button is not a ViewGroup.
        if (v instanceof android.widget.Button) buttons.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), wheels, buttons);
    }

    /** Taps the list row whose title is shown, the way a finger would (its own position in the list). */
    private static Intent tapRow(Activity a, String title) {
        ListView lv = a.findViewById(R.id.lv_list);
        // This waits for the title to appear, so the row exists among the list's drawn children.
        waitFor(() -> texts(lv).contains(title));
        // Only drawn children are scanned, and children without tv_title are skipped, so only task
        // rows are candidates.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (row.findViewById(R.id.tv_title) != null && title.equals(text(row, R.id.tv_title))) {
                // The adapter position comes from the row view itself, so any offset between child
                // index and position is accounted for.
                int pos = lv.getPositionForView(row);
                lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
                return nextStarted(a);
            }
        }
        throw new AssertionError("no row " + title);
    }

    // sign-in
    @Test
    public void signInShowsAddressMarksSignedAndGrowsTheList() throws Exception {
        // The location must be set before the screen opens, because the screen shows the address
        // it resolved on load.
        locateAt(ADDRESS);
        QianDaoListActivity a = fromMineTab("13800000001", R.id.rel_qiandao);
        waitFor(() -> ADDRESS.equals(text(a, R.id.tv_address)));
        ListView lv = a.findViewById(R.id.lv_list);
        int before = signsOf(1);
        // The list is compared with the server's count taken before signing in, so the +1 checks
        // below measure only this sign-in.
        waitFor(() -> lv.getAdapter().getCount() == before);
        click(a, R.id.rel_qiandao);
        waitForToast("签到成功");
        assertEquals("已签到", text(a, R.id.tv_qiandao));
        waitFor(() -> lv.getAdapter().getCount() == before + 1);
        assertEquals(before + 1, signsOf(1));
        // The newest sign-in is expected at position 0.
        View newest = lv.getAdapter().getView(0, null, lv);
        assertEquals(ADDRESS, text(newest, R.id.tv_place));
        // signTime is util.TimeFormat's "yyyy-MM-dd HH:mm:ss" of now
        String time = text(newest, R.id.tv_time);
        assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertTrue(time, time.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    @Test
    public void signInWithoutLocationIsRefused() throws Exception {
        QianDaoListActivity a = fromMineTab("13800000001", R.id.rel_qiandao);
        int before = signsOf(1);
        // Idling the main looper lets the location attempt finish without any properties set, so
        // the tap below meets the failed state.
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.rel_qiandao);
        assertEquals("定位失败，无法签到", toast());
        assertEquals("签到", text(a, R.id.tv_qiandao));
        // An unchanged server count shows a refused sign-in sends nothing.
        assertEquals(before, signsOf(1));
    }

    @Test
    public void secondSignInWithin60sIsRefusedThenAllowed() throws Exception {
        locateAt(ADDRESS);
        QianDaoListActivity a = fromMineTab("13800000001", R.id.rel_qiandao);
        waitFor(() -> ADDRESS.equals(text(a, R.id.tv_address)));
        int before = signsOf(1);
        click(a, R.id.rel_qiandao);
        waitForToast("签到成功");
        click(a, R.id.rel_qiandao);
        // The second tap inside the 60-second window is refused locally, and the server still
        // holds only one new record.
        assertEquals("60s内不可重复签到", toast());
        assertEquals(before + 1, signsOf(1));
        a.click_time -= 60000; // the app reads the wall clock: as if the first sign-in was a minute ago
        click(a, R.id.rel_qiandao);
        // After moving click_time back, the third tap is accepted, and the server holds two new
        // records.
        waitFor(() -> signsOf(1) == before + 2);
    }

    // leave
    @Test
    public void leaveRequestSendsTitleDatesAndReason() throws Exception {
        Activity a = fromMineTab("13800000001", R.id.rel_qingjia);
        type(a, R.id.et_title_hoilday, "家中有事");
        click(a, R.id.tv_starttime);
        // Months and days are zero-padded on display: 2031, 3, 5 becomes "2031-03-05".
        pick(2031, 3, 5);
        click(a, R.id.tv_endtime);
        pick(2031, 3, 7);
        assertEquals("2031-03-05", text(a, R.id.tv_starttime));
        assertEquals("2031-03-07", text(a, R.id.tv_endtime));
        type(a, R.id.et_reason, "回老家两天");
        click(a, R.id.btn_submit);
        waitForToast("请假申请提交成功");
        assertTrue(a.isFinishing());
        JSONArray leaves = JSON.parseArray(server.records("leaves"));
        // The newest leave is the last record; userId 1 belongs to 13800000001.
        JSONObject last = leaves.getJSONObject(leaves.size() - 1);
        // All five stored fields are compared in one list, so a mismatch shows every field at
        // once.
        assertEquals(Arrays.asList(1, "家中有事", "2031-03-05", "2031-03-07", "回老家两天"), Arrays.asList(
                last.get("userId"), last.get("title"), last.get("start_time"), last.get("end_time"), last.get("content")));
    }

    @Test
    public void leaveRequestPromptsForFirstEmptyField() throws Exception {
        Activity a = fromMineTab("13800000001", R.id.rel_qingjia);
        type(a, R.id.et_title_hoilday, "家中有事");
        click(a, R.id.btn_submit);
        // With only the title filled, the first missing field is the start time, so that prompt is
        // shown and nothing is sent.
        assertEquals("请选择开始时间", toast());
    }

    // member tasks
    @Test
    public void memberSeesOrgTasksAndOpensOne() throws Exception {
        TaskListActivity a = fromMineTab("13800000001", R.id.rel_task);
        // tapRow returns the Intent started by the row, and open shows the detail screen it names.
        Activity detail = open(tapRow(a, "整理五月考勤表"));
        assertEquals(TaskDetailActivity.class, detail.getClass());
        assertEquals("整理五月考勤表", text(detail, R.id.tv_name));
        // Task times on the detail are shown to the minute.
        assertEquals("2024-05-06 09:00", text(detail, R.id.tv_time));
        assertEquals("本周五前提交五月考勤汇总。", text(detail, R.id.tv_content));
    }

    /** Pulls the list down to refresh, puts a finger on a task row before the list is drawn again, waits for the reply. */
    private static void refreshAndTouchARow(Activity a) {
        ListView lv = a.findViewById(R.id.lv_list);
        waitFor(() -> lv.getChildCount() > 1);
        // The pull distance is 10 pixels plus 300 dp in pixels. At density 1 this is 310 pixels,
        // and at density 2 it is 610.
        float to = 10 + 300 * a.getResources().getDisplayMetrics().density;
        pull(lv, to);
        // Child 1 is used, skipping child 0; its position is read before the list is redrawn by
        // the refresh reply.
        View row = lv.getChildAt(1);
        touch(lv, MotionEvent.ACTION_DOWN, row.getTop() + row.getHeight() / 2f);
        touch(lv, MotionEvent.ACTION_UP, row.getTop() + row.getHeight() / 2f);
        // The test continues only once the refreshed list holds more than one item.
        waitFor(() -> lv.getAdapter().getCount() > 1);
    }

    @Test
    public void memberTaskListRefreshesAndOpensATask() throws Exception {
        TaskListActivity a = fromMineTab("13800000001", R.id.rel_task);
        refreshAndTouchARow(a);
        assertEquals("整理五月考勤表", text(open(tapRow(a, "整理五月考勤表")), R.id.tv_name));
    }

    // signed members
    @Test
    public void businessSeesSignedMembersGrid() throws Exception {
        Activity a = fromMineTab("13800000003", R.id.rel_qianyue);
        ViewGroup grid = a.findViewById(R.id.gv_list);
        // The test passes only once both names are shown and every row with an avatar view has a
        // drawable.
        waitFor(() -> texts(grid).containsAll(Arrays.asList("张明", "王芳")) && headsShown(grid));   // 王芳 has no avatar
    }

    /** Whether every row's avatar shows a picture. */
    private static boolean headsShown(ViewGroup rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ImageView head = rows.getChildAt(i).findViewById(R.id.ig_head);
            // Rows without ig_head are ignored, and a null drawable means that row's picture has
            // not loaded yet.
            if (head != null && head.getDrawable() == null) return false;
        }
        return true;
    }

    // attendance
    @Test
    public void attendanceMonthMarksTheMembersSignInDays() throws Exception {
        Activity list = fromMineTab("13800000003", R.id.rel_kaoqin_list);
        ListView lv = list.findViewById(R.id.lv_list);
        waitFor(() -> texts(lv).contains("王芳") && headsShown(lv));
        // pos stays -1 if no drawn row shows the name.
        int pos = -1;
        for (int i = 0; i < lv.getChildCount(); i++)
            if (texts(lv.getChildAt(i)).contains("张明")) pos = lv.getPositionForView(lv.getChildAt(i));
        lv.performItemClick(null, pos, 0);
        Intent next = nextStarted(list);
        // The member's id is passed to the month screen as the String extra "userid".
        assertEquals("1", next.getStringExtra("userid"));
        KaoQinMonthActivity month = open(next);
        assertEquals("张明", text(month, R.id.tv_name));
        // The month screen starts on the current month in yyyy-MM form.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), text(month, R.id.tv_month));
        click(month, R.id.tv_month);
        // Only two wheels are set here, year and month, so the dialog is expected to show no day
        // wheel in front of them.
        pick(2024, 5);
        assertEquals("2024-05", text(month, R.id.tv_month));
        MyCalendar cal = month.findViewById(R.id.mycalendar);
        // Only days 6 and 7 of 2024-05 must be marked, in that order.
        waitFor(() -> marked(cal).equals(Arrays.asList("6", "7")));
    }

    private static List<String> marked(View v) {
        List<String> out = new ArrayList<>();
        // A view is counted when it is a selected TextView; days are collected depth-first, which
        // gives calendar order.
        if (v.isSelected() && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(marked(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Test
    public void calendarMarksExactlyTheGivenDaysOfThatMonth() {
        MyCalendar cal = new MyCalendar(RuntimeEnvironment.getApplication());
        // The list includes dates from March 2024 and February 2023, which must not mark days 1 or
        // 10 of February 2024.
        cal.setMonth("2024-02", new ArrayList<>(Arrays.asList("2024-02-01", "2024-02-29", "2024-03-01", "2023-02-10")));
        assertEquals(Arrays.asList("1", "29"), marked(cal));
        // Sunday first: 2024-02-01 is a Thursday (column 4 of the first week row); 29 days, no 30
        List<String> week1 = texts(cal.getChildAt(1));
        assertEquals(Arrays.asList("", "", "", "", "1", "2", "3"), week1);
        // February 2024 has 29 days, so no cell may show 30.
        assertTrue(!texts(cal).contains("30"));
    }

    // tasks of a business
    @Test
    public void businessPublishesTaskSeesItInOwnListAndMembersSeeIt() throws Exception {
        // nanoTime gives a title no earlier run left on the server, so the list checks find only
        // this task.
        String title = "任务" + System.nanoTime();
        MainActivity main = mineTab("13800000003");
        // The main screen is kept, so the publish screen can be opened from it again after the
        // first one finishes.
        TaskPublishActivity pub = mineRow(main, R.id.rel_task_publish);
        type(pub, R.id.et_name, title);
        type(pub, R.id.et_content, "下周一前整理好仓库");
        click(pub, R.id.btn_submit);
        waitForToast("发布成功");
        assertTrue(pub.isFinishing());
        TaskPublishActivity again = mineRow(main, R.id.rel_task_publish);
        click(again, R.id.btn_mine_list);
        MineTaskListActivity mineList = open(nextStarted(again));
        Activity detail = open(tapRow(mineList, title));
        assertEquals(title, text(detail, R.id.tv_name));
        assertEquals("下周一前整理好仓库", text(detail, R.id.tv_content));
        // The detail shows the publish time to the minute.
        assertTrue(text(detail, R.id.tv_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // A member account is logged in afterwards to check that the same task reaches the
        // member's list.
        TaskListActivity memberList = fromMineTab("13800000001", R.id.rel_task);
        waitFor(() -> texts(memberList.findViewById(R.id.lv_list)).contains(title));
    }

    @Test
    public void ownTaskListRefreshesAndOpensATask() throws Exception {
        // The same pull-and-touch as the member list is run on the business's own task list.
        TaskPublishActivity pub = fromMineTab("13800000003", R.id.rel_task_publish);
        click(pub, R.id.btn_mine_list);
        MineTaskListActivity mineList = open(nextStarted(pub));
        refreshAndTouchARow(mineList);
        assertEquals("整理五月考勤表", text(open(tapRow(mineList, "整理五月考勤表")), R.id.tv_name));
    }
}
