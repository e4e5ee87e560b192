/*
 * Counts the songs the playlist service lists for one artist and shows that count in a TextView.
 * It also stores the parsed song list in the shared ArtistSongsEvent held by the injected
 * BusProvider. The constructor runs injection, so the application context must be a MyApplication.
 * doInBackground reads the event's map and passes both map and event to getNumSongs, which adds
 * the entry and writes the map back. onPostExecute then formats the count on the UI thread.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.events.ArtistSongsEvent;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.PlaylistParser;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class FavSingleArtistTask extends AsyncTask<String, Void, Integer> {
    private TextView tv;
    private Context context;
    private Artist mArtist;
    /**
     * Checked in onPostExecute so the TextView is only updated while the activity can still be
     * reached.
     */
    private final WeakReference<AppCompatActivity> activityReference;

    @Inject BusProvider busProvider;

    public FavSingleArtistTask(Context context, Artist singleArtist, TextView tv) {
        this.context = context;
        this.mArtist = singleArtist;
        this.tv = tv;
        this.activityReference = new WeakReference<AppCompatActivity>((AppCompatActivity) context);
        ((MyApplication)context.getApplicationContext()).inject(this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... sText) {
        try {
            if (!isCancelled()) {
                // The whole query is URL-encoded, so "Daft Punk" gives "%40artist+%5EDaft+Punk%24".
                String artistQuery = URLEncoder.encode("@artist ^" + mArtist.getArtiste() + "$", "UTF-8");
                String url = String.format( "http://api.dar.fm/playlist.php?q=%1$s&callback=json&index=song&intl=1&page_size=100&partner_token=%2$s" ,
                        artistQuery, "YOUR_PARTNER_TOKEN");
                // The map comes from an event shared through the bus; this task only adds or
                // replaces the one entry for its artist.
                ArtistSongsEvent artistSongsEvent = (ArtistSongsEvent) busProvider.getEvent(BusEvent.EventType.ARTIST_SONGS);
                HashMap<String, List<Song>> artistSongsMap = artistSongsEvent.getData();
                return getNumSongs(url, artistSongsMap, artistSongsEvent, mArtist.getArtiste());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure here, for example when no ARTIST_SONGS event exists, shows a count of 0.
            return 0;
        }
        // Reached only when the task was cancelled before starting; the shown count is then 0.
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (activityReference.get() != null) {
            // String.format substitutes the count, for example 42, into the songs_in_total
            // resource.
            tv.setText(String.format(context.getResources().getString(R.string.songs_in_total), result));
        }
    }

    /**
     * Sends the same artist query and parse as FavArtistsTask. On success it sets the count on
     * mArtist, stores the de-duplicated list in the map and writes the map back to the event. If
     * the request or parse throws, it returns 0 and stores nothing.
     */
    private int getNumSongs(String url, HashMap<String, List<Song>> artistSongsMap, ArtistSongsEvent event, String artistName) {
        int numSongs = 0;
        try {
            URL mUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setRequestProperty("Connection", "close");
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            connection.connect();

            InputStream in = connection.getInputStream();
            String jsonp = ConnectionUtils.inputStreamToString(in);

            List<Song> resultList = CommonTaskUtils
                    .removeDuplicateSongs(PlaylistParser.extractJsonToSongList(jsonp, context), false);
            numSongs = resultList.size();
            mArtist.setNumSongs(numSongs);
            // Keys are upper-cased, so "Daft Punk" and "daft punk" both map to "DAFT PUNK" and the
            // later lookup replaces the earlier one.
            artistSongsMap.put(artistName.toUpperCase(), resultList);
            event.setData(artistSongsMap);
        } catch (Exception e) {
            e.printStackTrace();
            numSongs = 0;
        }
        return numSongs;
    }
}
