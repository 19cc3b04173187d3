/*
 * Shows one user's calendar for a chosen month. It reads the "name", "pic" and "userid" extras,
 * shows the name and avatar, and then loads the current month from Urls.KAOQIN_DETAIL. The
 * returned list of strings is handed, together with the month string, to MyCalendar.setMonth.
 * Tapping the month label opens a year/month picker, and the chosen value updates the label and
 * triggers another load through the same getDetail path.
 */
package com.lorvedex.xiaoyu.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.view.CircleImageView;
import com.lorvedex.xiaoyu.view.MyCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class KaoQinMonthActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView ig_back;
    private MyCalendar mycalendar;
    private TextView tv_month,tv_name;
    private CircleImageView ig_head;
    /**
     * Starts as "" and is replaced by the "userid" extra in initData. getStringExtra returns null
     * when that extra is absent.
     */
    private String id = "";
    /**
     * Reused for every request. It is cleared before each fill so the calendar only gets the
     * entries of the last month that was loaded.
     */
    private ArrayList<String> list_days = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaoqin_month);
        initData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_green));
        }
    }

    private void initData() {
        ig_back = (ImageView) findViewById(R.id.ig_back);
        mycalendar = (MyCalendar) findViewById(R.id.mycalendar);
        ig_head = (CircleImageView) findViewById(R.id.ig_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_name.setText(getIntent().getStringExtra("name"));
        Glide.with(this).load(getIntent().getStringExtra("pic")).into(ig_head);
        // id must be assigned before getDetail runs below, because getDetail copies it into the
        // query.
        id = getIntent().getStringExtra("userid");
        // The pattern gives a four-digit year, a hyphen and a two-digit month. The same string is
        // both shown in tv_month and sent as the "month" parameter.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");//设置日期格式
        Date date = new Date(System.currentTimeMillis());//获取当前时间

        tv_month.setText(df.format(date));
        getDetail(df.format(date));
        ig_back.setOnClickListener(this);
        tv_month.setOnClickListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * month is final so the callback can pass the requested month to setMonth. If two requests
     * overlap, whichever response arrives last decides what the calendar shows.
     */
    public void getDetail(final String month) {
        Map<String,String> map = new HashMap<>();
        map.put("userId", id);
        map.put("month", month);
        OkhttpUtil.okHttpGet(Urls.KAOQIN_DETAIL, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(KaoQinMonthActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response1===" + response);
                Map resultMap = JSONObject.parseObject(response, Map.class);
                // A code of 0 means success and "data" is read as a collection of strings. Other
                // codes leave the calendar unchanged and show the server's "message".
                if((int)resultMap.get("code") == 0){
                    list_days.clear();
                    list_days.addAll((Collection)resultMap.get("data"));
                    mycalendar.setMonth(month, list_days);
                }else{
                    Toast.makeText(KaoQinMonthActivity.this, (String) resultMap.get("message"), Toast.LENGTH_SHORT).show();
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
            case R.id.tv_month:

                // A new picker is built on each tap. Its callback formats the chosen Date with the
                // same yyyy-MM pattern so that the label and the request stay in step.
                TimePickerBuilder timePickerBuilder = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View view) {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");//设置日期格式
                        tv_month.setText(df.format(date));
                        getDetail(df.format(date));
                    }
                });
                // Labels are given only for the first two columns; the remaining four label
                // arguments are null.
                TimePickerView timePickerView = timePickerBuilder.setLabel("年", "月", null, null, null, null)//设置选中项的label，不设置则不显示
                        .setOutSideCancelable(false)   //点击屏幕，点在控件外部范围时，是否取消显示
                        .setCancelText("取消")
                        .setSubmitText("确定")
                        .build();
                timePickerView.show();
                break;
        }
    }

}
