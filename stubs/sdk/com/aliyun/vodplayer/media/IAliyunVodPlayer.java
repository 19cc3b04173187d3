// Stand-in for the Aliyun player SDK's IAliyunVodPlayer (its state and scaling enums).
package com.aliyun.vodplayer.media;

public interface IAliyunVodPlayer {
    /**
     * Fewer states than the SDK's enum, which also has Stopped and Error.
     */
    enum PlayerState { Idle, Prepared, Started, Paused }

    enum VideoScalingMode { VIDEO_SCALING_MODE_SCALE_TO_FIT, VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING }
}
