package com.obbemex.radio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbemex.radio.services.RefreshPlaylistService;

/**
 * Skip-next from the notification and the media session, and the auto-advance of the player: the
 * song and playlist index are handed to RefreshPlaylistService, which plays the next song.
 */
public class RefreshPlaylistReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentRefresh = new Intent(context, RefreshPlaylistService.class);
        intentRefresh.putExtras(intent);
        context.startService(intentRefresh);
    }
}
