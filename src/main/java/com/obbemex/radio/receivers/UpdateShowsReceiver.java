package com.obbemex.radio.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.obbemex.radio.services.UpdateShowsService;

/**
 * Target of the daily show-guide alarm, and of the request for a new guide when a show's stream
 * is not found. The wake lock is released by GetUberGuideTask when the guide is stored.
 */
public class UpdateShowsReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentUpdateShows = new Intent(context, UpdateShowsService.class);
        startWakefulService(context, intentUpdateShows);
    }
}
