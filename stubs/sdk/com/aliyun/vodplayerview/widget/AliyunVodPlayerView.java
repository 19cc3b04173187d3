// Stand-in for the Aliyun player view: a renderer stand-in that tracks the source and the play
// state (auto-play starts once a source is set; start/pause switch state) and draws nothing.
// A tap on the view reaches the OnPlayerViewClickListener.
package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.VideoScalingMode;

public class AliyunVodPlayerView extends FrameLayout {
    public enum PlayViewType { Surface }

    public interface OnPlayerViewClickListener {
        void onClick(AliyunScreenMode mode, PlayViewType view);
    }

    private AliyunLocalSource source;
    private boolean autoPlay;
    private PlayerState state = PlayerState.Idle;
    private OnPlayerViewClickListener clickListener;

    public AliyunVodPlayerView(Context context) { this(context, null); }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public AliyunVodPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always reports Small here, where the real view passes its current screen mode.
                if (clickListener != null) clickListener.onClick(AliyunScreenMode.Small, PlayViewType.Surface);
            }
        });
    }

    /**
     * These settings are ignored here; the real view applies them to its bars, cover and video.
     */
    public void setTitleBarCanShow(boolean show) { }
    public void setControlBarCanShow(boolean show) { }
    public void setVideoScalingMode(VideoScalingMode mode) { }
    public void setCirclePlay(boolean circle) { }
    public void setCoverUri(String uri) { }
    public void setmCoverScaleType(ImageView.ScaleType scaleType) { }

    public void setmOnPlayerViewClickListener(OnPlayerViewClickListener listener) { clickListener = listener; }

    /**
     * The state changes at once; the real player prepares the source asynchronously first.
     */
    public void setLocalSource(AliyunLocalSource source) {
        this.source = source;
        state = autoPlay ? PlayerState.Started : PlayerState.Prepared;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (autoPlay && state == PlayerState.Prepared) state = PlayerState.Started;
    }

    public void start() {
        if (source != null) state = PlayerState.Started;
    }

    public void pause() {
        if (source != null) state = PlayerState.Paused;
    }

    public PlayerState getPlayerState() { return state; }

    public void onDestroy() {
        source = null;
        state = PlayerState.Idle;
    }
}
