// Stand-in for the AMap map SDK's TextureMapView: a plain FrameLayout holding the marker views,
// spread over the view by the markers' latitude/longitude bounding box (no map tiles).
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class TextureMapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final int markerSize = (int) (32 * getResources().getDisplayMetrics().density);

    public TextureMapView(Context context) { super(context); }

    public TextureMapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public TextureMapView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public AMap getMap() { return map; }

    public void onCreate(Bundle savedInstanceState) { }
    public void onResume() { }
    public void onPause() { }
    public void onDestroy() { }
    public void onSaveInstanceState(Bundle outState) { }

    void addMarkerView(ImageView iv) {
        addView(iv, new LayoutParams(markerSize, markerSize));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Marker m : map.markers) {
            LatLng p = m.getOptions().getPosition();
            minLat = Math.min(minLat, p.latitude); maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude); maxLng = Math.max(maxLng, p.longitude);
        }
        int w = r - l - 2 * markerSize, h = b - t - 2 * markerSize;
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i).getTag() instanceof Marker)) continue;
            LatLng p = ((Marker) getChildAt(i).getTag()).getOptions().getPosition();
            int x = markerSize / 2 + (int) (maxLng > minLng ? w * (p.longitude - minLng) / (maxLng - minLng) : w / 2);
            int y = markerSize / 2 + (int) (maxLat > minLat ? h * (maxLat - p.latitude) / (maxLat - minLat) : h / 2);
            getChildAt(i).layout(x, y, x + markerSize, y + markerSize);
        }
    }
}
