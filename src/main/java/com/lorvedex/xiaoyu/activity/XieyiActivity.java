/*
 * Shows a static agreement page from its layout. Its only behaviour is the back icon closing the
 * activity and the status bar being coloured through MainActivity's helper.
 */
package com.lorvedex.xiaoyu.activity;

import android.os.Bundle;
import android.view.View;

import com.lorvedex.xiaoyu.MainActivity;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;

public class XieyiActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi);
        findViewById(R.id.ig_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        MainActivity.setStatusBarColor(this);
    }
}
