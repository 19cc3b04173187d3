/*
 * Robolectric tests for the mine tab, the profile screen, personal and business certification, and
 * FileUtils.compressImg. user() reads the server's stored user row, so a test can check what an
 * upload or edit actually saved. Photos are generated by photo. The Gallery provider is registered
 * under the "media" authority so that the image selector's query and the camera's scan call are
 * answered by it. pickFromAlbum and takePhoto tap the photo sheet and hand the picked or taken
 * result back with receiveResult. mineTab returns an ActivityController, so tests can pause,
 * resume or destroy the main screen to trigger its reloads.
 */
package com.lorvedex.xiaoyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.lorvedex.xiaoyu.activity.EditActivity;
import com.lorvedex.xiaoyu.activity.InfoActivity;
import com.lorvedex.xiaoyu.activity.RenZhengActivity;
import com.lorvedex.xiaoyu.activity.RenZhengBusinessActivity;
import com.lorvedex.xiaoyu.util.FileUtils;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Mine tab, profile, personal and business certification; FileUtils.compressImg. */
public class MineTest extends AppTestBase {
    /** The server's stored row of this user. */
    private static JSONObject user(String mobile) {
        // Scans every user record and returns the first whose mobile matches; a missing user fails
        // the test.
        for (Object o : JSON.parseArray(server.records("users"))) {
            if (mobile.equals(((JSONObject) o).getString("mobile"))) return (JSONObject) o;
        }
        throw new AssertionError("no user " + mobile);
    }

    /** A photo as a camera or the gallery leaves it: a noisy PNG of some megabytes. */
    private static File photo(File f, int w, int h) throws Exception {
        // Each pixel gets a random colour from a generator seeded with 1, so every run writes the
        // same image. The noise barely compresses, so a 1600x1200 image stays above the 2 MB
        // checked in the compression test.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(1);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, r.nextInt());
        // The parent directory is created first, so writing into external storage or the cache
        // works on a fresh run.
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
        return f;
    }

