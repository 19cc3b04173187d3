/*
 * Displays a task passed in by the caller: the name, time and content string extras fill the three
 * text views, and the back icon closes the screen. Nothing is fetched, and a missing extra leaves
 * that view's text empty.
 */
package com.lorvedex.xiaoyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvedex.xiaoyu.MainActivity;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;

public class TaskDetailActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        findViewById(R.id.ig_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.tv_time)).setText(getIntent().getStringExtra("time"));
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
        MainActivity.setStatusBarColor(this);
    }
}
