/*
 * Shows the account settings screen. The phone number stored in PreferenceUser is displayed, the
 * password row opens FindPasswordActivity, and the back icon closes the screen. The phone text is
 * read once, in onCreate, so a change made elsewhere appears only when this activity is created
 * again.
 */
package com.lorvedex.xiaoyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvedex.xiaoyu.MainActivity;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;

public class SettingIntoActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_into);
        findViewById(R.id.ig_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_phone)).setText(PreferenceUser.getInstance(this).getPhone());
        findViewById(R.id.rel_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingIntoActivity.this, FindPasswordActivity.class));
            }
        });
        MainActivity.setStatusBarColor(this);
    }
}
