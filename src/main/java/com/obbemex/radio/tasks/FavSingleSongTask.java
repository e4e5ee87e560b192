/*
 * Looks up how many stations the playlist service currently lists as playing one song and shows
 * that number in a TextView. doInBackground calls getPlaylist, which builds an artist-and-title
 * query, fetches and parses the response, and sets the count on the Song given to the constructor.
 * onPostExecute formats the count with num_stations_playing_this_song while the activity can still
 * be reached.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.obbemex.radio.R;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.PlaylistParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class FavSingleSongTask  extends AsyncTask<String, Void, Song> {
    private TextView tv;
    private Context context;
    private Song mSong;
    private final WeakReference<AppCompatActivity> activityReference;

    public FavSingleSongTask(Context context, Song singleSong, TextView tv) {
        this.context = context;
        this.mSong = singleSong;
        this.tv = tv;
        this.activityReference = new WeakReference<AppCompatActivity>((AppCompatActivity) context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Song doInBackground(String... sText) {
        try {
            if (!isCancelled()) {
                return getPlaylist(mSong);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On an unexpected exception, or on cancellation below, a new Song is returned, so the
            // text shows that object's count instead of mSong's.
            return new Song();
        }
        return new Song();
    }

    @Override
    protected void onPostExecute(Song result) {
        super.onPostExecute(result);
        if (activityReference.get() != null) {
            tv.setText(String.format(context.getResources().getString(R.string.num_stations_playing_this_song), result.getNumStationsPlaying()));
        }
    }

    private Song getPlaylist(Song song) {
        // Artist "Adele" and title "Hello" give "%40artist+Adele%40title+Hello" (URL-encoded).
        String formatString = "@artist %1$s@title %2$s";
        // Unlike the artist-only queries in the other tasks, no ^ or $ anchors are added around
        // the values.
        String query = String.format(formatString,
                song.getArtiste(), song.getTitle());
        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Fallback if UTF-8 encoding is refused: only spaces are replaced, and the @ signs
            // stay unencoded.
            query = query.replaceAll(" ", "+");
        }

        String url = String.format( "http://api.dar.fm/playlist.php?q=%1$s&callback=json&index=song&intl=1&page_size=100&partner_token=%2$s" ,
                query, "YOUR_PARTNER_TOKEN");

        HttpURLConnection connection;
        InputStream in;
        try {
            URL mUrl = new URL(url);
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setRequestProperty("Connection", "close");
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            connection.connect();

            in = connection.getInputStream();
            String jsonp = ConnectionUtils.inputStreamToString(in);
            List<Song> tempList = PlaylistParser.extractJsonToSongList(jsonp, context);
            // Every parsed entry counts as one station, with no duplicate removal; seven entries
            // give a count of 7.
            int numStations = tempList.size();
            song.setNumStationsPlaying(numStations);
        } catch (IOException e) {
            // An IOException leaves the song's previous count unchanged. Other exceptions reach
            // doInBackground's catch, which returns a new Song instead.
            return song;
        }
        return song;
    }

}
