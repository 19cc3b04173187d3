/*
 * Gives fragments one place to build their view and a single onVisible/onHidden pair, fed by
 * show/hide transactions, ViewPager visibility hints and resuming. onCreateView asks the subclass
 * for its root view, stores it, then runs bindView, so searchViewById works from bindView on.
 */
package com.lorvedex.xiaoyu.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    private View rootView;

    protected abstract View initContentView(LayoutInflater inflater, @Nullable ViewGroup container);

    /**
     * Looks up the views; runs inside onCreateView, so before onActivityCreated.
     */
    protected abstract void bindView();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = initContentView(inflater, container);
        bindView();
        return rootView;
    }

    /**
     * Calling this before onCreateView has stored the root view throws a NullPointerException.
     */
    public <T extends View> T searchViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHidden();
        } else {
            onVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints can arrive before the fragment is resumed; those are skipped here and picked up by
        // onResume instead.
        if (isResumed()) {
            if (isVisibleToUser) {
                onVisible();
            } else {
                onHidden();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back on screen (e.g. returning from another activity) counts as becoming visible,
        // unless this tab is hidden behind another one.
        if (!isHidden() && getUserVisibleHint()) {
            onVisible();
        }
    }

    protected void onVisible() {
    }

    protected void onHidden() {
    }
}
