/*
 * Shows the job page: a map of sites loaded from the server as markers, with a panel for the
 * tapped site, and two lists of business openings and job intentions behind three tabs. bindView
 * finds the views, builds the city lists and routes clicks to onClick. onActivityCreated sets up
 * the map and a one-shot location request, calls init to attach the marker handler and the
 * adapters, and only then starts the three list requests. Each marker's title and object hold its
 * index in list_jidi, so a tap finds its record and stores its baseId in jidi_id for the info and
 * employee-list buttons. onResume refreshes the approval flag read by the employee-list button.
 */
package com.lorvedex.xiaoyu.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.activity.JiDiInfoActivity;
import com.lorvedex.xiaoyu.activity.JobDetailActivity;
import com.lorvedex.xiaoyu.activity.LoginActivity;
import com.lorvedex.xiaoyu.activity.QzyxDetailActivity;
import com.lorvedex.xiaoyu.activity.SearchActivity;
import com.lorvedex.xiaoyu.activity.YuanGongListActivity;
import com.lorvedex.xiaoyu.adapter.JobBusinessAdapter;
import com.lorvedex.xiaoyu.adapter.JobQzyxAdapter;
import com.lorvedex.xiaoyu.app.BaseFragment;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.view.SingleLayoutListView;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocateState;
import com.zaaach.citypicker.model.LocatedCity;
import com.zaaach.citypicker.model.RecentlyCity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 职位页面
 */

public class JobFragment extends BaseFragment implements View.OnClickListener {
    private View v;
    private TextureMapView mMapView;
    /**
     * Created in onActivityCreated and released in onDestroy; public and null until then.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    AMap aMap = null;

    private TextView tv_name;
    private TextView tv_content;
    private TextView tv_info;
    private TextView tv_location;
    private TextView tv_list;

    private RelativeLayout rel_jy;
    private RelativeLayout rel_qy;
    private RelativeLayout rel_qz;
    private View view_jyjd;
    private View view_qyzp;
    private View view_qzyx;
    private RelativeLayout rel_jyjd;
    private SingleLayoutListView lv_qyzp;
    private SingleLayoutListView lv_qzyx;
    private LinearLayout linear_intro;

    private List<HotCity> hotCities;
    private List<RecentlyCity> recentlyCities;
    private TextView et_search;
    private ImageView ig_search;

    /**
     * Site records from JIDI_LIST. A record's index here is its marker's title, so the list order
     * must match the markers on the map; each record must carry latitude and longitude as strings,
     * an int building_status, and title, introduction and baseId.
     */
    private ArrayList<Map<String, Object>> list_jidi = new ArrayList<>();
    /**
     * Rows from BUSINESS_LIST. adapter_business wraps this same object, so responses refill it in
     * place rather than replacing it; each row needs an int recruitmentId.
     */
    private ArrayList<Map<String, Object>> list_business = new ArrayList<>();
    /**
     * Rows from QIUZHI_LIST, shared with adapter_qzyx the same way; each row needs an int
     * huntingId.
     */
    private ArrayList<Map<String, Object>> list_qzyx = new ArrayList<>();
    private JobBusinessAdapter adapter_business;
    private JobQzyxAdapter adapter_qzyx;
    /**
     * Approval flag from getInfo; stays 0 until a reply arrives, and 0 blocks the employee list in
     * onClick.
     */
    private int is_renzheng;
    /**
     * baseId of the last tapped site, as text; stays empty until a marker is tapped.
     */
    private String jidi_id="";
    /**
     * Returns a fresh fragment on each call with no arguments set.
     */
    public static JobFragment getInstance() {
        return new JobFragment();
    }

