// Stand-in for the AMap map SDK's Marker: a kept marker shown as its view on the map stand-in.
package com.amap.api.maps.model;

import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class Marker {
    private final MarkerOptions options;
    private final ImageView view;
    private final List<Marker> markers;
    private Object object;

    public Marker(MarkerOptions options, ImageView view, List<Marker> markers) {
        this.options = options;
        this.view = view;
        this.markers = markers;
    }

    public String getTitle() { return options.getTitle(); }
    public MarkerOptions getOptions() { return options; }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
        view.setImageBitmap(icon == null ? null : icon.getBitmap());
    }

    public void remove() {
        markers.remove(this);
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }
}
