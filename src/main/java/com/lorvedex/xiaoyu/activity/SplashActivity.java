/*
 * Launch screen. After a one-second delay it opens the main screen if the stored login flag is
 * set, otherwise the login screen, and then closes itself. onCreate also turns on StrictMode
 * checks, makes the status bar translucent and builds a loading dialog that cannot be cancelled. A
 * Handler handles two message codes: one starts the splash frame animation and the other opens the
 * main screen. login() posts userName as JSON to the login endpoint. On code "1" it saves the
 * returned user fields to the preferences before opening the main screen.
 */
package com.lorvedex.xiaoyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.tu.loadingdialog.LoadingDailog;
import com.lorvedex.xiaoyu.MainActivity;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.util.StatusBarUtil;

import java.util.Map;

import okhttp3.Call;

public class SplashActivity extends Activity {
    /**
     * This Intent is reused by the handler's SPLASH case to open the main screen.
     */
    private Intent intent = new Intent();
    /**
     * Message code that opens the main screen and closes the splash. DELAYED (0) starts the
     * animation instead.
     */
    private final static int SPLASH = 10001;
    private final static int DELAYED = 0;
    LoadingDailog dialog;
    private ImageView iv_splash;
    private AnimationDrawable animationDrawable;
    private String userName;
    /**
     * The Handler is created while the activity is being constructed, so it is bound to the main
     * thread's Looper and its cases can touch views and start activities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELAYED:
                    animationDrawable.start();//开始播放
                    break;
                case SPLASH:
                    intent.setClass(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        iv_splash = (ImageView) findViewById(R.id.iv_splash);
        iv_splash.setBackgroundResource(R.drawable.splash);
        // On API levels above 8, the thread policy logs disk reads, disk writes and network use on
        // this thread. The VM policy logs leaked SQLite objects and then kills the process.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
                    .detectDiskWrites().detectNetwork()
                    .penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
                    .build());
        }
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        // The loading dialog cannot be dismissed with back or by touching outside it.
        dialog = new LoadingDailog.Builder(this)
                .setMessage("登录中...")
                .setCancelable(false)
                .setCancelOutside(false).create();
        // After 1000 ms the stored login flag picks the destination. finish() removes the splash
        // from the back stack, so pressing back does not return to it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                        if(PreferenceUser.getInstance(SplashActivity.this).getIs_Login()){
                            Intent in = new Intent();
                            in.setClass(SplashActivity.this,MainActivity.class);
                            startActivity(in);
                            finish();
                            }else {
                            Intent in = new Intent();
                            in.setClass(SplashActivity.this,LoginActivity.class);
                            startActivity(in);
                            finish();
                            }
            }
        }, 1000);

    }

    public void login() {
        // userName is sent as the JSON request body.
        OkhttpUtil.okHttpPostJson(Urls.LOGIN, userName, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(SplashActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // the login response carries the password, so its body is not printed
                System.out.println("===response===");
                try {
                    Map<String, Object> result = JSONObject.parseObject(response, Map.class);
                    // A missing or empty code shows the connection-failure toast. The code "1"
                    // means success, and any other code shows the server's message.
                    if (result.get("code") != null && !"".equals(result.get("code"))) {
                        // The code is compared as a String. If it arrives as a JSON number, the
                        // cast throws and the catch below shows the connection-failure toast.
                        if ("1".equals((String) result.get("code"))) {
                            // A success response with null data shows no toast and does not
                            // navigate.
                            if (result.get("data") != null) {
                                Toast.makeText(SplashActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
                                Map<String, Object> map = (Map<String, Object>) result.get("data");
                                // id and orgId are read as Integer. username, password and mobile
                                // are read as String. A type mismatch throws into the catch below.
                                PreferenceUser.getInstance(SplashActivity.this).setId((Integer) map.get("id"));
                                PreferenceUser.getInstance(SplashActivity.this).setName((String)map.get("username"));
                                PreferenceUser.getInstance(SplashActivity.this).setPassword((String)map.get("password"));
                                PreferenceUser.getInstance(SplashActivity.this).setPhone((String)map.get("mobile"));
                                PreferenceUser.getInstance(SplashActivity.this).setOrgCode((Integer)map.get("orgId"));
                                Intent in = new Intent();
                                in.setClass(SplashActivity.this, MainActivity.class);
                                startActivity(in);
                                finish();
                            }
                        } else {
                            Toast.makeText(SplashActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(SplashActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SplashActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
