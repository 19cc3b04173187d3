/*
 * Collects a job seeker's name, phone, city, desired job, salary and skills, and posts them with
 * the stored user id to Urls.JOB. When the server answers with code 0, the screen closes. A résumé
 * attachment goes its own way: tapping tv_jianli opens the system content picker, and
 * onActivityResult checks the chosen file's extension, keeps it in file_jl and uploads it at once
 * through updateFile. The two requests share only the user id from PreferenceUser, and submitting
 * the form sends no file. The city comes from a CityPicker dialog that writes the picked name into
 * tv_city.
 */
package com.lorvedex.xiaoyu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.util.T;
import com.lorvedex.xiaoyu.util.UriTool2;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.LocateState;
import com.zaaach.citypicker.model.LocatedCity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class JobActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText et_name,et_phone,et_job,et_xinzi,et_jineng;
    private ImageView ig_back;
    private Button btn_submit;
    private TextView tv_city,tv_jianli;
    /**
     * Request code passed to startActivityForResult for the file picker; onActivityResult reacts
     * only when the returned requestCode equals it.
     */
    public static int FUJIAN_FILE_REQUEST=2222;
    /**
     * Last attachment that passed the extension check. It is set in onActivityResult just before
     * updateFile reads it, and left unchanged when a pick is rejected.
     */
    private File file_jl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job);
        initData();
        // Status bar coloring needs API 21, and the translucent flag must be off with
        // bar-background drawing on for setStatusBarColor to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            //去掉半透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //允许绘制状态栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_green));
        }
    }

    private void initData() {
        et_name=(EditText)findViewById(R.id.et_name);
        ig_back=(ImageView)findViewById(R.id.ig_back);
        et_phone=(EditText)findViewById(R.id.et_phone);
        et_job=(EditText)findViewById(R.id.et_job);
        et_xinzi=(EditText)findViewById(R.id.et_xinzi);
        et_jineng=(EditText)findViewById(R.id.et_jineng);
        tv_city=(TextView)findViewById(R.id.tv_city);
        tv_jianli=(TextView)findViewById(R.id.tv_jianli);
        btn_submit=(Button)findViewById(R.id.btn_submit);

        ig_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        tv_jianli.setOnClickListener(this);
        tv_city.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Sends the raw, untrimmed text of each field. onClick only makes sure the five edit texts are
     * not empty, so a field of spaces passes, and tv_city is sent as whatever it currently shows.
     * On code 0 the screen closes; any other code shows the server's message and keeps the form
     * for another try.
     */
    public void setJob(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        params.put("username",et_name.getText().toString());
        params.put("mobile",et_phone.getText().toString());
        params.put("city",tv_city.getText().toString());
        params.put("job_name",et_job.getText().toString());
        params.put("wages",et_xinzi.getText().toString());
        params.put("skill",et_jineng.getText().toString());
        OkhttpUtil.okHttpPost(Urls.JOB, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(JobActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                // The body is parsed into a generic map; code must arrive as an integer for the
                // unboxing cast below, with 0 meaning success.
                Map<String,Object> result= JSONObject.parseObject(response,Map.class);
                System.out.println("===result===" + response);
                int code=(int)result.get("code");
                if (code==0){
                    Toast.makeText(JobActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    JobActivity.this.finish();
                }else {
                    Toast.makeText(JobActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fed to CityPicker's enableAnimation and setAnimationStyle; anim keeps its default 0 because
     * nothing assigns it.
     */
    private int anim;
    private boolean enable = true;

    /**
     * Uploads file_jl to Urls.UPDATE_FILE together with the user id. It must run after file_jl is
     * assigned, since it reads the field rather than taking a parameter. Unlike setJob, it leaves
     * the screen open on success so the form can still be filled in and submitted.
     */
    public void updateFile(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        OkhttpUtil.okHttpUploadFile(Urls.UPDATE_FILE,file_jl,"file", "file", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(JobActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map<String,Object> result= JSONObject.parseObject(response,Map.class);
                System.out.println("===result===" + response);
                int code=(int)result.get("code");
                if (code==0){
                    Toast.makeText(JobActivity.this, "附件上传成功", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(JobActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Ignores results for other request codes and cancelled picks, where resultCode is not
        // RESULT_OK.
        if (requestCode == FUJIAN_FILE_REQUEST && resultCode == RESULT_OK) {
            Uri uri = intent.getData();
            System.out.println("===uri===" + uri.toString());
            String path = UriTool2.getFilePathByUri(this, uri);
            // Takes the text after the last slash, so /storage/emulated/0/cv.docx gives cv.docx.
            // With no slash, lastIndexOf returns -1, the start becomes 0 and the whole path is
            // used.
            String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());//获取文件名及后缀
            System.out.println("===path===" + path);
            System.out.println("===filename===" + fileName);
            // The check matches the extension: only names ending in ".doc", ".docx", ".jpg" or
            // ".png" are accepted.
            if (!fileName.endsWith(".doc")&&!fileName.endsWith(".docx")&&!fileName.endsWith(".jpg")&&!fileName.endsWith(".png")){
                // A rejected pick leaves tv_jianli and file_jl as they were, so an earlier
                // accepted attachment still stands.
                T.show(this,"附件上传格式仅支持doc、docx、jpg、png格式");
            }else {
                File file = new File(path);
                tv_jianli.setText(fileName);
                // Assigned before updateFile is called, because the upload reads this field.
                file_jl=file;
                updateFile();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ig_back:
                this.finish();
                break;
            case R.id.btn_submit:
                // Checks run in form order and stop at the first empty field, so each tap shows
                // only one prompt; the city label is not checked.
                if (et_name.getText().toString().length()==0){
                    T.show(JobActivity.this, "请输入姓名");
                }else if (et_phone.getText().toString().length()==0){
                    T.show(JobActivity.this, "请输入手机号");
                }else if (et_job.getText().toString().length()==0){
                    T.show(JobActivity.this, "请输入职位名称");
                }else if (et_xinzi.getText().toString().length()==0){
                    T.show(JobActivity.this, "请输入期望薪资");
                }else if (et_jineng.getText().toString().length()==0){
                    T.show(JobActivity.this, "请输入主要技能");
                }else {
                    this.setJob();
                }
                break;
            case R.id.tv_jianli:
                /**
                 *Intent.ACTION_GET_CONTENT是在intent中选取数据
                 *Intent.CATEGORY_OPENABLE 筛选是否可以打开的文件
                 *type android的多用途互联网邮件扩展,可以是*- （所有类型）
                 */
                Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                // The picker offers every type, so the extension test in onActivityResult is the
                // only filter on what gets uploaded.
                intent1.setType("*/*");
                intent1.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent1, FUJIAN_FILE_REQUEST);
                break;
            case R.id.tv_city:
                CityPicker.from(this)
                        .enableAnimation(enable)
                        .setAnimationStyle(anim)
                        .setLocatedCity(null)
                        .setHotCities(null)
                        .setRecentlyCities(null)
                        .setOnPickListener(new OnPickListener() {
                            @Override
                            public void onPick(int position, City data) {
                                // Only the picked name is kept; it is what setJob later sends as
                                // city.
                                tv_city.setText(data.getName());
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(JobActivity.this, "取消选择", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onLocate() {
                                //开始定位，这里模拟一下定位
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CityPicker.from(JobActivity.this).locateComplete(new LocatedCity("南京", "", ""), LocateState.SUCCESS);
                                    }
                                }, 3000);
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }
}
