/*
 * Shows the about screen. The back icon closes the activity, and the version label is built from
 * UpdateApk.getVersion for this context. The status bar is coloured through MainActivity's static
 * helper, after the layout is set.
 */
package com.lorvedex.xiaoyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvedex.xiaoyu.MainActivity;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.dialog.UpdateApk;

public class AboutActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.ig_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_version)).setText("版本号：" + UpdateApk.getVersion(this));
        MainActivity.setStatusBarColor(this);
    }
}
