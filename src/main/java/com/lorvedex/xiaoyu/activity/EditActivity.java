/*
 * Edits one profile text value passed in through the launching Intent and hands it back with
 * setResult. The "flag" extra picks the mode: "0" and "1" show the single-line field in linear1
 * with the top save action, and any other value, including a missing extra, shows the intro field
 * in linear2 with its own confirm button. initData must run after setContentView because it looks
 * up the views. Both save paths finish with result code 20000, carrying the text and the original
 * flag.
 */
package com.lorvedex.xiaoyu.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;

public class EditActivity extends BaseFragmentActivity implements View.OnClickListener{
    private ImageView ig_back;
    /**
     * Mode read from the Intent in initData; every saved result returns it unchanged alongside the
     * content.
     */
    private String flag = "";
    private TextView tv_title,tv_save;
    private EditText et_content,et_des;
    private LinearLayout linear1,linear2;
    private Button btn_sure;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        initData();
        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status bar
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A status bar colour only takes effect with the translucent flag cleared and system
            // bar backgrounds drawn, so the clear and the add come before setStatusBarColor.
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_green));
        }
    }

    private void initData(){
        tv_title = findViewById(R.id.tv_title);
        tv_save = findViewById(R.id.tv_save);
        et_content = findViewById(R.id.et_content);
        linear1 = findViewById(R.id.linear1);
        linear2 = findViewById(R.id.linear2);
        et_des = findViewById(R.id.et_des);
        btn_sure = findViewById(R.id.btn_sure);
        ig_back = findViewById(R.id.ig_back);
        et_des.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the intro text at 50 characters by cutting off everything past index 50 and
                // telling the user.
                if (s.toString().length()>50){
                    Toast.makeText(EditActivity.this, "最多输入50个字符", Toast.LENGTH_SHORT).show();
                    // This setText fires the watcher again, but the text is then exactly 50 long,
                    // so the check fails and the recursion stops after one pass.
                    et_des.setText(s.toString().substring(0, 50));
                    // setText resets the cursor, so it is moved back to the end of the truncated
                    // text.
                    et_des.setSelection(et_des.getText().toString().length());
                }
            }
        });

        // getStringExtra gives null when the extra is absent; both equals checks are called on the
        // literal, so a null flag falls through to the intro branch instead of throwing.
        flag = getIntent().getStringExtra("flag");
        et_content.setText(getIntent().getStringExtra("content"));
        if ("0".equals(flag)){
            linear1.setVisibility(View.VISIBLE);
            linear2.setVisibility(View.GONE);
            tv_save.setVisibility(View.VISIBLE);
            tv_title.setText("修改姓名");
            et_content.setHint("请输入您的姓名");
        }else if ("1".equals(flag)){
            linear1.setVisibility(View.VISIBLE);
            linear2.setVisibility(View.GONE);
            tv_save.setVisibility(View.VISIBLE);
            tv_title.setText("修改职业");
            et_content.setHint("请输入您的行业");
        }else {//简介
            linear1.setVisibility(View.GONE);
            linear2.setVisibility(View.VISIBLE);
            tv_save.setVisibility(View.GONE);
            tv_title.setText("简介");
            // This runs after the watcher is attached, so passed-in content longer than 50
            // characters is truncated at once and the toast is shown.
            et_des.setText(getIntent().getStringExtra("content"));
        }
        ig_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // One Intent is built for every click but only filled on the two save paths; the back
        // button finishes without setting a result.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.ig_back:
                finish();
                break;
            case R.id.tv_save:
                // The single-line modes return et_content, while the intro mode returns et_des
                // through btn_sure below.
                intent.putExtra("content",et_content.getText().toString());
                intent.putExtra("flag",flag);
                setResult(20000,intent);
                finish();
                break;
            case R.id.btn_sure:
                intent.putExtra("content",et_des.getText().toString());
                intent.putExtra("flag",flag);
                setResult(20000,intent);
                finish();
                break;
        }
    }
}
