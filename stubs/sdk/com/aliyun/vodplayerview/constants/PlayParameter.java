// Stand-in for the Aliyun player view's PlayParameter constants.
package com.aliyun.vodplayerview.constants;

public class PlayParameter {
    public static String PLAY_PARAM_URL = "";
}
