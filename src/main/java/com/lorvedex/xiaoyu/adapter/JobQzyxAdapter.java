/*
 * Binds job-seeker rows into item_job_qzyx cells showing name, wage, city, wanted job and a round
 * avatar. Cells are reused through the ViewHolder kept in each view's tag, and all values pass
 * through MapListAdapter.get, so a missing key reads as an empty string.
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

public class JobQzyxAdapter extends MapListAdapter<Object> {


    public JobQzyxAdapter(Context context, ArrayList<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_job_qzyx, viewGroup, false);
            holder = new ViewHolder();
            holder.ig_head = (CircleImageView) view.findViewById(R.id.ig_head);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_wages = (TextView) view.findViewById(R.id.tv_wages);
            holder.tv_city = (TextView) view.findViewById(R.id.tv_city);
            holder.tv_job_name = (TextView) view.findViewById(R.id.tv_job_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Every field is rewritten on each call because a recycled cell still shows the previous
        // row.
        Map<String, Object> map = list.get(i);
        holder.tv_name.setText(get(map, "username"));
        holder.tv_wages.setText(get(map, "wages"));
        holder.tv_city.setText(get(map, "city"));
        holder.tv_job_name.setText(get(map, "job_name"));
        String avatar = get(map, "avatar");
        // An avatar containing "http" anywhere is taken as a full URL; any other value is treated
        // as a server path and prefixed, so "a/b.png" loads Urls.PIC + "a/b.png".
        Glide.with(context).load(avatar.contains("http") ? avatar : Urls.PIC + avatar).into(holder.ig_head);
        return view;
    }

    static class ViewHolder {
        CircleImageView ig_head;
        TextView tv_name, tv_wages, tv_city, tv_job_name;
    }
}
