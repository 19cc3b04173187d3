/*
 * Shows a vertically paged feed of videos fetched from the server, one full-height page per item,
 * and plays only the page the list snaps to. bindView wires the views, attaches a PagerSnapHelper,
 * requests the list and registers a broadcast receiver; when the response arrives,
 * ListVideoAdapter binds each VideoBean to a VideoViewHolder holding an AliyunVodPlayerView. The
 * scroll listener, lifecycle callbacks, tap handlers and receiver share previewHolder (the page
 * treated as current), isPlay (the user's play or pause choice) and allPlayer (players to pause
 * and release). Every start of playback first checks the stored wifi-only preference against the
 * active network. Like, collect and block post the user id and a video id to the server, while
 * report opens another screen with the current ids.
 */
package com.lorvedex.xiaoyu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alivc.player.AliVcMediaPlayer;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayerview.constants.PlayParameter;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.bumptech.glide.Glide;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.activity.JuBaoActivity;
import com.lorvedex.xiaoyu.activity.SearchActivity;
import com.lorvedex.xiaoyu.activity.SelectVideoActivity;
import com.lorvedex.xiaoyu.app.BaseFragment;
import com.lorvedex.xiaoyu.app.BaseRecAdapter;
import com.lorvedex.xiaoyu.app.BaseRecViewHolder;
import com.lorvedex.xiaoyu.app.MyApplication;
import com.lorvedex.xiaoyu.app.PreferenceUser;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.bean.AllVideoBean;
import com.lorvedex.xiaoyu.bean.VideoBean;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.util.T;
import com.lorvedex.xiaoyu.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Also serves as the click listener for the add, search, report and block views, which init
 * registers with it.
 */
