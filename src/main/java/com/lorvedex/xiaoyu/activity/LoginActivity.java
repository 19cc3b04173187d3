/*
 * Logs a user in and opens MainActivity. The login button first checks that both fields are
 * non-empty, then posts "mobile" and "password" to Urls.LOGIN. On success, the returned user
 * fields are stored in PreferenceUser, the logged-in flag is set, MainActivity is started and this
 * screen finishes. Other links open registration or password recovery, or go straight to
 * MainActivity without storing anything. On API 23 and above, creation also requests a set of
 * runtime permissions.
 */
package com.lorvedex.xiaoyu.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.lorvedex.xiaoyu.util.T;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText et_account, et_password;
    private TextView tv_register, tv_find_password,tv_pass;
    private Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_green));
        }

        // Runtime permission checks and requests exist from API 23. Below that level this block is
        // skipped entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.REQUEST_INSTALL_PACKAGES
            };

            // The loop stops at the first permission that is not granted and requests the whole
            // array once under code 101. If every permission is already granted, no request is
            // made.
            for (String str : mPermissionList) {
                if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    //先请求权限
                    requestPermissions(mPermissionList, 101);
                    break;
                }
            }
        }

    }

    private void initData() {
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_find_password = (TextView) findViewById(R.id.tv_find_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_pass = (TextView) findViewById(R.id.tv_pass);
        btn_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_find_password.setOnClickListener(this);
        tv_pass.setOnClickListener(this);

    }

    /**
     * The field text is sent exactly as typed, with no trimming, so leading or trailing spaces
     * become part of the mobile or password value.
     */
    public void login() {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", et_account.getText().toString());
        map.put("password", et_password.getText().toString());
        OkhttpUtil.okHttpPost(Urls.LOGIN, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(LoginActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Map resultMap = JSONObject.parseObject(response, Map.class);
                // A code of 0 means success. Any other code shows the server's "message" and stays
                // on this screen.
                if ((int) resultMap.get("code") == 0) {
                    Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
                    // This local map holds the returned user object and shadows the request map.
                    // id and orgId are cast to Integer and the other fields to String, so a value
                    // of another type throws ClassCastException.
                    Map map = (Map) resultMap.get("data");
                    PreferenceUser.getInstance(LoginActivity.this).setId((Integer) map.get("id"));
                    PreferenceUser.getInstance(LoginActivity.this).setName((String) map.get("username"));
                    PreferenceUser.getInstance(LoginActivity.this).setPassword((String) map.get("password"));
                    PreferenceUser.getInstance(LoginActivity.this).setHead((String) map.get("avatar"));
                    PreferenceUser.getInstance(LoginActivity.this).setPhone((String) map.get("mobile"));
                    PreferenceUser.getInstance(LoginActivity.this).setLoginType((String) map.get("userAttributes"));
                    PreferenceUser.getInstance(LoginActivity.this).setOrgCode((Integer) map.get("orgId"));
                    // The logged-in flag is written only after all the user fields above have been
                    // stored.
                    PreferenceUser.getInstance(LoginActivity.this).setIs_Login(true);
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack, so pressing back in
                    // MainActivity does not return here.
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, (String) resultMap.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // One Intent is created up front and reused by whichever case starts an activity. The
        // login case never uses it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_login://登陆
                // Only an empty string is rejected. A field containing just spaces passes both
                // checks and is sent.
                if (et_account.getText().toString().length() == 0) {
                    T.show(this, "请输入账号或者手机号");
                    return;
                }
                if (et_password.getText().toString().length() == 0) {
                    T.show(this, "请输入密码");
                    return;
                }
                login();
                break;
            case R.id.tv_register://注册
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_find_password://找回密码
                intent.setClass(this, FindPasswordActivity.class);
                startActivity(intent);
                break;
            // Opens MainActivity without writing to PreferenceUser and without finishing, so
            // pressing back returns to this screen.
            case R.id.tv_pass://忽略登陆
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                break;

        }
    }
}
