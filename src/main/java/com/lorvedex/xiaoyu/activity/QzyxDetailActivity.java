/*
 * Detail screen for one record whose id arrives as the "id" intent extra. initData reads that id
 * and the user's verification flag from PreferenceUser, and then getDetails fetches the record and
 * fills the text fields and the avatar. The phone field shows the mobile number only when the flag
 * is nonzero; otherwise it shows a placeholder. Tapping the placeholder while logged in opens one
 * of two verification screens, chosen by login type.
 */
package com.lorvedex.xiaoyu.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class QzyxDetailActivity extends BaseFragmentActivity implements View.OnClickListener{
    private CircleImageView ig_head;
    private TextView tv_name,tv_xinzi,tv_city,tv_job,tv_intro,tv_phone;
    private ImageView ig_back;
    /**
     * Replaced in initData by the intent extra, and it becomes null if that extra is absent.
     */
    private String id = "";
    /**
     * Read only once, in initData; a value of 0 makes getDetails hide the phone number.
     */
    private int is_renzheng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qzyx_detail);
        initData();
        // Runs after initData, so id and is_renzheng are already set when the request is built.
        getDetails();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_green));
        }
    }

    private void initData(){
        tv_name = (TextView)findViewById(R.id.tv_name);
        ig_back = (ImageView)findViewById(R.id.ig_back);
        tv_xinzi = (TextView)findViewById(R.id.tv_xinzi);
        tv_city = (TextView)findViewById(R.id.tv_city);
        tv_job = (TextView)findViewById(R.id.tv_job);
        tv_intro = (TextView)findViewById(R.id.tv_intro);
        tv_phone = (TextView)findViewById(R.id.tv_phone);
        ig_head = (CircleImageView)findViewById(R.id.ig_head);

        id = getIntent().getStringExtra("id");
        is_renzheng = PreferenceUser.getInstance(this).getIsRenZheng();

        ig_back.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getDetails(){

        Map<String, String> mapParams = new HashMap<>();
        // huntingId carries the id from the launching intent.
        mapParams.put("huntingId",id);
        System.out.println("===param===" + mapParams.toString());
        OkhttpUtil.okHttpGet(Urls.QIUZHI_DETAIL, mapParams, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(QzyxDetailActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map map = JSONObject.parseObject(response,Map.class);
                System.out.println("===result===" + response);
                if (((Integer)map.get("code")==0)){
                    // The data object holds the record's fields, and each one is cast to String
                    // when it is shown.
                    Map map1 =(Map)map.get("data");

                    tv_name.setText((String) map1.get("username"));
                    tv_xinzi.setText((String) map1.get("wages"));
                    tv_city.setText((String) map1.get("city"));
                    tv_job.setText((String) map1.get("job_name"));

                    // is_renzheng and the details are loaded only in onCreate, so a change to the
                    // verification flag shows only on a new instance of this screen.
                    if (is_renzheng==0){
                        // This placeholder text also serves as the state marker that onClick
                        // checks before opening a verification screen.
                        tv_phone.setText("认证后可查看");
                        tv_phone.setTextColor(getResources().getColor(R.color.main_green));
                    }else{
                        tv_phone.setText((String) map1.get("mobile"));
                        tv_phone.setTextColor(getResources().getColor(R.color.text_6));
                    }

                    // content is treated as HTML and rendered through Html.fromHtml.
                    tv_intro.setText(Html.fromHtml((String) map1.get("content")));
                    // An avatar value containing "http" is loaded as given. Any other non-null
                    // value is treated as a path and prefixed with Urls.PIC, e.g. "a.png" becomes
                    // Urls.PIC + "a.png". A null avatar leaves ig_head unchanged.
                    if (map1.get("avatar") != null && ((String) map1.get("avatar")).contains("http")){
                        Glide.with(QzyxDetailActivity.this).load((String) map1.get("avatar")).into(ig_head);
                    }else if (map1.get("avatar") != null){
                        Glide.with(QzyxDetailActivity.this).load(Urls.PIC+(String) map1.get("avatar")).into(ig_head);
                    }
                }else{
                    Toast.makeText(QzyxDetailActivity.this,(String)map.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One Intent is prepared for every case, but only the tv_phone branch uses it.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.ig_back:
                finish();
                break;
            case R.id.tv_phone:
                // A user who is not logged in gets a toast and nothing else.
                if (!PreferenceUser.getInstance(QzyxDetailActivity.this).getIs_Login()) {
                    Toast.makeText(QzyxDetailActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the placeholder state leads anywhere; when a number is shown, the tap does
                // nothing.
                if ("认证后可查看".equals(tv_phone.getText().toString())){
                    // Login type "member" goes to RenZhengActivity, and any other value, including
                    // null, goes to RenZhengBusinessActivity.
                    if ("member".equals(PreferenceUser.getInstance(QzyxDetailActivity.this).getLoginType())){
                        intent.setClass(QzyxDetailActivity.this,RenZhengActivity.class);
                        startActivity(intent);
                    }else{
                        intent.setClass(QzyxDetailActivity.this,RenZhengBusinessActivity.class);
                        startActivity(intent);
                    }
                }
                break;
        }
    }
}
