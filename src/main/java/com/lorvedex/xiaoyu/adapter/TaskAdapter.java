/*
 * Binds rows into item_task cells showing title, update_time and content, caching the three text
 * views in a ViewHolder tag so recycled cells skip the lookups.
 */
package com.lorvedex.xiaoyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvedex.xiaoyu.R;

import java.util.ArrayList;
import java.util.Map;

public class TaskAdapter extends MapListAdapter<String> {


    public TaskAdapter(Context context, ArrayList<Map<String, String>> list) {
        super(context, list);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_task, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The row is fetched by position from the list passed in; getCount reports that list's
        // size, so edits to it show after notifyDataSetChanged.
        Map<String, String> map = list.get(i);
        holder.tv_title.setText(get(map, "title"));
        holder.tv_time.setText(get(map, "update_time"));
        holder.tv_content.setText(get(map, "content"));
        return view;
    }

    static class ViewHolder {
        TextView tv_title, tv_time, tv_content;
    }
}
