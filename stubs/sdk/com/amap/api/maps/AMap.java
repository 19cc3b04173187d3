// Stand-in for the AMap map SDK's AMap: keeps the markers and shows each as a tappable ImageView
// (its icon, content description = title) in the TextureMapView; a click reaches the listener.
package com.amap.api.maps;

import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final TextureMapView view;
    final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;

    AMap(TextureMapView view) { this.view = view; }

    public void setMyLocationStyle(MyLocationStyle style) { }

    public void setMyLocationEnabled(boolean enabled) { }

    public void moveCamera(CameraUpdate update) { }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    public Marker addMarker(MarkerOptions options) {
        ImageView iv = new ImageView(view.getContext());
        iv.setContentDescription(options.getTitle());
        final Marker marker = new Marker(options, iv, markers);
        marker.setIcon(options.getIcon());
        iv.setTag(marker);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
            }
        });
        markers.add(marker);
        view.addMarkerView(iv);
        return marker;
    }

    public void clear(boolean keepMyLocation) {
        for (Marker m : new ArrayList<>(markers)) m.remove();
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }
}
