/*
 * Exercises the main screen and home-news flows end to end. Each test opens screens through
 * AppTestBase, waits on the main looper for server replies, and checks views, started intents,
 * toasts and the server's stored records. mainIn sets the city through the amap.city system
 * property before MainActivity opens, and clearLocation removes it after every test. The last
 * tests check SingleLayoutListView, InfiniteShufflingViewPager and MainListAdapter directly.
 */
package com.lorvedex.xiaoyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvedex.xiaoyu.activity.LoginActivity;
import com.lorvedex.xiaoyu.activity.MainAdvDetailActivity;
import com.lorvedex.xiaoyu.activity.MainDetailActivity;
import com.lorvedex.xiaoyu.activity.SearchActivity;
import com.lorvedex.xiaoyu.adapter.MainListAdapter;
import com.lorvedex.xiaoyu.view.InfiniteShufflingViewPager;
import com.lorvedex.xiaoyu.view.SingleLayoutListView;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, home news, article and banner detail, search, customer service. */
public class HomeTest extends AppTestBase {

    @After
    public void clearLocation() {
        // Without clearing, a city set by one test would carry into the next test's main screen.
        System.clearProperty("amap.city");
    }

    /** Taps a bottom tab and lets the fragment transaction run. */
    private static void tab(MainActivity main, int id) {
        click(main, id);
        // The click only queues the fragment transaction; idling commits it, so isHidden reflects
        // the new tab.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity a) {
        // Sends a full press, key down then key up.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Compares key values as strings, so id 2 and "2" both match; returns null when no record
     * matches.
     */
    private static JSONObject row(String table, String key, Object id) {
        for (Object o : JSON.parseArray(server.records(table))) {
            if (String.valueOf(id).equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        }
        return null;
    }

    /** The home tab of a fresh main screen, located in the given city, once its list has loaded. */
    private MainActivity mainIn(String city) {
        System.setProperty("amap.city", city);
        MainActivity main = open(MainActivity.class);
        ListView lv = main.fragment_main.getView().findViewById(R.id.lv_list);
        // More than one row means articles arrived, because row 0 is the pull-to-refresh header.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
        return main;
    }

    private static ListView homeList(MainActivity main) {
        return main.fragment_main.getView().findViewById(R.id.lv_list);
    }

    /** Taps the row of the home list that shows this title and returns the screen it opens. */
    private static Intent tapRow(MainActivity main, String title) {
        ListView lv = homeList(main);
        // Only rows currently laid out are searched. The position adds getFirstVisiblePosition
        // because child indexes restart at the first visible row.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (withText(lv.getChildAt(i), title) != null) {
                lv.performItemClick(lv.getChildAt(i), lv.getFirstVisiblePosition() + i, 0);
                return nextStarted(main);
            }
        }
        // The failure message lists every visible text, to show what the list held.
        throw new AssertionError("no row " + title + " in " + texts(lv));
    }

    // ---------------------------------------------------------------- main screen

