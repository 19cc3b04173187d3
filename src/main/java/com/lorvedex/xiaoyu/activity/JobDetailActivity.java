/*
 * Shows one recruitment posting. The id from the launching Intent's "id" extra is sent as
 * recruitmentId to Urls.BUSINESS_DETAIL, and the data object of a code-0 reply fills the text
 * views and loads the company logo with Glide. Any other code shows the server's message. The back
 * icon is the only click handled.
 */
package com.lorvedex.xiaoyu.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class JobDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView tv_name,tv_xinzi,tv_city,tv_years,tv_type,tv_business,tv_business_type;
    private TextView tv_num,tv_content;
    private ImageView ig_back,ig_pic;
    private LinearLayout linear_canji;
    /**
     * Overwritten in initData by the Intent extra. getStringExtra returns null when the extra is
     * absent, and that null is what getDetails puts in the request.
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);
        initData();
        // getDetails must follow initData, which reads id and binds the views that the response
        // fills.
        getDetails();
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
        tv_name=(TextView)findViewById(R.id.tv_name);
        ig_back=(ImageView)findViewById(R.id.ig_back);
        tv_xinzi=(TextView)findViewById(R.id.tv_xinzi);
        tv_city=(TextView)findViewById(R.id.tv_city);
        tv_years=(TextView)findViewById(R.id.tv_years);
        tv_type=(TextView)findViewById(R.id.tv_type);
        tv_business=(TextView)findViewById(R.id.tv_business);
        tv_business_type=(TextView)findViewById(R.id.tv_business_type);
        tv_num=(TextView)findViewById(R.id.tv_num);
        tv_content=(TextView)findViewById(R.id.tv_content);
        linear_canji=(LinearLayout)findViewById(R.id.linear_canji);
        ig_pic=(ImageView)findViewById(R.id.ig_pic);
        id=getIntent().getStringExtra("id");
        ig_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Fires a GET with the posting id; the reply arrives asynchronously and may come after the
     * user has left the screen.
     */
    public void getDetails(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("recruitmentId",id);
        OkhttpUtil.okHttpGet(Urls.BUSINESS_DETAIL, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(JobDetailActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onResponse(String response) {
                // Back may have closed the screen first; Glide throws for a destroyed activity.
                if (isDestroyed()) return;
                System.out.println("===response===" + response);
                Map<String,Object> result= JSONObject.parseObject(response,Map.class);
                System.out.println("===result===" + response);
                int code=(int)result.get("code");
                if (code==0){
                    // Fields are read from the nested data map and cast to String, so the server
                    // must send them as strings; a missing key yields null.
                    Map<String,Object> map=(Map<String,Object>)result.get("data");
                    tv_name.setText((String) map.get("job_name"));
                    tv_xinzi.setText((String)map.get("wages"));
                    tv_city.setText((String)map.get("job_city"));
                    // Units are appended locally. A job_experience of 3 shows as 3年, and a missing
                    // value shows as null年 because string concatenation turns null into the text
                    // null.
                    tv_years.setText((String)map.get("job_experience")+"年");
                    tv_type.setText((String)map.get("education"));
                    tv_num.setText((String)map.get("recruits_num")+"人");
                    tv_business.setText((String)map.get("title"));
                    // Joins company type and size with a middle dot, so type A and size 50 give
                    // A·50人.
                    tv_business_type.setText((String)map.get("company_type")+"·"+(String)map.get("company_size")+"人");
                    // content is rendered as HTML, so markup from the server becomes styled text
                    // instead of showing its tags.
                    tv_content.setText(Html.fromHtml((String)map.get("content")));
                    Glide.with(JobDetailActivity.this).load((String) map.get("companyLogo")).into(ig_pic);
                }else {
                    Toast.makeText(JobDetailActivity.this, (String) result.get("message"), Toast.LENGTH_SHORT).show();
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
            default:
                break;
        }
    }
}