public class LifeFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Items behind the adapter, filled by getVideoList; the scroll listener indexes this same list
     * by adapter position, so the two must stay in step.
     */
    private List<VideoBean> datas = new ArrayList<>();
    private View v;
    /**
     * Makes each fling settle on exactly one page, and is asked in the scroll listener which page
     * the list came to rest on.
     */
    private PagerSnapHelper snapHelper;
     RecyclerView rvPage2;
    private LinearLayoutManager layoutManager;
    private ListVideoAdapter videoAdapter;
    private ImageView ig_add;

    public static final String URL = "URL";
    private int TAG_STATUS=100;
    /**
     * Gates the resume in onVisible: while false, becoming visible again starts nothing. Changed
     * from outside through setisCheck.
     */
    private boolean isCheck=true;
    private String url;
    /**
     * Overlay shown while the user has paused the current page, hidden when playback resumes or a
     * new page is snapped.
     */
    private ImageView ig_play;
    private AliVcMediaPlayer mVodPlayer;
    /**
     * The page treated as current. Set on each settled snap, and by the adapter for the first page
     * when it may auto-play; taps, lifecycle pauses and resumes, onDestroy and the receiver all
     * act on its player.
     */
    RecyclerView.ViewHolder previewHolder;
    private TextView et_search;
    /**
     * 更多弹窗
     */
    private LinearLayout linear_more;
    /**
     * 举报
     */
    private TextView tv_jubao;
    /**
     * 拉黑
     */
    private TextView tv_lahei;

    /**
     * Slide-in animation for the more panel, loaded and given its duration in init.
     */
    private Animation animBottomOut;

    /**
     * Identify the current item for the report and block actions; both stay empty until the list
     * arrives, and a block or report sent before then carries the empty value.
     */
    private String videoId = "";
    private String createId = "";

    /**
     * The user's play or pause choice for the current page, flipped by taps and by the playvideo
     * broadcast; onVisible resumes only while it is true.
     */
    private boolean isPlay = true;

    /**
     * Each call builds a new fragment with no arguments, so nothing is carried across instances.
     */
    public static LifeFragment getInstance(){
        return new LifeFragment();
    }

    @Nullable
    @Override
    protected View initContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_life, container, false);
    }

    @Override
    protected void bindView() {
        rvPage2= (RecyclerView) searchViewById(R.id.rv_page2);
        ig_add= (ImageView) searchViewById(R.id.ig_add);
        et_search= (TextView) searchViewById(R.id.et_search);
        linear_more= (LinearLayout) searchViewById(R.id.linear_more);
        tv_jubao= (TextView) searchViewById(R.id.tv_jubao);
        tv_lahei= (TextView)searchViewById(R.id.tv_lahei);
        ig_play= (ImageView) searchViewById(R.id.ig_play);
        // Fetched before any wifi check can run; every check reads the active network through this
        // manager.
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        snapHelper = new PagerSnapHelper();
        // The snap helper and the vertical layout manager together turn the list into one-item
        // pages.
        snapHelper.attachToRecyclerView(rvPage2);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvPage2.setLayoutManager(layoutManager);


        // The request is asynchronous: the adapter is only set in its callback, so the list stays
        // empty until the response arrives.
        getVideoList();



        addListener();
        init();
        // Registers the receiver on the host activity; onDestroyView undoes it.
        setBoardCast();


    }

    public  void init(){
        // Uses the up_in animation with its duration forced to 240 ms, started when the more panel
        // opens.
        animBottomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.up_in);
        animBottomOut.setDuration(240);
        ig_add.setOnClickListener(this);
        et_search.setOnClickListener(this);
        tv_jubao.setOnClickListener(this);
        tv_lahei.setOnClickListener(this);
    }
    private void addListener() {

        // Drives playback from scrolling: each time the list comes to rest, the settled page
        // becomes the current, playing page.
        rvPage2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Acts only once the fling has settled, so pages scrolled past on the way start
                // nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // findSnapView gives the view the helper has aligned, which is the page now on
                    // screen.
                    View view = snapHelper.findSnapView(layoutManager);
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                    // Earlier pages are stopped before the new one starts, so two pages do not
                    // play at once.
                    pauseAllPlayer();
                      // The previous page is also paused directly when it is not the page just
                      // snapped to; snapping back onto the same page leaves it alone.
                      if (previewHolder!=null&&previewHolder!=holder) {
                         if (previewHolder instanceof VideoViewHolder){
                             ((VideoViewHolder) previewHolder).mp_video.pause();
                         }
                     }
                    if (holder!=null){
                        if (holder instanceof VideoViewHolder){
                            VideoViewHolder nowHolder = (VideoViewHolder) holder;
                            // Paused or not, the new page is started under the same rule: with the
                            // wifi-only preference on it starts only when the active network is
                            // wifi, and otherwise a toast is shown; with the preference off it
                            // always starts.
                            if (nowHolder.mp_video.getPlayerState() == IAliyunVodPlayer.PlayerState.Paused){
                                if (PreferenceUser.getInstance(getActivity()).getWifi()){
                                    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                                    if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                                        nowHolder.mp_video.start();

                                    }else {
                                        Toast.makeText(getActivity(),"只在WIFI环境下播放",Toast.LENGTH_SHORT).show();

                                    }
                                }else {
                                    nowHolder.mp_video.start();

                                }

                            }else{
                                if (PreferenceUser.getInstance(getActivity()).getWifi()){
                                    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                                    if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                                        nowHolder.mp_video.start();

                                    }else {
                                        Toast.makeText(getActivity(),"只在WIFI环境下播放",Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    nowHolder.mp_video.start();

                                }
                            }

                            // Recorded on every snap, even if the player is already in the list,
                            // so pauseAllPlayer and onDestroy reach it.
                            allPlayer.add(nowHolder.mp_video);
                            // From here on, taps, lifecycle pauses and resumes, and the receiver
                            // act on this page.
                            previewHolder = holder;
                        }
                    }
                    // position of the page the list snapped to
                    int position = holder != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                            ? holder.getAdapterPosition() : newState;
                    // videoId and createId are taken from the snapped item. The report and block
                    // actions in onClick read these two fields; the first page's are set when the
                    // list arrives.
                    videoId = datas.get(position).VideoId;
                    createId = String.valueOf(datas.get(position).UserId);
                    // The paused-state overlay is cleared for the newly settled page.
                    ig_play.setVisibility(View.GONE);

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    /**
     * Pauses each recorded player in turn; with none recorded it does nothing.
     */
    private void pauseAllPlayer() {
        for(AliyunVodPlayerView player : allPlayer) {
            player.pause();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    /**
     * Called from outside to allow or block the resume in onVisible.
     */
    public void setisCheck(boolean isCheck){
        this.isCheck=isCheck;
    }

    /**
     * Only pauses, with the same steps as pauseVideo; nothing is reloaded.
     */
    public void refData(){
        pauseAllPlayer();
        if (previewHolder!=null){
            if (previewHolder instanceof VideoViewHolder){
                ((VideoViewHolder) previewHolder).mp_video.pause();

            }
        }

    }
    /**
     * Runs when the fragment is hidden or shown in place. Hiding pauses the current page; showing
     * restarts it under the wifi rule without reading isPlay or changing the overlay.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden){
            Log.d("homeFragment", "hidden=" + hidden);
            if (previewHolder!=null){
                if (previewHolder instanceof VideoViewHolder){
                    ((VideoViewHolder) previewHolder).mp_video.pause();


                }
            }
        }else{
            Log.d("homeFragment", "hidden=" + hidden);
            if (previewHolder!=null){
                if (previewHolder instanceof VideoViewHolder){
                     if (PreferenceUser.getInstance(getActivity()).getWifi()){
                     activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                     if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                     ((VideoViewHolder) previewHolder).mp_video.start();

                     }else {
                     Toast.makeText(getActivity(),"只在WIFI环境下播放",Toast.LENGTH_SHORT).show();
                     }
                     }else {
                     ((VideoViewHolder) previewHolder).mp_video.start();

                     }
                }
            }
        }
        // The super call comes after the player is handled, for both directions.
        super.onHiddenChanged(hidden);
    }

    /**
     * Pauses all recorded players and then the current one before the superclass handles the
     * pause.
     */
    @Override
    public void onPause() {
        Log.d("homeFragment","isPause");
        pauseAllPlayer();
        if (previewHolder!=null){
            if (previewHolder instanceof VideoViewHolder){
                ((VideoViewHolder) previewHolder).mp_video.pause();

            }
        }
        super.onPause();
    }

    /**
     * Resumes only when isCheck is true and there is a current page. With isPlay false the page
     * stays paused and the overlay is shown; otherwise it restarts under the wifi rule and the
     * overlay is hidden.
     */
    @Override
    protected void onVisible() {
        RecyclerView.ViewHolder holder = previewHolder;
        if (isCheck){
            if (holder!=null){
                if (holder instanceof  VideoViewHolder){
                    if (!isPlay) {
                        ((VideoViewHolder) holder).mp_video.pause();
                        ig_play.setVisibility(View.VISIBLE);
                        isPlay = false;
                    }else{
                        if (PreferenceUser.getInstance(getActivity()).getWifi()){
                            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                            if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                                ((VideoViewHolder) holder).mp_video.start();

                            }else {
                                Toast.makeText(getActivity(),"只在WIFI环境下播放",Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            ((VideoViewHolder) holder).mp_video.start();

                        }
                        // The overlay hides and isPlay becomes true here even when the wifi rule
                        // declined to start the player.
                        ig_play.setVisibility(View.GONE);
                        isPlay = true;

                    }

                }
            }

        }

        super.onVisible();
    }

    @Override
    protected void onHidden() {
        Log.d("homeFragment","isPause");
        pauseAllPlayer();
        if (previewHolder!=null){
            if (previewHolder instanceof VideoViewHolder){
                ((VideoViewHolder) previewHolder).mp_video.pause();

            }
        }
        super.onHidden();

    }

    @Override
    public void onDestroy() {
        Log.d("homeFragment","onDestroy");
        // Every recorded player is paused and then destroyed, the current holder's player as well.
        pauseAllPlayer();
        for(AliyunVodPlayerView player : allPlayer) {
            player.onDestroy();
        }
        if(previewHolder!=null){
            if (previewHolder instanceof VideoViewHolder){
                ((VideoViewHolder) previewHolder).mp_video.onDestroy();

            }

        }
        // The players are released before the superclass finishes destroying the fragment.
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        // The receiver registered in bindView goes with the view it was registered for.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }


    /**
     * Lets the host stop playback; it runs the same steps as onPause without the lifecycle call.
     */
    public void pauseVideo(){
        pauseAllPlayer();
        if (previewHolder!=null){
            if (previewHolder instanceof VideoViewHolder){
                ((VideoViewHolder) previewHolder).mp_video.pause();

            }
        }
    }
    /**
     * Lets the host restart the current page under the wifi rule; it neither reads isPlay nor
     * touches the overlay, and does nothing until there is a current page.
     */
    public void resetVideo(){
        if (previewHolder!=null){
            if (previewHolder instanceof VideoViewHolder){
                if (PreferenceUser.getInstance(getActivity()).getWifi()){
                    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                        ((VideoViewHolder) previewHolder).mp_video.start();

                    }else {
                        Toast.makeText(getActivity(),"只在WIFI环境下播放",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    ((VideoViewHolder) previewHolder).mp_video.start();

                }
            }
        }
    }
    /**
     * Every player that has been snapped to or bound as the first page, kept so pauseAllPlayer can
     * stop them all and onDestroy can release them all.
     */
    private List<AliyunVodPlayerView> allPlayer = new ArrayList<>();
    /**
     * Finds every view of one feed page once, from whichever item layout onCreateHolder inflated;
     * any field whose id that layout lacks is left null.
     */
    public static class VideoViewHolder extends BaseRecViewHolder {

        public View rootView;
        /**
         * 播放器
         */
        public AliyunVodPlayerView mp_video;
        /**
         * 播放控制
         */
        private RelativeLayout rel_view;
        /**
         * 标题
         */
        public TextView tv_title;
        /**
         * 描述
         */
        public TextView tv_desc;
        /**
         * 标签1
         */
        public TextView tag_1;
        /**
         * 标签2
         */
        public TextView tag_2;
        /**
         * 标签3
         */
        public TextView tag_3;

        /**
         * 头像
         */
        public CircleImageView head;
        /**
         * 关注
         */
        public ImageView head_add;
        /**
         * 喜欢
         */
        public ImageView like;
        /**
         * 更多
         */
        public ImageView ig_more;
        /**
         * 收藏
         */
        public ImageView collect;
        /**
         * 点赞数
         */
        public TextView like_number;
        /**
         * 分享
         */
        public ImageView share;

        /**
         * 用户头像布局
         */
        public RelativeLayout userHeadLayout;



        public VideoViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.mp_video = (AliyunVodPlayerView) itemView.findViewById(R.id.mp_video);
            this.rel_view = (RelativeLayout) itemView.findViewById(R.id.rel_view);
            this.tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            this.tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
            this.tag_1 = (TextView) itemView.findViewById(R.id.tag_1);
            this.tag_2 = (TextView) itemView.findViewById(R.id.tag_2);
            this.tag_3 = (TextView) itemView.findViewById(R.id.tag_3);


            this.head = (CircleImageView) itemView.findViewById(R.id.head);
            this.head_add = (ImageView) itemView.findViewById(R.id.head_add);
            this.like = (ImageView) itemView.findViewById(R.id.like);
            this.ig_more = (ImageView) itemView.findViewById(R.id.ig_more);
            this.collect = (ImageView) itemView.findViewById(R.id.collect);
            this.like_number = (TextView) itemView.findViewById(R.id.like_number);
            this.share = (ImageView) itemView.findViewById(R.id.share);
            this.userHeadLayout = (RelativeLayout) itemView.findViewById(R.id.userHeadLayout);

        }

    }

    /**
     * An inner class, so its handlers read and change the fragment's previewHolder, isPlay,
     * allPlayer and the more panel directly.
     */
    public class ListVideoAdapter extends BaseRecAdapter<VideoBean,VideoViewHolder> {
        /**
         * Optional; share taps do nothing while it is null.
         */
        private OnShareInterface shareInterface;
        public void setShareInterface(OnShareInterface shareInterface) {
            this.shareInterface = shareInterface;
        }
        /**
         * Built by getVideoList with the fragment's datas list.
         */
        public ListVideoAdapter(List<VideoBean> datas) {
            super(datas);
        }

        @Override
        public VideoViewHolder onCreateHolder() {
            // A flag on the application object picks between two item layouts; both are read into
            // the same holder, so both must carry the same view ids.
            if (MyApplication.getInstance().isJZVideo){
                return new VideoViewHolder(getViewByRes(R.layout.item_home_vedio_jz));

            }else {
                return new VideoViewHolder(getViewByRes(R.layout.item_home_vedio));

            }

        }

        @Override
        public void onHolder(final VideoViewHolder holder, VideoBean model, final int position) {
            // Forces every page to the list's full height, so one item is exactly one snap page.
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            final VideoBean entity = getData().get(position);

            // All player setup below, including first-page auto-play, is skipped when the app-wide
            // isPlayVideo flag is off; the handlers and texts are still bound.
            if (MyApplication.isPlayVideo){
                holder.mp_video.setKeepScreenOn(true);
                holder.mp_video.setTitleBarCanShow(false);
                holder.mp_video.setControlBarCanShow(false);
                holder.mp_video.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                // Loops the video, so the current page keeps replaying until paused or scrolled
                // away.
                holder.mp_video.setCirclePlay(true);
                // A recycled holder may still carry the first page's auto-play; only the first page
                // auto-plays.
                holder.mp_video.setAutoPlay(false);
                // The URL goes through the static PlayParameter field, so after binding it holds
                // the URL of the item bound most recently.
                PlayParameter.PLAY_PARAM_URL = entity.PlayUrl;
                AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
                alsb.setSource(PlayParameter.PLAY_PARAM_URL);
                alsb.setCoverPath(entity.CoverURL);
                Uri parse = Uri.parse(PlayParameter.PLAY_PARAM_URL);
                // For an rtmp URL the source gets an empty title; other schemes get none set.
                if ("rtmp".equals(parse.getScheme())) {
                    alsb.setTitle("");
                }
                AliyunLocalSource aliyunLocalSource = alsb.build();
                if (holder.mp_video != null) {
                    holder.mp_video.setLocalSource(aliyunLocalSource);
                }
                // Only the first page is recorded here and may auto-play. With the wifi-only
                // preference on and no wifi it stays paused and previewHolder is left unset, so
                // taps and lifecycle resumes have no page to act on until the first snap.
                if (position==0){
                    allPlayer.add(holder.mp_video);
                    if (PreferenceUser.getInstance(getActivity()).getWifi()){
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                            holder.mp_video.setAutoPlay(true);
                            previewHolder = holder;
                        }else {
                            holder.mp_video.pause();
                            Toast.makeText(getActivity(),"只在WIFI环境下播放",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        holder.mp_video.setAutoPlay(true);
                        previewHolder = holder;
                    }
                }

            }

            /**
             * 屏幕点击
             */
            holder.rel_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps act on previewHolder rather than on the tapped holder. Playing pauses
                    // and shows the overlay; paused starts under the wifi rule and hides it.
                    // Nothing happens while there is no current page.
                    if (previewHolder!=null){
                        if (previewHolder instanceof VideoViewHolder){
                            if (isPlay){
                                ((VideoViewHolder) previewHolder).mp_video.pause();
                                ig_play.setVisibility(View.VISIBLE);
                                isPlay =false;
                            }else {
                                if (PreferenceUser.getInstance(getActivity()).getWifi()){
                                    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                                    if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                                        ((VideoViewHolder) previewHolder).mp_video.start();

                                    }else {
                                        Toast.makeText(getActivity(),"只在WIFI环境下播放",Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    ((VideoViewHolder) previewHolder).mp_video.start();

                                }
                                // isPlay becomes true even when the wifi rule declined to start,
                                // so the next tap pauses an idle player.
                                ig_play.setVisibility(View.GONE);
                                isPlay =true;
                            }

                        }
                    }

                }
            });
            // Taps that land on the player view itself get the same toggle as taps on the overlay
            // layout.
            holder.mp_video.setmOnPlayerViewClickListener(new AliyunVodPlayerView.OnPlayerViewClickListener() {
                @Override
                public void onClick(AliyunScreenMode mode, AliyunVodPlayerView.PlayViewType view) {
                    if (previewHolder!=null){
                        if (previewHolder instanceof VideoViewHolder){
                             if (isPlay){
                                 ((VideoViewHolder) previewHolder).mp_video.pause();
                                 ig_play.setVisibility(View.VISIBLE);
                                 isPlay =false;
                             }else {
                                 if (PreferenceUser.getInstance(getActivity()).getWifi()){
                                     activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                                     if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                                         ((VideoViewHolder) previewHolder).mp_video.start();

                                     }else {
                                         Toast.makeText(getActivity(),"只在WIFI环境下播放",Toast.LENGTH_SHORT).show();
                                     }
                                 }else {
                                     ((VideoViewHolder) previewHolder).mp_video.start();

                                 }
                                 ig_play.setVisibility(View.GONE);
                                 isPlay =true;
                             }

                        }
                    }

                }
            });
            holder.tv_title.setText(entity.Title);
            holder.tv_desc.setText(entity.Description);
            // Both extra tags start hidden on every bind, so a recycled holder does not keep tags
            // from an earlier item.
            holder.tag_2.setVisibility(View.GONE);
            holder.tag_3.setVisibility(View.GONE);
            // Tags is one comma-separated string. "a,b,c,d" shows a, b and c and drops d; "a,"
            // splits to just "a"; "," splits to nothing and hides tag_1.
            if (entity.Tags==null||entity.Tags.equals("")){
               holder.tag_1.setVisibility(View.INVISIBLE);
            }else {
                String[] split = entity.Tags.split(",");
                if (split.length==0){
                    holder.tag_1.setVisibility(View.INVISIBLE);
                }else {
                    holder.tag_1.setText(split[0]);
                    holder.tag_1.setVisibility(View.VISIBLE);

                    // tag_2 and tag_3, hidden above, are shown only for the tags this item has.
                    if (split.length>1){
                        holder.tag_2.setText(split[1]);
                        holder.tag_2.setVisibility(View.VISIBLE);

                    }
                    if (split.length>2){
                        holder.tag_3.setText(split[2]);
                        holder.tag_3.setVisibility(View.VISIBLE);

                    }
                }
            }

            holder.like_number.setText(String.valueOf(entity.likeNum));

            // The avatar is loaded only when present; otherwise the head view shows the default
            // head.
            if (entity.avatar!=null){
                Glide.with(context).load(entity.avatar).into(holder.head);
            }else {
                // Clearing cancels any load an earlier bind started for this view, so it cannot
                // later overwrite the default head.
                Glide.clear(holder.head);
                holder.head.setImageResource(R.drawable.icon_head_default);
            }

            /**
             * 点赞
             */

            holder.like.setTag(entity.VideoId);
            // Needs a login. The local item, the count and the icon change at once, alongside the
            // request. Example: likeNum 12 with isLike 1 sends zanCancel, sets isLike 0 and shows
            // 11; a second tap sends zan and shows 12 again.
            holder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PreferenceUser.getInstance(getActivity()).getIs_Login()){
                        if (entity.isLike==1){
                            zanCancel(String.valueOf(entity.VideoId));
                            entity.isLike=0;
                            // The like state is kept on the view under the like key as 0 or 1,
                            // next to the video-id tag set without a key.
                            holder.like.setTag(R.id.like,0);
                            entity.likeNum--;
                            holder.like_number.setText(String.valueOf(entity.likeNum));
                            holder.like.setImageResource(R.drawable.btn_homepage_like);
                        }else {
                            zan(String.valueOf(entity.VideoId));
                            entity.isLike=1;
                            holder.like.setTag(R.id.like,1);
                            entity.likeNum++;
                            holder.like_number.setText(String.valueOf(entity.likeNum));
                            holder.like.setImageResource(R.drawable.btn_homepage_like_active);
                        }

                    }else {
                        T.show(getActivity(),"请先登录");
                    }
                }
            });

            // The icon and the like-key tag are set from isLike only for a logged-in user;
            // otherwise the holder keeps what it had.
            if (PreferenceUser.getInstance(getActivity()).getIs_Login()){
                if (entity.isLike==1){
                    holder.like.setImageResource(R.drawable.btn_homepage_like_active);
                    holder.like.setTag(R.id.like,1);
                }else {
                    holder.like.setImageResource(R.drawable.btn_homepage_like);
                    holder.like.setTag(R.id.like,0);

                }
            }
            // Stores the count as it was at this bind under the like_number key; clicks do not
            // update this tag.
            holder.like.setTag(R.id.like_number,entity.likeNum);

            /**
             * 更多
             */
            holder.ig_more.setTag(entity.VideoId);
            // The more panel belongs to the fragment, not to a page, so any page's more button
            // toggles the same panel, and only for a logged-in user.
            holder.ig_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PreferenceUser.getInstance(getActivity()).getIs_Login()){
                        if (linear_more.getVisibility()==View.VISIBLE){
                            linear_more.setVisibility(View.GONE);
                            // The panel is hidden first and then given the slide-out animation.
                            linear_more.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.up_out));
                        }else {
                            // Showing slides the panel in; hiding above slides it out.
                            linear_more.startAnimation(animBottomOut);
                            linear_more.setVisibility(View.VISIBLE);
                            getActivity().overridePendingTransition(
                                    R.anim.up_in,
                                    R.anim.up_out
                            );
                        }
                    }else {
                        T.show(getActivity(),"请先登录");
                    }
                }
            });

            /**
             * 收藏
             */
            holder.collect.setTag(entity.VideoId);
            // Same pattern as like: needs a login, flips isCollection, swaps the icon and updates
            // the collect-key tag at once, alongside the collect or collectCancel request.
            holder.collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PreferenceUser.getInstance(getActivity()).getIs_Login()){
                        if (entity.isCollection==1){
                            collectCancel(String.valueOf(entity.VideoId));
                            entity.isCollection=0;
                            holder.collect.setImageResource(R.drawable.btn_homepage_collect);
                            holder.collect.setTag(R.id.collect,0);

                        }else {
                            collect(String.valueOf(entity.VideoId));
                            entity.isCollection=1;
                            holder.collect.setImageResource(R.drawable.btn_homepage_collect_active);
                            holder.collect.setTag(R.id.collect,1);

                        }
                    }else {
                        T.show(getActivity(),"请先登录");
                    }

                }
            });
            // As with like, the collect icon and tag are set from isCollection only for a
            // logged-in user.
            if (PreferenceUser.getInstance(getActivity()).getIs_Login()){
                if (entity.isCollection==1){
                    holder.collect.setImageResource(R.drawable.btn_homepage_collect_active);
                    holder.collect.setTag(R.id.collect,1);

                }else {
                    holder.collect.setImageResource(R.drawable.btn_homepage_collect);
                    holder.collect.setTag(R.id.collect,0);

                }
            }

            /**
             * 用户头像
             */
            holder.userHeadLayout.setTag(entity.UserId);
            holder.userHeadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            /**
             * 分享
             */
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the listener the position captured when this holder was bound.
                    if (shareInterface != null) {
                        shareInterface.onClick(position);
                    }
                }
            });
        }
    }

    /**
     * Receives the adapter position of the item whose share button was tapped.
     */
    public interface OnShareInterface {
        void onClick(int position);
    }

    /**
     * activeNetworkInfo is re-read before each wifi check; connectivityManager is set in bindView,
     * so checks made before then would have no manager.
     */
    NetworkInfo activeNetworkInfo;
    ConnectivityManager connectivityManager;

    /**
     * Requests the feed for the stored user id. On code 0 the items are appended to datas, a new
     * adapter is set and the first item's ids are taken; on any other code the server message is
     * shown; on transport failure a fixed toast is shown.
     */
    public void getVideoList() {
        final Map<String, String> params = new HashMap<>();

        params.put("userId", String.valueOf(PreferenceUser.getInstance(getActivity()).getId()));


        System.out.println("===handle===" +params.toString());
        JSON.toJSON(params);

        OkhttpUtil.okHttpGet(Urls.VIDEO_LIST, params, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                System.out.println("===response==="+response);
                // The body is parsed twice: once as a plain map to read code and message, then as
                // AllVideoBean for the items.
                Map<String,Object> map = JSONObject.parseObject(response,Map.class);
                // The cast unboxes the number the parser read for code; only 0 counts as success.
                if((int)map.get("code") == 0){
                    AllVideoBean allVideoBean = JSON.parseObject(response, AllVideoBean.class);
                    ArrayList<VideoBean> items = new ArrayList<VideoBean>();
                    items.addAll(allVideoBean.getData());
                    // Items are appended, so entries already in datas stay in front of the new
                    // ones.
                    for (VideoBean item:items){
                        datas.add(item);
                    }
                    // A fresh adapter is built on every successful response rather than notifying
                    // the old one.
                    videoAdapter = new ListVideoAdapter(datas);
                    rvPage2.setAdapter(videoAdapter);
                    if (!datas.isEmpty()) { videoId = datas.get(0).VideoId; createId = String.valueOf(datas.get(0).UserId); }

                }else{
                    Toast.makeText(getActivity(), (String) map.get("message"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Posts a like for the current user and video; the outcome only picks the toast, since the tap
     * handler already changed the item.
     */
    public void zan(String videoId) {
        final Map<String, String> params = new HashMap<>();

        params.put("userId", String.valueOf(PreferenceUser.getInstance(getActivity()).getId()));
        params.put("videoId", videoId);

        System.out.println("===handle===" +params.toString());
        JSON.toJSON(params);

        OkhttpUtil.okHttpPost(Urls.VIDEO_ZAN, params, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                System.out.println("===response==="+response);
                Map<String,Object> map = JSONObject.parseObject(response,Map.class);
                if((int)map.get("code") == 0){
                    Toast.makeText(getActivity(),"已点赞",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), (String) map.get("message"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the undo of a like; like zan, only the toast depends on the response.
     */
    public void zanCancel(String videoId) {
        final Map<String, String> params = new HashMap<>();

        params.put("userId", String.valueOf(PreferenceUser.getInstance(getActivity()).getId()));
        params.put("videoId", videoId);

        System.out.println("===handle===" +params.toString());
        JSON.toJSON(params);

        OkhttpUtil.okHttpPost(Urls.VIDEO_ZAN_NO, params, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                System.out.println("===response==="+response);
                Map<String,Object> map = JSONObject.parseObject(response,Map.class);
                if((int)map.get("code") == 0){
                    Toast.makeText(getActivity(),"点赞取消",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), (String) map.get("message"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts a collect; silent on success, and shows the server message only for a nonzero code.
     */
    public void collect(String videoId) {
        final Map<String, String> params = new HashMap<>();

        params.put("userId", String.valueOf(PreferenceUser.getInstance(getActivity()).getId()));
        params.put("videoId", videoId);

        System.out.println("===handle===" +params.toString());
        JSON.toJSON(params);

        OkhttpUtil.okHttpPost(Urls.VIDEO_COLLECT, params, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                System.out.println("===response==="+response);
                Map<String,Object> map = JSONObject.parseObject(response,Map.class);
                if((int)map.get("code") != 0){
                    Toast.makeText(getActivity(), (String) map.get("message"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the undo of a collect; silent on success, like collect.
     */
    public void collectCancel(String videoId) {
        final Map<String, String> params = new HashMap<>();

        params.put("userId", String.valueOf(PreferenceUser.getInstance(getActivity()).getId()));
        params.put("videoId", videoId);

        System.out.println("===handle===" +params.toString());
        JSON.toJSON(params);

        OkhttpUtil.okHttpPost(Urls.VIDEO_COLLECT_NO, params, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                System.out.println("===response==="+response);
                Map<String,Object> map = JSONObject.parseObject(response,Map.class);
                if((int)map.get("code") != 0){
                    Toast.makeText(getActivity(), (String) map.get("message"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts a block for the given video id; the more panel is hidden only when the server answers
     * code 0.
     */
    public void lahei(String videoId) {
        final Map<String, String> params = new HashMap<>();

        params.put("userId", String.valueOf(PreferenceUser.getInstance(getActivity()).getId()));
        params.put("videoId", videoId);

        System.out.println("===handle===" +params.toString());
        JSON.toJSON(params);

        OkhttpUtil.okHttpPost(Urls.VIDEO_LAHEI, params, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                System.out.println("===response==="+response);
                Map<String,Object> map = JSONObject.parseObject(response,Map.class);
                if((int)map.get("code") == 0){
                    Toast.makeText(getActivity(),"已拉黑",Toast.LENGTH_SHORT).show();
                    linear_more.setVisibility(View.GONE);

                }else{
                    Toast.makeText(getActivity(), (String) map.get("message"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One Intent is prepared for every click; only the cases below use it, and any other id starts
     * nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ig_add:
                // Adding a video requires a login; otherwise a prompt is shown.
                if (PreferenceUser.getInstance(getActivity()).getIs_Login()){
                    intent.setClass(getActivity(),SelectVideoActivity.class);
                    startActivity(intent);
                } else {
                    T.show(getActivity(),"请先登录");
                }


                break;
            case R.id.et_search:
                // Search opens without any login check.
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_jubao:
                intent.setClass(getActivity(),JuBaoActivity.class);
                // Both extras come from the last snapped item, or from the first item until a snap.
                intent.putExtra("videoId",videoId);
                intent.putExtra("createId",createId);
                startActivity(intent);
                linear_more.setVisibility(View.GONE);
                break;
            case R.id.tv_lahei:
                // Sends the current videoId; the panel stays open until the server confirms.
                lahei(videoId);
                break;
        }
    }

    /**
     * Registered on the host activity each time bindView runs, listening for the "playvideo"
     * action; onDestroyView unregisters it.
     */
    private void setBoardCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("playvideo");
        getActivity().registerReceiver(mReceiver, intentFilter);


    }

    /**
     * Lets other components report player state. A "pause" state shows the overlay and clears
     * isPlay; any other value, including a missing extra, hides it and sets isPlay. No player is
     * started or stopped here, and nothing changes while there is no current page.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             String string = intent.getStringExtra("state");
            if(previewHolder!=null){
                 if (previewHolder instanceof VideoViewHolder){
                     if("pause".equals(string)){
                         ig_play.setVisibility(View.VISIBLE);
                         isPlay =false;
                     }else{
                         ig_play.setVisibility(View.GONE);
                         isPlay =true;
                     }
                 }
            }
        }
    };

}
