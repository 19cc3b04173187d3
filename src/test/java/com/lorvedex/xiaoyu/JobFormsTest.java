/*
 * Drives the mine-tab forms end to end under Robolectric. Each test logs in or opens a screen
 * directly, clicks a row of the mine fragment, and checks which activity the click launched. It
 * then fills and submits the form, and checks the toasts, the records the test server holds, and
 * the screens that later show the data. Further helpers come from the static import of JobTest.
 * Values such as the skill and job name carry System.nanoTime(), so later lookups match this run's
 * record and not one left by an earlier run.
 */
package com.lorvedex.xiaoyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lorvedex.xiaoyu.JobTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.lorvedex.xiaoyu.activity.CanBaoJiActivity;
import com.lorvedex.xiaoyu.activity.JianLiActivity;
import com.lorvedex.xiaoyu.activity.JobActivity;
import com.lorvedex.xiaoyu.activity.ZhaoPinPublishActivity;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job application, résumé, recruitment publishing, fund calculator: forms from the mine tab. */
public class JobFormsTest extends AppTestBase {

    /** Logs in, opens the mine tab and waits for its INFO reply (which sets the certification gate). */
    private static MainActivity mineTab(String mobile, String name) throws Exception {
        MainActivity main = open(login(mobile, "123456"));
        click(main, R.id.rb_mine);
        // The name is matched as a suffix, so any text that precedes it in the label is ignored.
        waitFor(() -> text(main.fragment_mine.getView(), R.id.tv_name).endsWith(name));
        return main;
    }

