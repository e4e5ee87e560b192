/*
 * Eight one-line helpers each show a short toast confirming that an artist, song, station or show
 * was added to or removed from favourites. The text comes from string resources, so it follows the
 * app's localised strings.
 */
package com.obbemex.radio.utils;

import android.content.Context;
import android.widget.Toast;

import com.obbemex.radio.R;

public class ToastUtils {

    public static void addFavArtistToast(Context context) {
        // Toast.show must run on a thread with a Looper, normally the main thread, so callers on a
        // background thread must post to it first.
        Toast.makeText(context, context.getResources().getString(R.string.add_fav_artist), Toast.LENGTH_SHORT).show();
    }

    public static void addFavSongToast(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.add_fav_song), Toast.LENGTH_SHORT).show();
    }

    public static void addFavStationToast(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.add_fav_station), Toast.LENGTH_SHORT).show();
    }

    public static void addFavShowToast(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.add_fav_show), Toast.LENGTH_SHORT).show();
    }

    public static void removeFavArtistToast(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.remove_fav_artist), Toast.LENGTH_SHORT)
                .show();
    }

    public static void removeFavSongToast(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.remove_fav_song), Toast.LENGTH_SHORT).show();
    }

    public static void removeFavStationToast(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.remove_fav_station), Toast.LENGTH_SHORT)
                .show();
    }

    public static void removeFavShowToast(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.remove_fav_show), Toast.LENGTH_SHORT).show();
    }
}
