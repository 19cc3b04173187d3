/*
 * Collects a leave request with a title, start date, end date and reason, and posts it for the
 * stored user. The two date text views open a year-month-day picker that writes the chosen date
 * back as text, and those texts are then read directly as the start and end values. Submit checks
 * that all four inputs are non-empty, then hoilday() posts them with the user id to Urls.HOILDAY.
 * A JSON reply with code 0 shows a success toast and closes the screen, and any other code shows
 * the server's message.
 */
package com.lorvedex.xiaoyu.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.util.T;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class HoildayActivity extends BaseFragmentActivity implements View.OnClickListener{
    private ImageView ig_back;
    private EditText et_title_hoilday,et_reason;
    private TextView tv_starttime,tv_endtime;
    private Button btn_submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hoilday);
        initData();
        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status bar
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_green));
        }
    }

    private void initData(){
        tv_starttime = findViewById(R.id.tv_starttime);
        tv_endtime = findViewById(R.id.tv_endtime);
        et_title_hoilday = findViewById(R.id.et_title_hoilday);
        et_reason = findViewById(R.id.et_reason);
        btn_submit = findViewById(R.id.btn_submit);
        ig_back = findViewById(R.id.ig_back);
        tv_starttime.setOnClickListener(this);
        tv_endtime.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        ig_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void hoilday(){
        Map<String,String> params = new HashMap<>();
        // The user id comes from the saved user preferences, not from this screen, and is
        // converted to text because every parameter is a String.
        params.put("userId", String.valueOf(PreferenceUser.getInstance(this).getId()));
        params.put("title",et_title_hoilday.getText().toString());
        // The dates are sent exactly as the pickers wrote them into the text views, in yyyy-MM-dd
        // form.
        params.put("start_time",tv_starttime.getText().toString());
        params.put("end_time",tv_endtime.getText().toString());
        params.put("content",et_reason.getText().toString());
        OkhttpUtil.okHttpPost(Urls.HOILDAY, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(HoildayActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response==="+response);
                Map map = JSONObject.parseObject(response, Map.class);
                System.out.println("===result==="+ response);
                // A code of 0 means the request was accepted; any other value shows the message
                // field from the reply.
                if (((Integer)map.get("code")) == 0){
                    //申请提交成功
                    Toast.makeText(HoildayActivity.this, "请假申请提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    Toast.makeText(HoildayActivity.this, (String)map.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds a new picker on each tap of the start field. Only the year, month and day wheels get
     * labels, since the three time labels are null. Because setOutSideCancelable is false, a tap
     * outside does not close it, and the user must press cancel or confirm.
     */
    public void showStartTimePickerView() {
        //时间选择器
        TimePickerView pvCustomLunar = new TimePickerBuilder(HoildayActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Only the date part is kept, and month and day are zero padded, so the text is
                // always ten characters: a four-digit year, then month, then day, joined by
                // hyphens.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                tv_starttime.setText(sdf.format(date));
            }
        }).setLabel("年","月","日",null,null,null)
                .setOutSideCancelable(false)
                .setCancelText("取消")
                .setSubmitText("确定")
                .build();
        pvCustomLunar.show();
    }

    /**
     * Same picker setup as the start date, but its confirm action writes to tv_endtime.
     */
    public void showEndTimePickerView() {
        //时间选择器
        TimePickerView pvCustomLunar = new TimePickerBuilder(HoildayActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                tv_endtime.setText(sdf.format(date));
            }
        }).setLabel("年","月","日",null,null,null)
                .setOutSideCancelable(false)
                .setCancelText("取消")
                .setSubmitText("确定")
                .build();
        pvCustomLunar.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ig_back:
                finish();
                break;
            case R.id.btn_submit:
                // Checks stop at the first empty input, in screen order: title, start date, end
                // date, then reason.
                if (et_title_hoilday.getText().toString().length() == 0){
                    T.show(this, "请输入标题");
                    return;
                }

                if (tv_starttime.getText().toString().length() == 0){
                    T.show(this, "请选择开始时间");
                    return;
                }

                if (tv_endtime.getText().toString().length() == 0){
                    T.show(this, "请选择结束时间");
                    return;
                }

                if (et_reason.getText().toString().length() == 0){
                    T.show(this, "请输入请假理由");
                    return;
                }

                // Reached only when all four inputs have text.
                hoilday();
                break;
            case R.id.tv_starttime:
                showStartTimePickerView();
                break;
            case R.id.tv_endtime:
                showEndTimePickerView();
                break;
        }
    }
}