    @Test
    public void mainScreenShowsTopAdCityTabsSearchAndExitsOnSecondBack() throws Exception {
        MainActivity main = mainIn("南京市");
        // The location label shows the city set through amap.city.
        assertEquals("南京市", text(main.findViewById(R.id.rel_top_search), R.id.tv_location));

        // Scoped under rel_adv because the home fragment's own vp shows different banners (102,
        // not 101).
        ViewPager vp = main.findViewById(R.id.rel_adv).findViewById(R.id.vp);
        waitFor(() -> vp.getAdapter() != null && vp.getChildCount() > 0);
        vp.getChildAt(0).performClick();
        Intent adv = nextStarted(main);
        assertEquals(MainAdvDetailActivity.class.getName(), adv.getComponent().getClassName());
        assertEquals("101", adv.getStringExtra("id"));
        assertEquals("欢迎使用小鱼", adv.getStringExtra("title"));
        // The detail page loads a URL built from the ad id passed as a string extra.
        MainAdvDetailActivity page = open(adv);
        assertEquals("http://www.service-host.example/public/pages/b101.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        click(main, R.id.et_search);
        assertEquals(SearchActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // Each tab shows its fragment and hides the one before it.
        tab(main, R.id.rb_job);
        assertFalse(main.fragment_job.isHidden());
        assertTrue(main.fragment_main.isHidden());
        tab(main, R.id.rb_life);
        assertFalse(main.fragment_life.isHidden());
        assertTrue(main.fragment_job.isHidden());
        // A guest tapping the mine tab is sent to login, and the mine fragment stays hidden.
        tab(main, R.id.rb_mine);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.fragment_mine.isHidden());
        tab(main, R.id.rb_main);
        assertFalse(main.fragment_main.isHidden());

        // The first back only warns with a toast, and the activity stays.
        back(main);
        assertEquals("再按一次退出", toast());
        assertFalse(main.isFinishing());
        // The second back calls System.exit. A temporary SecurityManager turns that into an
        // exception, so the test JVM survives and the exit status can be checked.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check is allowed, so only exit is blocked.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        String exit = null;
        try {
            back(main);
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // Restored in finally, so later tests run without it.
            System.setSecurityManager(before);
        }
        assertEquals("exit 0", exit);
        // Besides the exit attempt, the screen is also finishing.
        assertTrue(main.isFinishing());
    }

    @Test
    public void mineTabShowsMineFragmentWhenLoggedIn() {
        // Logs in through the UI first, so preferences say the user is logged in.
        login("13800000001", "123456");
        MainActivity main = open(MainActivity.class);
        tab(main, R.id.rb_mine);
        // Drains every started intent; none of them may be the login screen.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(i.getComponent()).contains("LoginActivity"));
        }
        assertFalse(main.fragment_mine.isHidden());
        assertTrue(main.fragment_main.isHidden());
    }

    // ---------------------------------------------------------------- customer service

    @Test
    public void serviceButtonsOpenTheChatScreen() throws Exception {
        MainActivity main = open(MainActivity.class);
        // The customer-service tab starts the chat activity instead of showing a fragment.
        tab(main, R.id.rb_kefu);
        Intent chat = nextStarted(main);
        assertEquals(MQConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen is opened for real to check that its title text renders.
        assertTrue(texts(open(chat).getWindow().getDecorView()).contains("在线客服"));
        tab(main, R.id.rb_life);
        // After switching to the life tab, rb3 opens the same chat screen.
        tab(main, R.id.rb3);
        assertEquals(MQConversationActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- home news

    @Test
    public void homeListFollowsCategoryAndCityAndRowOpensItsArticle() throws Exception {
        MainActivity main = mainIn("南京市");
        View home = main.fragment_main.getView();
        ListView lv = homeList(main);
        // The default category for 南京市 shows these banner and article titles.
        waitFor(() -> texts(home).containsAll(Arrays.asList("招聘会报名开始", "南京举办助残招聘会", "无障碍设施改造全面启动")));

        // Parallel arrays: clicking tabs[i] should show titles[i] in the list and banners[i] in
        // the banner area.
        int[] tabs = {R.id.rel_zhengce, R.id.rel_job, R.id.rel_gongyi, R.id.rel_news};
        String[] titles = {"残疾人就业保障金政策解读", "辅助性就业基地招募学员", "爱心企业捐赠轮椅", "南京举办助残招聘会"};
        String[] banners = {"新政策速览", "就业基地开放日", "公益活动招募", "招聘会报名开始"};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            // Copied into effectively final locals so the lambda can use them.
            String title = titles[i], banner = banners[i];
            waitFor(() -> texts(lv).contains(title) && texts(home).contains(banner));
        }
        assertEquals(3, lv.getAdapter().getCount());  // header row + articles 1 and 2

        ViewPager vp = home.findViewById(R.id.vp);
        home.findViewById(R.id.tv_location).performClick();
        // Picks the city by its visible text in the dialog that the location label opens.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "北京").performClick();
        waitFor(() -> texts(home).contains("北京助残就业周"));
        // Idles once more so the pager has laid out the new banners before the swipe.
        shadowOf(Looper.getMainLooper()).idle();
        int page = vp.getCurrentItem();
        swipeLeft(vp);                                  // several banners: swiping works after a one-banner city
        assertEquals(page + 1, vp.getCurrentItem());

        home.findViewById(R.id.tv_location).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "上海").performClick();
        // A city with no banners: the pager empties.
        waitFor(() -> texts(lv).contains("上海助残志愿者培训开班") && vp.getChildCount() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // past the 3 s auto-advance
        // No banners also means no indicator dots.
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.ll_point_container)).getChildCount());
        assertEquals("上海", text(home, R.id.tv_location));
        // The header row plus one article.
        assertEquals(2, lv.getAdapter().getCount());

