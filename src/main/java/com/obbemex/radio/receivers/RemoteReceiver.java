/*
 * Turns a media key press into an action broadcast to PlayerReceiver. Skip-next is the exception:
 * it goes straight to RefreshPlaylistReceiver with the current song and playlist index. Keys not
 * listed are ignored.
 */
package com.obbemex.radio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.obbemex.radio.services.MultiPlayerService;

/**
 * Media buttons (headset, lock screen). Each key is passed on as the notification button with
 * the same meaning.
 */
public class RemoteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the press counts, so one click is handled once.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }

        String action = null;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = "intent_notification_play";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = "intent_notification_stop";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // Play/pause and the headset button toggle: stop when MultiPlayerService reports
                // the player started, play otherwise.
                action = MultiPlayerService.getPlayerStarted() ? "intent_notification_stop" : "intent_notification_play";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                // action stays null on this path, so no PlayerReceiver broadcast follows this one.
                Intent nextIntent = new Intent(context, RefreshPlaylistReceiver.class);
                nextIntent.putExtra("song", MultiPlayerService.getSong());
                nextIntent.putExtra("extra_int", MultiPlayerService.getCurrentIndex());
                context.sendBroadcast(nextIntent);
                break;
        }

        if (action != null) {
            // The broadcast names PlayerReceiver by class, so it reaches that receiver without
            // matching an action filter.
            Intent playerIntent = new Intent(context, PlayerReceiver.class);
            playerIntent.setAction(action);
            context.sendBroadcast(playerIntent);
        }
    }
}
