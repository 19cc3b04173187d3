/*
 * Empty common base for activities that host support-library fragments.
 */
package com.lorvedex.xiaoyu.app;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
