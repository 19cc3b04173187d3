/*
 * Fetches the user's job-seeking rows from QIUZHI_LIST and displays just one of them: the row with
 * the largest huntingId. A non-zero code toasts the server message, and an empty data list reveals
 * tv_empty. Otherwise five text fields are filled from that row and the ll_info block is made
 * visible.
 */
package com.lorvedex.xiaoyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorvedex.xiaoyu.MainActivity;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/** The user's own job-seeking entry: the newest of the user's QIUZHI_LIST rows. */
public class JianLiActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jianli);
        findViewById(R.id.ig_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getList();
        MainActivity.setStatusBarColor(this);
    }

    public void getList() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(PreferenceUser.getInstance(this).getId()));
        OkhttpUtil.okHttpGet(Urls.QIUZHI_LIST, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(JianLiActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Map<String, Object> result = JSONObject.parseObject(response, Map.class);
                // Any non-zero code ends here, with nothing on screen changed beyond the toast.
                if ((int) result.get("code") != 0) {
                    Toast.makeText(JianLiActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Linear scan for the maximum huntingId: ids 3, 7, 5 leave the row with 7. On
                // equal ids the first one seen is kept, since only a strictly greater id replaces
                // it.
                Map<String, Object> newest = null;
                for (Map<String, Object> row : (List<Map<String, Object>>) result.get("data")) {
                    if (newest == null || (int) row.get("huntingId") > (int) newest.get("huntingId")) {
                        newest = row;
                    }
                }
                // Reached when data has no rows; the info block is left alone and only tv_empty is
                // shown.
                if (newest == null) {
                    findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                    return;
                }
                ((TextView) findViewById(R.id.tv_name)).setText((String) newest.get("username"));
                ((TextView) findViewById(R.id.tv_city)).setText((String) newest.get("city"));
                ((TextView) findViewById(R.id.tv_job)).setText((String) newest.get("job_name"));
                ((TextView) findViewById(R.id.tv_wages)).setText((String) newest.get("wages"));
                ((TextView) findViewById(R.id.tv_skill)).setText((String) newest.get("skill"));
                // The info block is revealed only after all five fields have been set.
                findViewById(R.id.ll_info).setVisibility(View.VISIBLE);
            }
        });
    }
}