    private static <T extends Activity> T row(MainActivity main, int rowId, Class<T> screen) throws Exception {
        main.fragment_mine.getView().findViewById(rowId).performClick();
        // The started intent's target class is checked before the screen is opened, so wrong
        // routing fails here with a clear class-name mismatch.
        Intent intent = nextStarted(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /** Picks a file in the résumé picker JobActivity fires. */
    private static void pickResume(JobActivity job, String name) throws Exception {
        click(job, R.id.tv_jianli);
        // The picker is started for a result; its intent is captured so the result can be
        // delivered back to the same request.
        Intent pick = shadowOf(job).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File f = new File(job.getCacheDir(), name);
        // Only the file's extension decides acceptance: docx is accepted in one test and pdf is
        // refused in another, whatever the content.
        Files.write(f.toPath(), "résumé".getBytes("UTF-8"));
        shadowOf(job).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    @Test
    public void jobApplicationWithCityAndResumeShowsAsMyResume() throws Exception {
        MainActivity main = mineTab("13800000004", "王芳");
        JobActivity job = row(main, R.id.rel_job, JobActivity.class);
        click(job, R.id.tv_city);
        // The city is chosen by clicking the entry with that label in the most recent dialog.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "杭州").performClick();
        assertEquals("杭州", text(job.getWindow().getDecorView(), R.id.tv_city));
        pickResume(job, "cv_wang.docx");
        waitForToast("附件上传成功");
        // The server stores the upload under a name ending in "_cv_wang.docx", so only the suffix
        // is checked.
        assertTrue(server.records("users").contains("_cv_wang.docx"));
        String skill = "会剪辑" + System.nanoTime();
        type(job, R.id.et_name, "王芳");
        type(job, R.id.et_phone, "13800000004");
        type(job, R.id.et_job, "剪辑师");
        type(job, R.id.et_xinzi, "6000");
        type(job, R.id.et_jineng, skill);
        click(job, R.id.btn_submit);
        waitForToast("提交成功");
        assertTrue(job.isFinishing());

        JianLiActivity jianli = row(main, R.id.rel_jianli, JianLiActivity.class);
        View screen = jianli.getWindow().getDecorView();
        // The résumé loads asynchronously; waiting on the unique skill ensures the remaining
        // fields belong to this submission.
        waitFor(() -> text(screen, R.id.tv_skill).equals(skill));
        assertEquals("王芳", text(screen, R.id.tv_name));
        assertEquals("杭州", text(screen, R.id.tv_city));
        assertEquals("剪辑师", text(screen, R.id.tv_job));
        assertEquals("6000", text(screen, R.id.tv_wages));
    }

    @Test
    public void jobApplicationPromptsEmptyFieldsInOrderAndRefusesOtherFileTypes() throws Exception {
        JobActivity job = open(JobActivity.class);
        int[] fields = {R.id.et_name, R.id.et_phone, R.id.et_job, R.id.et_xinzi, R.id.et_jineng};
        String[] prompts = {"请输入姓名", "请输入手机号", "请输入职位名称", "请输入期望薪资", "请输入主要技能"};
        // Each round submits while the remaining fields are still empty, expects the prompt for
        // the first empty field, then fills it. This pins the validation order to name, phone,
        // job, salary, skills.
        for (int i = 0; i < fields.length; i++) {
            click(job, R.id.btn_submit);
            assertEquals(prompts[i], toast());
            type(job, fields[i], "x");
        }
        // A refused file leaves the upload label at its default text.
        pickResume(job, "cv.pdf");
        assertEquals("附件上传格式仅支持doc、docx、jpg、png格式", toast());
        assertEquals("点击上传（doc、docx、jpg、png）", text(job.getWindow().getDecorView(), R.id.tv_jianli));
    }

    @Test
    public void uncertifiedMemberIsPromptedBeforeJobApplicationAndHasNoResume() throws Exception {
        String mobile = registered(false, "123456");
        // The mine tab shows the last four digits of the mobile: for "13800000004", substring(7)
        // gives "0004".
        MainActivity main = mineTab(mobile, mobile.substring(7));
        main.fragment_mine.getView().findViewById(R.id.rel_job).performClick();
        assertEquals("请先进行残疾认证", toast());
        // The gate shows a toast and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        JianLiActivity jianli = row(main, R.id.rel_jianli, JianLiActivity.class);
        waitFor(() -> jianli.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, jianli.findViewById(R.id.ll_info).getVisibility());
    }

    @Test
    public void publishedRecruitmentShowsInRecruitmentList() throws Exception {
        MainActivity main = mineTab("13800000003", "南京晨光科技有限公司");
        // linear_person is hidden for this account.
        assertEquals(View.GONE, main.fragment_mine.getView().findViewById(R.id.linear_person).getVisibility());
        ZhaoPinPublishActivity publish = row(main, R.id.rel_zhaopin_publish, ZhaoPinPublishActivity.class);
        LinearLayout kinds = publish.findViewById(R.id.ll_kind);
        // The six kind checkboxes are filled in from a reply, so submitting before they appear
        // would test an incomplete form.
        waitFor(() -> kinds.getChildCount() == 6);
        click(publish, R.id.btn_submit);
        assertEquals("请输入职位名称", toast());
        String jobName = "包装工" + System.nanoTime();
        type(publish, R.id.et_job_name, jobName);
        type(publish, R.id.et_wages, "3000-4000");
        type(publish, R.id.et_job_city, "南京");
        type(publish, R.id.et_job_experience, "1");
        type(publish, R.id.et_education, "不限");
        type(publish, R.id.et_recruits_num, "2");
        type(publish, R.id.et_content, "包装成品");
        ((CheckBox) kinds.getChildAt(0)).setChecked(true);
        ((CheckBox) kinds.getChildAt(2)).setChecked(true);
        // The boxes at positions 0 and 2 are checked; the saved record must carry kindId "1,3".
        click(publish, R.id.btn_submit);
        waitForToast("发布成功");
        assertTrue(server.records("recruitments").contains("\"kindId\":\"1,3\""));

        // A new main screen's jobs tab must list the recruitment; the row found by its job_name
        // must show both the job and the company name.
        MainActivity later = jobsTab(null);
        ListView lv = later.fragment_job.getView().findViewById(R.id.lv_qyzp);
        java.util.List<String> shown = texts(lv.getAdapter().getView(rowWith(lv, "job_name", jobName), null, lv));
        assertTrue(shown.toString(), shown.contains(jobName) && shown.contains("南京晨光科技有限公司"));
    }

    @Test
    public void fundCalculatorShowsTheServersAmount() throws Exception {
        MainActivity main = mineTab("13800000003", "南京晨光科技有限公司");
        CanBaoJiActivity calc = row(main, R.id.rel_canbao, CanBaoJiActivity.class);
        click(calc, R.id.btn_submit);
        assertEquals("请输入在职职工人数", toast());
        type(calc, R.id.et_staff, "200");
        type(calc, R.id.et_disabled, "1");
        // The disabled count is typed before this submit, so the second prompt skips it and asks
        // for the wage.
        click(calc, R.id.btn_submit);
        assertEquals("请输入职工年平均工资", toast());
        type(calc, R.id.et_wage, "60000");
        click(calc, R.id.btn_submit);
        View screen = calc.getWindow().getDecorView();
        // The displayed amount comes from the server's reply, formatted with two decimals.
        waitFor(() -> text(screen, R.id.tv_result).equals("应缴残保金：120000.00元"));
    }
}
