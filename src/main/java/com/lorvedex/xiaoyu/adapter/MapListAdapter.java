package com.lorvedex.xiaoyu.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * List and grid adapters over the rows a list endpoint answers with.
 */
public abstract class MapListAdapter<V> extends BaseAdapter {

    protected Context context;
    /**
     * This is the caller's own list, not a copy. After changing it, the caller must call
     * notifyDataSetChanged.
     */
    protected ArrayList<Map<String, V>> list;

    public MapListAdapter(Context context, ArrayList<Map<String, V>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it changes when rows are inserted or removed.
        return i;
    }

    /**
     * Rows come from fastjson, so a value may be an Integer even in a Map<String, String>.
     */
    protected static String get(Map<String, ?> map, String key) {
        Object value = map.get(key);
        // An Integer such as 12 becomes "12". A missing key gives "" and never "null".
        return value == null ? "" : String.valueOf(value);
    }
}
