package com.obbemex.radio.utils;

import android.app.Activity;
import android.content.Intent;

import com.obbemex.radio.R;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;

/**
 * Builds the share intents for a song, an artist, a station or a show. Each link has the form the
 * app's own link filters read back: a song as "Artist.Words-Title.Words", an artist as its dotted
 * name, a station and a show by their ids.
 */
public class ShareUtils {

    public static void shareSong(Activity activity, Song song) {
        String text = String.format(activity.getString(R.string.share_song_text),
                song.getTitle(), song.getArtiste());
        String link = activity.getString(R.string.share_song_url) + song.getArtiste().replaceAll(" ", ".")
                + "-" + song.getTitle().replaceAll(" ", ".");
        share(activity, text, link);
    }

    public static void shareArtist(Activity activity, Song song) {
        String text = String.format(activity.getString(R.string.share_artist_text), song.getArtiste());
        String link = activity.getString(R.string.share_artist_url) + song.getArtiste().replaceAll(" ", ".");
        share(activity, text, link);
    }

    public static void shareStation(Activity activity, Song song) {
        String text = String.format(activity.getString(R.string.share_station_text), song.getCallSign());
        String link = activity.getString(R.string.share_station_url) + song.getStationId();
        share(activity, text, link);
    }

    public static void shareShow(Activity activity, Show show) {
        String text = String.format(activity.getString(R.string.share_show_text), show.getTitle());
        String link = activity.getString(R.string.share_show_url) + show.getShowId();
        share(activity, text, link);
    }

    private static void share(Activity activity, String text, String link) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, text);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text + " " + link);
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent,
                activity.getText(R.string.share_chooser_title)));
    }
}
