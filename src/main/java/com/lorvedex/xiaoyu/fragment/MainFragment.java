/*
 * Drives a home screen that shows a looping banner and an article list for one city and one of
 * four categories. On binding it loads a default city, starts a single high-accuracy location fix,
 * and then reloads the banner and the list with the city from that fix. getTopAdvList and getList
 * each send a GET with the user id, the city and the current type as cid, and they apply a reply
 * only while its city still matches the text of tv_location. A banner reply rebuilds the dots in
 * initPoint before the pager in initViewPager, because the pager reads the dot count to pick its
 * start page and light the first dot. Tapping a tab changes type and reloads both parts, and
 * tapping the city label opens a picker that reloads them with the picked city.
 */
package com.lorvedex.xiaoyu.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.vodplayerview.utils.DensityUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.activity.MainAdvDetailActivity;
import com.lorvedex.xiaoyu.activity.MainDetailActivity;
import com.lorvedex.xiaoyu.activity.SearchActivity;
import com.lorvedex.xiaoyu.adapter.MainListAdapter;
import com.lorvedex.xiaoyu.app.BaseFragment;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.view.InfiniteShufflingViewPager;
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
 * Implements View.OnClickListener so that one onClick handles the search field, the search icon,
 * the city label and the four category tabs.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_location;
    private InfiniteShufflingViewPager vp;
    private LinearLayout llPointContainer;
    private SingleLayoutListView lv_list;
    private RelativeLayout rel_news;
    private RelativeLayout rel_zhengce;
    private RelativeLayout rel_job;
    private RelativeLayout rel_gongyi;

    private View view_news;
    private View view_zhengce;
    private View view_job;
    private View view_gongyi;

    /**
     * Banner entries parsed from the top-advertisement reply, each read for name, image, id, link
     * and thumb. getTopAdvList clears and refills this same list, and the pager adapter and the
     * dots both index it modulo its size.
     */
    private ArrayList<Map<String,Object>> list_pic=new ArrayList<>();
    /**
     * Article rows shown by lv_list; onItemClick reads articleId, title and thumb from them.
     * onRefresh and getList clear and refill this same instance.
     */
    private ArrayList<Map<String,Object>> list=new ArrayList<>();

    private View v;
    /**
     * Current category, sent as cid with both requests and passed on to the detail screen. It
     * starts at "1", and onClick sets it to "1" through "4" depending on the tab.
     */
    private String type="1";
    private MainListAdapter adapter;
    /**
     * 城市选择器相关参数
     */
    private List<HotCity> hotCities;
    private List<RecentlyCity> recentlyCities;
    /**
     * anim is handed to the picker's setAnimationStyle and is not assigned anywhere in this class,
     * so it keeps its default of 0.
     */
    private int theme,anim;
    /**
     * Set to true in init and passed to the picker's enableAnimation.
     */
    private boolean enable;
    private TextView et_search;
    private ImageView ig_search;


    /**
     * 高德SDK定位
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * Both are created in init; onDestroy releases the client.
     */
    public AMapLocationClientOption mLocationOption = null;

    public MainFragment() {
    }

    /**
     * Returns a fresh fragment on each call, with no arguments set.
     */
    public static MainFragment getInstance() {
        return new MainFragment();
    }

    @Nullable
    @Override
    protected View initContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // Passes false so the view is not attached to the container here; the fragment host adds
        // it.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    protected void bindView() {
        tv_location = searchViewById(R.id.tv_location);

        vp = searchViewById(R.id.vp);
        llPointContainer = searchViewById(R.id.ll_point_container);
        lv_list=searchViewById(R.id.lv_list);
        rel_news=searchViewById(R.id.rel_news);
        rel_zhengce=searchViewById(R.id.rel_zhengce);
        rel_job=searchViewById(R.id.rel_job);
        rel_gongyi=searchViewById(R.id.rel_gongyi);
        view_news=searchViewById(R.id.view_news);
        view_zhengce=searchViewById(R.id.view_zhengce);
        view_job=searchViewById(R.id.view_job);
        view_gongyi=searchViewById(R.id.view_gongyi);
        et_search=searchViewById(R.id.et_search);
        ig_search=searchViewById(R.id.ig_search);
        // init must run after every view above is looked up, because it sets listeners on lv_list,
        // tv_location, the tabs and the search views.
        init();
        // Loads a default city at once, so content shows before the location fix arrives. The
        // location callback then reloads with the real city; replies for the default city that
        // come later are dropped.
        getTopAdvList("南京");
        getList("南京");
    }
    public void  init(){
        // Fixed entries for the picker's hot and recent sections; picking a city does not change
        // either list.
        hotCities = new ArrayList<>();
        hotCities.add(new HotCity("北京", "北京", "101010100"));
        hotCities.add(new HotCity("上海", "上海", "101020100"));
        hotCities.add(new HotCity("广州", "广东", "101280101"));
        hotCities.add(new HotCity("深圳", "广东", "101280601"));
        hotCities.add(new HotCity("杭州", "浙江", "101210101"));
        recentlyCities = new ArrayList<>();
        recentlyCities.add(new RecentlyCity("北京", "北京", "101010100"));
        recentlyCities.add(new RecentlyCity("上海", "上海", "101020100"));

        // Asks for one high-accuracy fix that waits for the latest result and includes address
        // data, which is what lets the listener read getCity.
        mLocationClient = new AMapLocationClient(getActivity());
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setNeedAddress(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
        mLocationClient.setLocationListener(mAMapLocationListener);
        // Only pull-to-refresh is enabled and load-more is off, so the list holds whatever a
        // single getList reply returns.
        lv_list.setAutoLoadMore(false);
        //设置是否可以下拉刷新
        lv_list.setCanRefresh(true);
        //设置刷新监听
        lv_list.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the list at once, and the list view with it; the refreshed data replaces
                // the adapter once getList responds.
                list.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                // The label text is the current city, so a refresh after a pick or a location fix
                // reloads that city with the current type.
                getList(tv_location.getText().toString());
                // The spinner closes after a fixed 1000 ms and not when the reply arrives, so it
                // can close before or after the new rows appear.
                lv_list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv_list.onRefreshComplete();
                    }
                }, 1000);
            }
        });
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), MainDetailActivity.class);
                // The position is shifted down by one before indexing list, so the row at position
                // 1 reads entry 0. articleId is cast to int, so the JSON value must be a number
                // that fastjson parsed as an Integer.
                intent.putExtra("id",""+(int) list.get(i-1).get("articleId"));
                intent.putExtra("type",type);
                intent.putExtra("title",(String) list.get(i-1).get("title"));
                intent.putExtra("pic",Urls.PIC+(String) list.get(i-1).get("thumb"));
                getActivity().startActivity(intent);
            }
        });

        enable = true;
        tv_location.setOnClickListener(this);
        rel_news.setOnClickListener(this);
        rel_zhengce.setOnClickListener(this);
        rel_job.setOnClickListener(this);
        rel_gongyi.setOnClickListener(this);
        et_search.setOnClickListener(this);
        ig_search.setOnClickListener(this);

    }
    /**
     * Index of the dot that is lit now; onPageSelected turns it off before storing the new index.
     */
    private int previousSelectedPosition;
    private void initPoint() {
        // Rebuilds one dot per banner. removeAllViews keeps dots from piling up when banners are
        // reloaded for another city or category, and clears them when there are none.
        llPointContainer.removeAllViews();
        if (list_pic != null&&list_pic.size() >0) {
            for (int i = 0; i < list_pic.size(); i++) {
                View view = new View(getActivity());
                view.setBackgroundResource(R.drawable.selector_bg_point);
                // Each dot is 5 dp square, and every dot after the first gets a 10 dp left margin;
                // for three banners the row is 5+10+5+10+5 = 35 dp wide.
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(),5),DensityUtil.dip2px(getActivity(),5));
                if (i!=0){
                    params.leftMargin=DensityUtil.dip2px(getActivity(),10);
                }
                llPointContainer.addView(view,params);
                // Dots start disabled, which the selector drawable shows as unselected;
                // initViewPager later enables dot 0.
                view.setEnabled(false);
            }

        }
    }


    private Handler mHandler;
    /**
     * startTime is set on each page selection and endTime on each auto-advance message; both are
     * only printed.
     */
    private long startTime;
    private long endTime;
    private void initViewPager() {
        // With no banners the adapter is removed, so the old pages go and the auto-advance has
        // nothing to turn.
        vp.setAdapter(null);
        if (list_pic != null&&list_pic.size() >0){
            vp.setAdapter(infiniteShufflingViewPagerAdapter);
            // A single banner is shown with scrolling off; no dot is lit and no auto-advance is
            // started for it.
            if (list_pic.size() >1){
                vp.setCanScroll(true);
                if (llPointContainer.getChildCount() > 0) {
                    // Starts far from position 0 on a multiple of the dot count, so the user can
                    // swipe backwards and the first banner shows. With 3 dots, 50000 % 3 = 2, so
                    // the pager opens at 3 + 50000 - 2 = 50001, and 50001 % 3 = 0.
                    vp.setCurrentItem(llPointContainer.getChildCount() + 50000 - 50000 % llPointContainer.getChildCount());
                    llPointContainer.getChildAt(0).setEnabled(true);
                    previousSelectedPosition=0;
                }
                vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Maps the large pager position back to a banner index; with 3 banners,
                        // position 50001 gives dot 0 and 50003 gives dot 2.
                        position = position % list_pic.size();
                        llPointContainer.getChildAt(position).setEnabled(true);
                        // The null check covers a stored index that has no dot any more, for
                        // example after a reload that returned fewer banners.
                        if (llPointContainer.getChildAt(previousSelectedPosition) != null)
                            llPointContainer.getChildAt(previousSelectedPosition).setEnabled(false);
                        previousSelectedPosition = position;
                        startTime=System.currentTimeMillis();
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                // The handler is created only once, so later banner reloads reuse it and its
                // running message chain rather than starting another chain.
                if (mHandler==null){
                    mHandler = new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            endTime=System.currentTimeMillis();
                            System.out.println("===handle===endTime"+endTime);
                            System.out.println("===handle===startTime"+startTime);
                            // Moving forward one pager position shows the next banner and wraps
                            // from the last banner to the first through the modulo in the adapter.
                            vp.setCurrentItem(vp.getCurrentItem() +1 );
                            // Each message schedules the next, so auto-advance repeats every 3000
                            // ms until the touch handler or onDestroy removes the pending messages.
                            mHandler.sendEmptyMessageDelayed(0, 3000);
                            System.out.println("===handle===position"+ (vp.getCurrentItem())+"1");
                        }
                    };
                    // The first message is queued 3000 ms ahead from a short-lived thread; the
                    // handler is bound to the looper of the thread that created it, so
                    // handleMessage runs there and not on this thread.
                    new Thread(){
                        public void run() {
                            mHandler.sendEmptyMessageDelayed(0, 3000);
                            System.out.println("===handle===one");
                        }
                    }.start();
                }
                vp.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Pressing the banner cancels every pending advance so it does not
                                // move under the finger; lifting or cancelling the touch queues
                                // one new message 3000 ms ahead.
                                mHandler.removeCallbacksAndMessages(null);
                                break;
                            case MotionEvent.ACTION_UP:
                                mHandler.sendEmptyMessageDelayed(0, 3000);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                mHandler.sendEmptyMessageDelayed(0, 3000);
                                break;
                        }
                        // Returning false leaves the event to ViewPager, so swiping still works.
                        return false;
                    }
                });
            }else {
                vp.setCanScroll(false);
            }
        }


    }

    /**
     * Pager adapter kept across reloads; each page it builds reads list_pic at position % size, so
     * it shows the list's current contents.
     */
    PagerAdapter infiniteShufflingViewPagerAdapter=new PagerAdapter() {
        @Override
        public int getCount() {
            // Reports a near-endless page count so the banner can loop. The real banner is always
            // position % list_pic.size(); initViewPager sets this adapter only for a non-empty list.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page inflates its own view, and destroyItem removes it again; no page views are
            // reused.
            View v = View.inflate(getActivity(), R.layout.item_top_adv, null);
            final ImageView ig_pic=v.findViewById(R.id.ig_pic);
            TextView tv_name=v.findViewById(R.id.tv_name);
            RelativeLayout rel_view=v.findViewById(R.id.rel_view);
            tv_name.setText((String) list_pic.get(position%list_pic.size()).get("name"));
            // Image paths from the reply are appended to Urls.PIC, and FIT_XY stretches the image
            // to fill the page.
            Glide.with(getActivity()).load(Urls.PIC+list_pic.get(position%list_pic.size()).get("image")).into(ig_pic);
            ig_pic.setScaleType(ImageView.ScaleType.FIT_XY);
            rel_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent();
                    intent.setClass(getActivity(), MainAdvDetailActivity.class);
                    // The banner index is recomputed on click from the page position captured when
                    // the page was built, so after a refill the click reads whatever entry now
                    // sits at that index. id is cast to int, and the title is sent empty.
                    intent.putExtra("id",""+(int) list_pic.get(position%list_pic.size()).get("id"));
                    intent.putExtra("link",(String) list_pic.get(position%list_pic.size()).get("link"));
                    intent.putExtra("title","");
                    intent.putExtra("pic",Urls.PIC+(String) list_pic.get(position%list_pic.size()).get("thumb"));
                    startActivity(intent);
                }
            });
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    public void getTopAdvList(String city){
        Map<String,String> map=new HashMap<>();
        // Each request sends the stored user id, the given city and the current type as cid.
        map.put("userId", String.valueOf(PreferenceUser.getInstance(getActivity()).getId()));
        map.put("city",city);
        map.put("cid",type);
        System.out.println("===response1==="+map.toString());
        OkhttpUtil.okHttpGet(Urls.MAIN_TOP_ADV, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // Failure callbacks that arrive after the fragment has detached return early,
                // since Toast needs a Context.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(),"网络请求失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // A reply that comes after the screen is gone, or for a city no longer shown (the
                // default city's, once the location fix has been loaded), is dropped.
                if (getActivity() == null || !city.equals(tv_location.getText().toString())) return;
                System.out.println("===response1==="+response);
                Map<String, Object> stringObjectMap = JSONObject.parseObject(response,Map.class);
                // A code of 0 marks success, and data is expected to be an array of objects, which
                // fastjson yields as a list of maps. Any other code shows the server's message
                // instead.
                if ((int)stringObjectMap.get("code")==0) {
                    list_pic.clear();
                    list_pic.addAll((Collection<? extends Map<String, Object>>) stringObjectMap.get("data"));
                    initPoint();
                    initViewPager();
                }else {
                    Toast.makeText(getActivity(),(String) stringObjectMap.get("message"),Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    public void getList(String city){
        Map<String,String> map=new HashMap<>();
        map.put("userId", String.valueOf(PreferenceUser.getInstance(getActivity()).getId()));
        map.put("city",city);
        map.put("cid",type);

        OkhttpUtil.okHttpGet(Urls.MAIN_LIST, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(),"网络请求失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // As for the banners, a late reply or one for another city is dropped.
                if (getActivity() == null || !city.equals(tv_location.getText().toString())) return;
                System.out.println("===response1==="+response);
                Map<String, Object> stringObjectMap = JSONObject.parseObject(response,Map.class);
                if ((int)stringObjectMap.get("code")==0) {
                    list.clear();
                    list.addAll((Collection<? extends Map<String, Object>>) stringObjectMap.get("data"));
                    // A new adapter is built on every successful reply and set on the list, which
                    // then redraws from the refilled list.
                    adapter=new MainListAdapter(getActivity(),list);

                    lv_list.setAdapter(adapter);
                }else {
                    Toast.makeText(getActivity(),(String) stringObjectMap.get("message"),Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner's 3-second auto-advance with the fragment.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mLocationClient != null) {
            // Releases the location client created in init.
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent= new Intent();
        // The search field and the search icon both open the same search screen.
        switch (view.getId()){
            case R.id.et_search:
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.ig_search:
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_location:
                CityPicker.from(getActivity())
                        .enableAnimation(enable)
                        .setAnimationStyle(anim)
                        .setLocatedCity(null)
                        .setHotCities(hotCities)
                        .setRecentlyCities(recentlyCities)
                        .setOnPickListener(new OnPickListener() {
                            @Override
                            public void onPick(int position, City city) {
                                // The label is updated first, because both replies are applied
                                // only when their city equals the label text.
                                tv_location.setText(city.getName());
                                getTopAdvList(city.getName());
                                getList(city.getName());
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(getActivity(), "取消选择", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onLocate() {
                                //开始定位，这里模拟一下定位
                                new Handler()
                                        .postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // After 3000 ms the picker is told that locating
                                                // succeeded, with the city now on the label; no new
                                                // location request is made.
                                                CityPicker.from(getActivity()).locateComplete(new LocatedCity(tv_location.getText().toString(), "", ""), LocateState.SUCCESS);
                                            }
                                        }, 3000);
                            }
                        })
                        .show();
                break;
            // Each tab shows only its own underline, keeping the others INVISIBLE so the row keeps
            // its layout, then sets type to 1, 2, 3 or 4 and reloads the banner and the list for
            // the label's city.
            case R.id.rel_news:
                view_news.setVisibility(View.VISIBLE);
                view_zhengce.setVisibility(View.INVISIBLE);
                view_job.setVisibility(View.INVISIBLE);
                view_gongyi.setVisibility(View.INVISIBLE);
                type="1";
                getTopAdvList(tv_location.getText().toString());
                getList(tv_location.getText().toString());
                break;
            case R.id.rel_zhengce:
                view_news.setVisibility(View.INVISIBLE);
                view_zhengce.setVisibility(View.VISIBLE);
                view_job.setVisibility(View.INVISIBLE);
                view_gongyi.setVisibility(View.INVISIBLE);
                type="2";
                getTopAdvList(tv_location.getText().toString());
                getList(tv_location.getText().toString());
                break;
            case R.id.rel_job:
                view_news.setVisibility(View.INVISIBLE);
                view_zhengce.setVisibility(View.INVISIBLE);
                view_job.setVisibility(View.VISIBLE);
                view_gongyi.setVisibility(View.INVISIBLE);
                type="3";
                getTopAdvList(tv_location.getText().toString());
                getList(tv_location.getText().toString());
                break;
            case R.id.rel_gongyi:
                view_news.setVisibility(View.INVISIBLE);
                view_zhengce.setVisibility(View.INVISIBLE);
                view_job.setVisibility(View.INVISIBLE);
                view_gongyi.setVisibility(View.VISIBLE);
                type="4";
                getTopAdvList(tv_location.getText().toString());
                getList(tv_location.getText().toString());
                break;
        }
    }
    /**
     * 高德地图定位监听
     */
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A fix with error code 0 is used; any other code is only logged, and the label keeps
            // the default city loaded in bindView.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    // 定位成功回调信息，设置相关消息
                    tv_location.setText(amapLocation.getCity());
                    PreferenceUser.getInstance(getActivity()).setCity(amapLocation.getCity());
                    getTopAdvList(amapLocation.getCity());
                    getList(amapLocation.getCity());

                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };

}
