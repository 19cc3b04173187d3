/*
 * Binds job-posting rows, each a map from a list reply, into item_job_business list cells. getView
 * inflates a cell only when none is recycled, caches its views in a ViewHolder stored as the
 * view's tag, and on every call refills those views from the row at the given position.
 * MapListAdapter.get turns a missing value into an empty string.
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

import java.util.ArrayList;
import java.util.Map;

public class JobBusinessAdapter extends MapListAdapter<Object> {


    public JobBusinessAdapter(Context context, ArrayList<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no recycled cell to reuse; otherwise the holder saved in the
        // tag spares the eight findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_job_business, viewGroup, false);
            holder = new ViewHolder();
            holder.ig_logo = (ImageView) view.findViewById(R.id.ig_logo);
            holder.tv_job_name = (TextView) view.findViewById(R.id.tv_job_name);
            holder.tv_wages = (TextView) view.findViewById(R.id.tv_wages);
            holder.tv_city = (TextView) view.findViewById(R.id.tv_city);
            holder.tv_experience = (TextView) view.findViewById(R.id.tv_experience);
            holder.tv_education = (TextView) view.findViewById(R.id.tv_education);
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            holder.tv_company = (TextView) view.findViewById(R.id.tv_company);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Map<String, Object> map = list.get(i);
        holder.tv_job_name.setText(get(map, "job_name"));
        holder.tv_wages.setText(get(map, "wages"));
        holder.tv_city.setText(get(map, "job_city"));
        // Units are appended after the lookup, so a job_experience of 3 shows as "3年" and a
        // missing one as just "年"; recruits_num below works the same way.
        holder.tv_experience.setText(get(map, "job_experience") + "年");
        holder.tv_education.setText(get(map, "education"));
        holder.tv_num.setText(get(map, "recruits_num") + "人");
        holder.tv_company.setText(get(map, "title"));
        // companyLogo goes to Glide as it stands, with no Urls.PIC prefix, unlike the avatar and
        // thumbnail adapters.
        Glide.with(context).load(get(map, "companyLogo")).into(holder.ig_logo);
        return view;
    }

    static class ViewHolder {
        ImageView ig_logo;
        TextView tv_job_name, tv_wages, tv_city, tv_experience, tv_education, tv_num, tv_company;
    }
}
