/*
 * Shows the staff of one base in a grid. onCreate reads the base id and name from the intent, then
 * getList requests that base's staff for the current user. On success the "staffNum" count goes
 * into tv_num, and the "data" items are appended to the list YuanGongAdapter holds before the
 * adapter is notified. The status bar is coloured on Lollipop and later, and the back image
 * finishes the activity.
 */
package com.lorvedex.xiaoyu.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.adapter.YuanGongAdapter;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class YuanGongListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView ig_back;
    /**
     * Shared with the adapter by reference, so getList adds to this list and then only notifies
     * the adapter.
     */
    private ArrayList<Map<String, String>> list = new ArrayList<>();
    private YuanGongAdapter adapter;
    private GridView gv_list;
    private TextView tv_name;
    private String id = "";
    private TextView tv_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuangong_list);
        // initData must run first, because getList reads id and its response writes to tv_num and
        // the adapter.
        initData();
        getList();

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.main_green));
    }
    }

    private void initData() {
        gv_list = (GridView) findViewById(R.id.gv_list);
        ig_back = (ImageView) findViewById(R.id.ig_back);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_num = (TextView) findViewById(R.id.tv_num);
        id = getIntent().getStringExtra("id");
        tv_name.setText(getIntent().getStringExtra("name"));

        adapter = new YuanGongAdapter(this, list);
        gv_list.setAdapter(adapter);
        ig_back.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void getList(){
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("baseId",id);
        OkhttpUtil.okHttpGet(Urls.YUANGONG_LIST, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(YuanGongListActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map map = JSONObject.parseObject(response, Map.class);
                System.out.println("===result===" + response);
                int code = (int) map.get("code");
                if (code == 0) {
                    // staffNum is cast to int, so the JSON must hold it as an integer.
                    tv_num.setText(String.valueOf((int)map.get("staffNum")));
                    // Items are appended rather than replaced; getList runs once from onCreate, so
                    // the list is filled once per activity.
                    list.addAll((Collection<? extends Map<String, String>>) map.get("data"));
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(YuanGongListActivity.this, (String) map.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        // This local shadows the id field and holds the clicked view's id.
        int id = v.getId();
        switch (id) {
            case R.id.ig_back:
                finish();
                break;

        }
    }
}
