/*
 * Form for publishing a task. Submit checks that the name and content are both non-empty, then
 * Publish posts them together with the stored user id. On code 0 it shows a toast and closes; any
 * other code shows the server's message. The other button opens the user's own task list, and the
 * back icon closes the screen.
 */
package com.lorvedex.xiaoyu.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.util.T;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class TaskPublishActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Button btn_mine_list, btn_submit;
    private ImageView ig_back;
    private EditText et_name,et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_publish);
        initData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_green));
        }
    }

    private void initData() {
        et_name = (EditText) findViewById(R.id.et_name);
        ig_back = (ImageView) findViewById(R.id.ig_back);
        et_content = (EditText) findViewById(R.id.et_content);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_mine_list = (Button) findViewById(R.id.btn_mine_list);
        ig_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_mine_list.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts userId, title and content as form fields to the publish endpoint.
     */
    public void Publish() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("title",et_name.getText().toString());
        map.put("content",et_content.getText().toString());
        OkhttpUtil.okHttpPost(Urls.PUBLISH_TASK, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(TaskPublishActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map<String, Object> result = JSONObject.parseObject(response, Map.class);
                System.out.println("===result===" + response);
                // Code 0 means the task was accepted.
                int code = (int) result.get("code");
                if (code == 0) {
                    Toast.makeText(TaskPublishActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                    // Closing returns the user to the screen that opened this form.
                    finish();
                } else {
                    Toast.makeText(TaskPublishActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }


    @Override
    public void onClick(View view) {
        // The Intent is used only by the task-list case.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.ig_back:
                finish();
                break;
            case R.id.btn_submit:
                // Only empty input is rejected. A single space has length 1 and passes. Returning
                // here skips Publish and keeps what was typed.
                if(et_name.getText().toString().length()==0){
                    T.show(this,"请输入任务名称");
                    return ;
                }
                if(et_content.getText().toString().length()==0){
                    T.show(this,"请输入任务内容");
                    return ;
                }
                Publish();
                break;
            case R.id.btn_mine_list:
                intent.setClass(this,MineTaskListActivity.class);
                startActivity(intent);
                break;
        }
    }
}
