/*
 * Base for fragments that only need screen-view analytics. onCreate gets the app tracker, and
 * every onStart sends a screen view named by the subclass's getScreenName.
 */
package com.obbemex.radio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbemex.radio.MyApplication;

public abstract class BaseRegAnalyticsFragment extends Fragment {
    private Tracker t;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        t = ((MyApplication) getActivity().getApplication()).
                    getTracker(MyApplication.TrackerName.APP_TRACKER);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sent on each start, so returning to the screen records another view.
        t.setScreenName(getScreenName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public abstract String getScreenName();
}