    /** The device's image library (MediaStore): the image selector stand-in lists it, the camera intent scans into it. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the tests can set the list before the provider is created; every query returns
         * whatever it holds at that moment.
         */
        static String[] paths = {};
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] cols, String sel, String[] args, String order) {
            // Each path becomes one row holding only that path.
            MatrixCursor c = new MatrixCursor(cols);
            for (String p : paths) c.addRow(new Object[]{p});
            return c;
        }
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();   // scan_file: a camera's file:// output gets a media uri
            // Every scan gets the same fixed media uri, whichever file was scanned.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        /**
         * insert, delete and update do nothing and report no change; the tests only need query and
         * call.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Taps "从相册选择" in the photo sheet, picks the photo in the image selector and hands its result back. */
    private static void pickFromAlbum(Activity screen, File photo) {
        ShadowDialog.getLatestDialog().findViewById(R.id.rel_photo).performClick();
        // The paths are set before the provider is registered and queried, so the selector lists
        // exactly this photo.
        Gallery.paths = new String[]{photo.getPath()};
        Robolectric.setupContentProvider(Gallery.class, "media");
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The selector is built from the very Intent the screen started, so it gets the same
        // options. setup takes it through create to resume, so its list is filled.
        Activity selector = Robolectric.buildActivity(ImageSelectorActivity.class, started.intent).setup().get();
        // Clicks the first item of the first ListView found, which is the only photo listed.
        shadowOf((ListView) find(selector.getWindow().getDecorView(), v -> v instanceof ListView)).performItemClick(0);
        // The selector's result code and data are handed back as the framework would on its
        // finish, so the screen runs its own result handling.
        shadowOf(screen).receiveResult(started.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    /** Taps "拍照" in the photo sheet; the camera saves a photo where it was asked to and returns. */
    private static void takePhoto(Activity screen) throws Exception {
        // The provider is registered before the tap, so the scan the camera path makes gets its
        // media uri.
        Robolectric.setupContentProvider(Gallery.class, "media");
        ShadowDialog.getLatestDialog().findViewById(R.id.rel_camera).performClick();
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The file is written to clip_temp.jpg in external storage only after the capture Intent
        // is checked, which stands for the camera saving its shot.
        photo(new File(Environment.getExternalStorageDirectory(), "clip_temp.jpg"), 1000, 800);
        // RESULT_OK comes with an empty Intent, so the screen has to read the photo from the file
        // it asked for.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
    }

    private static View find(View root, Predicate<View> p) {
        if (p.test(root)) return root;
        // The search is depth-first in child order and returns the first view that passes the
        // test.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), p);
            if (v != null) return v;
        }
        return null;
    }

    /** Logs in and opens the mine tab; waits for INFO to fill the name. */
    private static ActivityController<MainActivity> mineTab(String mobile) {
        // setup takes MainActivity to resumed. The controller itself is returned, so callers can
        // drive later lifecycle steps.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, login(mobile, "123456")).setup();
        click(c.get(), R.id.rb_mine);
        waitFor(() -> !text(c.get().fragment_mine.getView(), R.id.tv_name).isEmpty());
        return c;
    }

    /** Returns to the mine tab from another screen (onResume fetches INFO again) and waits for the reply. */
    private static void backToMineTab(ActivityController<MainActivity> c) {
        TextView name = c.get().fragment_mine.getView().findViewById(R.id.tv_name);
        // The name is cleared first, so the wait below passes only after a fresh user-info reply.
        name.setText("");
        // pause followed by resume runs onResume, which fetches the user info again.
        c.pause().resume();
        waitFor(() -> name.length() > 0);
    }

    /** Taps a row of the mine tab; the prompt shows and no screen opens. */
    private static void tapAndExpect(MainActivity main, int row, String prompt) {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Old toasts are cleared, so waitForToast can match only the prompt this tap shows.
        ShadowToast.reset();
        main.fragment_mine.getView().findViewById(row).performClick();
        waitForToast(prompt);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void mineTabShowsProfileAndUploadsAvatarFromAlbumAndCamera() throws Exception {
        String mobile = registered(false, "123456");
        // The about text is set on the server before the mine tab loads, so it appears in
        // tv_qianming.
        serverPost("user/userEdit", "userId", user(mobile).getString("id"), "about", "爱好读书");
        MainActivity main = mineTab(mobile).get();
        View mine = main.fragment_mine.getView();
        // A new account's name defaults to a fixed prefix followed by the mobile's last four
        // digits.
        assertEquals("用户" + mobile.substring(7), text(mine, R.id.tv_name));
        assertEquals("爱好读书", text(mine, R.id.tv_qianming));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.linear_person).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.linear_business).getVisibility());
        ImageView head = mine.findViewById(R.id.ig_head);
        // Before any upload, the avatar is not a picture loaded by Glide.
        assertTrue(!(head.getDrawable() instanceof GlideBitmapDrawable));

        mine.findViewById(R.id.rel_edit_head).performClick();
        pickFromAlbum(main, photo(new File(main.getCacheDir(), "album.png"), 1200, 900));
        waitForToast("头像上传成功");
        // The stored avatar URL is kept, to compare with the one the camera upload leaves.
        String album = user(mobile).getString("avatar");
        assertTrue(album.startsWith("http://www.service-host.example/public/uploads/"));
        waitFor(() -> head.getDrawable() instanceof GlideBitmapDrawable);

        mine.findViewById(R.id.rel_edit_head).performClick();
        // The reset stops the second waitForToast from matching the first upload's toast.
        ShadowToast.reset();
        takePhoto(main);
        waitForToast("头像上传成功");
        // A changed stored URL shows the camera photo was uploaded as a new avatar.
        assertTrue(!album.equals(user(mobile).getString("avatar")));
    }

    @Test
    public void cancelledCameraLeavesTheAvatarAsItWas() throws Exception {
        String mobile = registered(false, "123456");
        MainActivity main = mineTab(mobile).get();
        photo(new File(Environment.getExternalStorageDirectory(), "clip_temp.jpg"), 1000, 800);   // an earlier shot
        main.fragment_mine.getView().findViewById(R.id.rel_edit_head).performClick();
        Robolectric.setupContentProvider(Gallery.class, "media");
        ShadowDialog.getLatestDialog().findViewById(R.id.rel_camera).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ShadowToast.reset();
        // A cancelled capture returns no data; the leftover file must not be uploaded in its
        // place.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        settle(3000);
        // Three seconds of settling with no toast shows no upload was started at all.
        assertNull(toast());
        assertEquals("", user(mobile).getString("avatar"));
    }

    @Test
    public void avatarTakenAfterTheMineTabWasRebuiltIsUploadedOnce() throws Exception {
        String mobile = registered(false, "123456");
        // The first main screen is built and taken down, leaving behind only what outlives it.
        mineTab(mobile).pause().stop().destroy();   // the first main screen is gone
        MainActivity main = mineTab(mobile).get();
        // Uploads are counted before the photo, so exactly one more is expected after it.
        int uploads = JSON.parseArray(server.records("uploads")).size();
        main.fragment_mine.getView().findViewById(R.id.rel_edit_head).performClick();
        takePhoto(main);
        waitForToast("头像上传成功");
        // The extra settling gives a second, duplicate upload time to arrive before counting.
        settle(2000);
        assertEquals(uploads + 1, JSON.parseArray(server.records("uploads")).size());
    }

    /** Edits one profile row in EditActivity and saves it; returns the prompt shown while typing, if any. */
    private static String edit(InfoActivity info, int row, int field, int save, String text) {
        click(info, row);
        // The profile row starts EditActivity for a result; its Intent is used to build the
        // editor.
        IntentForResult r = shadowOf(info).getNextStartedActivityForResult();
        EditActivity e = Robolectric.buildActivity(EditActivity.class, r.intent).setup().get();
        ShadowToast.reset();
        type(e, field, text);
        // The toast shown while typing is captured, and is null if none appeared; it is then
        // cleared so that only the save toast remains.
        String prompt = toast();
        ShadowToast.reset();
        click(e, save);
        assertTrue(e.isFinishing());
        // The editor's result is delivered back, so InfoActivity saves the value and shows its
        // success toast.
        shadowOf(info).receiveResult(r.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        waitForToast("修改成功");
        return prompt;
    }

    @Test
    public void profileEditsAreSavedAndShownOnReload() throws Exception {
        String mobile = registered(false, "123456");
        MainActivity main = mineTab(mobile).get();
        main.fragment_mine.getView().findViewById(R.id.rel_info).performClick();
        Intent infoIntent = nextStarted(main);
        InfoActivity info = open(infoIntent);
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.tv_name).equals("用户" + mobile.substring(7)));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_renzheng).getVisibility());

        // A short name shows no prompt while typing.
        assertNull(edit(info, R.id.rel_name, R.id.et_content, R.id.tv_save, "赵小雨"));
        edit(info, R.id.rel_job, R.id.et_content, R.id.tv_save, "程序员");
        String about = "我喜欢读书和跑步。".repeat(6);   // 54 characters
        // Typing 54 characters into the about field prompts about its 50-character limit.
        assertEquals("最多输入50个字符", edit(info, R.id.rel_des, R.id.et_des, R.id.btn_sure, about));

        click(info, R.id.rel_sex);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) find(sheet, v -> v instanceof NumberPicker)).setValue(2);
        // The reset stops waitForToast from matching the toast left by the previous edit.
        ShadowToast.reset();
        // withText finds the dialog button by its label.
        withText(sheet, "确定").performClick();
        waitForToast("修改成功");

        click(info, R.id.rel_city);
        ShadowToast.reset();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "上海").performClick();
        waitForToast("修改成功");

        click(info, R.id.ig_head);
        takePhoto(info);
        waitForToast("头像上传成功");

        // The profile screen is reopened from the same Intent, so every field below is reloaded
        // from the server.
        InfoActivity again = open(infoIntent);
        View v = again.getWindow().getDecorView();
        waitFor(() -> text(v, R.id.tv_name).equals("赵小雨"));
        assertEquals("程序员", text(v, R.id.tv_job));
        // Only the first 50 characters were kept.
        assertEquals(about.substring(0, 50), text(v, R.id.tv_des));
        assertEquals("女", text(v, R.id.tv_sex));
        assertEquals("上海", text(v, R.id.tv_city));
        waitFor(() -> ((ImageView) v.findViewById(R.id.ig_head)).getDrawable() instanceof GlideBitmapDrawable);
        // The server row holds the new name, not just the screen.
        assertEquals("赵小雨", user(mobile).getString("username"));
    }

    @Test
    public void cancelledCameraUploadsNoAvatar() throws Exception {
        String mobile = registered(false, "123456");
        // login's result is not opened; it is used for the session, and InfoActivity is opened
        // directly.
        login(mobile, "123456");
        InfoActivity info = open(InfoActivity.class);
        photo(new File(Environment.getExternalStorageDirectory(), "clip_temp.jpg"), 1000, 800);   // left by an earlier photo
        click(info, R.id.ig_head);
        Robolectric.setupContentProvider(Gallery.class, "media");
        ShadowDialog.getLatestDialog().findViewById(R.id.rel_camera).performClick();
        ShadowToast.reset();
        // The capture Intent is answered with RESULT_CANCELED and no data.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        settle(2000);
        assertNull(toast());
        assertEquals("", user(mobile).getString("avatar"));
    }

    @Test
    public void uncertifiedMemberIsPromptedThenCertifiesAndSeesApproving() throws Exception {
        String mobile = registered(false, "123456");
        ActivityController<MainActivity> c = mineTab(mobile);
        View mine = c.get().fragment_mine.getView();
        // Leave, tasks and the jobs row each show the certification prompt and open nothing.
        for (int row : new int[]{R.id.rel_qingjia, R.id.rel_task, R.id.rel_job}) {
            tapAndExpect(c.get(), row, "请先进行残疾认证");
        }

        mine.findViewById(R.id.rel_renzheng).performClick();
        RenZhengActivity rz = open(nextStarted(c.get()));
        ShadowToast.reset();
        click(rz, R.id.btn_submit);
        // The submit checks run in order: the certificate number first, then the picture.
        assertEquals("请输入残疾人证号", toast());
        type(rz, R.id.et_code, "32010219900101123X");
        click(rz, R.id.btn_submit);
        assertEquals("请上传残疾人证", toast());
        click(rz, R.id.rel_pic);
        pickFromAlbum(rz, photo(new File(rz.getCacheDir(), "card.png"), 800, 600));
        // After the picked photo comes back, the certificate preview is shown.
        assertEquals(View.VISIBLE, rz.findViewById(R.id.ig_pic).getVisibility());
        click(rz, R.id.btn_submit);
        waitForToast("认证已提交");
        assertTrue(rz.isFinishing());
        JSONObject u = user(mobile);
        assertEquals("32010219900101123X", u.getString("idcard"));
        // The card image was uploaded and stored as a server URL.
        assertTrue(u.getString("idImg").startsWith("http://www.service-host.example/public/uploads/"));

        backToMineTab(c);
        // Once submitted, the certification row shows the in-progress prompt instead of opening
        // the form.
        tapAndExpect(c.get(), R.id.rel_renzheng, "正在认证中");
    }

    @Test
    public void businessSeesBusinessMenuAndCertifiesWithCameraPhoto() throws Exception {
        // registered(true, ...) yields a business account, which gets the business menu.
        String mobile = registered(true, "123456");
        ActivityController<MainActivity> c = mineTab(mobile);
        View mine = c.get().fragment_mine.getView();
        assertEquals(View.GONE, mine.findViewById(R.id.linear_person).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.linear_business).getVisibility());

        mine.findViewById(R.id.rel_renzheng_business).performClick();
        RenZhengBusinessActivity rz = open(nextStarted(c.get()));
        ShadowToast.reset();
        click(rz, R.id.btn_submit);
        assertEquals("请输入营业执照号", toast());
        type(rz, R.id.et_code, "91320100MA1234567X");
        click(rz, R.id.btn_submit);
        assertEquals("请上传营业执照", toast());
        click(rz, R.id.rel_pic);
        takePhoto(rz);
        // The camera photo fills the licence preview, just as the album photo does for a member.
        assertEquals(View.VISIBLE, rz.findViewById(R.id.ig_pic).getVisibility());
        click(rz, R.id.btn_submit);
        waitForToast("认证已提交");
        assertTrue(rz.isFinishing());
        assertEquals("91320100MA1234567X", user(mobile).getString("idcard"));
        // Submitting leaves the business in the approving state on the server.
        assertEquals("approving", user(mobile).getString("approvalStatus"));

        backToMineTab(c);
        tapAndExpect(c.get(), R.id.rel_renzheng_business, "正在认证中");
    }

    @Test
    public void compressImgFitsTheLimitAndStaysAPicture() throws Exception {
        File big = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png"), 1600, 1200);
        // The source is checked to be above 2 MB first, so the compression has real work to do.
        assertTrue(big.length() > 2 * 1024 * 1024);
        // The limit is given in bytes: 100 * 1024 is 100 KB.
        File small = FileUtils.compressImg(big, 100 * 1024);
        assertTrue(small.length() <= 100 * 1024);
        // The result must still decode as an image, not just be small.
        assertTrue(BitmapFactory.decodeFile(small.getPath()) != null);
    }
}