    @Nullable
    @Override
    protected View initContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_job, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view store its state in the same bundle that onActivityCreated later passes
        // to mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mMapView must already be bound by bindView; the map view gets the bundle written in
        // onSaveInstanceState.
        mMapView.onCreate(savedInstanceState);// 此方法必须调用
        // Keeps the existing AMap object if this method runs again, so the marker listener set in
        // init stays on the same map.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_location_mine)));
        // 2 * 100000 = 200000 ms between updates of the own-location dot.
        myLocationStyle.interval(2 * 100000);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);

        // Zoom level 3 shows a wide area, so markers spread across many cities can be seen at
        // once.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(3));

        //初始化定位
        mLocationClient = new AMapLocationClient(getActivity());
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        // One fix only: the client stops after the first result, so the listener sets tv_location
        // at most once per start.
        mLocationOption.setOnceLocation(true);

        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setNeedAddress(true);//设置返回逆地理地址信息
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        // The listener writes the located city name into tv_location, which the city picker later
        // reports in its locate step.
        mLocationClient.setLocationListener(mAMapLocationListener);
        // init must run before the requests: it creates the adapters that the list responses
        // notify and attaches the marker handler that reads list_jidi.
        init();
        getJiDiList();
        getBusinessList();
        getQiuZhiList();

    }

    @Override
    protected void bindView() {
        mMapView = (TextureMapView) searchViewById(R.id.map);
        tv_location = (TextView) searchViewById(R.id.tv_location);
        linear_intro = (LinearLayout) searchViewById(R.id.linear_intro);
        tv_name = (TextView) searchViewById(R.id.tv_name);
        tv_content = (TextView) searchViewById(R.id.tv_content);
        tv_info = (TextView) searchViewById(R.id.tv_info);
        tv_list = (TextView) searchViewById(R.id.tv_list);
        rel_jy = (RelativeLayout) searchViewById(R.id.rel_jy);
        rel_qy = (RelativeLayout) searchViewById(R.id.rel_qy);
        rel_qz = (RelativeLayout) searchViewById(R.id.rel_qz);
        view_jyjd = searchViewById(R.id.view_jyjd);
        view_qyzp = searchViewById(R.id.view_qyzp);
        view_qzyx = searchViewById(R.id.view_qzyx);
        rel_jyjd = (RelativeLayout) searchViewById(R.id.rel_jyjd);
        lv_qyzp = (SingleLayoutListView) searchViewById(R.id.lv_qyzp);
        lv_qzyx = (SingleLayoutListView) searchViewById(R.id.lv_qzyx);
        et_search = (TextView) searchViewById(R.id.et_search);
        ig_search = (ImageView) searchViewById(R.id.ig_search);

        // 120 of 255 makes the intro panel's background about half opaque, so the map shows
        // through.
        linear_intro.getBackground().setAlpha(120);

        // Fixed lists handed to CityPicker when tv_location is tapped; names and codes pass
        // through unchanged.
        hotCities = new ArrayList<>();
        hotCities.add(new HotCity("北京", "北京", "101010100"));
        hotCities.add(new HotCity("上海", "上海", "101020100"));
        hotCities.add(new HotCity("广州", "广东", "101280101"));
        hotCities.add(new HotCity("深圳", "广东", "101280601"));
        hotCities.add(new HotCity("杭州", "浙江", "101210101"));

        recentlyCities = new ArrayList<>();
        recentlyCities.add(new RecentlyCity("北京", "北京", "101010100"));
        recentlyCities.add(new RecentlyCity("上海", "上海", "101020100"));

        // The tapped position is lowered by one before indexing, so the first data row is expected
        // at position 1 and maps to list_business index 0. The int id is sent as text, e.g. 42
        // becomes "42".
        lv_qyzp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), JobDetailActivity.class);
                intent.putExtra("id",String.valueOf((int)list_business.get(position-1).get("recruitmentId")));
                startActivity(intent);
            }
        });
        // Same shift by one as above, indexing list_qzyx and sending huntingId to the detail
        // screen.
        lv_qzyx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), QzyxDetailActivity.class);
                intent.putExtra("id",String.valueOf((int)list_qzyx.get(position-1).get("huntingId")));
                startActivity(intent);
            }
        });

        // All eight targets go to onClick, which tells them apart by view id.
        tv_info.setOnClickListener(this);
        tv_list.setOnClickListener(this);
        rel_jy.setOnClickListener(this);
        rel_qy.setOnClickListener(this);
        rel_qz.setOnClickListener(this);
        et_search.setOnClickListener(this);
        ig_search.setOnClickListener(this);
        tv_location.setOnClickListener(this);
    }

    public void onResume() {
        super.onResume();
        mMapView.onResume();

        // The flag is refreshed on each resume only while logged in; otherwise is_renzheng keeps
        // its last value.
        if (PreferenceUser.getInstance(getActivity()).getIs_Login()){
            getInfo();
        }
    }

    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The client is null if onActivityCreated never ran, so the check prevents a crash on
        // early destroy.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    // 对marker标注点点击响应事件
    public void init() {
        // The title is the tapped marker's index as a string. The handler clears the markers while
        // keeping the own-location layer, then redraws every site: the tapped index gets the
        // selected icon, and the others get the normal icon when building_status is 0 and the
        // orange one otherwise. For example, tapping marker "2" of four sites redraws all four
        // with index 2 highlighted and shows list_jidi[2] in the panel.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                final String title=marker.getTitle();

                aMap.clear(true);

                for (int i = 0; i < list_jidi.size(); i++) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(Double.parseDouble((String) list_jidi.get(i).get("latitude")), Double.parseDouble((String) list_jidi.get(i).get("longitude"))));
                    markerOptions.draggable(false);
                    markerOptions.title(String.valueOf(i));

                    if (Integer.parseInt(title)==i){
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_mark_select)));
                    }else {
                        if ((int) list_jidi.get(i).get("building_status") == 0) {
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_mark)));
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_mark_orange)));
                        }
                    }
                    Marker marker1 = aMap.addMarker(markerOptions);
                    // Re-sets the index as the marker object, matching the markers built in
                    // getJiDiList.
                    marker1.setObject(String.valueOf(i));
                }

                // The same index string looks up the record shown in the panel.
                Map<String, Object> map=list_jidi.get(Integer.valueOf(title));
                linear_intro.setVisibility(View.VISIBLE);
                tv_name.setText((String) map.get("title"));
                // The introduction is HTML text and is rendered through Html.fromHtml.
                tv_content.setText(Html.fromHtml((String) map.get("introduction")));
                // The int baseId becomes the text id sent by the tv_info and tv_list buttons.
                jidi_id=String.valueOf((int)map.get("baseId"));
                // Returning true marks the tap as handled, so the map skips its default marker
                // behaviour.
                return true;
            }
        });

        // Each adapter wraps the shared list object, so a refill followed by notifyDataSetChanged
        // updates the screen.
        adapter_business = new JobBusinessAdapter(getActivity(), list_business);
        lv_qyzp.setAdapter(adapter_business);

        adapter_qzyx = new JobQzyxAdapter(getActivity(), list_qzyx);
        lv_qzyx.setAdapter(adapter_qzyx);
    }

    private Marker markerLast = null;

    private Marker changeMarkerImg(Marker marker) {
        marker.getOptions().getIcon().recycle(); // 回收图片
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_mark_select)));
        return marker;
    }

    private void resetMarker(String color, String id, Marker marker) {
        if (markerLast != null) {
            for (int i = 0; i < list_jidi.size(); i++) {
                Integer.parseInt(color);
            }
        }
    }

    // 删除某个marker标点
    public void clearMarkers() {
        List<Marker> markerList = aMap.getMapScreenMarkers();
        System.out.println("===size===" + markerList.size());
        for (int i = 0; i < markerList.size(); i++) {
            Marker marker = markerList.get(i);
            System.out.println("===marker===" + marker.getObject());
            if (String.valueOf(i - 1).equals((String) marker.getObject())) {
                marker.remove();
                System.out.println("===marker_delete===" + i);
            }
        }
    }


    /**
     * Ignores a null result. With error code 0 it shows the city name in tv_location; any other
     * code is only logged with its info text.
     */
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    tv_location.setText(amapLocation.getCity());

                    LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());

                } else {
                    //定位失败,可通过ErrCode（错误码）信息来确定失败的原因,errInfo是错误信息。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * Loads the sites and draws one marker per record. A failure shows a toast only while the
     * fragment is still attached.
     */
    public void getJiDiList() {
        final Map<String, String> map = new HashMap<>();
        OkhttpUtil.okHttpGet(Urls.JIDI_LIST, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // A reply that comes after the screen is gone is dropped (getResources would throw).
                if (getActivity() == null) return;
                System.out.println("===response1===" + response);
                // The reply is parsed into a plain Map; code is cast to int, so it must arrive as
                // a JSON integer.
                Map<String, Object> result = JSONObject.parseObject(response, Map.class);
                if ((int) result.get("code") == 0) {
                    // Clears before adding, so the list holds exactly this reply's records in
                    // reply order, and the indexes match the titles set below.
                    list_jidi.clear();
                    list_jidi.addAll((Collection<Map<String, Object>>) result.get("data"));

                    // Same icon rule as the tap handler but with no selected marker:
                    // building_status 0 gives the normal icon, any other value the orange one.
                    for (int i = 0; i < list_jidi.size(); i++) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(Double.parseDouble((String) list_jidi.get(i).get("latitude")), Double.parseDouble((String) list_jidi.get(i).get("longitude"))));
                        markerOptions.draggable(false);
                        markerOptions.title(String.valueOf(i));
                        if ((int) list_jidi.get(i).get("building_status") == 0) {
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_mark)));
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_mark_orange)));
                        }
                        Marker marker1 = aMap.addMarker(markerOptions);
                        marker1.setObject(String.valueOf(i));
                    }
                } else {
                    // A nonzero code shows the server's message text as a toast.
                    Toast.makeText(getActivity(), (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Replaces list_business with the reply's data array and refreshes its adapter; a nonzero code
     * shows the server message.
     */
    public void getBusinessList() {
        final Map<String, String> map = new HashMap<>();
        OkhttpUtil.okHttpGet(Urls.BUSINESS_LIST, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // Replies that arrive after detach are dropped, because the toast and adapter need
                // a live activity.
                if (getActivity() == null) return;
                System.out.println("===response1===" + response);
                Map<String, Object> result = JSONObject.parseObject(response, Map.class);
                if ((int) result.get("code") == 0) {
                    list_business.clear();
                    list_business.addAll((Collection<Map<String, Object>>) result.get("data"));
                    adapter_business.notifyDataSetChanged();

                } else {
                    Toast.makeText(getActivity(), (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Replaces list_qzyx with the reply's data array in the same way as getBusinessList.
     */
    public void getQiuZhiList() {
        final Map<String, String> map = new HashMap<>();
        OkhttpUtil.okHttpGet(Urls.QIUZHI_LIST, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                System.out.println("===response1===" + response);
                Map<String, Object> result = JSONObject.parseObject(response, Map.class);
                if ((int) result.get("code") == 0) {
                    list_qzyx.clear();
                    list_qzyx.addAll((Collection<Map<String, Object>>) result.get("data"));
                    adapter_qzyx.notifyDataSetChanged();

                } else {
                    Toast.makeText(getActivity(), (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the stored user id and reads isApproval from the reply's data object.
     */
    public void getInfo(){
        final Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(PreferenceUser.getInstance(getActivity()).getId()));
        OkhttpUtil.okHttpGet(Urls.INFO, map,new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                System.out.println("===response===" + response);
                Map<String, Object> result = JSONObject.parseObject(response, Map.class);
                System.out.println("===result===" + response);
                if ((int) result.get("code") == 0) {
                    Map<String, String> info=(Map<String, String>) result.get("data");
                    // isApproval must be numeric text, e.g. "1" becomes 1; it is stored both in
                    // the field and in PreferenceUser.
                    is_renzheng=Integer.parseInt((String) info.get("isApproval"));

                    PreferenceUser.getInstance(getActivity()).setIsRenZheng(Integer.parseInt((String) info.get("isApproval")));
                } else {
                    Toast.makeText(getActivity(), (String) result.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * One Intent is reused across all branches, and each branch sets its target class.
     */
    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        switch (v.getId()) {
            case R.id.et_search:
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.ig_search:
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            // Each tab branch shows one panel and its underline and hides the other two. Panels
            // use GONE to free their space, while the underlines use INVISIBLE so the tab row
            // keeps its layout.
            case R.id.rel_jy:
                rel_jyjd.setVisibility(View.VISIBLE);
                lv_qyzp.setVisibility(View.GONE);
                lv_qzyx.setVisibility(View.GONE);
                view_jyjd.setVisibility(View.VISIBLE);
                view_qyzp.setVisibility(View.INVISIBLE);
                view_qzyx.setVisibility(View.INVISIBLE);
                break;
            case R.id.rel_qy:
                rel_jyjd.setVisibility(View.GONE);
                lv_qyzp.setVisibility(View.VISIBLE);
                lv_qzyx.setVisibility(View.GONE);
                view_jyjd.setVisibility(View.INVISIBLE);
                view_qyzp.setVisibility(View.VISIBLE);
                view_qzyx.setVisibility(View.INVISIBLE);
                break;
            case R.id.rel_qz:
                rel_jyjd.setVisibility(View.GONE);
                lv_qyzp.setVisibility(View.GONE);
                lv_qzyx.setVisibility(View.VISIBLE);
                view_jyjd.setVisibility(View.INVISIBLE);
                view_qyzp.setVisibility(View.INVISIBLE);
                view_qzyx.setVisibility(View.VISIBLE);
                break;

            // Sends jidi_id, which is still empty if no marker has been tapped.
            case R.id.tv_info:
                intent.setClass(getActivity(), JiDiInfoActivity.class);
                intent.putExtra("id",jidi_id);
                startActivity(intent);
                break;
            // Not logged in opens the login screen, finishes the hosting activity and returns.
            // Logged in with is_renzheng 0 shows a prompt to complete disability certification.
            // Any other value opens the employee list with the site id and the site name shown in
            // the panel.
            case R.id.tv_list:
                if (PreferenceUser.getInstance(getActivity()).getIs_Login()){

                }else {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    return;
                }
                if (is_renzheng==0){
                    Toast.makeText(getActivity(), "请先进行残疾认证", Toast.LENGTH_SHORT).show();
                }else {
                    intent.setClass(getActivity(), YuanGongListActivity.class);
                    intent.putExtra("id",jidi_id);
                    intent.putExtra("name",tv_name.getText().toString());
                    startActivity(intent);
                }
                break;
            // A picked city's name replaces the location label. When the picker asks to locate, it
            // is told 3000 ms later that the located city is the label's current text, with state
            // SUCCESS.
            case R.id.tv_location:
                CityPicker.from(getActivity())//activity或者fragment
                        .enableAnimation(true)	//启用动画效果
                        .setAnimationStyle(0)	//自定义动画
                        .setLocatedCity(null)  //APP自身已定位的城市
                        .setHotCities(hotCities)	//指定热门城市
                        .setRecentlyCities(recentlyCities)
                        .setOnPickListener(new OnPickListener() {
                            @Override
                            public void onPick(int position, City city) {
                                tv_location.setText(city.getName());
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(getActivity(), "取消选择", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onLocate() {
                                //开始定位，这里模拟一下定位
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CityPicker.from(getActivity()).locateComplete(new LocatedCity(tv_location.getText().toString(), "", ""), LocateState.SUCCESS);
                                    }
                                }, 3000);
                            }
                        })
                        .show();

                break;
        }
    }
}
