/*
 * Lists records as their signTime and place values in item_qiandao cells, reusing cells through
 * the ViewHolder kept in each view's tag.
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

public class QianDaoAdapter extends MapListAdapter<String> {


    public QianDaoAdapter(Context context, ArrayList<Map<String, String>> list) {
        super(context, list);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_qiandao, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_place = (TextView) view.findViewById(R.id.tv_place);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Both fields are set on every call, so a recycled cell never keeps the previous row's
        // text; a missing key shows as empty.
        Map<String, String> map = list.get(i);
        holder.tv_time.setText(get(map, "signTime"));
        holder.tv_place.setText(get(map, "place"));
        return view;
    }

    /**
     * Holds the two text views found once per inflated cell.
     */
    static class ViewHolder {
        TextView tv_time, tv_place;
    }
}
