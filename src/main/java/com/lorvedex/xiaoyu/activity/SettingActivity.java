/*
 * Settings screen that shows the cache size and app version, keeps a Wi-Fi switch in step with the
 * stored user preference, and sends every row tap through one onClick switch. onCreate inflates
 * the layout, then initData binds the views, fills in values and registers the listeners, so the
 * click handling depends on initData having run first. Rows open other screens, the system
 * notification settings, the cache cleaner or an update check. Logout clears the stored user data,
 * opens the login screen and closes both this screen and the main one.
 */
package com.lorvedex.xiaoyu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvedex.xiaoyu.MainActivity;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.dialog.UpdateApk;
import com.lorvedex.xiaoyu.util.CleanDataUtils;

public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Button btn_outlogin;
    private RelativeLayout rel_anquan, rel_notice, rel_xiyi, rel_clear, rel_about,rel_version;
    private Switch sw_wifi;
    private ImageView ig_back;
    private TextView tv_ache,tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initData();
        // The status bar colour is set only on API 21 and up. The translucent flag is cleared and
        // the bar-background flag is added because setStatusBarColor has no effect without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_green));
        }
    }


    private void initData() {
        tv_ache = (TextView) findViewById(R.id.tv_ache);
        tv_version = (TextView) findViewById(R.id.tv_version);
        btn_outlogin = (Button) findViewById(R.id.btn_outlogin);
        rel_anquan = (RelativeLayout) findViewById(R.id.rel_anquan);
        rel_notice = (RelativeLayout) findViewById(R.id.rel_notice);
        rel_xiyi = (RelativeLayout) findViewById(R.id.rel_xiyi);
        rel_clear = (RelativeLayout) findViewById(R.id.rel_clear);
        rel_about = (RelativeLayout) findViewById(R.id.rel_about);
        sw_wifi = (Switch) findViewById(R.id.sw_wifi);
        ig_back = (ImageView) findViewById(R.id.ig_back);
        rel_version = (RelativeLayout) findViewById(R.id.rel_version);

        // Reading the cache size can throw. If it does, the label keeps whatever text the layout
        // gave it.
        try {
            tv_ache.setText(CleanDataUtils.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The version name gets a "v" prefix, so "1.2" is shown as "v1.2".
        tv_version.setText("v" + UpdateApk.getVersion(this));
        // The initial state is set before the listener is attached, so this setChecked call does
        // not write the value back to the preferences.
        if (PreferenceUser.getInstance(this).getWifi()) {
            sw_wifi.setChecked(true);
        } else {
            sw_wifi.setChecked(false);
        }
        sw_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Every toggle writes the new checked state straight to the stored preference.
                if (b) {
                    PreferenceUser.getInstance(SettingActivity.this).setWifi(true);
                } else {
                    PreferenceUser.getInstance(SettingActivity.this).setWifi(false);
                }
            }
        });
        btn_outlogin.setOnClickListener(this);
        rel_anquan.setOnClickListener(this);
        rel_notice.setOnClickListener(this);
        rel_xiyi.setOnClickListener(this);
        rel_clear.setOnClickListener(this);
        rel_about.setOnClickListener(this);
        ig_back.setOnClickListener(this);
        rel_version.setOnClickListener(this);
    }

    /**
     * Holds the UpdateApk from the most recent tap on the version row. A new one replaces it on
     * each tap.
     */
    UpdateApk updateApk;

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        // One Intent serves every case. Each branch sets its own target class or action before
        // starting it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.ig_back:
                finish();
                break;
            case R.id.rel_anquan:
                intent.setClass(this, SettingIntoActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_notice:
                // On API 21 and up this opens the app's notification settings. The package name is
                // passed under the platform extra key and again under the app_package and app_uid
                // keys, so the settings screen can find the app whichever keys it reads.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                    startActivity(intent);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
                break;
            case R.id.rel_xiyi:
                intent.setClass(this, XieyiActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_clear:
                CleanDataUtils.clearAllCache(this);
                Toast.makeText(this, "缓存已清除", Toast.LENGTH_SHORT).show();
                // The label is set to "0M" directly instead of measuring the cache again.
                tv_ache.setText("0M");
                break;
            case R.id.rel_about:
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_outlogin:
                // Logout runs in this order: clear the stored user, start the login screen, finish
                // the main screen, then finish this one. It relies on MainActivity.getInstance()
                // returning the running main screen.
                PreferenceUser.getInstance(this).clear();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                MainActivity.getInstance().finish();
                finish();
                break;
            case R.id.rel_version:
                // The update helper is built with this screen's fragment manager and then asked to
                // run its update check.
                updateApk= new UpdateApk(this, this.getSupportFragmentManager());
                updateApk.update();
                break;
        }
    }
}
