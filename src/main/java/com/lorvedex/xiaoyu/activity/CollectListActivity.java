/*
 * Loads the signed-in user's collected videos by user id from COLLECT_LIST, keeps them in
 * videoList and shows only their titles in a plain list. Tapping a row serialises the whole
 * videoList to JSON. It hands that JSON and the tapped index to PlayVideoActivity, so the titles
 * and videoList must stay aligned position for position.
 */
package com.lorvedex.xiaoyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvedex.xiaoyu.MainActivity;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.bean.CollectBean;
import com.lorvedex.xiaoyu.bean.VideoBean;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/** The user's collected videos; a row plays the whole list from that video. */
public class CollectListActivity extends BaseFragmentActivity {

    private ListView lv_list;
    /**
     * Starts empty and is replaced, not appended to, on each successful load; the row index from
     * the list view indexes straight into it.
     */
    private List<VideoBean> videoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_list);
        findViewById(R.id.ig_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lv_list = (ListView) findViewById(R.id.lv_list);
        // Position i is valid for videoList because the adapter's titles are built from videoList
        // in the same order.
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(CollectListActivity.this, PlayVideoActivity.class);
                intent.putExtra("list", JSON.toJSONString(videoList));
                intent.putExtra("position", i);
                startActivity(intent);
            }
        });
        // The list is requested once, when the activity is created.
        getList();
        MainActivity.setStatusBarColor(this);
    }

    public void getList() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(PreferenceUser.getInstance(this).getId()));
        OkhttpUtil.okHttpGet(Urls.COLLECT_LIST, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(CollectListActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // The reply is parsed twice: first loosely to read code and message, then into
                // CollectBean for the typed video list.
                Map<String, Object> result = JSONObject.parseObject(response, Map.class);
                if ((int) result.get("code") == 0) {
                    videoList = JSON.parseObject(response, CollectBean.class).getData().getVideoList();
                    List<String> titles = new ArrayList<>();
                    for (VideoBean videoBean : videoList) {
                        titles.add(videoBean.Title);
                    }
                    lv_list.setAdapter(new ArrayAdapter<>(CollectListActivity.this, android.R.layout.simple_list_item_1, titles));
                    // The empty view is attached only after a successful reply, so an empty data
                    // list shows tv_empty while a failed request attaches none.
                    lv_list.setEmptyView(findViewById(R.id.tv_empty));
                } else {
                    // A non-zero code toasts the server message and keeps whatever list was shown
                    // before.
                    Toast.makeText(CollectListActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
