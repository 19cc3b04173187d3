/*
 * Files a report against a video. The caller passes videoId and createId as Intent extras; the
 * user picks one of six reasons and may add a description. Tapping submit posts all of it with the
 * stored user id to Urls.VIDEO_JUBAO. The six rows act as a single-choice group: each click marks
 * its own icon selected, clears the other five and stores that row's reason number in reasonId,
 * which juBao reads at send time. On code 0 the screen closes; otherwise the server's message is
 * shown.
 */
package com.lorvedex.xiaoyu.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class JuBaoActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Clickable rows for the six report reasons, each paired by suffix with the icon of the same
     * name on the next line.
     */
    private RelativeLayout rel_sq,rel_gg,rel_zz,rel_wf,rel_qt,rel_qq;
    private ImageView ig_sq,ig_gg,ig_zz,ig_wf,ig_qt,ig_qq,ig_back;
    private TextView tv_submit;
    private EditText et_content;
    /**
     * reasonId starts at 1, the value the first row sets, so a report sent without touching any
     * row uses reason 1. The two ids start empty but are replaced by the Intent extras in
     * initData.
     */
    private String videoId="",createId="",reasonId="1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jubao);
        initData();
        // Status bar coloring needs API 21, and the translucent flag must be off for the color set
        // below to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            //去掉半透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //允许绘制状态栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_green));
        }
    }

    private void initData() {
        tv_submit=(TextView)findViewById(R.id.tv_submit);
        rel_sq=(RelativeLayout)findViewById(R.id.rel_sq);
        rel_gg=(RelativeLayout)findViewById(R.id.rel_gg);
        rel_zz=(RelativeLayout)findViewById(R.id.rel_zz);
        rel_wf=(RelativeLayout)findViewById(R.id.rel_wf);
        rel_qt=(RelativeLayout)findViewById(R.id.rel_qt);
        rel_qq=(RelativeLayout)findViewById(R.id.rel_qq);
        ig_sq=(ImageView)findViewById(R.id.ig_sq);
        ig_gg=(ImageView)findViewById(R.id.ig_gg);
        ig_zz=(ImageView)findViewById(R.id.ig_zz);
        ig_wf=(ImageView)findViewById(R.id.ig_wf);
        ig_qt=(ImageView)findViewById(R.id.ig_qt);
        ig_qq=(ImageView)findViewById(R.id.ig_qq);
        ig_back=(ImageView)findViewById(R.id.ig_back);
        et_content=(EditText)findViewById(R.id.et_content);
        // getStringExtra returns null for a missing extra, and that null is then what juBao puts
        // in the request.
        videoId=getIntent().getStringExtra("videoId");
        createId=getIntent().getStringExtra("createId");
        ig_back.setOnClickListener(this);
        rel_sq.setOnClickListener(this);
        rel_gg.setOnClickListener(this);
        rel_zz.setOnClickListener(this);
        rel_wf.setOnClickListener(this);
        rel_qt.setOnClickListener(this);
        rel_qq.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Builds the request from the current state at tap time. The description may be empty, since
     * submit applies no checks.
     */
    public void juBao(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        params.put("videoId",videoId);
        params.put("createId",createId);
        params.put("reasonId",reasonId);
        params.put("description",et_content.getText().toString());
        OkhttpUtil.okHttpPost(Urls.VIDEO_JUBAO, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(JuBaoActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map<String,Object> result= JSONObject.parseObject(response,Map.class);
                System.out.println("===result===" + response);
                int code=(int)result.get("code");
                // Success closes the screen, so a second report needs a new launch. A non-zero
                // code leaves the chosen reason and text in place for a retry.
                if (code==0){
                    Toast.makeText(JuBaoActivity.this, "举报成功，正在审核中...", Toast.LENGTH_SHORT).show();
                    JuBaoActivity.this.finish();
                }else {
                    Toast.makeText(JuBaoActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ig_back:
                this.finish();
                break;
            // Each reason case sets all six icons, not just the two that change, so the display
            // never depends on which row was chosen before. Mapping: rel_sq 1, rel_gg 2, rel_zz 3,
            // rel_wf 4, rel_qt 5, rel_qq 6. For example, tapping rel_wf then rel_gg leaves only
            // ig_gg selected and reasonId at 2.
            case R.id.rel_sq:
                ig_sq.setImageResource(R.drawable.icon_jubao_select);
                ig_gg.setImageResource(R.drawable.icon_jubao_select_no);
                ig_zz.setImageResource(R.drawable.icon_jubao_select_no);
                ig_wf.setImageResource(R.drawable.icon_jubao_select_no);
                ig_qt.setImageResource(R.drawable.icon_jubao_select_no);
                ig_qq.setImageResource(R.drawable.icon_jubao_select_no);
                // Kept as a String because it goes straight into the string parameter map.
                reasonId="1";
                break;
            case R.id.rel_gg:
                ig_gg.setImageResource(R.drawable.icon_jubao_select);
                ig_sq.setImageResource(R.drawable.icon_jubao_select_no);
                ig_zz.setImageResource(R.drawable.icon_jubao_select_no);
                ig_wf.setImageResource(R.drawable.icon_jubao_select_no);
                ig_qt.setImageResource(R.drawable.icon_jubao_select_no);
                ig_qq.setImageResource(R.drawable.icon_jubao_select_no);
                reasonId="2";
                break;
            case R.id.rel_zz:
                ig_zz.setImageResource(R.drawable.icon_jubao_select);
                ig_gg.setImageResource(R.drawable.icon_jubao_select_no);
                ig_sq.setImageResource(R.drawable.icon_jubao_select_no);
                ig_wf.setImageResource(R.drawable.icon_jubao_select_no);
                ig_qt.setImageResource(R.drawable.icon_jubao_select_no);
                ig_qq.setImageResource(R.drawable.icon_jubao_select_no);
                reasonId="3";
                break;
            case R.id.rel_wf:
                ig_wf.setImageResource(R.drawable.icon_jubao_select);
                ig_gg.setImageResource(R.drawable.icon_jubao_select_no);
                ig_zz.setImageResource(R.drawable.icon_jubao_select_no);
                ig_sq.setImageResource(R.drawable.icon_jubao_select_no);
                ig_qt.setImageResource(R.drawable.icon_jubao_select_no);
                ig_qq.setImageResource(R.drawable.icon_jubao_select_no);
                reasonId="4";
                break;
            case R.id.rel_qt:
                ig_qt.setImageResource(R.drawable.icon_jubao_select);
                ig_gg.setImageResource(R.drawable.icon_jubao_select_no);
                ig_zz.setImageResource(R.drawable.icon_jubao_select_no);
                ig_wf.setImageResource(R.drawable.icon_jubao_select_no);
                ig_sq.setImageResource(R.drawable.icon_jubao_select_no);
                ig_qq.setImageResource(R.drawable.icon_jubao_select_no);
                reasonId="5";
                break;
            case R.id.rel_qq:
                ig_qq.setImageResource(R.drawable.icon_jubao_select);
                ig_gg.setImageResource(R.drawable.icon_jubao_select_no);
                ig_zz.setImageResource(R.drawable.icon_jubao_select_no);
                ig_wf.setImageResource(R.drawable.icon_jubao_select_no);
                ig_sq.setImageResource(R.drawable.icon_jubao_select_no);
                ig_qt.setImageResource(R.drawable.icon_jubao_select_no);
                reasonId="6";
                break;
            case R.id.tv_submit:
                // Each tap starts its own request with the reason stored at that moment.
                this.juBao();
                break;
            default:
                break;
        }
    }
}
