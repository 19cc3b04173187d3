/*
 * Hosts the app's home screen: a top banner of ads loaded from the server, a search entry, a city
 * label filled by a one-shot location fix, and a body frame whose four fragments are switched by
 * two rows of bottom radio buttons. onCreate runs init to bind views, create UpdateApk, start the
 * location request and add all four fragments at once. getTopAdvList then fetches the ad list
 * asynchronously, and initViewPager builds an endlessly paging, self-advancing banner from it.
 * Tabs switch by hiding every fragment and showing one inside a single transaction, and the first
 * tab tap also slides the banner away. Touch events are fanned out to registered listeners,
 * picture results are rebroadcast locally under the action "pic", and a static field lets other
 * classes reach the running instance.
 */
package com.lorvedex.xiaoyu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelectorUtils;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.imageloader.MQImage;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.lorvedex.xiaoyu.activity.LoginActivity;
import com.lorvedex.xiaoyu.activity.MainAdvDetailActivity;
import com.lorvedex.xiaoyu.activity.SearchActivity;
import com.lorvedex.xiaoyu.app.BaseFragment;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.dialog.UpdateApk;
import com.lorvedex.xiaoyu.fragment.JobFragment;
import com.lorvedex.xiaoyu.fragment.LifeFragment;
import com.lorvedex.xiaoyu.fragment.MainFragment;
import com.lorvedex.xiaoyu.fragment.MineFragment;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.util.MQGlideImageLoader4;
import com.lorvedex.xiaoyu.util.PictureUtil;
import com.lorvedex.xiaoyu.util.StatusBarUtil;
import com.lorvedex.xiaoyu.view.InfiniteShufflingViewPager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Acts as the click listener for every bottom button and the search field, so all of those clicks
 * are handled in onClick.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The adapter reports Integer.MAX_VALUE pages, and each page is mapped to an ad by taking its
     * position modulo the list size.
     */
    private InfiniteShufflingViewPager vp;
    //主页顶部广告
    private RelativeLayout rel_adv;
    /**
     * Holds the ad records from the server, each a map read by the keys image, id, link and name.
     * It is cleared and refilled on each successful fetch and read live by the adapter, so it must
     * not become empty while the pager shows pages, because the modulo would then divide by zero.
     */
    private ArrayList<Map<String,Object>> list_pic = new ArrayList<>();
    UpdateApk updateApk;
    private TextView et_search;
    private TextView tv_location;
    private RelativeLayout rel_top_search;
    /**
     * All four are added to ll_body in init, so the null checks in setMain and onClick create a
     * fragment only if one of these fields has been set back to null.
     */
    public BaseFragment fragment_main, fragment_job, fragment_life, fragment_mine;
    /**
     * Reassigned for every switch, because a FragmentTransaction can be committed only once.
     */
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    /**
     * Only one of the two groups is visible at a time: the life tab shows rg_assistant_four, and
     * the other fragment tabs show rg_assistant_three.
     */
    private RadioGroup rg_assistant_three;
    private RadioGroup rg_assistant_four;
    private FrameLayout ll_body;
    private RadioButton rb_main;
    private RadioButton rb_job;
    private RadioButton rb_life;
    private RadioButton rb_mine;
    private RadioButton rb_kefu;
    /**
     * Played on rel_adv when a tab hides the banner, with its duration forced to 240 ms in init.
     */
    private Animation animBottomOut;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private RadioButton rb5;
    private RelativeLayout ll_assistant_bottom;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    /**
     * Set in init and returned by getInstance. It keeps pointing at this activity until another
     * instance runs init.
     */
    public static MainActivity mActivity;

    /**
     * Created once, when a banner with more than one ad is first built. It drives the
     * auto-advance, which touches on the pager pause and resume.
     */
    private Handler mHandler;
    private int previousSelectedPosition;
    private long startTime;
    private long endTime;

    /**
     * File name of the camera output under the external storage root; onActivityResult rebuilds
     * the full path from it.
     */
    public static final String TMP_PATH = "clip_temp.jpg";
    /**
     * Swipe-gesture coordinates: the down position and the latest move position, compared on
     * ACTION_UP.
     */
    float mPosX = 0, mPosY = 0, mCurPosX = 0, mCurPosY = 0;

    /**
     * One-shot location client, started in init and released in onDestroy.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    // 定义接口
    public interface MyTouchListener {
        /**
         * Receives every event this activity gets, before normal dispatch; the return value is
         * ignored.
         */
        public boolean onTouchEvent(MotionEvent event);
    }

    // 创建ArrayList对象
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

    // 提供set方法
    public void registerMyTouchListener(MyTouchListener listener) {
        // Duplicates are kept, so registering a listener twice makes it receive each event twice.
        // A listener stays in the list, with whatever it references, until it is unregistered.
        myTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        // Removes one occurrence; removing a listener that was never registered does nothing.
        myTouchListeners.remove(listener);
    }

    // 分发事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Iterates the live list, so a listener must not register or unregister from inside
        // onTouchEvent, or ArrayList iteration throws ConcurrentModificationException.
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        // Normal dispatch always follows, so registered listeners can observe events but cannot
        // consume them.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init looks up the views.
        setContentView(R.layout.activity_main);
        init();
        // Asynchronous: the banner is built only when the response arrives.
        getTopAdvList();
        // Puts a touch listener on vp right away. If the ad response later has more than one ad,
        // initViewPager sets its own listener in its place, because a View keeps only one
        // OnTouchListener.
        setGestureListener(); //广告页面隐藏手势监听

        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);

        MQConfig.init(this, "YOUR_MEIQIA_APP_KEY", new OnInitCallback() {
            @Override
            public void onSuccess(String clientId) {
                //初始化成功
            }

            @Override
            public void onFailure(int code, String message) {
                // A failed init only shows a toast; the kefu buttons still launch the
                // MQIntentBuilder intent.
                Toast.makeText(MainActivity.this, "int failure", Toast.LENGTH_SHORT).show();
            }
        });

        // Image loading inside the MQ screens goes through this Glide-based loader.
        MQImage.setImageLoader(new MQGlideImageLoader4());

        // Runtime permission checks exist only from API 23; older versions grant these permissions
        // at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
                    , Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION
                    , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.REQUEST_INSTALL_PACKAGES};
            for (String str : permissions) {
                // At the first permission not yet granted, the whole array is requested at once
                // under code 101 and the loop stops. Because this is the last step of onCreate,
                // the return skips only the remaining checks.
                if (this.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    this.requestPermissions(permissions, 101);
                    return;
                }
            }
        }
    }

    /**
     * Static helper for any activity. On Lollipop and later it turns off translucent status and
     * enables drawing of system bar backgrounds, which window.setStatusBarColor needs before
     * main_green can show. On older versions it does nothing.
     */
    public static void setStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.main_green));
        }
    }


    /**
     * Binds every view, creates UpdateApk and calls update, starts the one-shot location request,
     * and adds all four fragments with only the main one left shown. It then routes every button
     * and the search field to onClick. It must run after setContentView, since every findViewById
     * depends on it.
     */
    public void init() {
        ll_body = (FrameLayout) findViewById(R.id.ll_body);
        rb_main = (RadioButton) findViewById(R.id.rb_main);
        rb_job = (RadioButton) findViewById(R.id.rb_job);
        rb_life = (RadioButton) findViewById(R.id.rb_life);
        rb_mine = (RadioButton) findViewById(R.id.rb_mine);
        rb_kefu = (RadioButton) findViewById(R.id.rb_kefu);
        rel_adv = (RelativeLayout) findViewById(R.id.rel_adv);
        vp = (InfiniteShufflingViewPager) findViewById(R.id.vp);
        rel_top_search = (RelativeLayout) findViewById(R.id.rel_top_search);
        rg_assistant_three = (RadioGroup) findViewById(R.id.rg_assistant_three);
        rg_assistant_four = (RadioGroup) findViewById(R.id.rg_assistant_four);
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);
        rb3 = (RadioButton) findViewById(R.id.rb3);
        rb4 = (RadioButton) findViewById(R.id.rb4);
        rb5 = (RadioButton) findViewById(R.id.rb5);
        et_search = (TextView) findViewById(R.id.et_search);
        tv_location = (TextView) findViewById(R.id.tv_location);
        ll_assistant_bottom = (RelativeLayout) findViewById(R.id.ll_assistant_bottom);
        // Published here, so getInstance returns this activity from now on.
        mActivity = this;

        updateApk = new UpdateApk(this, getSupportFragmentManager());
        updateApk.update();


        animBottomOut = AnimationUtils.loadAnimation(this, R.anim.up_out);
        // Overrides whatever duration the up_out resource declares.
        animBottomOut.setDuration(240);


        //初始化定位
        mLocationClient = new AMapLocationClient(this);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Requests a single fix, preferring the most recent one, with address fields included so
        // getCity is filled in the callback.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setNeedAddress(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
        mLocationClient.startLocation();
        // The fix arrives through mAMapLocationListener, which fills tv_location and stores the
        // city.
        mLocationClient.setLocationListener(mAMapLocationListener);


        fragment_main = MainFragment.getInstance();
        fragment_job = JobFragment.getInstance();
        fragment_life = LifeFragment.getInstance();
        fragment_mine = new MineFragment();
        fragmentManager = getSupportFragmentManager();
        // All four fragments are stacked in ll_body and only hidden or shown, so each keeps its
        // state between tab switches.
        transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.ll_body, fragment_main);
        transaction.add(R.id.ll_body, fragment_job);
        transaction.add(R.id.ll_body, fragment_life);
        transaction.add(R.id.ll_body, fragment_mine);
        transaction.commit();
        // Hides the three other fragments just added, leaving the main one on screen.
        setMain();

        rb_main.setOnClickListener(this);
        rb_job.setOnClickListener(this);
        rb_life.setOnClickListener(this);
        rb_mine.setOnClickListener(this);
        rb_kefu.setOnClickListener(this);
        rb1.setOnClickListener(this);
        rb2.setOnClickListener(this);
        rb3.setOnClickListener(this);
        rb4.setOnClickListener(this);
        rb5.setOnClickListener(this);
        et_search.setOnClickListener(this);

    }

    /**
     * 隐藏fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Only queues hide operations on the given transaction; the caller chooses what to show
        // and must commit.
        if (fragment_main != null) {
            transaction.hide(fragment_main);
        }
        if (fragment_job != null) {
            transaction.hide(fragment_job);
        }
        if (fragment_life != null) {
            transaction.hide(fragment_life);
        }
        if (fragment_mine != null) {
            transaction.hide(fragment_mine);
        }
    }

    /**
     * Makes the main fragment the only one shown, in a transaction of its own.
     */
    public void setMain() {
        transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (fragment_main == null) {
            fragment_main = MainFragment.getInstance();
            transaction.add(R.id.ll_body, fragment_main);
        } else {
            transaction.show(fragment_main);
        }
        transaction.commit();
    }

    /**
     * banner,顶部广告
     */
    private void initViewPager() {
        // Builds the banner from list_pic. With no ads nothing happens; with one ad, paging is
        // turned off and there is no auto-advance; with several, the pager pages endlessly,
        // advances every 3 seconds and pauses while touched.
        if (list_pic != null && list_pic.size() > 0) {
            vp.setAdapter(infiniteShufflingViewPagerAdapter);
            if (list_pic.size() > 1) {
                vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Folds the huge adapter position into the list: with 3 ads, page 7 gives
                        // 7 % 3 = 1.
                        position = position % list_pic.size();
                        previousSelectedPosition = position;
                        startTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                // This guard keeps a later successful fetch from creating a second handler, which
                // would double the tick rate.
                if (mHandler == null) {
                    //发送Handler使得所有图片3秒滑动一次
                    mHandler = new Handler() {
                        // Each tick reschedules itself, so one pending message keeps the loop
                        // running until removeCallbacksAndMessages clears it.
                        @Override
                        public void handleMessage(Message msg) {
                            //获得当前时间
                            endTime = System.currentTimeMillis();
                            //当前页数+1，变为下一页
                            vp.setCurrentItem(vp.getCurrentItem() + 1);
                            //3秒后再次执行mHandler中的事件
                            mHandler.sendEmptyMessageDelayed(0, 3000);
                        }
                    };
                    //在整个过程中都执行mHandler
                    new Thread(){
                        // The thread only posts the first delayed message. The Handler delivers on
                        // the looper of the thread that created it, so handleMessage runs there
                        // and not on this thread.
                        public void run() {
                            mHandler.sendEmptyMessageDelayed(0, 3000);
                        }
                    }.start();
                }
                // Returns false, so the pager still receives the touch and swipes normally while
                // the timer is paused.
                vp.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                //当viewpager被触摸时，删除所有的事件
                                mHandler.removeCallbacksAndMessages(null);
                                break;
                            case MotionEvent.ACTION_UP:
                                //当离开viewpager时，紧接着开始发送所有的事件
                                mHandler.sendEmptyMessageDelayed(0, 3000);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                //当viewpager被取消时，同上
                                mHandler.sendEmptyMessageDelayed(0, 3000);
                                break;
                        }
                        return false;
                    }
                });
            } else {
                // With one ad, swiping is off. The adapter still reports endless pages, and every
                // one of them maps to index 0.
                vp.setCanScroll(false);
            }
        }
    }

    /**
     * Reports Integer.MAX_VALUE pages so the banner never reaches an end. Every page is inflated
     * fresh and removed in destroyItem, with no view reuse.
     */
    PagerAdapter infiniteShufflingViewPagerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Ad index for this page; list_pic must be non-empty whenever the pager asks for a
            // page.
            int index = position % list_pic.size();
            View view = View.inflate(MainActivity.this, R.layout.item_main_adv, null);
            ImageView view1 = view.findViewById(R.id.ig_pic);
            RelativeLayout rel_view = view.findViewById(R.id.rel_view);
            // The image field holds a path that is appended to Urls.PIC.
            Glide.with(MainActivity.this).load(Urls.PIC + list_pic.get(index).get("image")).into(view1);
            view1.setScaleType(ImageView.ScaleType.FIT_XY);
            rel_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this,MainAdvDetailActivity.class);
                    // The extras are read from the ad record at click time, using the same modulo.
                    // The id is unboxed to int and sent as a decimal string, and pic carries the
                    // full image URL.
                    intent.putExtra("id","" + (int) list_pic.get(position % list_pic.size()).get("id"));
                    intent.putExtra("link",(String) list_pic.get(position % list_pic.size()).get("link"));
                    intent.putExtra("title",(String) list_pic.get(position % list_pic.size()).get("name"));
                    intent.putExtra("pic",Urls.PIC + (String) list_pic.get(position % list_pic.size()).get("image"));
                    startActivity(intent);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pairs with instantiateItem, which added exactly this view to the container.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // 该函数用来判断instantiateItem(ViewGroup, int)函数所返回来的Key与一个页面视图是否是原先那个
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // Effectively endless: the modulo in instantiateItem turns any position into a real
            // ad.
            return Integer.MAX_VALUE;
        }
    };

    /**
     * Requests the top ads with the stored user id, a fixed city and cid 5. A code of 0 replaces
     * list_pic with the data array and rebuilds the banner. Any other code shows the server
     * message, and a network failure shows a toast and leaves the list as it was.
     */
    public void getTopAdvList(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(PreferenceUser.getInstance(MainActivity.this).getId()));
        params.put("city","南京");
        params.put("cid","5");
        OkhttpUtil.okHttpGet(Urls.MAIN_TOP_ADV, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(MainActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response1===" + response);
                // Parsed into an untyped Map, so data comes back as a list of maps whose numbers
                // are boxed objects.
                Map map = JSONObject.parseObject(response,Map.class);
                if((Integer)map.get("code") == 0){
                    list_pic.clear();
                    // Clearing first means a repeat fetch replaces the ads rather than appending
                    // to them.
                    list_pic.addAll((Collection<? extends Map<String, Object>>) map.get("data"));
                    initViewPager();
                }else{
                    Toast.makeText(MainActivity.this,(String) map.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //向上滑动时隐藏顶部广告
    private void setGestureListener() {
        // Compares the last move position with the down position on release. A vertical move of
        // more than 25 pixels upward hides rel_adv; a downward move, or one of 25 pixels or less,
        // does nothing. For example, a press at y=300 with the last move at y=260 gives -40, so
        // the ad hides.
        vp.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mPosX = event.getX();
                                mPosY = event.getY();
                                break;


                            case MotionEvent.ACTION_MOVE:
                                mCurPosX = event.getX();
                                mCurPosY = event.getY();
                                break;

                            case MotionEvent.ACTION_UP:
                                if (mCurPosY - mPosY > 0
                                        && (Math.abs(mCurPosY - mPosY) > 25)) {
                                    //向下滑动
                                } else if (mCurPosY - mPosY < 0
                                        && (Math.abs(mCurPosY - mPosY) > 25)) {
                                    //向上滑动
                                    if (rel_adv.getVisibility() == View.VISIBLE){
                                        rel_adv.setVisibility(View.GONE);
                                    }

                                }

                                break;
                            case MotionEvent.ACTION_CANCEL:
                                break;

                            default:
                                break;
                        }
                        // Returning true consumes the event, so the pager does not page from these
                        // touches while this listener is the one set.
                        return true;
                    }
                });
    }

    /**
     * Returns the last instance that ran init, or null before any has.
     */
    public static MainActivity getInstance() {
        return mActivity;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key counts; repeats fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Double-press exit. A press more than 2000 ms after the recorded time shows a toast and
     * records the new time; a press within 2000 ms finishes and ends the process. For example,
     * presses at 10 000 ms and 11 500 ms are 1 500 ms apart, so the second one exits.
     */
    public void exit() {
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出",Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the banner's 3-second auto-advance, which would otherwise go on turning this
        // screen's pager after it is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Releases the location client created in init.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result broadcasts the fixed temp picture path in external storage under the
        // action "pic", once the camera returns a photo. The broadcasts stay inside the app.
        if (requestCode == PictureUtil.TAKE_PHOTO && resultCode == RESULT_OK) {
            Intent intent = new Intent("pic");
            intent.putExtra("path", Environment.getExternalStorageDirectory() + "/" + TMP_PATH);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Image-selector result: the first selected path is broadcast under the same "pic" action.
        // This branch runs whenever data is present, whatever the result code, and the list must
        // hold at least one path.
        if (requestCode == Urls.REQUEST_CODE) {
            if (data != null) {
                ArrayList<String> select = data.getStringArrayListExtra(ImageSelectorUtils.SELECT_RESULT);
                Intent intent = new Intent("pic");
                intent.putExtra("path", select.get(0));
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }


    /**
     * 高德定位
     */
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Error code 0 marks a successful fix: the city is shown in tv_location and saved in
            // PreferenceUser. Any other code only writes a log line.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    tv_location.setText(amapLocation.getCity());
                    PreferenceUser.getInstance(MainActivity.this).setCity(amapLocation.getCity());
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Begins a transaction and queues hiding all four fragments before looking at the button.
        // Cases that show a fragment commit it. The kefu, rb3 and search cases, and a mine tap
        // while logged out, never commit, so the hides do not take effect and the current fragment
        // stays visible.
        transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        Intent intent = new Intent();
        // Paired buttons act alike: rb_main and rb1 show main, rb_job and rb2 show job, rb_life
        // and rb4 show life, rb_mine and rb5 show mine, and rb_kefu and rb3 open the
        // MQIntentBuilder intent.
        switch (v.getId()) {
            case R.id.rb_main:
                // The first tap on a tab hides the banner with the up_out animation and also hides
                // the top search bar. Later taps skip this, because rel_adv is already gone.
                if (rel_adv.getVisibility() == View.VISIBLE){
                    rel_adv.setVisibility(View.GONE);
                    rel_adv.startAnimation(animBottomOut);
                    rel_top_search.setVisibility(View.GONE);
                    rg_assistant_three.setVisibility(View.VISIBLE);
                    rg_assistant_four.setVisibility(View.GONE);
                }
                ll_assistant_bottom.setBackgroundResource(R.drawable.icon_main_bottom);
                rg_assistant_three.setVisibility(View.VISIBLE);
                rg_assistant_four.setVisibility(View.GONE);
                ll_body.setVisibility(View.VISIBLE);
                // The checks are set by hand, so the rb_main row tracks the selected page
                // whichever row was tapped.
                rb_main.setChecked(true);
                rb_job.setChecked(false);
                rb_life.setChecked(false);
                rb_mine.setChecked(false);
                if (fragment_main == null) {
                    fragment_main = MainFragment.getInstance();
                    transaction.add(R.id.ll_body, fragment_main);
                } else {
                    transaction.show(fragment_main);
                }
                transaction.commit();
                break;
            case R.id.rb_job:
                if (rel_adv.getVisibility() == View.VISIBLE){
                    rel_adv.setVisibility(View.GONE);
                    rel_adv.startAnimation(animBottomOut);
                    rel_top_search.setVisibility(View.GONE);
                    rg_assistant_three.setVisibility(View.VISIBLE);
                    rg_assistant_four.setVisibility(View.GONE);
                }
                ll_assistant_bottom.setBackgroundResource(R.drawable.icon_main_bottom);
                rg_assistant_three.setVisibility(View.VISIBLE);
                rg_assistant_four.setVisibility(View.GONE);
                ll_body.setVisibility(View.VISIBLE);
                rb_job.setChecked(true);
                rb_main.setChecked(false);
                rb_life.setChecked(false);
                rb_mine.setChecked(false);
                if (fragment_job == null) {
                    fragment_job = JobFragment.getInstance();
                    transaction.add(R.id.ll_body, fragment_job);
                } else {
                    transaction.show(fragment_job);
                }
                transaction.commit();
                break;
            case R.id.rb_life:
                if (rel_adv.getVisibility() == View.VISIBLE){
                    rel_adv.setVisibility(View.GONE);
                    rel_adv.startAnimation(animBottomOut);
                    rel_top_search.setVisibility(View.GONE);
                }
                // The life tab uses the transparent bottom background and swaps to the four-button
                // group with rb4 checked.
                ll_assistant_bottom.setBackgroundResource(R.drawable.icon_bottom_touming);
                ll_body.setVisibility(View.VISIBLE);
                rb4.setChecked(true);
                rg_assistant_three.setVisibility(View.GONE);
                rg_assistant_four.setVisibility(View.VISIBLE);
                rb_life.setChecked(true);
                rb_job.setChecked(false);
                rb_main.setChecked(false);
                rb_mine.setChecked(false);
                if (fragment_life == null) {
                    fragment_life = LifeFragment.getInstance();
                    transaction.add(R.id.ll_body, fragment_life);
                } else {
                    transaction.show(fragment_life);
                }
                transaction.commit();
                break;
            case R.id.rb_mine:
                if (rel_adv.getVisibility() == View.VISIBLE){
                    rel_adv.setVisibility(View.GONE);
                    rel_adv.startAnimation(animBottomOut);
                    rel_top_search.setVisibility(View.GONE);
                    rg_assistant_three.setVisibility(View.VISIBLE);
                    rg_assistant_four.setVisibility(View.GONE);
                }
                ll_assistant_bottom.setBackgroundResource(R.drawable.icon_main_bottom);
                rg_assistant_three.setVisibility(View.VISIBLE);
                rg_assistant_four.setVisibility(View.GONE);
                ll_body.setVisibility(View.VISIBLE);
                // The mine page is shown only to a logged-in user. Otherwise LoginActivity opens
                // and the previous page stays.
                if (PreferenceUser.getInstance(this).getIs_Login()) {
                    rb_mine.setChecked(true);
                    rb_job.setChecked(false);
                    rb_life.setChecked(false);
                    rb_main.setChecked(false);
                    if (fragment_mine == null) {
                        fragment_mine = MineFragment.getInstance();
                        transaction.add(R.id.ll_body, fragment_mine);
                    } else {
                        transaction.show(fragment_mine);
                    }
                    transaction.commit();
                } else {
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rb_kefu:
                if (rel_adv.getVisibility() == View.VISIBLE){
                    rel_adv.setVisibility(View.GONE);
                    rel_adv.startAnimation(animBottomOut);
                    rel_top_search.setVisibility(View.GONE);
                    rg_assistant_three.setVisibility(View.VISIBLE);
                    rg_assistant_four.setVisibility(View.GONE);
                }
                ll_body.setVisibility(View.VISIBLE);
                // Opens the screen built by MQIntentBuilder without changing the selected page.
                startActivity(new MQIntentBuilder(this).build());
                break;
            case R.id.rb1:
                ll_assistant_bottom.setBackgroundResource(R.drawable.icon_main_bottom);
                if (rel_adv.getVisibility() == View.VISIBLE){
                    rel_adv.setVisibility(View.GONE);
                    rel_adv.startAnimation(animBottomOut);
                    rel_top_search.setVisibility(View.GONE);
                }
                ll_body.setVisibility(View.VISIBLE);
                rg_assistant_three.setVisibility(View.VISIBLE);
                rg_assistant_four.setVisibility(View.GONE);
                rb_main.setChecked(true);
                rb_job.setChecked(false);
                rb_life.setChecked(false);
                rb_mine.setChecked(false);
                if (fragment_main == null) {
                    fragment_main = MainFragment.getInstance();
                    transaction.add(R.id.ll_body, fragment_main);
                } else {
                    transaction.show(fragment_main);
                }
                transaction.commit();
                break;
            case R.id.rb2:
                if (rel_adv.getVisibility() == View.VISIBLE){
                    rel_adv.setVisibility(View.GONE);
                    rel_adv.startAnimation(animBottomOut);
                    rel_top_search.setVisibility(View.GONE);
                }
                ll_assistant_bottom.setBackgroundResource(R.drawable.icon_main_bottom);
                ll_body.setVisibility(View.VISIBLE);
                rg_assistant_three.setVisibility(View.VISIBLE);
                rg_assistant_four.setVisibility(View.GONE);
                rb_job.setChecked(true);
                rb_main.setChecked(false);
                rb_life.setChecked(false);
                rb_mine.setChecked(false);
                if (fragment_job == null) {
                    fragment_job = JobFragment.getInstance();
                    transaction.add(R.id.ll_body, fragment_job);
                } else {
                    transaction.show(fragment_job);
                }
                transaction.commit();
                break;
            case R.id.rb3:
                if (rel_adv.getVisibility() == View.VISIBLE){
                    rel_adv.setVisibility(View.GONE);
                    rel_adv.startAnimation(animBottomOut);
                    rel_top_search.setVisibility(View.GONE);
                }
                ll_body.setVisibility(View.VISIBLE);
                rg_assistant_three.setVisibility(View.VISIBLE);
                rg_assistant_four.setVisibility(View.GONE);
                startActivity(new MQIntentBuilder(this).build());
                break;
            case R.id.rb4:
                if (rel_adv.getVisibility() == View.VISIBLE){
                    rel_adv.setVisibility(View.GONE);
                    rel_adv.startAnimation(animBottomOut);
                    rel_top_search.setVisibility(View.GONE);
                }
                // Same layout change as rb_life: transparent background and the four-button group,
                // with rb_life checked in the other row.
                ll_assistant_bottom.setBackgroundResource(R.drawable.icon_bottom_touming);
                ll_body.setVisibility(View.VISIBLE);
                rb4.setChecked(true);
                rg_assistant_three.setVisibility(View.GONE);
                rg_assistant_four.setVisibility(View.VISIBLE);
                rb_life.setChecked(true);
                rb_job.setChecked(false);
                rb_main.setChecked(false);
                rb_mine.setChecked(false);
                if (fragment_life == null) {
                    fragment_life = LifeFragment.getInstance();
                    transaction.add(R.id.ll_body, fragment_life);
                } else {
                    transaction.show(fragment_life);
                }
                transaction.commit();
                break;
            case R.id.rb5:
                if (rel_adv.getVisibility() == View.VISIBLE){
                    rel_adv.setVisibility(View.GONE);
                    rel_adv.startAnimation(animBottomOut);
                    rel_top_search.setVisibility(View.GONE);
                }
                ll_assistant_bottom.setBackgroundResource(R.drawable.icon_main_bottom);
                ll_body.setVisibility(View.VISIBLE);
                rg_assistant_three.setVisibility(View.VISIBLE);
                rg_assistant_four.setVisibility(View.GONE);
                // Same login gate as rb_mine: a logged-out user is sent to LoginActivity instead.
                if (PreferenceUser.getInstance(this).getIs_Login()) {
                    rb_mine.setChecked(true);
                    rb_job.setChecked(false);
                    rb_life.setChecked(false);
                    rb_main.setChecked(false);
                    if (fragment_mine == null) {
                        fragment_mine = MineFragment.getInstance();
                        transaction.add(R.id.ll_body, fragment_mine);
                    } else {
                        transaction.show(fragment_mine);
                    }
                    transaction.commit();
                } else {
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.et_search:
                // Opens SearchActivity. The uncommitted transaction is dropped, so the current
                // page stays shown.
                intent.setClass(this, SearchActivity.class);
                startActivity(intent);
                break;
        }
    }
}
