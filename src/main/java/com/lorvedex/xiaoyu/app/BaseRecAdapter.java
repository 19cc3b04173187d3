/*
 * Adapts a list of items for RecyclerView: subclasses create holders in onCreateHolder and fill
 * them in onHolder with the item at each position. onCreateViewHolder records the parent and its
 * context before calling onCreateHolder, so getViewByRes and context are usable there.
 */
package com.lorvedex.xiaoyu.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private List<T> data;
    private ViewGroup parent;
    protected Context context;

    public BaseRecAdapter(List<T> data) {
        this.data = data;
    }

    public abstract VH onCreateHolder();

    public abstract void onHolder(VH holder, T item, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new holder overwrites parent and context with the latest values; for a single
        // RecyclerView they stay the same.
        this.parent = parent;
        this.context = parent.getContext();
        return onCreateHolder();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onHolder(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Inflates against the RecyclerView without attaching, so the item gets its layout params.
     */
    protected View getViewByRes(int layout) {
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }
}
