/*
 * Builds a recruitment post form. On creation getKind fetches the disability kinds and adds one
 * check box per kind to ll_kind, storing the kind id as the box's tag. On submit, onClick requires
 * job name, wages and city. publish then joins the tags of the checked boxes into a
 * comma-separated kindId and posts it with the user id and all seven text fields to
 * PUBLISH_ZHAOPIN. Success toasts and closes the form.
 */
package com.lorvedex.xiaoyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorvedex.xiaoyu.MainActivity;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.util.T;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/** Recruitment form; the disability kinds (CANJIBUWEI) are offered as check boxes. */
public class ZhaoPinPublishActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText et_job_name, et_wages, et_job_city, et_job_experience, et_education, et_recruits_num, et_content;
    /**
     * Holds only the CheckBoxes added by getKind; publish relies on this when it casts every child
     * to CheckBox.
     */
    private LinearLayout ll_kind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhaopin_publish);
        et_job_name = (EditText) findViewById(R.id.et_job_name);
        et_wages = (EditText) findViewById(R.id.et_wages);
        et_job_city = (EditText) findViewById(R.id.et_job_city);
        et_job_experience = (EditText) findViewById(R.id.et_job_experience);
        et_education = (EditText) findViewById(R.id.et_education);
        et_recruits_num = (EditText) findViewById(R.id.et_recruits_num);
        et_content = (EditText) findViewById(R.id.et_content);
        ll_kind = (LinearLayout) findViewById(R.id.ll_kind);
        findViewById(R.id.ig_back).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        getKind();
        MainActivity.setStatusBarColor(this);
    }

    public void getKind() {
        // Runs once at creation; if it fails or returns a non-zero code, no boxes are added and
        // publish sends an empty kindId.
        OkhttpUtil.okHttpGet(Urls.CANJIBUWEI, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(ZhaoPinPublishActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Map<String, Object> result = JSONObject.parseObject(response, Map.class);
                if ((int) result.get("code") == 0) {
                    // Boxes are appended in the order the server lists the kinds.
                    for (Map<String, Object> kind : (List<Map<String, Object>>) result.get("data")) {
                        CheckBox checkBox = new CheckBox(ZhaoPinPublishActivity.this);
                        checkBox.setText((String) kind.get("name"));
                        // The id is stored as a string tag so publish can concatenate it directly;
                        // String.valueOf also accepts a numeric id from the JSON.
                        checkBox.setTag(String.valueOf(kind.get("id")));
                        ll_kind.addView(checkBox);
                    }
                } else {
                    Toast.makeText(ZhaoPinPublishActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void publish() {
        String kindId = "";
        // Tags are joined in display order with a comma only between entries: checking the boxes
        // tagged 2 and 5 gives "2,5", and checking none gives "".
        for (int i = 0; i < ll_kind.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) ll_kind.getChildAt(i);
            if (checkBox.isChecked()) {
                kindId += (kindId.length() == 0 ? "" : ",") + checkBox.getTag();
            }
        }
        // All seven fields are sent as typed, including the four that onClick does not require,
        // which may be empty strings.
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("job_name", et_job_name.getText().toString());
        map.put("wages", et_wages.getText().toString());
        map.put("job_city", et_job_city.getText().toString());
        map.put("job_experience", et_job_experience.getText().toString());
        map.put("education", et_education.getText().toString());
        map.put("recruits_num", et_recruits_num.getText().toString());
        map.put("content", et_content.getText().toString());
        map.put("kindId", kindId);
        OkhttpUtil.okHttpPost(Urls.PUBLISH_ZHAOPIN, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(ZhaoPinPublishActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Map<String, Object> result = JSONObject.parseObject(response, Map.class);
                if ((int) result.get("code") == 0) {
                    Toast.makeText(ZhaoPinPublishActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // A non-zero code toasts the server message and keeps the form open so it can
                    // be resubmitted.
                    Toast.makeText(ZhaoPinPublishActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ig_back:
                finish();
                break;
            case R.id.btn_submit:
                // Only job name, wages and city are required, checked in that order; the first
                // empty one is prompted and nothing is sent.
                if (et_job_name.getText().toString().length() == 0) {
                    T.show(this, "请输入职位名称");
                    return;
                }
                if (et_wages.getText().toString().length() == 0) {
                    T.show(this, "请输入薪资");
                    return;
                }
                if (et_job_city.getText().toString().length() == 0) {
                    T.show(this, "请输入工作城市");
                    return;
                }
                publish();
                break;
        }
    }
}
