/*
 * Turns each button action into work for the player. Clear goes to MultiPlayerService and the
 * intent_stop broadcast, pause and play go through CommonTaskUtils, and favourite updates the
 * database and then tells the service and the list screens. The injected BusProvider is filled in
 * at the start of every onReceive, before any branch uses it. Unknown actions are ignored.
 */
package com.obbemex.radio.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.FavSongsEvent;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ToastUtils;

import javax.inject.Inject;

/**
 * Handles the buttons of the playback notification and of the media session: close, pause, play
 * and favourite, the same way the now-playing bar does. The "null" action is the "not now" button
 * of the new-songs notification.
 */
public class PlayerReceiver extends BroadcastReceiver {

    @Inject
    BusProvider busProvider;

    @Override
    public void onReceive(Context context, Intent intent) {
        ((MyApplication) context.getApplicationContext()).inject(this);

        switch (intent.getAction()) {
            // The service is told to clear first, and then intent_stop goes out to whatever
            // listens for it.
            case "intent_notification_clear":
                Intent intentClear = new Intent(context, MultiPlayerService.class);
                intentClear.setAction("intent_clear");
                context.startService(intentClear);

                context.sendBroadcast(new Intent("intent_stop"));
                break;
            case "intent_notification_stop":
                CommonTaskUtils.stopSong(context);
                break;
            case "intent_notification_play":
                // Resumes the song or show the service still holds.
                if (!MultiPlayerService.getPlayerStarted()) {
                    if (MultiPlayerService.getSong() != null) {
                        CommonTaskUtils.playSong(context, MultiPlayerService.getSong());
                    } else if (MultiPlayerService.getShow() != null) {
                        CommonTaskUtils.playShow(context, MultiPlayerService.getShow());
                    }
                }
                break;
            case "intent_notification_favorite":
                toggleFavorite(context, intent);
                break;
            case "null":
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(102);
                break;
        }
    }

    /**
     * extra_bool is the favourite state before the tap. It is passed on unchanged, as the
     * now-playing bar does, so the service draws the new state and re-arms the button.
     */
    private void toggleFavorite(Context context, Intent intent) {
        // Each kind of item carries its id in its own extra, and 0 or null means the extra is
        // absent.
        boolean isFav = intent.getBooleanExtra("extra_bool", false);
        int songId = intent.getIntExtra("extra_int", 0);
        String showId = intent.getStringExtra("extra_string");
        long stationId = intent.getLongExtra("extra_long", 0);

        Intent intentFav = new Intent(context, MultiPlayerService.class);
        intentFav.setAction("intent_favorite");
        intentFav.putExtra("extra_bool", isFav);

        Intent broadcastFav;
        // The first id present decides the kind, checked in the order song, show, station.
        // Example: extra_int 0, extra_string set and extra_long 7 favourites the show and ignores
        // the station id.
        if (songId != 0) {
            if (isFav) {
                ToastUtils.removeFavSongToast(context);
                DbAdapter.getSingleInstance().deleteFavoriteSong(songId);
            } else {
                ToastUtils.addFavSongToast(context);
                DbAdapter.getSingleInstance().insertFavoriteSong(songId);
            }
            ((FavSongsEvent) busProvider.getEvent(BusEvent.EventType.FAV_SONGS)).setData(null);

            intentFav.putExtra("extra_int", songId);
            broadcastFav = new Intent("intent_update_fav_songs");
        } else if (showId != null) {
            // A show not yet stored is inserted first, so the favourite refers to a stored show.
            Show show = MultiPlayerService.getShow();
            // The show is inserted only when it is the one the service holds; any other unknown
            // show id is favourited without a stored show.
            if (DbAdapter.getSingleInstance().fetchShowById(showId) == null
                    && show != null && showId.equals(show.getShowId())) {
                show.insert();
            }
            if (isFav) {
                ToastUtils.removeFavShowToast(context);
                DbAdapter.getSingleInstance().deleteFavoriteShow(showId);
            } else {
                ToastUtils.addFavShowToast(context);
                DbAdapter.getSingleInstance().insertFavoriteShow(showId);
            }

            intentFav.putExtra("extra_string", showId);
            broadcastFav = new Intent("intent_update_fav_shows");
        } else if (stationId != 0) {
            if (isFav) {
                ToastUtils.removeFavStationToast(context);
                DbAdapter.getSingleInstance().deleteFavoriteStation(stationId);
            } else {
                ToastUtils.addFavStationToast(context);
                DbAdapter.getSingleInstance().insertFavoriteStation(stationId);
            }

            intentFav.putExtra("extra_long", stationId);
            broadcastFav = new Intent("intent_update_fav_stations");
        } else {
            // With no id at all, nothing changes and neither the service nor the lists are told.
            return;
        }

        // The service is started after the database write and the broadcast goes out last, so any
        // reload they trigger finds the change.
        context.startService(intentFav);

        context.sendBroadcast(broadcastFav);
    }
}
