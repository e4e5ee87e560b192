/*
 * Searches a remote playlist API for stations whose current song matches a search text, and
 * refills a station list owned by the caller and shown through its adapter. The constructor has
 * the application inject busProvider. onPreExecute shows the progress bar and leaves a single
 * blank Station in the list. doInBackground fetches and parses songs into songList off the UI
 * thread. onPostExecute turns each song into a Station, or on failure falls back to the song
 * MultiPlayerService holds. The list and adapter are changed only in the UI-thread callbacks.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.adapters.StationListAdapter;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.PlaylistParser;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.inject.Inject;

public class GetNowPlayingStationsTask extends AsyncTask<String, Void, Boolean> {

    private ProgressBar pb;
    private Context context;
    /**
     * Shared with the caller and cleared and refilled in place, so the adapter bound to the same
     * list sees every change.
     */
    private List<Station> stationList;
    /**
     * Set in doInBackground and read in onPostExecute only when the result is true, which means it
     * is non-null and non-empty.
     */
    private List<Song> songList;
    private StationListAdapter stationListAdapter;

    @Inject
    BusProvider busProvider;

    public GetNowPlayingStationsTask(Context context, ProgressBar pb,
                                     List<Station> stationList, StationListAdapter stationListAdapter) {
        this.context = context;
        this.pb = pb;
        this.stationList = stationList;
        this.stationListAdapter = stationListAdapter;

        ((MyApplication) context.getApplicationContext()).inject(this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        }

        // While the request runs the list holds exactly one blank Station; onPostExecute clears it
        // again.
        stationList.clear();
        stationList.add(new Station());
        stationListAdapter.notifyDataSetChanged();
    }

    @Override
    protected Boolean doInBackground(String... sText) {
        // Only the first argument is read, so execute must be given at least one string.
        String query = sText[0];
        // encode the search text so characters like '&' stay inside the query parameter
        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // This fallback only turns spaces into '+'; every other character passes through
            // unchanged.
            query = query.replaceAll(" ", "+");
        }
        String partnerToken = "YOUR_PARTNER_TOKEN";
        // %1$s takes the encoded query and %2$s the token; for example "the beatles" becomes
        // q=the+beatles, and page_size=100 limits one request to 100 results.
        String mUrlDar = String.format("http://api.dar.fm/playlist.php?q=%1$s&callback=json&index=song&intl=1&page_size=100&partner_token=%2$s", query, partnerToken);

        try {
            // Checking for cancellation before connecting avoids a request whose result would be
            // thrown away.
            if (isCancelled()) {
                return false;
            }

            URL mUrl = new URL(mUrlDar);
            HttpURLConnection connection = (HttpURLConnection) mUrl
                    .openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setRequestProperty("Connection", "close");
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            connection.connect();

            InputStream in = connection.getInputStream();
            String jsonp = ConnectionUtils.inputStreamToString(in);

            // A null or empty parse result is treated as failure, the same as an exception.
            songList = PlaylistParser.extractJsonToSongList(jsonp, context);
            if (songList != null && songList.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (pb != null) {
            pb.setVisibility(View.GONE);
        }

        stationList.clear();

        if (result) {
            for (Song song : songList) {
                Station station = new Station();
                station.setCallSign(song.getCallSign());
                station.setCurrentlyPlayingArtist(song.getArtiste());
                station.setCurrentlyPlayingSong(song.getTitle());
                station.setGenre(song.getGenre());
                station.setStationId(song.getStationId());
                stationList.add(station);
            }
        } else {
            // The fallback adds at most one station, and only if the player has started and its
            // song has a non-empty call sign; otherwise the list stays empty.
            if (MultiPlayerService.getPlayerStarted() && MultiPlayerService.getSong() != null) {
                Song song = MultiPlayerService.getSong();
                if (song.getCallSign() != null
                        && song.getCallSign().length() > 0) {
                    Station station = new Station();
                    station.setCallSign(song.getCallSign());
                    station.setCurrentlyPlayingArtist(song.getArtiste());
                    station.setCurrentlyPlayingSong(song.getTitle());
                    station.setGenre(song.getGenre());
                    station.setStationId(song.getStationId());
                    stationList.add(station);
                }
            }
        }

        // The adapter is notified on both paths, so the blank placeholder row goes away even when
        // the search fails.
        stationListAdapter.notifyDataSetChanged();
    }
}
