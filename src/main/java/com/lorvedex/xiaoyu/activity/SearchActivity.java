/*
 * Searches articles by keyword and lists the hits with MainListAdapter. The adapter is bound once
 * to the list field. Each successful search clears and refills that same list in place and then
 * notifies the adapter. Tapping a hit opens MainDetailActivity with the row's article id,
 * category, title and a picture URL built from Urls.PIC and the thumb value.
 */
package com.lorvedex.xiaoyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorvedex.xiaoyu.MainActivity;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.adapter.MainListAdapter;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.util.T;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView ig_back;
    private EditText et_keyword;
    private TextView tv_search;
    private ListView lv_list;
    private MainListAdapter adapter;
    /**
     * Shared with the adapter, so it must be changed in place rather than reassigned, or the
     * adapter would keep showing the old list.
     */
    private ArrayList<Map<String, Object>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initData();
        MainActivity.setStatusBarColor(this);
    }

    private void initData() {
        ig_back = (ImageView) findViewById(R.id.ig_back);
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        tv_search = (TextView) findViewById(R.id.tv_search);
        lv_list = (ListView) findViewById(R.id.lv_list);
        adapter = new MainListAdapter(this, list);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, MainDetailActivity.class);
                // articleId is cast to int and turned into a string, e.g. 42 becomes "42"; cid
                // goes through String.valueOf, so it need not be a string in the JSON.
                intent.putExtra("id", "" + (int) list.get(i).get("articleId"));
                intent.putExtra("type", String.valueOf(list.get(i).get("cid")));
                intent.putExtra("title", (String) list.get(i).get("title"));
                // Urls.PIC is prefixed to the thumb value as-is, with no separator added here.
                intent.putExtra("pic", Urls.PIC + (String) list.get(i).get("thumb"));
                startActivity(intent);
            }
        });
        ig_back.setOnClickListener(this);
        tv_search.setOnClickListener(this);
    }

    /**
     * Sends the user id and the keyword text to SEARCH; a network failure only toasts and leaves
     * the current results shown.
     */
    public void search() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("keyword", et_keyword.getText().toString());
        OkhttpUtil.okHttpGet(Urls.SEARCH, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(SearchActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Map<String, Object> result = JSONObject.parseObject(response, Map.class);
                if ((int) result.get("code") == 0) {
                    // A successful reply replaces the list rather than appending to it, so an
                    // empty data array clears the screen.
                    list.clear();
                    list.addAll((Collection<? extends Map<String, Object>>) result.get("data"));
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-zero code keeps the previous results on screen.
                    Toast.makeText(SearchActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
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
            case R.id.tv_search:
                // An empty keyword is refused with a prompt and no request is sent;
                // whitespace-only text is not empty and is searched.
                if (et_keyword.getText().toString().length() == 0) {
                    T.show(this, "请输入搜索内容");
                    return;
                }
                search();
                break;
        }
    }
}
