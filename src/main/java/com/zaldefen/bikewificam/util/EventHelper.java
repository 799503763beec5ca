/*
 * Sets one activity as the click listener of several views.
 */
package com.zaldefen.bikewificam.util;

import android.view.View;

import com.zaldefen.bikewificam.BaseActivity;

public class EventHelper {

    public static void setClickListener(BaseActivity baseActivity, View... views) {
        // Returns without change when the activity does not implement View.OnClickListener or when
        // no views are given.
        if (!(baseActivity instanceof View.OnClickListener)
                || views == null
                || views.length == 0) {
            return;
        }
        for (View v : views) {
            v.setOnClickListener((View.OnClickListener) baseActivity);
        }
    }

}
