/*
 * Same binding as KaoQinAdapter, also inflated into the item_qianyue layout, so it renders like
 * QianYueAdapter.
 */
package com.lorvedex.xiaoyu.adapter;

import android.content.Context;

import com.lorvedex.xiaoyu.R;

import java.util.ArrayList;
import java.util.Map;

public class YuanGongAdapter extends KaoQinAdapter {

    public YuanGongAdapter(Context context, ArrayList<Map<String, String>> list) {
        super(context, list, R.layout.item_qianyue);
    }
}
