/*
 * Resets an account password with an SMS code in two network steps. Tapping the send-code text
 * posts the phone number with type "reset" to Urls.SEND_CODE and, when the JSON reply's code is 0,
 * starts the countdown on that same text view. The submit button checks the inputs locally, then
 * posts phone, code and new password to Urls.REPLACE_PASSWORD and closes the screen when the
 * reply's code is 0. Both replies are parsed into a Map, and any other code shows the server's
 * message field as a toast.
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
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.util.MyCountTimer;
import com.lorvedex.xiaoyu.util.T;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class FindPasswordActivity extends BaseFragmentActivity implements View.OnClickListener{
    private EditText et_phone,et_code,et_password;
    private TextView tv_send_code;
    private Button btn_submit;
    private ImageView ig_back;
    /**
     * Countdown bound to tv_send_code, created in initData with two colour values; it is started
     * only after a code is sent successfully.
     */
    MyCountTimer timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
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

    private void initData() {
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        et_password = findViewById(R.id.et_password);
        tv_send_code = findViewById(R.id.tv_send_code);
        btn_submit = findViewById(R.id.btn_submit);
        ig_back = findViewById(R.id.ig_back);
        timeCount = new MyCountTimer(tv_send_code,0xFFF30008,0xFF969696);
        btn_submit.setOnClickListener(this);
        tv_send_code.setOnClickListener(this);
        ig_back.setOnClickListener(this);

    }

    /**
     * Sends the fields as they are; onClick has already checked that none is empty and that the
     * password length is within range.
     */
    public void findPassword(){
        Map<String,String> params = new HashMap<>();
        params.put("mobile",et_phone.getText().toString());
        params.put("mobile_code",et_code.getText().toString());
        params.put("newPassWord",et_password.getText().toString());
        OkhttpUtil.okHttpPost(Urls.REPLACE_PASSWORD, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(FindPasswordActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response==="+response);
                Map map = JSONObject.parseObject(response, Map.class);
                System.out.println("===result==="+ response);
                // A code of 0 means the reset succeeded; any other value shows the message text
                // the server returned.
                if (((Integer)map.get("code")) == 0){
                    //密码重置
                    Toast.makeText(FindPasswordActivity.this, "密码重置成功", Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    Toast.makeText(FindPasswordActivity.this, (String)map.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void send_code(){
        Map<String,String> params = new HashMap<>();
        // Only the phone number goes out here; the code the user receives is typed into et_code
        // and sent back by findPassword.
        params.put("mobile",et_phone.getText().toString());
        params.put("type","reset");
        OkhttpUtil.okHttpPost(Urls.SEND_CODE, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(FindPasswordActivity.this, "手机验证码发送失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response==="+response);
                Map map = JSONObject.parseObject(response, Map.class);
                System.out.println("===result==="+ response);
                if (((Integer)map.get("code")) == 0){
                    Toast.makeText(FindPasswordActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    // start is skipped whenever timeCount.isfinish() returns false.
                    if(timeCount.isfinish()){
                        timeCount.start();
                    }
                }else {
                    Toast.makeText(FindPasswordActivity.this, (String)map.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_code:
                // Sending a code needs only a non-empty phone number; its format is not checked
                // here.
                if(et_phone.getText().toString().length()==0){
                    T.show(this,"请输入手机号");
                    return;
                }
                send_code();
                break;
            case R.id.btn_submit:
                // Checks run in order and stop at the first failure, so the user sees one message
                // at a time: phone, code, empty password, then length.
                if(et_phone.getText().toString().length()==0){
                    T.show(this,"请输入手机号");
                    return;
                }

                if(et_code.getText().toString().length()==0){
                    T.show(this,"请输入验证码");
                    return;
                }

                if(et_password.getText().toString().length()==0){
                    T.show(this,"请输入新密码");
                    return;
                }

                // Length must be 6 to 12 inclusive: 5 characters is rejected, 6 and 12 pass, and
                // 13 is rejected. The empty case is caught above so it gets its own message.
                if(et_password.getText().toString().length()<6 || et_password.getText().toString().length()>12){
                    T.show(this,"请输入6-12位密码");
                    return;
                }

                findPassword();
                break;
            case R.id.ig_back:
                finish();
                break;
            default:
                break;
        }
    }
}
