/*
 * Collects three numbers (staff count, arranged disabled count and average annual wage) and asks
 * the server for the fee amount; no arithmetic happens on the device. onClick checks each field
 * for emptiness and stops at the first empty one. Only when all three are filled does it call
 * calculate. calculate posts the raw field text, and the reply either writes the amount into
 * tv_result or toasts the server's message.
 */
package com.lorvedex.xiaoyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorvedex.xiaoyu.MainActivity;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.util.T;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/** Disability employment fund calculator: the server computes the amount (CANBAO). */
public class CanBaoJiActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Each input is sent as text exactly as typed; only emptiness is checked before sending.
     */
    private EditText et_staff, et_disabled, et_wage;
    private TextView tv_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canbaoji);
        et_staff = (EditText) findViewById(R.id.et_staff);
        et_disabled = (EditText) findViewById(R.id.et_disabled);
        et_wage = (EditText) findViewById(R.id.et_wage);
        tv_result = (TextView) findViewById(R.id.tv_result);
        findViewById(R.id.ig_back).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        MainActivity.setStatusBarColor(this);
    }

    /**
     * Posts staffNum, disabledNum and avgWage to CANBAO; a network failure toasts a generic
     * message and leaves tv_result as it was.
     */
    public void calculate() {
        Map<String, String> map = new HashMap<>();
        map.put("staffNum", et_staff.getText().toString());
        map.put("disabledNum", et_disabled.getText().toString());
        map.put("avgWage", et_wage.getText().toString());
        OkhttpUtil.okHttpPost(Urls.CANBAO, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(CanBaoJiActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Map<String, Object> result = JSONObject.parseObject(response, Map.class);
                // A code of 0 means success, and data is read as a map whose amount entry is shown
                // with the unit appended, e.g. amount 1200 displays as "应缴残保金：1200元".
                if ((int) result.get("code") == 0) {
                    tv_result.setText("应缴残保金：" + ((Map) result.get("data")).get("amount") + "元");
                } else {
                    Toast.makeText(CanBaoJiActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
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
                // Fields are checked in the order staff, disabled, wage; the first empty one gets
                // its prompt and no request is made.
                if (et_staff.getText().toString().length() == 0) {
                    T.show(this, "请输入在职职工人数");
                    return;
                }
                if (et_disabled.getText().toString().length() == 0) {
                    T.show(this, "请输入已安排残疾人数");
                    return;
                }
                if (et_wage.getText().toString().length() == 0) {
                    T.show(this, "请输入职工年平均工资");
                    return;
                }
                calculate();
                break;
        }
    }
}
