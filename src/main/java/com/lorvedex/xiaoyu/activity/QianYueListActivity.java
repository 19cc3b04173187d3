/*
 * Screen that loads a per-user list from Urls.QIANYUE once, on creation, and shows it in a grid
 * through QianYueAdapter. The adapter shares the list field, so rows are added in place before the
 * grid is told to redraw, and the back icon closes the screen.
 */
package com.lorvedex.xiaoyu.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.adapter.QianYueAdapter;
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

public class QianYueListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private GridView gv_list;
    private ImageView ig_back;
    /**
     * This is the same instance handed to QianYueAdapter, and getList appends the server's rows to
     * it.
     */
    private ArrayList<Map<String, String>> list = new ArrayList<>();
    private QianYueAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qianyue_list);
        // initData creates the adapter that getList's callback notifies, so it must run first.
        initData();
        getList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_green));
        }
    }

    private void initData(){
        gv_list = (GridView)findViewById(R.id.gv_list);
        ig_back = (ImageView)findViewById(R.id.ig_back);

        adapter = new QianYueAdapter(this,list);
        gv_list.setAdapter(adapter);

        ig_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the stored user id. On code 0 the data array is added to list and the grid redraws;
     * otherwise the server's message is toasted. Rows are appended without clearing, so each call
     * adds to whatever the grid already shows.
     */
    public void getList(){

        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("userId", String.valueOf(PreferenceUser.getInstance(this).getId()));

        OkhttpUtil.okHttpGet(Urls.QIANYUE, mapParams, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(QianYueListActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map map = JSONObject.parseObject(response,Map.class);
                System.out.println("===result===" + response);
                // The code value is cast to Integer and unboxed before it is compared with 0.
                if (((Integer)map.get("code")==0)){
                    list.addAll((Collection<? extends Map<String, String>>) map.get("data"));
                    adapter.notifyDataSetChanged();
                }else{
                    Toast.makeText(QianYueListActivity.this,(String)map.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Only ig_back is given this listener, so it is the only case handled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ig_back:
                finish();
                break;
        }
    }
}
