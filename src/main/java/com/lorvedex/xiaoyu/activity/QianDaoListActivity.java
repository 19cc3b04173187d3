/*
 * Screen that shows a server-supplied list for the current user and lets the user submit one
 * record carrying their current position. On creation it binds the views, starts a single
 * high-accuracy AMap fix and fetches the list. The location listener stores latitude, longitude
 * and address in fields that the submit path later reads. Tapping rel_qiandao checks those fields
 * and a 60-second throttle before setQianDao posts them, and a successful post reloads the list
 * through getList.
 */
package com.lorvedex.xiaoyu.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.adapter.QianDaoAdapter;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.util.TimeFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class QianDaoListActivity extends BaseFragmentActivity implements View.OnClickListener{
    private ListView lv_list;
    private ImageView ig_back;
    private RelativeLayout rel_qiandao;
    private TextView tv_qiandao,tv_qiandao_time,tv_address,tv_all_qiandao;
    /**
     * Backing rows for QianDaoAdapter. The adapter holds this same instance, so getList must
     * change it in place rather than reassign it.
     */
    private ArrayList<Map<String, String>> list = new ArrayList<>();
    private QianDaoAdapter adapter;
    public    AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Both stay 0.0 until a successful fix arrives, and onClick treats a zero in either one as
     * having no location.
     */
    private double lat,lng;
    /**
     * address stays null until the first successful fix, and time holds the signTime most recently
     * sent by setQianDao.
     */
    private String time,address;
    /**
     * Millisecond timestamp of the last accepted submit tap. Because it starts at 0, the first tap
     * always passes the 60-second check.
     */
    public long click_time=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiandao);
        // initData must run before getList, because getList's callback calls
        // adapter.notifyDataSetChanged and the adapter is created in initData.
        initData();
        getList();
        // Status-bar colouring needs API 21. Translucent status must be cleared and system bar
        // backgrounds drawn, or setStatusBarColor has no visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_green));
        }
    }

    private void initData(){
        lv_list = (ListView)findViewById(R.id.lv_list);
        ig_back = (ImageView)findViewById(R.id.ig_back);
        rel_qiandao = (RelativeLayout)findViewById(R.id.rel_qiandao);
        tv_qiandao = (TextView)findViewById(R.id.tv_qiandao);
        tv_qiandao_time = (TextView)findViewById(R.id.tv_qiandao_time);
        tv_address = (TextView)findViewById(R.id.tv_address);
        tv_all_qiandao = (TextView)findViewById(R.id.tv_all_qiandao);

        adapter = new QianDaoAdapter(this,list);
        lv_list.setAdapter(adapter);

        // Requests a one-shot fix (setOnceLocation) with an address lookup, and the result arrives
        // only through mAMapLocationListener.
        mLocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果
        mLocationOption.setOnceLocation(true);
        //获取最近精度最高的一次定位结果
        mLocationOption.setOnceLocationLatest(true);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        mLocationClient.setLocationListener(mAMapLocationListener);

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Both taps go to onClick, which dispatches on the view id.
        ig_back.setOnClickListener(this);
        rel_qiandao.setOnClickListener(this);
    }

    /**
     * Receives the fix requested in initData. On error code 0 it stores the coordinates and
     * address for setQianDao and onClick, shows the address, and stamps tv_qiandao_time with the
     * local time as HH:mm (e.g. 09:05). Any other code is only logged, which leaves lat, lng and
     * address at their earlier values.
     */
    AMapLocationListener mAMapLocationListener = new AMapLocationListener(){
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                if (loc.getErrorCode() == 0) {
                    lat = loc.getLatitude();
                    lng = loc.getLongitude();
                    address = loc.getAddress();
                    tv_address.setText(loc.getAddress());
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
                    String now = sDateFormat.format(new Date(System.currentTimeMillis()));
                    tv_qiandao_time.setText(now);
                } else {
                    //显示错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + loc.getErrorCode() + ", errInfo:"
                            + loc.getErrorInfo());
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client created in initData.
        mLocationClient.onDestroy();
    }

    /**
     * GETs Urls.QIANDAO_LIST for the stored user id. On code 0 the response's data array replaces
     * the rows in list and the adapter redraws; otherwise the server's message is toasted. It is
     * called on creation and again after each successful submit.
     */
    public void getList(){
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("userId", String.valueOf(PreferenceUser.getInstance(this).getId()));

        OkhttpUtil.okHttpGet(Urls.QIANDAO_LIST, mapParams, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(QianDaoListActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map map = JSONObject.parseObject(response,Map.class);
                System.out.println("===result===" + response);
                // The code value is cast to Integer and unboxed before it is compared with 0.
                if (((Integer)map.get("code")==0)){
                    // Clearing first keeps the reload after a submit from showing duplicate rows.
                    list.clear();
                    list.addAll((Collection<? extends Map<String, String>>) map.get("data"));
                    adapter.notifyDataSetChanged();
                }else{
                    Toast.makeText(QianDaoListActivity.this,(String)map.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * POSTs the user id, the last fix's coordinates, a timestamp from TimeFormat.getToDayToSeconds
     * and the displayed address text. On code 0 it changes the tv_qiandao label and reloads the
     * list. On any other code it toasts the server message and leaves the label unchanged.
     */
    public void setQianDao(){
        time = TimeFormat.getToDayToSeconds();

        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        // The coordinates are sent as the doubles' decimal strings, e.g. 30.25 becomes "30.25".
        mapParams.put("longitude",String.valueOf(lng));
        mapParams.put("latitude",String.valueOf(lat));
        mapParams.put("signTime",time);
        // place is read from tv_address, which the listener sets to the same address it stores in
        // the field.
        mapParams.put("place",tv_address.getText().toString());

        System.out.println("===address===" + mapParams.toString());
        OkhttpUtil.okHttpPost(Urls.QIANDAO, mapParams, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(QianDaoListActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map map = JSONObject.parseObject(response,Map.class);
                System.out.println("===result===" + response);
                if (((Integer)map.get("code")==0)){
                    Toast.makeText(QianDaoListActivity.this,"签到成功",Toast.LENGTH_SHORT).show();
                    tv_qiandao.setText("已签到");
                    getList();
                }else{
                    Toast.makeText(QianDaoListActivity.this,(String)map.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ig_back:
                finish();
                break;
            case R.id.rel_qiandao:
                // A fix is required: a zero latitude or longitude, or an empty address, blocks the
                // submit.
                if (lat==0||lng==0||address.length()==0){
                    Toast.makeText(this,"定位失败，无法签到",Toast.LENGTH_SHORT).show();
                    return;
                }
                // This is the throttle: a tap within 60,000 ms of the last accepted tap is
                // refused. For example, taps at 10,000 and 50,000 ms are 40,000 ms apart, which is
                // under 60,000, so the second tap is rejected. click_time is updated only when a
                // submit proceeds, and before the request's outcome is known.
                long currentTime=System.currentTimeMillis();
                if((currentTime-click_time)<60000){
                    Toast.makeText(this,"60s内不可重复签到",Toast.LENGTH_SHORT).show();
                    return;
                }
                click_time=currentTime;
                setQianDao();
                break;
        }
    }
}
