/*
 * Lists the logged-in user's tasks. getList requests them for the stored user id and appends each
 * returned map to the shared list that TaskAdapter draws. Pull-to-refresh empties the list and
 * fetches it again. A tap opens TaskDetailActivity with that row's title, update time and content.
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
import com.lorvedex.xiaoyu.adapter.TaskAdapter;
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

public class MineTaskListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private SingleLayoutListView lv_list;
    private ImageView ig_back;
    private TaskAdapter adapter;
    /**
     * TaskAdapter holds this same list, so rows change only after the list is changed and
     * notifyDataSetChanged is called. getList only appends to it, and a refresh empties it.
     */
    private ArrayList<Map<String,String>> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_task);
        initData();
        getList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_green));
        }

    }

    private void initData() {
        lv_list = (SingleLayoutListView)findViewById(R.id.lv_list);
        ig_back = (ImageView)findViewById(R.id.ig_back);
        adapter = new TaskAdapter(this, list);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The data index is position - 1: position 1 opens list.get(0), and position 3
                // opens list.get(2).
                Intent intent = new Intent();
                intent.setClass(MineTaskListActivity.this, TaskDetailActivity.class);
                intent.putExtra("name",list.get(position-1).get("title"));
                intent.putExtra("time",list.get(position-1).get("update_time"));
                intent.putExtra("content",list.get(position-1).get("content"));
                startActivity(intent);
            }
        });
        lv_list.setAutoLoadMore(false);   //设置是否开启自动加载更多
        lv_list.setCanRefresh(true); //设置是否支持下拉刷新
        lv_list.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared before the fetch so a refresh does not double the rows,
                // since getList only appends.
                list.clear();
                adapter.notifyDataSetChanged();
                getList();
                // The spinner closes after a fixed 1000 ms whether or not the reply has arrived;
                // the rows appear whenever the reply comes.
                lv_list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv_list.onRefreshComplete();//自定义控件关闭刷新
                    }
                }, 1000);//延时1000毫秒
            }
        });
        ig_back.setOnClickListener(this);
    }
    @Override
    protected void onResume(){
        super.onResume();
    }

    /**
     * Appends rather than replaces, so a caller must clear the list first to avoid duplicate rows.
     */
    public void getList() {
        Map<String, String> map = new HashMap<>();
        map.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));

        OkhttpUtil.okHttpGet(Urls.MINE_TASK_LIST, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(MineTaskListActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }
            @Override
           public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map<String, Object> data = JSONObject.parseObject(response, Map.class);
                System.out.println("===result===" + response);
                // On code 0, data must be a list of string maps; it is added to the end of list,
                // and then the adapter redraws. Any other code shows message and leaves the list
                // unchanged.
                if ((int) data.get("code") == 0) {
                    list.addAll((Collection<Map<String,String>>) data.get("data"));
                    adapter.notifyDataSetChanged();
                }else {
                    Toast.makeText(MineTaskListActivity.this,(String)data.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ig_back:
                finish();
                break;
        }
    }
}
