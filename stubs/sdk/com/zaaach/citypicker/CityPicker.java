// Stand-in for the CityPicker library: a dialog listing the located, hot, recent and shipped cities.
package com.zaaach.citypicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocateState;
import com.zaaach.citypicker.model.LocatedCity;
import com.zaaach.citypicker.model.RecentlyCity;

import java.util.List;

public class CityPicker {
    private static final String[] CITIES = {"北京", "上海", "广州", "深圳", "杭州", "南京", "苏州", "天津",
            "重庆", "成都", "武汉", "西安"};
    /** The picker now on screen, so that a later from(activity).locateComplete reaches it. */
    private static CityPicker open;

    private final FragmentActivity activity;
    private LocatedCity located;
    private List<HotCity> hotCities;
    private List<RecentlyCity> recentCities;
    private OnPickListener listener;
    private Dialog dialog;
    private TextView locatedView;
    private boolean picked;
    private int nextPosition;

    private CityPicker(FragmentActivity activity) {
        this.activity = activity;
    }

    public static CityPicker from(FragmentActivity activity) {
        return new CityPicker(activity);
    }

    public CityPicker enableAnimation(boolean enable) {
        return this;
    }

    public CityPicker setAnimationStyle(int style) {
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity city) {
        located = city;
        return this;
    }

    public CityPicker setHotCities(List<HotCity> cities) {
        hotCities = cities;
        return this;
    }

    public CityPicker setRecentlyCities(List<RecentlyCity> cities) {
        recentCities = cities;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog = new Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);

        LinearLayout top = new LinearLayout(activity);
        top.setBackgroundColor(Color.parseColor("#2BA84A"));
        TextView title = text("选择城市", Color.WHITE);
        top.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView cancel = text("取消", Color.WHITE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        top.addView(cancel);
        body.addView(top);

        body.addView(header("当前定位"));
        LinearLayout row = new LinearLayout(activity);
        locatedView = text(located == null ? "未定位" : located.getName(), Color.parseColor("#333333"));
        final int locatedPos = nextPosition++;
        locatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (located != null) {
                    pick(locatedPos, located);
                }
            }
        });
        row.addView(locatedView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView locate = text("定位", Color.parseColor("#2BA84A"));
        locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locatedView.setText("定位中...");
                listener.onLocate();
            }
        });
        row.addView(locate);
        body.addView(row);

        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        addSection(list, "最近访问", recentCities);
        addSection(list, "热门城市", hotCities);
        list.addView(header("全部城市"));
        for (String name : CITIES) {
            list.addView(cityView(new City(name, "", "")));
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        body.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        dialog.setContentView(body);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (open == CityPicker.this) {
                    open = null;
                }
                if (!picked) {
                    listener.onCancel();
                }
            }
        });
        open = this;
        dialog.show();
    }

    public void locateComplete(LocatedCity city, int state) {
        CityPicker p = open;
        if (p == null || p.activity != activity) {
            return;
        }
        if (state == LocateState.SUCCESS) {
            p.located = city;
            p.locatedView.setText(city.getName());
        } else {
            p.located = null;
            p.locatedView.setText("定位失败");
        }
    }

    private void addSection(LinearLayout list, String name, List<? extends City> cities) {
        if (cities == null || cities.isEmpty()) {
            return;
        }
        list.addView(header(name));
        for (City c : cities) {
            list.addView(cityView(c));
        }
    }

    private TextView cityView(final City city) {
        final int position = nextPosition++;
        TextView v = text(city.getName(), Color.parseColor("#333333"));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pick(position, city);
            }
        });
        return v;
    }

    private void pick(int position, City city) {
        picked = true;
        dialog.dismiss();
        listener.onPick(position, city);
    }

    private TextView header(String name) {
        TextView v = text(name, Color.parseColor("#666666"));
        v.setBackgroundColor(Color.parseColor("#F2F2F2"));
        return v;
    }

    private TextView text(String s, int color) {
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        TextView v = new TextView(activity);
        v.setText(s);
        v.setTextSize(16);
        v.setTextColor(color);
        v.setPadding(pad, pad, pad, pad);
        return v;
    }
}
