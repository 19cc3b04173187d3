// Stand-in for the AMap location SDK's AMapLocationClient: a device stand-in whose fix is this
// machine's setting, the system properties amap.city, amap.address, amap.latitude, amap.longitude.
// With none set it reports error 12. The result is posted to the main looper after startLocation
// (callers attach the listener right after starting).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    /**
     * Options are ignored: one result per start, while the SDK repeats at the set interval unless
     * once.
     */
    public void setLocationOption(AMapLocationClientOption option) { }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    /** Stops locating and releases the client: a fix not yet delivered no longer reaches the listener. */
    public void onDestroy() { listener = null; }

    public void startLocation() {
        final AMapLocation loc = new AMapLocation();
        String city = System.getProperty("amap.city"), address = System.getProperty("amap.address");
        String lat = System.getProperty("amap.latitude"), lng = System.getProperty("amap.longitude");
        if (city == null && address == null && lat == null && lng == null) {
            loc.errorCode = 12;
            loc.errorInfo = "定位失败";
        } else {
            loc.city = city == null ? "" : city;
            loc.address = address == null ? "" : address;
            loc.latitude = lat == null ? 0 : Double.parseDouble(lat);
            loc.longitude = lng == null ? 0 : Double.parseDouble(lng);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLocationChanged(loc);
            }
        });
    }
}
