/*
 * Shows member rows as a name and a round avatar, in item_kaoqin by default or in the cell layout
 * a subclass passes to the protected constructor. The layout id is fixed per adapter instance and
 * inflated for every new cell, while recycled cells are refilled through the cached ViewHolder.
 */
package com.lorvedex.xiaoyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.view.CircleImageView;

import java.util.ArrayList;
import java.util.Map;

public class KaoQinAdapter extends MapListAdapter<String> {

    /**
     * Layout inflated for new cells; it must contain ig_head and tv_name, since getView looks up
     * both.
     */
    private int layout;

    public KaoQinAdapter(Context context, ArrayList<Map<String, String>> list) {
        this(context, list, R.layout.item_kaoqin);
    }

    /** The member grids show the same row (name and avatar) in their own cell layout. */
    protected KaoQinAdapter(Context context, ArrayList<Map<String, String>> list, int layout) {
        super(context, list);
        this.layout = layout;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, viewGroup, false);
            holder = new ViewHolder();
            holder.ig_head = (CircleImageView) view.findViewById(R.id.ig_head);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Map<String, String> map = list.get(i);
        holder.tv_name.setText(get(map, "username"));
        String avatar = get(map, "avatar");
        if (avatar.isEmpty()) {   // a user without an avatar keeps the default head
            // Clearing the Glide request first stops a pending load, started for the row this
            // recycled cell showed before, from replacing the default picture.
            Glide.clear(holder.ig_head);
            holder.ig_head.setImageResource(R.drawable.icon_head_default);
        } else {
            Glide.with(context).load(avatar.contains("http") ? avatar : Urls.PIC + avatar).into(holder.ig_head);
        }
        return view;
    }

    static class ViewHolder {
        CircleImageView ig_head;
        TextView tv_name;
    }
}
