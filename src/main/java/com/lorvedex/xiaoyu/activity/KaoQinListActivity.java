/*
 * Fetches a list of user records from Urls.KAOQIN_LIST for the signed-in user's id and shows them
 * through a KaoQinAdapter built over the list field. initData must run before getList, because the
 * response callback appends to that list and notifies the adapter that initData creates. Tapping a
 * row passes that record's id, avatar URL and username to KaoQinMonthActivity as the extras
 * "userid", "pic" and "name". The back image finishes the activity.
 */
package com.lorvedex.xiaoyu.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.adapter.KaoQinAdapter;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.view.SingleLayoutListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class KaoQinListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private SingleLayoutListView lv_list;
    /**
     * getList appends server rows to this list, and the adapter is given this same list object.
     * The click listener reads from it as well.
     */
    private ArrayList<Map<String,String>> list = new ArrayList<>();
    private ImageView ig_back;
    private KaoQinAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiandao_list);
        initData();
        getList();
        // setStatusBarColor exists only from API 21. The translucent-status flag is cleared and
        // the draw-system-bar-backgrounds flag added so that the colour is actually painted behind
        // the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_green));
        }
    }

    private void initData() {
        lv_list = (SingleLayoutListView) findViewById(R.id.lv_list);
        ig_back = (ImageView) findViewById(R.id.ig_back);
        adapter = new KaoQinAdapter(this,list);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(KaoQinListActivity.this, KaoQinMonthActivity.class);
                // Every lookup in this listener uses index i - 1, so a tap at position 1 reads the
                // first record and position 3 reads the third.
                intent.putExtra("userid",String.valueOf(list.get(i - 1).get("id")));
                // An avatar value containing "http" is passed on unchanged. Any other value is
                // treated as a relative path and prefixed with Urls.PIC, so "x.png" becomes
                // Urls.PIC + "x.png".
                if(list.get(i - 1).get("avatar").contains("http")){
                    intent.putExtra("pic",list.get(i - 1).get("avatar"));
                }else{
                    intent.putExtra("pic", Urls.PIC + list.get(i - 1).get("avatar"));
                }
                intent.putExtra("name",list.get(i - 1).get("username"));
                startActivity(intent);
            }
        });

        ig_back.setOnClickListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Sends userId as a GET parameter. The list is not cleared first, so each call appends the
     * returned rows after any rows already shown.
     */
    public void getList() {
        Map<String,String> map = new HashMap<>();
        map.put("userId", String.valueOf(PreferenceUser.getInstance(this).getId()));
        OkhttpUtil.okHttpGet(Urls.KAOQIN_LIST, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(KaoQinListActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map resultMap = JSONObject.parseObject(response, Map.class);
                System.out.println("===result===" + response);
                // A code of 0 means success. In that case "data" is taken as a collection of
                // records and added in one step before the adapter is told to redraw. Any other
                // code shows the server's "message" text instead.
                if((int)resultMap.get("code") == 0){
                    list.addAll((Collection)resultMap.get("data"));
                    adapter.notifyDataSetChanged();
                }else{
                    Toast.makeText(KaoQinListActivity.this, (String) resultMap.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Only ig_back is registered with this listener; row taps use the separate item listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ig_back:
                finish();
                break;
        }
    }
}
