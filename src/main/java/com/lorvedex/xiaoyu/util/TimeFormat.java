/*
 * Returns now as yyyy-MM-dd HH:mm:ss, building a new formatter on every call.
 */
package com.lorvedex.xiaoyu.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormat {

    public static String getToDayToSeconds() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
