/*
 * Tests the video feed, its more panel with reporting and blocking, the upload-and-publish flow
 * and the player opened from the collection list, all under Robolectric against the test server.
 * Likes, collections, blocks and reports are checked in the server's tables through rows and
 * marked, not only on screen. Pages are RecyclerView items; lifeTab and pageAt idle the main
 * looper in 20 ms steps until a page is laid out. The Media provider stands in for the device's
 * media store, serving one file whose path the upload test sets before registering it.
 */
package com.lorvedex.xiaoyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.lorvedex.xiaoyu.activity.CollectListActivity;
import com.lorvedex.xiaoyu.activity.JuBaoActivity;
import com.lorvedex.xiaoyu.activity.PlayVideoActivity;
import com.lorvedex.xiaoyu.activity.SelectVideoActivity;
import com.lorvedex.xiaoyu.activity.VideoUploadActivity;
import com.lorvedex.xiaoyu.app.BaseRecAdapter;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.bean.MediaItem;
import com.lorvedex.xiaoyu.bean.VideoBean;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The video feed, reporting, upload and publish, the collection list and its player. */
public class VideoTest extends AppTestBase {

    // ---------------------------------------------------------------- video feed

    @Test
    public void feedPlaysFirstVideoTapPausesResumesAndPlusOpensSelectVideo() throws Exception {
        // An account present on the server from the start; later tests use user id 1 for it.
        MainActivity main = open(login("13800000001", "123456"));
        View page = lifeTab(main);
        AliyunVodPlayerView player = page.findViewById(R.id.mp_video);
        assertEquals(PlayerState.Started, player.getPlayerState());
        // The feed should lead with the video whose CreateTime is largest in the server's videos
        // table.
        String newest = rows("videos").max(java.util.Comparator.comparing(r -> r.getLongValue("CreateTime"))).get().getString("Title");
        assertEquals(newest, text(page, R.id.tv_title));
        // The play icon belongs to the fragment's layout, not to the page, so it is looked up
        // there.
        View igPlay = main.fragment_life.getView().findViewById(R.id.ig_play);
        // A tap on the page's overlay pauses the video and shows the play icon.
        page.findViewById(R.id.rel_view).performClick();
        assertEquals(PlayerState.Paused, player.getPlayerState());
        assertEquals(View.VISIBLE, igPlay.getVisibility());
        player.performClick();                              // a tap on the picture resumes as well
        assertEquals(PlayerState.Started, player.getPlayerState());
        assertEquals(View.GONE, igPlay.getVisibility());
        main.fragment_life.getView().findViewById(R.id.ig_add).performClick();
        assertEquals(SelectVideoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void wifiOnlySettingHoldsPlaybackOnMobileData() {
        // Wi-Fi-only playback on, with the device on mobile data, so the feed must hold back
        // autoplay and explain why in a toast.
        PreferenceUser.getInstance(RuntimeEnvironment.getApplication()).setWifi(true);
        network(ConnectivityManager.TYPE_MOBILE);
        MainActivity main = open(MainActivity.class);
        AliyunVodPlayerView player = lifeTab(main).findViewById(R.id.mp_video);
        assertNotEquals(PlayerState.Started, player.getPlayerState());
        assertEquals("只在WIFI环境下播放", toast());

        network(ConnectivityManager.TYPE_WIFI);
        // The setting is applied when the screen opens, so a new main screen is opened after
        // switching to Wi-Fi.
        main = open(MainActivity.class);
        player = lifeTab(main).findViewById(R.id.mp_video);
        assertEquals(PlayerState.Started, player.getPlayerState());
    }

    @Test
    public void guestIsAskedToLogInBeforeLikingOrAdding() {
        MainActivity main = open(MainActivity.class);
        View page = lifeTab(main);
        String likes = text(page, R.id.like_number);
        // A guest's like tap only shows a toast; the count below must stay as it was.
        page.findViewById(R.id.like).performClick();
        assertEquals("请先登录", toast());
        assertEquals(likes, text(page, R.id.like_number));
        // Drains any intents the like tap started, so the null check below covers only the add
        // button.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.fragment_life.getView().findViewById(R.id.ig_add).performClick();
        // No started screen means a guest cannot reach the video picker.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void likeAndCollectTogglesSendTheRightEndpointEachTap() throws Exception {
        MainActivity main = open(login("13800000001", "123456"));
        View page = lifeTab(main);
        View like = page.findViewById(R.id.like);
        // The like button carries its video's id as its tag, which is how server rows are matched
        // to the page.
        String vid = (String) like.getTag();
        int count = Integer.parseInt(text(page, R.id.like_number));
        like.performClick();
        waitForToast("已点赞");
        assertEquals(String.valueOf(count + 1), text(page, R.id.like_number));
        // Each tap must add then remove the row for user 1 and this video, so the toggle calls a
        // different endpoint each time.
        assertTrue(marked("videoLikes", 1, vid));
        like.performClick();
        waitForToast("点赞取消");
        assertEquals(String.valueOf(count), text(page, R.id.like_number));
        assertFalse(marked("videoLikes", 1, vid));

        View collect = page.findViewById(R.id.collect);
        collect.performClick();
        // Collecting shows no toast that is checked here, so the test waits for the server row
        // itself.
        waitFor(() -> marked("videoCollects", 1, vid));
        collect.performClick();
        waitFor(() -> !marked("videoCollects", 1, vid));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aFeedPageReusedForAnotherVideoShowsThatVideoAndWaits() throws Exception {
        // A newly registered member starts with no likes or collections, so the first video's
        // state is set up below.
        MainActivity main = open(login(registered(false, "123456"), "123456"));
        View first = lifeTab(main);
        first.findViewById(R.id.like).performClick();       // the first video: liked and collected
        waitForToast("已点赞");
        first.findViewById(R.id.collect).performClick();
        int uid = PreferenceUser.getInstance(main).getId();
        String vid = (String) first.findViewById(R.id.like).getTag();
        waitFor(() -> marked("videoCollects", uid, vid));
        RecyclerView rv = main.fragment_life.getView().findViewById(R.id.rv_page2);
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<VideoBean> feed = ((BaseRecAdapter<VideoBean, ?>) adapter).getData();
        // A holder built outside the list and rebound by hand mimics the list reusing one page for
        // another video.
        RecyclerView.ViewHolder page = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(page, 0);
        // Binding a page that showed a liked, collected, playing video to v1002 must stop playback
        // and reset both icons.
        adapter.bindViewHolder(page, indexOf(feed, "v1002"));  // reused for v1002: two tags, neither liked nor collected
        assertNotEquals(PlayerState.Started, ((AliyunVodPlayerView) page.itemView.findViewById(R.id.mp_video)).getPlayerState());
        // The icon is compared by the resource it was created from, since drawables themselves do
        // not compare equal.
        assertEquals(R.drawable.btn_homepage_like, icon(page.itemView, R.id.like));
        assertEquals(R.drawable.btn_homepage_collect, icon(page.itemView, R.id.collect));
        adapter.bindViewHolder(page, indexOf(feed, "v1003"));  // then for v1003: one tag
        // v1003 has one tag, so the second tag view left from v1002 must be hidden.
        assertEquals(View.GONE, page.itemView.findViewById(R.id.tag_2).getVisibility());
    }

    @Test
    public void leavingTheFeedReleasesEveryPlayerAndItsReceiver() {
        // Counted before the screen opens, so receivers registered elsewhere do not skew the final
        // comparison.
        int receivers = playvideoReceivers();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        AliyunVodPlayerView first = lifeTab(app.get()).findViewById(R.id.mp_video);
        // An upward drag moves to the next video; the test then waits for page 1 and expects it
        // playing.
        swipe(app.get().findViewById(R.id.rv_page2), -1);   // push up: the next video
        AliyunVodPlayerView next = pageAt(app.get(), 1).findViewById(R.id.mp_video);
        assertEquals(PlayerState.Started, next.getPlayerState());
        // Runs the whole lifecycle to destroy; every player must be back at Idle and every
        // receiver it registered unregistered.
        app.pause().stop().destroy();
        assertEquals(PlayerState.Idle, first.getPlayerState());
        assertEquals(PlayerState.Idle, next.getPlayerState());
        assertEquals(receivers, playvideoReceivers());
    }

    // ---------------------------------------------------------------- more panel and report

    @Test
    public void morePanelReportsAndBlocksTheVideo() throws Exception {
        MainActivity main = open(login(registered(false, "123456"), "123456"));
        int uid = PreferenceUser.getInstance(main).getId();
        View page = lifeTab(main);
        String vid = (String) page.findViewById(R.id.like).getTag();
        View more = main.fragment_life.getView().findViewById(R.id.linear_more);
        page.findViewById(R.id.ig_more).performClick();
        assertEquals(View.VISIBLE, more.getVisibility());

        more.findViewById(R.id.tv_jubao).performClick();
        Intent report = nextStarted(main);
        assertEquals(vid, report.getStringExtra("videoId"));
        JuBaoActivity jubao = open(report);
        // The violation row is the choice stored as reason "4" in the report checked below.
        click(jubao, R.id.rel_wf);
        type(jubao, R.id.et_content, "内容不实");
        click(jubao, R.id.tv_submit);
        waitForToast("举报成功，正在审核中...");
        // A successful report closes the report screen.
        assertTrue(jubao.isFinishing());
        assertTrue(rows("reports").anyMatch(r -> r.getIntValue("userId") == uid && vid.equals(r.getString("videoId"))
                && "4".equals(r.getString("reasonId")) && "内容不实".equals(r.getString("description"))));

        // The panel was closed by the report, so it is opened again before blocking.
        page.findViewById(R.id.ig_more).performClick();
        more.findViewById(R.id.tv_lahei).performClick();
        waitForToast("已拉黑");
        // Blocking hides the panel as well as writing the block row.
        assertEquals(View.GONE, more.getVisibility());
        assertTrue(marked("blocks", uid, vid));
    }

    // ---------------------------------------------------------------- upload and publish

    @Test
    public void uploadPickedVideoAndPublishItThenItLeadsTheFeed() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        // 1.5 MB of random bytes gives the upload a real file with content of a definite size.
        byte[] bytes = new byte[1_500_000];
        new Random().nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(bytes);
        }
        video.deleteOnExit();
        // Set before the provider is created, because the provider reads this static field for
        // every query.
        Media.path = video.getPath();
        // Registers Media under the media store's authority, so the picker's queries get the
        // single row built from the file above.
        Robolectric.buildContentProvider(Media.class).create("media");

        MainActivity main = open(login(registered(false, "123456"), "123456"));
        lifeTab(main);
        main.fragment_life.getView().findViewById(R.id.ig_add).performClick();
        SelectVideoActivity select = open(nextStarted(main));
        ListView list = select.findViewById(R.id.lv_list);
        // The picker's first row shows the file name taken from the provider.
        assertEquals(video.getName(), ((android.widget.TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        VideoUploadActivity upload = open(nextStarted(select));

        ProgressBar bar = upload.findViewById(R.id.progress_bar_h);
        // Publishing is allowed only after the bar reaches 100 and the done text shows, so the
        // test waits for both.
        waitFor(() -> bar.getProgress() == 100 && "上传完成！".equals(text(upload.getWindow().getDecorView(), R.id.progress_bar_info)));
        click(upload, R.id.tv_submit);
        // Checks come in order: title first, then tags.
        assertEquals("请输入标题", toast());
        String title = "我的视频" + System.nanoTime();
        type(upload, R.id.vtitle, title);
        click(upload, R.id.tv_submit);
        assertEquals("请选择标签", toast());

        // Before any category is chosen the picker lists four tags; choosing three is rejected
        // with a toast and the label stays at its prompt.
        AlertDialog tagDialog = tagDialog(upload, 4);        // all four tags before a category: three is too many
        for (int i = 0; i < 3; i++) pick(tagDialog, i);
        tagDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast is posted from the button click, so the main looper is idled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("最多选择两个标签", toast());
        assertEquals("请选择标签（最多两个）", text(upload.getWindow().getDecorView(), R.id.tx_tag));

        click(upload, R.id.tx_categor);
        // The first category is picked from the dialog that the category tap opened.
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 0);
        assertEquals("技能", text(upload.getWindow().getDecorView(), R.id.tx_categor));
        // Choosing a category replaces the tag list with that category's two tags, so the picker
        // is polled until it lists two.
        AlertDialog d = tagDialog(upload, 2);                // the two tags of 技能 replace the list
        pick(d, 0);
        pick(d, 1);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picked tags are joined with a comma after each one, trailing comma included.
        assertEquals("手工,教程,", text(upload.getWindow().getDecorView(), R.id.tx_tag));

        click(upload, R.id.tv_submit);
        waitForToast("发布成功");
        // Publishing returns to a new main screen whose feed now leads with the new title and
        // plays it.
        MainActivity after = open(nextStarted(upload));
        View page = lifeTab(after);
        assertEquals(title, text(page, R.id.tv_title));
        assertEquals(PlayerState.Started, ((AliyunVodPlayerView) page.findViewById(R.id.mp_video)).getPlayerState());
    }

    @Test
    public void publishBeforeTheUploadSucceededIsRefused() throws Exception {
        // Logging in only stores the user; the upload screen is opened directly with a path that
        // does not exist, so its upload cannot succeed.
        login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoUploadActivity.class)
                .putExtra("itemClickGoods", new MediaItem("/no/such/video.mp4", null));
        VideoUploadActivity upload = open(intent);
        type(upload, R.id.vtitle, "标题");
        click(upload, R.id.tv_submit);
        // A titled video is still refused while the upload has not completed.
        assertEquals("视频还没有上传成功", toast());
    }

    // ---------------------------------------------------------------- collection and player

    @Test
    public void collectionListOpensPlayerAtTappedVideo() throws Exception {
        PlayVideoActivity play = openCollected(1);
        // Row 1 of the collection list opens the player on page 1, the tapped video.
        View page = pageAt(play, 1);
        assertEquals("手工编织教程", text(page, R.id.tv_title));
    }

    @Test
    public void playerPagesThroughListAndLikesCollectsReportsBlocks() throws Exception {
        PlayVideoActivity play = openCollected(1);
        int uid = PreferenceUser.getInstance(play).getId();
        RecyclerView rv = play.findViewById(R.id.rv_page2);
        // A downward drag moves back to page 0, v1002, which must start playing.
        swipe(rv, +1);                                      // pull down: back to the first video
        View page = pageAt(play, 0);
        assertEquals("轮椅篮球赛", text(page, R.id.tv_title));
        assertEquals(PlayerState.Started, ((AliyunVodPlayerView) page.findViewById(R.id.mp_video)).getPlayerState());

        page.findViewById(R.id.like).performClick();
        waitForToast("已点赞");
        assertTrue(marked("videoLikes", uid, "v1002"));
        // v1002 was collected by openCollected, so this tap removes the row.
        page.findViewById(R.id.collect).performClick();     // it was collected: now it is not
        waitFor(() -> !marked("videoCollects", uid, "v1002"));

        page.findViewById(R.id.ig_more).performClick();
        // The more panel's actions belong to the activity's layout, so they are clicked through
        // the activity.
        click(play, R.id.tv_jubao);
        assertEquals("v1002", nextStarted(play).getStringExtra("videoId"));
        page.findViewById(R.id.ig_more).performClick();
        click(play, R.id.tv_lahei);
        waitForToast("已拉黑");
        assertTrue(marked("blocks", uid, "v1002"));
    }

    @Test
    public void playerStartsTheTappedVideoAndReleasesEveryPlayerWhenLeft() throws Exception {
        // Reuses the intent openCollected built, so a controller can be taken through destroy.
        Intent intent = openCollected(1).getIntent();
        ActivityController<PlayVideoActivity> player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        AliyunVodPlayerView tapped = pageAt(player.get(), 1).findViewById(R.id.mp_video);
        assertEquals(PlayerState.Started, tapped.getPlayerState());
        swipe(player.get().findViewById(R.id.rv_page2), +1);
        AliyunVodPlayerView first = pageAt(player.get(), 0).findViewById(R.id.mp_video);
        assertEquals(PlayerState.Started, first.getPlayerState());
        player.pause().stop().destroy();
        assertEquals(PlayerState.Idle, tapped.getPlayerState());
        assertEquals(PlayerState.Idle, first.getPlayerState());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void playerPageReusedForAnotherVideoShowsItsLikeAndCollectAndWaits() throws Exception {
        // Row 1 is v1001; both videos were collected by openCollected.
        PlayVideoActivity play = openCollected(1);                 // v1002 then v1001, both collected
        int uid = PreferenceUser.getInstance(play).getId();
        RecyclerView rv = play.findViewById(R.id.rv_page2);
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder page = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(page, 1);                           // v1001, the tapped one
        page.itemView.findViewById(R.id.like).performClick();
        waitForToast("已点赞");
        // Rebinding to v1002 must show the unliked icon and stop the player even though the holder
        // just showed a liked v1001.
        adapter.bindViewHolder(page, 0);                           // reused for v1002: not liked
        assertNotEquals(PlayerState.Started, ((AliyunVodPlayerView) page.itemView.findViewById(R.id.mp_video)).getPlayerState());
        assertEquals(R.drawable.btn_homepage_like, icon(page.itemView, R.id.like));
        page.itemView.findViewById(R.id.collect).performClick();   // v1002 is collected no more
        waitFor(() -> !marked("videoCollects", uid, "v1002"));
        // A round trip through v1001 and back makes the holder redraw v1002 from its current
        // state, which must now show it uncollected.
        adapter.bindViewHolder(page, 1);
        adapter.bindViewHolder(page, 0);
        assertEquals(R.drawable.btn_homepage_collect, icon(page.itemView, R.id.collect));
    }

    // ---------------------------------------------------------------- helpers

    /** A fresh member who collected v1001 and v1002, logged in; Mine → 我的收藏 → taps the given row. */
    private PlayVideoActivity openCollected(int row) throws Exception {
        // A new member for each call, so the collection list holds exactly the two videos added
        // next.
        MainActivity main = open(login(registered(false, "123456"), "123456"));
        String uid = String.valueOf(PreferenceUser.getInstance(main).getId());
        // Collected through the server directly, without the UI, so the list is known before it is
        // opened.
        serverPost("life/collectVideo", "userId", uid, "videoId", "v1001");
        serverPost("life/collectVideo", "userId", uid, "videoId", "v1002");
        click(main, R.id.rb_mine);
        // Idling lets the mine fragment create its view before its collection row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.fragment_mine.getView().findViewById(R.id.rel_collect).performClick();
        CollectListActivity collect = open(nextStarted(main));
        ListView list = collect.findViewById(R.id.lv_list);
        // The list loads from the server, so it is awaited until it shows both rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("轮椅篮球赛", list.getAdapter().getItem(0));
        assertEquals("手工编织教程", list.getAdapter().getItem(1));
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent intent = nextStarted(collect);
        // The player is told which row was tapped through the "position" extra.
        assertEquals(row, intent.getIntExtra("position", -1));
        return open(intent);
    }

    /** Shows the video tab and waits for its first page. */
    private static View lifeTab(MainActivity main) {
        click(main, R.id.rb_life);
        RecyclerView rv = main.fragment_life.getView().findViewById(R.id.rv_page2);
        // Each poll advances the main looper by 20 ms, giving the list time to lay out its first
        // page.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rv.getChildCount() > 0;
        });
        return rv.getChildAt(0);
    }

    private static View pageAt(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.rv_page2);
        RecyclerView.ViewHolder[] h = new RecyclerView.ViewHolder[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // A holder exists only once the list has laid out that position, so the test polls
            // until one does.
            return (h[0] = rv.findViewHolderForAdapterPosition(position)) != null;
        });
        return h[0].itemView;
    }

    /** A finger drag over the list: dir +1 drags downwards (to the previous page). */
    private static void swipe(RecyclerView rv, int dir) {
        // All events share one down time, as a single gesture needs.
        long t = SystemClock.uptimeMillis();
        float x = rv.getWidth() / 2f, y0 = rv.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of 40 px each from the centre; with dir -1 the finger ends 200 px higher,
            // e.g. from y0 = 400 to 200.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + dir * i * 40, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y0 + dir * 200, 0));
        // Two seconds of idling lets the paging scroll settle and the new page start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static int indexOf(List<VideoBean> feed, String vid) {
        for (int i = 0; i < feed.size(); i++) if (vid.equals(feed.get(i).VideoId)) return i;
        // Failing with the id names the video missing from the feed.
        throw new AssertionError(vid);
    }

    /** The drawable resource an image view shows. */
    private static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int playvideoReceivers() {
        // Counts registered receivers whose filter includes the "playvideo" action.
        return (int) shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("playvideo")).count();
    }

    private static Stream<JSONObject> rows(String table) {
        // The server's records are JSON array text; each element is treated as an object row.
        return JSON.parseArray(server.records(table)).stream().map(o -> (JSONObject) o);
    }

    /** A (userId, id) row of a likes/collections/blocks table. */
    private static boolean marked(String table, int uid, String vid) {
        // A row matches when both its userId and its id column equal the arguments.
        return rows(table).anyMatch(r -> r.getIntValue("userId") == uid && vid.equals(r.getString("id")));
    }

    /** Taps 标签 until the picker lists the given number of tags (the list arrives from the server). */
    private static AlertDialog tagDialog(VideoUploadActivity upload, int count) {
        AlertDialog[] d = new AlertDialog[1];
        waitFor(() -> {
            // Each poll taps the tag label anew, since the count only changes once the server's
            // tag list has arrived.
            click(upload, R.id.tx_tag);
            d[0] = (AlertDialog) ShadowDialog.getLatestDialog();
            if (d[0] != null && d[0].isShowing() && d[0].getListView().getAdapter().getCount() == count) return true;
            // A dialog with the wrong count is dismissed before retrying, so stale pickers do not
            // stay open.
            if (d[0] != null) d[0].dismiss();
            return false;
        });
        return d[0];
    }

    private static void pick(AlertDialog dialog, int item) {
        ListView lv = dialog.getListView();
        // Builds the row's view from the dialog's adapter and performs a tap on it at the given
        // position.
        lv.performItemClick(lv.getAdapter().getView(item, null, lv), item, item);
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected network of the given type as active, which is what the Wi-Fi-only
        // check reads.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The device's media store, listing one video file. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the path
         * before that.
         */
        static String path;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            // Answers any query with one row in the columns asked for.
            MatrixCursor c = new MatrixCursor(cols);
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                // The DATA column gets the full path and every other column the file name, e.g.
                // "/tmp/clip1.mp4" gives "clip1.mp4".
                row[i] = MediaStore.Video.Media.DATA.equals(cols[i]) ? path : new File(path).getName();
            }
            c.addRow(row);
            return c;
        }

        /**
         * Only queries are served; the other operations return null or 0 and change nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String sel, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }
}
