/*
 * Recounts, for each favourite artist, how many songs the playlist service currently lists for
 * them, and streams each updated artist back into a caller-owned list shown by a RecyclerView.
 * onPreExecute moves the caller's artists into a private copy and empties the shared list, so the
 * adapter starts blank behind a progress bar. doInBackground sends one request per artist and
 * publishes that artist as soon as its count is set. onProgressUpdate appends it on the UI thread.
 * The shared list and adapter are changed in place, so the caller sees every step.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.obbemex.radio.adapters.FavArtistAdapter;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.PlaylistParser;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavArtistsTask extends AsyncTask<String, Artist, List<Artist>> {

    private RecyclerView recyclerView;
    private ProgressBar pb;
    private List<Artist> artistResultList;
    private List<Artist> tempArtistList;
    private FavArtistAdapter artistAdapter;
    private Context context;
    /**
     * Held weakly so the task does not keep the activity alive; onPostExecute checks it before
     * hiding the progress bar.
     */
    private final WeakReference<AppCompatActivity> activityReference;

    public FavArtistsTask(Context context,
                          List<Artist> artistResultList,
                          FavArtistAdapter artistAdapter,
                          ProgressBar pb,
                          RecyclerView recyclerView) {
        this.context = context;
        this.artistResultList = artistResultList;
        this.artistAdapter = artistAdapter;
        this.pb = pb;
        this.recyclerView = recyclerView;
        // The context must be an AppCompatActivity; any other Context throws ClassCastException
        // here.
        this.activityReference = new WeakReference<AppCompatActivity>((AppCompatActivity) context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pb.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // The copy is taken on the UI thread before clearing. doInBackground iterates only this
        // copy, so onProgressUpdate can refill the shared list without disturbing the loop.
        tempArtistList = new ArrayList<Artist>(artistResultList.size());
        tempArtistList.addAll(artistResultList);
        artistResultList.clear();
        artistAdapter.notifyDataSetChanged();
    }

    @Override
    protected List<Artist> doInBackground(String... sText) {
        try {
            if (!isCancelled()) {
                for (Artist tempArtist : tempArtistList) {
                    // The whole query is URL-encoded, so "Daft Punk" gives
                    // "%40artist+%5EDaft+Punk%24".
                    String artistQuery = URLEncoder.encode("@artist ^" + tempArtist.getArtiste() + "$", "UTF-8");
                    String url = String.format( "http://api.dar.fm/playlist.php?q=%1$s&callback=json&index=song&intl=1&page_size=100&partner_token=%2$s" ,
                            artistQuery, "YOUR_PARTNER_TOKEN");
                    // A failed request gives 0 instead of ending the loop, so every artist is
                    // still published.
                    int numSongs = getNumSongs(url);
                    tempArtist.setNumSongs(numSongs);
                    // The published object is the same instance that was in the caller's list, now
                    // carrying its fresh count.
                    publishProgress(tempArtist);
                }
                return this.tempArtistList;
            } else {
                // Cancellation is checked once, before the loop starts.
                return Collections.emptyList();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    @Override
    protected void onProgressUpdate(Artist... progress) {
        // The first published artist reveals the RecyclerView that onPreExecute hid.
        if (artistResultList.size() == 0) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        artistResultList.add(progress[0]);
        artistAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostExecute(List<Artist> result) {
        super.onPostExecute(result);
        // The progress bar is hidden only while the activity can still be reached.
        if (pb != null && activityReference.get() != null) {
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the JSONP response, parses it into songs, passes them through removeDuplicateSongs
     * with false, and returns the size of what comes back. Any exception while connecting, reading
     * or parsing is printed and the method returns 0.
     */
    private int getNumSongs(String url) {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numSongs;
    }
}