        // Keeps the current adapter so the wait can tell when the refresh has replaced it.
        Object shown = lv.getAdapter();
        // Dragging from y=10 to y=400 makes a header half the 390px travel, 195px.
        pull(lv, 400);
        waitFor(() -> lv.getAdapter() != shown && texts(lv).contains("上海助残志愿者培训开班"));
        // Child 0 is the header, which still shows the refreshing text after the new rows arrive.
        assertEquals("正在刷新...", ((TextView) lv.getChildAt(0)).getText().toString());
        // The header collapses a moment after the reply rather than with it, so the looper is
        // advanced one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, lv.getChildAt(0).getHeight());   // the header is hidden again

        Intent detail = tapRow(main, "上海助残志愿者培训开班");
        assertEquals(MainDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row extras carry the article id and its category type as strings.
        assertEquals("6", detail.getStringExtra("id"));
        assertEquals("1", detail.getStringExtra("type"));
    }

    @Test
    public void pullToRefreshEmptiesTheListViewUntilTheReplyComes() {
        MainActivity main = mainIn("南京");
        ListView lv = homeList(main);
        // The pull clears the list's rows at once, before any reply.
        pull(lv, 400);
        assertEquals(1, lv.getCount());   // the header row alone: the list view knows the rows are gone
        // The rows come back when the reply lands.
        waitFor(() -> texts(lv).contains("南京举办助残招聘会"));
    }

    @Test
    public void leftHomeScreenStopsItsBannerAndDropsRepliesStillOnTheirWay() throws Exception {
        // Set by hand because this test builds the controller itself in order to destroy it.
        System.setProperty("amap.city", "北京");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        View home = c.get().fragment_main.getView();
        ViewPager vp = home.findViewById(R.id.vp);
        // Waits for two indicator dots, so the banners are shown and cycling.
        waitFor(() -> texts(home).contains("北京助残就业周") && ((ViewGroup) home.findViewById(R.id.ll_point_container)).getChildCount() == 2);
        home.findViewById(R.id.rel_news).performClick();   // reloads banners and list
        // Destroyed while the reload's replies are still in flight.
        c.pause().stop().destroy();
        int page = vp.getCurrentItem();
        settle(1500);   // the replies arrive
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // past the 3 s auto-advance
        // Neither the late reply nor the auto-advance may move the pager of a destroyed screen.
        assertEquals(page, vp.getCurrentItem());
    }

    // ---------------------------------------------------------------- article detail

