/*
 * Shows a list of videos as full-screen pages in a vertical RecyclerView that snaps one page at a
 * time. The items come from the JSON array in the "list" extra, and the first page shown is the
 * index in the "position" extra. ListVideoAdapter binds each page's player, text, tags, and like
 * and collect buttons, and only the page at the starting index plays on bind. After that, the
 * scroll listener pauses the page that was left and plays the one that settles. previewHolder and
 * allPlayer hold the current page and the players made to play so far, and the lifecycle methods
 * pause, resume and destroy through them.
 */
package com.lorvedex.xiaoyu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alivc.player.AliVcMediaPlayer;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayerview.constants.PlayParameter;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.bumptech.glide.Glide;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.app.BaseRecAdapter;
import com.lorvedex.xiaoyu.app.MyApplication;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.bean.CollectBean;
import com.lorvedex.xiaoyu.bean.VideoBean;
import com.lorvedex.xiaoyu.fragment.LifeFragment;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class PlayVideoActivity extends BaseFragmentActivity implements View.OnClickListener{
    private TextView tv_jubao, tv_lahei;
    private ImageView ig_back;
    /**
     * Intent extra key constant; the extras read in init use the literal keys "position" and
     * "list" instead.
     */
    public static final String URL = "URL";
    /**
     * Holder of the page that plays now. It is set when the starting page binds and each time a
     * scroll settles on a video page, and it stays null until one of those happens.
     */
    RecyclerView.ViewHolder previewHolder;
    RecyclerView rvPage2;
    private PagerSnapHelper snapHelper;
    private LinearLayoutManager layoutManager;
    private ListVideoAdapter videoAdapter;
    /**
     * Items shown by the adapter, in the order of the "list" extra; getList appends to this same
     * list.
     */
    private List<VideoBean> datas = new ArrayList<>();
    private int TAG_STATUS = 100;
    /**
     * Gate for onResume: while false, returning to this screen does not restart the current video.
     * It starts true and is changed only through setisCheck.
     */
    private boolean isCheck = true;
    private AliVcMediaPlayer mVodPlayer;
    /**
     * Players that have been made to play. Entries are added at the starting page and on each
     * settle and are never removed here, so one player can appear more than once. Every pause path
     * loops over all of them.
     */
    private List<AliyunVodPlayerView> allPlayer = new ArrayList<>();
    /**
     * Slide-up menu holding the report and block entries. Each page's more button toggles it;
     * opening a report or a successful block hides it.
     */
    private LinearLayout linear_more;
    private Animation animBottomOut;
    /**
     * Index of the starting page, read from the "position" extra. onHolder compares each bound
     * position to it to decide which page autoplays.
     */
    private int position;
    /**
     * videoId holds the shown page's VideoId, and createId holds its UserId as a string. Both
     * start empty, are set in init and on each settle, and are what onClick passes to the report
     * screen and to lahei.
     */
    private String videoId = "";
    private String createId = "";
    /**
     * setContentView must run before initData, because initData looks up views in that layout; the
     * status bar is made translucent afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        initData();
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
    }

    /**
     * Finds the views, wires the back arrow to finish, and sets up the pager. A PagerSnapHelper on
     * a vertical LinearLayoutManager makes each fling stop with one item aligned; because items
     * are stretched to full height, that means one video per screen.
     */
    private void initData() {
        rvPage2 = (RecyclerView) findViewById(R.id.rv_page2);
        linear_more = (LinearLayout) findViewById(R.id.linear_more);
        tv_jubao = (TextView)findViewById(R.id.tv_jubao);
        tv_lahei = (TextView)findViewById(R.id.tv_lahei);
        ig_back = (ImageView)findViewById(R.id.ig_back);
        ig_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvPage2);
        layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        rvPage2.setLayoutManager(layoutManager);
        addListener();
        init();
    }

    /**
     * Loads the menu's slide-in animation, turns the "list" extra into VideoBean items, attaches
     * the adapter, jumps to the starting page and wires the two menu entries.
     */
    public void init() {
        animBottomOut = AnimationUtils.loadAnimation(this, R.anim.up_in);
        // The up_in animation is set to 240 ms whatever its resource says; the more button plays
        // it when showing the menu.
        animBottomOut.setDuration(240);
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        // Each array element is turned back into text and parsed again as a VideoBean, so the
        // fields follow the bean's JSON mapping. An empty array gives an empty pager.
        JSONArray jsonArray = JSONArray.parseArray(getIntent().getStringExtra("list"));
        for (int j = 0; j < jsonArray.size(); j++) {
            Map videoMap = new HashMap();
            VideoBean videoBean = JSON.parseObject(jsonArray.getJSONObject(j).toString(), VideoBean.class);
            datas.add(videoBean);
        }
        videoAdapter = new ListVideoAdapter(datas);
        rvPage2.setAdapter(videoAdapter);
        // Jumps to the page that was tapped without scrolling there, so the scroll listener does
        // not fire: videoId/createId are taken from that page here.
        rvPage2.scrollToPosition(position);
        // The bound check keeps an index past the end from throwing. Example: with 3 items and
        // position 5, videoId and createId stay "".
        if (position < datas.size()) { videoId = datas.get(position).VideoId; createId = String.valueOf(datas.get(position).UserId); }
        tv_jubao.setOnClickListener(this);
        tv_lahei.setOnClickListener(this);
    }

    /**
     * Handles the end of each swipe. State 0 is RecyclerView.SCROLL_STATE_IDLE, so the work runs
     * once the snap has settled, not during movement.
     */
    private void addListener() {
        rvPage2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == 0) {
                    // findSnapView returns the view the helper aligned, that is, the page now
                    // filling the screen; its holder is the new current page.
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(snapHelper.findSnapView(layoutManager));
                    // Everything registered is paused first, so after the settle at most the page
                    // chosen below plays.
                    pauseAllPlayer();
                    if (null != previewHolder) {
                        // The previous page is paused only when the swipe really changed page. A
                        // swipe that snaps back to the same page is handled by the branch below.
                        if (previewHolder != holder) {
                            if (previewHolder instanceof LifeFragment.VideoViewHolder) {
                                LifeFragment.VideoViewHolder videoViewPastHolder = (LifeFragment.VideoViewHolder) previewHolder;
                                videoViewPastHolder.mp_video.pause();
                            }
                        };
                    }
                    if(null!= holder){
                        if (holder instanceof LifeFragment.VideoViewHolder) {
                            LifeFragment.VideoViewHolder videoViewNowHolder = (LifeFragment.VideoViewHolder) holder;
                            // A paused player resumes where it stopped. In any other state,
                            // auto-play is turned on instead of calling start.
                            if (videoViewNowHolder.mp_video.getPlayerState() == IAliyunVodPlayer.PlayerState.Paused){
                                videoViewNowHolder.mp_video.start();
                            }else {
                                videoViewNowHolder.mp_video.setAutoPlay(true);
                            }
                            // The player is recorded so that later pause passes reach it, and the
                            // holder becomes previewHolder for the lifecycle methods.
                            allPlayer.add(videoViewNowHolder.mp_video);
                            previewHolder = holder;
                        }
                    }
                    //记录当前停留的视频，供举报和拉黑使用
                    int current = holder != null ? holder.getAdapterPosition() : RecyclerView.NO_POSITION;
                    // getAdapterPosition gives NO_POSITION (-1) when the holder has no adapter
                    // position, and the lower bound filters that out. In that case videoId and
                    // createId keep the previous page's values.
                    if (current >= 0 && current < datas.size()) {
                        videoId = datas.get(current).VideoId;
                        createId = String.valueOf(datas.get(current).UserId);
                    }
                }
            }
        });
    }

    /**
     * Pauses every player in allPlayer, repeats included. It does not touch previewHolder, which
     * callers pause on their own.
     */
    private void pauseAllPlayer() {
        for (AliyunVodPlayerView aliyunVodPlayerView : allPlayer) {
            aliyunVodPlayerView.pause();
        }
    }


    /**
     * Setter for isCheck; onResume restarts the current page only while it is true.
     */
    public void setisCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * Pauses every registered player and then the current page's player, the same steps pauseVideo
     * takes.
     */
    public void refData() {
        pauseAllPlayer();
        if(null!=previewHolder){
            if (previewHolder instanceof LifeFragment.VideoViewHolder) {
                LifeFragment.VideoViewHolder videoViewPastHolder =(LifeFragment.VideoViewHolder) previewHolder;
                videoViewPastHolder.mp_video.pause();
            }
        }
    }

    /**
     * 回到当前页面时，如果允许播放则继续播放当前视频
     */
    @Override
    public void onResume() {
        // The player is started before super.onResume. While previewHolder is null, for example
        // before the starting page has bound, nothing is started.
        RecyclerView.ViewHolder holder = previewHolder;
        if (isCheck && null != holder) {
            if (holder instanceof LifeFragment.VideoViewHolder) {
                LifeFragment.VideoViewHolder videoViewHolder = (LifeFragment.VideoViewHolder) holder;
                videoViewHolder.mp_video.start();
            }
        }
        super.onResume();
    }

    /**
     * 跳转到其它Activity或者切换到后台时暂停所有视频
     */
    @Override
    public void onPause() {
        // Logs under the tag "homeFragment", then pauses all registered players and the current
        // one before super.onPause, so nothing keeps playing while another screen is in front.
        Log.d("homeFragment", "isPause");
        pauseAllPlayer();
        RecyclerView.ViewHolder holder = previewHolder;
        if (null == holder) {
        } else {
            if (holder instanceof LifeFragment.VideoViewHolder) {
                LifeFragment.VideoViewHolder videoViewHolder = (LifeFragment.VideoViewHolder) holder;
                videoViewHolder.mp_video.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d("homeFragment", "onDestroy");
        // Every player in allPlayer is paused and then destroyed, the current page's as well.
        pauseAllPlayer();
        for (AliyunVodPlayerView aliyunVodPlayerView : allPlayer) {
            aliyunVodPlayerView.onDestroy();
        }
        RecyclerView.ViewHolder holder = previewHolder;
        if (null == holder) {

        } else {
            if (holder instanceof LifeFragment.VideoViewHolder) {
                LifeFragment.VideoViewHolder videoViewHolder = (LifeFragment.VideoViewHolder) holder;
                videoViewHolder.mp_video.onDestroy();
            }
        }
        // super.onDestroy runs only after every player has been released.
        super.onDestroy();
    }

    /**
     * 暂停video
     */
    public void pauseVideo() {
        // Same steps as refData: all registered players, then the current page's player.
        pauseAllPlayer();
        RecyclerView.ViewHolder holder = previewHolder;
        if (null == holder) {

        } else {
            if (holder instanceof LifeFragment.VideoViewHolder) {
                LifeFragment.VideoViewHolder videoViewHolder = (LifeFragment.VideoViewHolder) holder;
                videoViewHolder.mp_video.pause();
            }
        }
    }

    /**
     * 重置video
     */
    public void resetVideo() {
        // Starts the current page's player again. Unlike onResume, it ignores isCheck; it does
        // nothing while previewHolder is null or not a video holder.
        RecyclerView.ViewHolder holder = previewHolder;
        if (null == holder) {
        } else {
            if (holder instanceof LifeFragment.VideoViewHolder) {
                LifeFragment.VideoViewHolder videoViewHolder = (LifeFragment.VideoViewHolder) holder;
                videoViewHolder.mp_video.start();
            }
        }
    }

    /**
     * Adapter for the pages. It uses getData, context and getViewByRes from BaseRecAdapter, fills
     * one LifeFragment.VideoViewHolder per item, and holds an optional share callback.
     */
    public class ListVideoAdapter extends BaseRecAdapter<VideoBean, LifeFragment.VideoViewHolder> {
        public ListVideoAdapter(List<VideoBean> data) {
            super(data);
        }

        /**
         * Binds one page: the player only when MyApplication.isPlayVideo is set, then title,
         * description, up to three tags, like count, avatar, and the like, collect, more and share
         * buttons. The item is read from getData() by position, not from the data argument.
         */
        @Override
        public void onHolder(LifeFragment.VideoViewHolder videoHolder, VideoBean data, int position) {
            // Stretching each item to the RecyclerView's full height makes one item fill the
            // screen, which page-by-page snapping depends on.
            videoHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            VideoBean videoBean = getData().get(position);
            if (MyApplication.isPlayVideo) {
                videoHolder.mp_video.setKeepScreenOn(true);
                //打开和关闭标题栏的显示
                videoHolder.mp_video.setTitleBarCanShow(false);
                //打开和关闭底部控制栏的显示
                videoHolder.mp_video.setControlBarCanShow(false);
                //设置画面显示类型
                videoHolder.mp_video.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                //设置循环播放
                videoHolder.mp_video.setCirclePlay(true);
                // A recycled holder may still carry an earlier page's auto-play.
                videoHolder.mp_video.setAutoPlay(false);
                //设置播放地址
                PlayParameter.PLAY_PARAM_URL = videoBean.PlayUrl;
                // The URL passes through the static PlayParameter.PLAY_PARAM_URL, so after each
                // bind that field holds the URL of the page bound last, which need not be the one
                // on screen.
                AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
                alsb.setSource(PlayParameter.PLAY_PARAM_URL);

                Uri parse = Uri.parse(PlayParameter.PLAY_PARAM_URL);
                // For rtmp stream URLs the source title is set to empty; other schemes such as
                // http leave setTitle uncalled.
                if ("rtmp".equals(parse.getScheme())) {

                    alsb.setTitle("");
                }
                AliyunLocalSource mIPlayParam = alsb.build();
                if (videoHolder.mp_video != null) {
                    videoHolder.mp_video.setLocalSource(mIPlayParam);
                    // The cover image comes from CoverURL and is center-cropped, like the cropping
                    // scale mode set for the video above.
                    videoHolder.mp_video.setCoverUri(videoBean.CoverURL);
                    videoHolder.mp_video.setmCoverScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Only the item at the tapped position autoplays on bind and becomes previewHolder.
                if (position == PlayVideoActivity.this.position) {
                    videoHolder.mp_video.setAutoPlay(true);
                    allPlayer.add(videoHolder.mp_video);
                    previewHolder = videoHolder;
                }
            }
            // Title, description and the rest are filled whether or not the player was set up.
            videoHolder.tv_title.setText(videoBean.Title);

            videoHolder.tv_desc.setText(videoBean.Description);
            //根据tag的个数显示相应个数的view，
            videoHolder.tag_2.setVisibility(View.GONE);
            videoHolder.tag_3.setVisibility(View.GONE);
            // A null or empty Tags string makes tag_1 INVISIBLE rather than GONE, so it keeps its
            // place in the layout.
            if (videoBean.Tags == null || videoBean.Tags.equals("")) {
                videoHolder.tag_1.setVisibility(View.INVISIBLE);
            } else {
                // Tags are comma separated, and only the first three are shown. For example,
                // "food,travel" fills tag_1 and tag_2 and leaves tag_3 hidden, and "a,b,c,d" drops
                // "d". "," splits to an empty array because split drops trailing empty strings,
                // which is the zero-length case below.
                String[] tags = videoBean.Tags.split(",");
                if (tags.length == 0) {
                    videoHolder.tag_1.setVisibility(View.INVISIBLE);
                } else {
                    videoHolder.tag_1.setText(tags[0]);
                    videoHolder.tag_1.setVisibility(View.VISIBLE);
                    // tag_2 and tag_3, hidden above, are shown only for the tags this item has.
                    if (tags.length > 1) {
                        videoHolder.tag_2.setText(tags[1]);
                        videoHolder.tag_2.setVisibility(View.VISIBLE);
                    }
                    if (tags.length > 2) {
                        videoHolder.tag_3.setText(tags[2]);
                        videoHolder.tag_3.setVisibility(View.VISIBLE);
                    }
                }
            }
            //点赞数
            videoHolder.like_number.setText(String.valueOf(videoBean.likeNum));
            // A null avatar clears any Glide load on this view, so a recycled holder does not show
            // the previous item's picture, and shows the default head instead.
            if (videoBean.avatar != null) {
                Glide.with(context).load(videoBean.avatar).into(videoHolder.head);
            } else {
                Glide.clear(videoHolder.head);
                videoHolder.head.setImageResource(R.drawable.icon_head_default);
            }
            //点赞
            videoHolder.like.setTag(videoBean.VideoId);
            // A click flips the state on the item and on the view at once, then sends zan or
            // zanCancel; the request's reply does not change them. Example: likeNum 10 with isLike
            // 0 becomes 11 with isLike 1 and the active icon.
            videoHolder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(videoBean.isLike == 1){
                        zanCancel(String.valueOf(videoBean.VideoId));
                        videoBean.isLike = 0;
                        videoHolder.like.setTag(R.id.like, 0);
                        videoBean.likeNum--;
                        videoHolder.like_number.setText(String.valueOf(videoBean.likeNum));
                        videoHolder.like.setImageResource(R.drawable.btn_homepage_like);
                    }else {
                        zan(String.valueOf(videoBean.VideoId));
                        videoBean.isLike = 1;
                        videoHolder.like.setTag(R.id.like, 1);
                        videoBean.likeNum++;
                        videoHolder.like_number.setText(String.valueOf(videoBean.likeNum));
                        videoHolder.like.setImageResource(R.drawable.btn_homepage_like_active);
                    }
                }
            });
            // The icon and keyed tag are set from the item on every bind, so a recycled holder
            // shows this item's like state, not the one it had before.
            if(videoBean.isLike == 1){
                videoHolder.like.setImageResource(R.drawable.btn_homepage_like_active);
                videoHolder.like.setTag(R.id.like, 1);
            }else{
                videoHolder.like.setImageResource(R.drawable.btn_homepage_like);
                videoHolder.like.setTag(R.id.like, 0);
            }
            // The count stored under R.id.like_number is the value at bind time; clicks update the
            // text but not this tag.
            videoHolder.like.setTag(R.id.like_number,videoBean.likeNum);

            videoHolder.ig_more.setTag(videoBean.VideoId);
            // Toggles the shared menu: hiding it plays up_out, showing it plays the shortened
            // up_in. The menu acts on videoId, set when the scroll settled, not on this button's
            // tag.
            videoHolder.ig_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(linear_more.getVisibility() == View.VISIBLE){
                        linear_more.setVisibility(View.GONE);
                        linear_more.startAnimation(AnimationUtils.loadAnimation(PlayVideoActivity.this, R.anim.up_out));
                    }else {
                        linear_more.startAnimation(animBottomOut);
                        linear_more.setVisibility(View.VISIBLE);
                        overridePendingTransition(R.anim.up_in, R.anim.up_out);
                    }

                }
            });
            //收藏
            videoHolder.collect.setTag(videoBean.VideoId);
            // Works like the like button: the item and icon switch at once and collect or
            // collectCancel is sent. There is no count to update.
            videoHolder.collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(videoBean.isCollection == 1){
                        collectCancel(String.valueOf(videoBean.VideoId));
                        videoBean.isCollection = 0;
                        videoHolder.collect.setImageResource(R.drawable.btn_homepage_collect);
                        videoHolder.collect.setTag(R.id.collect,0);
                    }else {
                        collect(String.valueOf(videoBean.VideoId));
                        videoBean.isCollection = 1;
                        videoHolder.collect.setImageResource(R.drawable.btn_homepage_collect_active);
                        videoHolder.collect.setTag(R.id.collect,1);
                    }
                }
            });
            if(videoBean.isCollection == 1){
                videoHolder.collect.setImageResource(R.drawable.btn_homepage_collect_active);
                videoHolder.collect.setTag(R.id.collect,1);
            }else {
                videoHolder.collect.setImageResource(R.drawable.btn_homepage_collect);
                videoHolder.collect.setTag(R.id.collect,0);
            }
            videoHolder.userHeadLayout.setTag(videoBean.UserId);
            videoHolder.userHeadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // Passes the bound position to the callback set through setShareInterface, and does
            // nothing while none is set.
            videoHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null!=shareInterface){
                        shareInterface.onClick(position);
                    }
                }
            });
        }
        /**
         * The layout depends on MyApplication's isJZVideo flag; both variants are wrapped in the
         * same holder type.
         */
        @Override
        public LifeFragment.VideoViewHolder onCreateHolder() {
            LifeFragment.VideoViewHolder holder;
            if (MyApplication.getInstance().isJZVideo) {
                holder = new LifeFragment.VideoViewHolder(getViewByRes(R.layout.item_home_vedio_jz));
            } else {
                holder = new LifeFragment.VideoViewHolder(getViewByRes(R.layout.item_home_vedio));
            }
            return holder;
        }

        /**
         * The callback belongs to one adapter instance, so the new adapter that getList creates
         * starts without one.
         */
        private OnShareInterface shareInterface;

        public void setShareInterface(OnShareInterface shareInterface) {
            this.shareInterface = shareInterface;
        }
    }

    /**
     * Callback for the share button; it receives the adapter position of the page.
     */
    public interface OnShareInterface{
        public void onClick(int position);
    }

    /**
     * Fetches the user's collect list from Urls.COLLECT_LIST and appends its videos after the
     * items already in datas. It then sets a new adapter and jumps back to the starting position.
     * A failure or a non-zero code only shows a toast.
     */
    public void getList() {
        Map<String, String> map = new HashMap<>();
        map.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        OkhttpUtil.okHttpGet(Urls.COLLECT_LIST,map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(PlayVideoActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                // The reply is parsed twice: once as a Map to read code and message, and once as a
                // CollectBean for the video list. Code 0 means success.
                Map map = JSONObject.parseObject(response, Map.class);
                int code = (int) map.get("code");
                if(code == 0){
                    Map data = (Map) map.get("data");
                    CollectBean collectBean = com.alibaba.fastjson.JSON.parseObject(response,CollectBean.class);
                    ArrayList<VideoBean> videoList = new ArrayList<>();
                    videoList.addAll(collectBean.getData().getVideoList());
                    for(VideoBean videoBean:videoList){
                        datas.add(videoBean);
                    }
                    // Binding starts over with the new adapter, so the page at position autoplays
                    // again in onHolder.
                    videoAdapter = new ListVideoAdapter(datas);
                    rvPage2.setAdapter(videoAdapter);
                    rvPage2.scrollToPosition(position);
                }else {
                    Toast.makeText(PlayVideoActivity.this,(String)map.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Posts the userId from PreferenceUser and the video id to Urls.VIDEO_ZAN. Code 0 shows a
     * confirmation toast, any other code shows the server's message, and a network failure shows a
     * fixed toast. The caller has already updated the page.
     */
    public void zan(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("videoId",id);
        System.out.println("===handle===" + map.toString());
        JSONObject json = (JSONObject) JSONObject.toJSON(map);
        OkhttpUtil.okHttpPost(Urls.VIDEO_ZAN,map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(PlayVideoActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map map = JSONObject.parseObject(response, Map.class);
                int code = (int) map.get("code");
                if(code == 0){
                    Toast.makeText(PlayVideoActivity.this,"已点赞",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(PlayVideoActivity.this,(String)map.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same request shape and toasts as zan, sent to Urls.VIDEO_ZAN_NO.
     */
    public void zanCancel(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("videoId",id);
        System.out.println("===handle===" + map.toString());
        JSONObject json = (JSONObject) JSONObject.toJSON(map);
        OkhttpUtil.okHttpPost(Urls.VIDEO_ZAN_NO,map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(PlayVideoActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map map = JSONObject.parseObject(response, Map.class);
                int code = (int) map.get("code");
                if(code == 0){
                    Toast.makeText(PlayVideoActivity.this,"点赞取消",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(PlayVideoActivity.this,(String)map.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Same request shape sent to Urls.VIDEO_COLLECT, but success is silent; only a non-zero code
     * or a failure shows a toast.
     */
    public void collect(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("videoId",id);
        System.out.println("===handle===" + map.toString());
        JSONObject json = (JSONObject) JSONObject.toJSON(map);
        OkhttpUtil.okHttpPost(Urls.VIDEO_COLLECT,map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(PlayVideoActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map map = JSONObject.parseObject(response, Map.class);
                int code = (int) map.get("code");
                if(code != 0){
                    Toast.makeText(PlayVideoActivity.this,(String)map.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * As collect, sent to Urls.VIDEO_COLLECT_NO.
     */
    public void collectCancel(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("videoId",id);
        System.out.println("===handle===" + map.toString());
        JSONObject json = (JSONObject) JSONObject.toJSON(map);
        OkhttpUtil.okHttpPost(Urls.VIDEO_COLLECT_NO,map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(PlayVideoActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map map = JSONObject.parseObject(response, Map.class);
                int code = (int) map.get("code");
                if(code != 0){
                    Toast.makeText(PlayVideoActivity.this,(String)map.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Posts the same userId and videoId pair to Urls.VIDEO_LAHEI. The menu is hidden only when the
     * reply has code 0, so after an error it stays open.
     */
    public void lahei(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("userId",String.valueOf(PreferenceUser.getInstance(this).getId()));
        map.put("videoId",id);
        System.out.println("===handle===" + map.toString());
        JSONObject json = (JSONObject) JSONObject.toJSON(map);
        OkhttpUtil.okHttpPost(Urls.VIDEO_LAHEI,map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(PlayVideoActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response===" + response);
                Map map = JSONObject.parseObject(response, Map.class);
                int code = (int) map.get("code");
                if(code == 0){
                    Toast.makeText(PlayVideoActivity.this,"已拉黑",Toast.LENGTH_SHORT).show();
                    linear_more.setVisibility(View.GONE);
                }else {
                    Toast.makeText(PlayVideoActivity.this,(String)map.get("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Handles the two menu entries. Both act on videoId of the page shown when the last scroll
     * settled, or of the starting page before any scroll.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_jubao:
                // Report opens JuBaoActivity with videoId and createId and hides the menu at once,
                // without waiting for anything.
                intent.setClass(this, JuBaoActivity.class);
                intent.putExtra("videoId",videoId);
                intent.putExtra("createId",createId);
                startActivity(intent);
                linear_more.setVisibility(View.GONE);
                break;
            case R.id.tv_lahei:
                // Block sends lahei and leaves hiding the menu to its reply.
                lahei(videoId);
                break;
        }
    }
}
