// Stand-in for the AMap map SDK's MyLocationStyle (the renderer stand-in draws no location dot).
package com.amap.api.maps.model;

public class MyLocationStyle {
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) { return this; }

    public MyLocationStyle interval(long millis) { return this; }
}
