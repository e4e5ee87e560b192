/*
 * onPreExecute empties the result list and shows the spinner, and doInBackground queries the
 * playlist API for the call sign and parses the songs with PlaylistParser. onPostExecute then
 * refills the same list and refreshes the adapter. songResultList is shared with the caller and is
 * changed only in onPreExecute and onPostExecute, both on the UI thread, each time followed by
 * notifyDataSetChanged(). The BusProvider is injected in the constructor because onPostExecute
 * needs it for autoplay.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.adapters.SearchStationsResultsAdapter;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.PlaylistParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Searches stations by call sign. Each result is the song the station plays now. Autoplay plays
 * the first station found, as a tap on it would.
 */
public class SearchStationTask extends AsyncTask<String, Void, List<Song>> {

    private Context context;
    private List<Song> songResultList;
    private SearchStationsResultsAdapter searchStationsResultsAdapter;
    private boolean isAutoPlay;
    private ProgressBar pbLoading;

    @Inject
    BusProvider busProvider;

    public SearchStationTask(Context context, List<Song> songResultList,
                             SearchStationsResultsAdapter searchStationsResultsAdapter,
                             boolean isAutoPlay, ProgressBar pbLoading) {
        this.context = context;
        this.songResultList = songResultList;
        this.searchStationsResultsAdapter = searchStationsResultsAdapter;
        this.isAutoPlay = isAutoPlay;
        this.pbLoading = pbLoading;

        ((MyApplication) context.getApplicationContext()).inject(this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (pbLoading != null) {
            pbLoading.setVisibility(View.VISIBLE);
        }
        // Old results are cleared at once, so the list does not show the previous search while
        // this one loads.
        songResultList.clear();
        searchStationsResultsAdapter.notifyDataSetChanged();
    }

    @Override
    protected List<Song> doInBackground(String... sText) {
        List<Song> retList;
        try {
            if (!isCancelled()) {
                // Encoding keeps spaces and symbols in the call sign intact in the query string;
                // page_size=100 asks for up to 100 results.
                String query = URLEncoder.encode(sText[0], "UTF-8");
                String url = String.format("http://api.dar.fm/playlist.php?q=@callsign+%1$s&callback=json&index=song&intl=1&page_size=100&partner_token=%2$s",
                        query, "YOUR_PARTNER_TOKEN");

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
                retList = PlaylistParser.extractJsonToSongList(jsonp, context);
            } else {
                retList = Collections.emptyList();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure also yields an empty list, never null, so addAll in onPostExecute needs no
            // null check. After a cancel, AsyncTask calls onCancelled instead of onPostExecute.
            retList = Collections.emptyList();
        }
        return retList;
    }

    @Override
    protected void onPostExecute(List<Song> result) {
        super.onPostExecute(result);
        if (pbLoading != null) {
            pbLoading.setVisibility(View.GONE);
        }

        // The list is cleared again so it holds exactly this result, whatever was added to it
        // since onPreExecute.
        songResultList.clear();
        songResultList.addAll(result);
        searchStationsResultsAdapter.genRandomNum();
        searchStationsResultsAdapter.notifyDataSetChanged();

        // Autoplay uses the first song only when the search found something; an empty result just
        // leaves the list empty.
        if (isAutoPlay && result.size() > 0) {
            Song song = result.get(0);
            // The song is stored on the service before PlaybackActivity starts, so it is already
            // set when the activity opens.
            MultiPlayerService.setSong(song);

            Intent intentSongSelected = new Intent(context, PlaybackActivity.class);
            context.startActivity(intentSongSelected);

            ((RecoSongsEvent) busProvider.getEvent(BusEvent.EventType.RECO_SONGS)).setData(null);

            // Playback starts last, after the screen has been opened and the cached RECO_SONGS
            // data has been reset to null.
            CommonTaskUtils.playSong(context, song);
        }
    }
}