    @Test
    public void articleDetailShowsArticleAndLikeAndCollectChangeServer() throws Exception {
        login("13800000001", "123456");
        MainActivity main = mainIn("南京");
        MainDetailActivity d = open(tapRow(main, "无障碍设施改造全面启动"));
        // Waits until the view-count text is filled, which needs the detail reply.
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_num).endsWith("人浏览"));
        assertEquals("无障碍设施改造全面启动", text(d.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("2024-05-08", text(d.getWindow().getDecorView(), R.id.tv_time));
        // The body is loaded as HTML data with a base URL, so the shadow's recorded data is
        // searched instead of a URL.
        assertTrue(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("全市启动无障碍设施改造"));
        // The starting like count is read from the server records instead of being fixed in the
        // test.
        int likes = row("articles", "articleId", 2).getIntValue("likeNum");
        assertEquals("" + likes, text(d.getWindow().getDecorView(), R.id.tv_zan));

        click(d, R.id.tv_zan);
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_zan).equals("" + (likes + 1)));
        assertEquals("已赞", toast());
        assertEquals(likes + 1, row("articles", "articleId", 2).getIntValue("likeNum"));
        // A second tap on the same view undoes the like.
        click(d, R.id.tv_zan);
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_zan).equals("" + likes));
        assertEquals("已取消点赞", toast());

        click(d, R.id.ig_collect);
        waitForToast("已收藏");
        assertTrue(server.records("articleCollects").contains("\"id\":2"));
        // The collect icon's change is checked by drawn pixels rather than by resource id.
        waitFor(() -> shows(d.findViewById(R.id.ig_collect), R.drawable.icon_detail_collect_select));
        click(d, R.id.ig_collect);
        waitForToast("已取消收藏");
        // Uncollecting removes the record from the server.
        assertFalse(server.records("articleCollects").contains("\"id\":2"));
    }

    @Test
    public void articleDetailLeftBeforeItsReplyDoesNotCrash() throws Exception {
        login("13800000001", "123456");
        // Leaves the detail screen before the server answers; the test passes if the late reply
        // does not crash.
        leaveBeforeReplies(tapRow(mainIn("南京"), "无障碍设施改造全面启动"));
    }

    /** Whether the image view shows this picture: their centre pixels agree. */
    private static boolean shows(ImageView v, int picture) {
        // Compares only the centre pixel of the drawn view with the centre pixel of the decoded
        // resource.
        Bitmap expected = BitmapFactory.decodeResource(v.getResources(), picture);
        // Draws the view into an off-screen bitmap of its own size; the NATIVE graphics mode on
        // AppTestBase makes these pixels real.
        Bitmap shown = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shown));
        return shown.getPixel(v.getWidth() / 2, v.getHeight() / 2) == expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2);
    }

    @Test
    public void guestCannotLikeButShareSheetReachesQqQzoneAndWeChatSdk() throws Exception {
        // Not logged in, so the like tap should do nothing.
        MainActivity main = mainIn("南京");
        MainDetailActivity d = open(tapRow(main, "南京举办助残招聘会"));
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_time).equals("2024-05-10"));
        String likes = text(d.getWindow().getDecorView(), R.id.tv_zan);
        click(d, R.id.tv_zan);
        shadowOf(Looper.getMainLooper()).idle();
        // No toast appears, and the server's count is unchanged.
        assertNull(toast());
        assertEquals(likes, row("articles", "articleId", 1).getString("likeNum"));

        for (String target : new String[]{"QQ好友", "QQ空间", "微信好友", "朋友圈"}) {
            ShadowToast.reset();
            // Toasts and logs are cleared for each target, so each check sees only its own share.
            ShadowLog.reset();
            click(d, R.id.ig_share);
            Dialog sheet = ShadowDialog.getLatestDialog();
            withText(sheet.getWindow().getDecorView(), target).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Picking a target closes the sheet.
            assertFalse(sheet.isShowing());
            if (target.startsWith("QQ")) {
                assertEquals("分享成功", toast());
            } else {  // the real WeChat SDK: no WeChat app here to take the request
                // The SDK's own failure log line shows that the request was sent.
                assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("sendReq failed")));
            }
        }
    }

    // ---------------------------------------------------------------- banner detail

    @Test
    public void bannerDetailShowsLinkAndLikeAndCollectReachServer() throws Exception {
        login("13800000001", "123456");
        MainActivity main = mainIn("南京");
        ViewPager vp = main.fragment_main.getView().findViewById(R.id.vp);
        // At least one page must be laid out before its first child can be tapped.
        waitFor(() -> vp.getChildCount() > 0);
        vp.getChildAt(0).performClick();
        Intent adv = nextStarted(main);
        assertEquals("102", adv.getStringExtra("id"));
        MainAdvDetailActivity d = open(adv);
        assertEquals("http://www.service-host.example/public/pages/b102.html",
                shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl());

        int likes = row("banners", "id", 102).getIntValue("likeNum");
        click(d, R.id.tv_zan);
        waitForToast("已赞");
        // The banner screen's shown count starts at 0, whatever the server total checked next.
        assertEquals("1", text(d.getWindow().getDecorView(), R.id.tv_zan));
        assertEquals(likes + 1, row("banners", "id", 102).getIntValue("likeNum"));
        click(d, R.id.tv_zan);
        waitForToast("已取消点赞");
        assertEquals("0", text(d.getWindow().getDecorView(), R.id.tv_zan));
        assertEquals(likes, row("banners", "id", 102).getIntValue("likeNum"));

        click(d, R.id.ig_collect);
        waitForToast("已收藏");
        assertTrue(server.records("articleCollects").contains("\"id\":102"));
        waitFor(() -> shows(d.findViewById(R.id.ig_collect), R.drawable.icon_detail_collect_select));
        click(d, R.id.ig_collect);
        waitForToast("已取消收藏");
        assertFalse(server.records("articleCollects").contains("\"id\":102"));
    }

    @Test
    public void bannerLikeAndCollectChangeOnlyWhenTheServerTakesThem() throws Exception {
        // A new account, so no earlier like or collect exists for banner 103.
        login(registered(false, "123456"), "123456");
        // Built directly with just the id and link extras.
        Intent adv = new Intent(RuntimeEnvironment.getApplication(), MainAdvDetailActivity.class)
                .putExtra("id", "103").putExtra("link", "http://www.service-host.example/public/pages/b103.html");
        MainAdvDetailActivity first = open(adv);
        click(first, R.id.tv_zan);
        waitForToast("已赞");
        click(first, R.id.ig_collect);
        waitForToast("已收藏");

        MainAdvDetailActivity again = open(adv);  // opened anew: the screen shows neither
        click(again, R.id.tv_zan);
        // The server refuses a second like by the same user, and the shown count stays 0.
        waitForToast("已经点赞过了");
        assertEquals("0", text(again.getWindow().getDecorView(), R.id.tv_zan));
        click(again, R.id.ig_collect);
        waitForToast("已经收藏过了");
        ShadowToast.reset();
        click(again, R.id.ig_collect);             // the icon still shows "not collected"
        waitForToast("已经收藏过了");

        // Collects banner 104 and leaves before the reply; the server still records the collect.
        leaveBeforeReplies(new Intent(adv).putExtra("id", "104"), R.id.ig_collect);
        assertTrue(server.records("articleCollects").contains("\"id\":104"));
    }

    @Test
    public void topAdPageSharesToQqAndQzone() throws Exception {
        // No login here, so sharing works for a guest.
        MainActivity main = open(MainActivity.class);
        ViewPager vp = main.findViewById(R.id.rel_adv).findViewById(R.id.vp);
        waitFor(() -> vp.getChildCount() > 0);
        vp.getChildAt(0).performClick();
        MainAdvDetailActivity d = open(nextStarted(main));
        for (String target : new String[]{"QQ好友", "QQ空间"}) {
            ShadowToast.reset();
            click(d, R.id.ig_share);
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), target).performClick();
            // Both targets confirm with the same success toast.
            waitForToast("分享成功");
        }
    }

    // ---------------------------------------------------------------- search

    @Test
    public void searchFindsArticleByKeywordAndOpensIt() throws Exception {
        MainActivity main = mainIn("南京");
        main.fragment_main.getView().findViewById(R.id.ig_search).performClick();
        SearchActivity s = open(nextStarted(main));
        click(s, R.id.tv_search);
        // An empty keyword only brings up a prompt.
        assertEquals("请输入搜索内容", toast());

        type(s, R.id.et_keyword, "轮椅");
        click(s, R.id.tv_search);
        ListView lv = s.findViewById(R.id.lv_list);
        waitFor(() -> texts(lv).contains("爱心企业捐赠轮椅"));
        // Search results have no header row, so the single match is at position 0.
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent detail = nextStarted(s);
        assertEquals("5", detail.getStringExtra("id"));
        // This article belongs to category type 4.
        assertEquals("4", detail.getStringExtra("type"));
        MainDetailActivity d = open(detail);
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_time).equals("2024-04-02"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void refreshListHasHeaderRowAndRefreshesOnlyOnLongPullWhenAllowed() {
        // Built without a screen; touches are dispatched to it directly.
        SingleLayoutListView lv = new SingleLayoutListView(RuntimeEnvironment.getApplication());
        ArrayList<Map<String, Object>> rows = new ArrayList<>();
        rows.add(JSON.parseObject("{\"title\":\"t\"}"));
        lv.setAdapter(new MainListAdapter(RuntimeEnvironment.getApplication(), rows));
        assertEquals(1, lv.getHeaderViewsCount());
        // The header takes position 0, so the first data row is item 1.
        assertEquals(rows.get(0), lv.getAdapter().getItem(1));
        int[] refreshes = {0};
        lv.setOnRefreshListener(() -> refreshes[0]++);
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;

        pull(lv, 10 + 300 * density);          // canRefresh is off by default
        assertEquals(0, refreshes[0]);
        lv.setCanRefresh(true);
        pull(lv, 10 + 60 * density);           // header 30dp: under the 50dp threshold
        assertEquals(0, refreshes[0]);
        // 300dp of travel makes a 150dp header, past the 50dp threshold.
        pull(lv, 10 + 300 * density);
        assertEquals(1, refreshes[0]);
        pull(lv, 10 + 300 * density);          // already refreshing
        assertEquals(1, refreshes[0]);
        // getView(0) returns the header view itself, so its layout params show the locked height.
        View header = lv.getAdapter().getView(0, null, lv);
        assertEquals((int) (50 * density), header.getLayoutParams().height);
        lv.onRefreshComplete();
        // Completing the refresh collapses the header and allows the next pull.
        assertEquals(0, header.getLayoutParams().height);
        pull(lv, 10 + 300 * density);
        assertEquals(2, refreshes[0]);
    }

    @Test
    public void bannerPagerIgnoresSwipesWhenScrollingIsOff() {
        Activity screen = open(Activity.class);
        InfiniteShufflingViewPager vp = new InfiniteShufflingViewPager(screen);
        vp.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 3; }
            @Override public boolean isViewFromObject(View v, Object o) { return v == o; }
            @Override public Object instantiateItem(ViewGroup c, int p) {
                View v = new View(c.getContext());
                c.addView(v);
                return v;
            }
            @Override public void destroyItem(ViewGroup c, int p, Object o) { c.removeView((View) o); }
        });
        // A fixed 480px width gives the pager room for the swipe distances below.
        screen.setContentView(vp, new ViewGroup.LayoutParams(480, 200));
        shadowOf(Looper.getMainLooper()).idle();
        // While disabled, the swipe must leave the pager on page 0.
        vp.setCanScroll(false);
        swipeLeft(vp);
        assertEquals(0, vp.getCurrentItem());
        vp.setCanScroll(true);
        swipeLeft(vp);
        assertEquals(1, vp.getCurrentItem());
    }

    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        // x moves from 400 to 100 in four steps 50 ms apart, then lifts at 1 s with no further
        // motion: a 300px leftward drag.
        float[] xs = {400, 380, 300, 200, 100};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Every event shares downTime t, so the pager sees a single gesture.
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, action, xs[i], 100, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        MotionEvent up = MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0);
        v.dispatchTouchEvent(up);
        up.recycle();
    }

    @Test
    public void newsRowShowsIntegerCountsFromServerJson() {
        ArrayList<Map<String, Object>> rows = new ArrayList<>();
        // The counts arrive as JSON integers, not strings.
        rows.add(JSON.parseObject("{\"title\":\"标题\",\"publish_time\":\"2024-05-10\",\"reading\":12,\"likeNum\":3}"));
        View v = new MainListAdapter(RuntimeEnvironment.getApplication(), rows).getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        // The row's visible texts in order: title, date, then the reading and like counts with
        // their labels.
        assertEquals(Arrays.asList("标题", "2024-05-10", "阅读 12", "点赞 3"), texts(v));
    }
}
