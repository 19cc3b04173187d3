/*
 * Binds article rows into item_main_list cells with a thumbnail, title, publish time and reading
 * and like counts. New cells are inflated and their views cached in a ViewHolder tag; each call
 * rewrites every view from the row map through MapListAdapter.get.
 */
package com.lorvedex.xiaoyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.Urls;

import java.util.ArrayList;
import java.util.Map;

public class MainListAdapter extends MapListAdapter<Object> {


    public MainListAdapter(Context context, ArrayList<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_main_list, viewGroup, false);
            holder = new ViewHolder();
            holder.ig_thumb = (ImageView) view.findViewById(R.id.ig_thumb);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_reading = (TextView) view.findViewById(R.id.tv_reading);
            holder.tv_like = (TextView) view.findViewById(R.id.tv_like);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Map<String, Object> map = list.get(i);
        holder.tv_title.setText(get(map, "title"));
        holder.tv_time.setText(get(map, "publish_time"));
        // The counts get fixed labels, so a reading value of 12 shows as "阅读 12" and a missing one
        // as "阅读 ".
        holder.tv_reading.setText("阅读 " + get(map, "reading"));
        holder.tv_like.setText("点赞 " + get(map, "likeNum"));
        // thumb is always prefixed with Urls.PIC, with no check for a full URL as the avatar
        // adapters make.
        Glide.with(context).load(Urls.PIC + get(map, "thumb")).into(holder.ig_thumb);
        return view;
    }

    static class ViewHolder {
        ImageView ig_thumb;
        TextView tv_title, tv_time, tv_reading, tv_like;
    }
}
