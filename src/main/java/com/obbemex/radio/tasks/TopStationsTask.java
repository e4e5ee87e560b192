/*
 * Fetches the top stations for a genre in the background, then updates the UI and shared state on
 * the main thread. The constructor pulls busProvider from the application's injector. onPreExecute
 * shows a progress indicator and hides the list. doInBackground rewrites the genre name, calls the
 * playlist service and parses stations. onPostExecute restores the UI, syncs stations with the
 * local database, caches them in the shared top-stations event by genreType, refills the caller's
 * list and can start playback of the first station.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.StationAdapter;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.services.events.TopStationsEvent;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.PlaylistParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Asynctask for fetching top stations of a genre
 *
 */
public class TopStationsTask extends AsyncTask<String, Void, List<Station>> {

    private Context context;
    /**
     * Caller-owned list that is refilled in place, so it must be mutable; it may be null, which
     * skips the list update.
     */
    private List<Station> stationResultsList;
    private StationAdapter stationAdapter;
    private ProgressBar pb;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Key into the shared top-stations map; values of 0 or below skip caching.
     */
    private int genreType;
    private boolean isAutoPlay;

    @Inject
    BusProvider busProvider;

    /**
     * Injection runs here in the constructor, so busProvider is set before execute() can reach
     * onPostExecute.
     */
    public TopStationsTask(Context c, List<Station> stationList, StationAdapter stationAdapter, int genreType, ProgressBar pb, SwipeRefreshLayout swipeRefreshLayout, RecyclerView recyclerView, boolean isAutoPlay) {
        context = c;
        this.stationResultsList = stationList;
        this.stationAdapter = stationAdapter;
        this.genreType = genreType;
        this.pb = pb;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.recyclerView = recyclerView;
        this.isAutoPlay = isAutoPlay;
        ((MyApplication) context.getApplicationContext()).inject(this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The progress bar wins when both indicators are given; the swipe spinner is used only
        // when pb is null. onPostExecute reverses the same choice.
        if (pb != null) {
            pb.setVisibility(ProgressBar.VISIBLE);
        }
        else if (swipeRefreshLayout != null) {
            swipeRefreshLayout.post(new Runnable() {
                @Override public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }
        if (recyclerView != null) recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected List<Station> doInBackground(String... sText) {

        // sText[0] is read before the try, so a missing or null genre throws instead of yielding
        // an empty list.
        List<Station> stationsList;
        String radioGenre;

        //correct genre names to get proper data
        if (sText[0].toLowerCase().equals("pop")) {
            // A few display names are swapped for query terms; matching ignores case, so "Rap" and
            // "RAP" both become hip+hop.
            radioGenre = "Hit+Music";
        }
        else if (sText[0].toLowerCase().equals("all music")) {
            radioGenre = "Music";
        }
        else if (sText[0].toLowerCase().equals("rap")) {
            radioGenre = "hip+hop";
        }
        else {
            // Other names are escaped by hand, so "Rock 'n' Roll" becomes "Rock+%27n%27+Roll";
            // other reserved characters pass through as they are.
            radioGenre = sText[0].replaceAll(" ", "+").replaceAll("'", "%27");
        }

        String sourceUrlString = String.format("http://api.dar.fm/playlist.php?q=@genre+%1$s" +
                "&callback=json&intl=1&page_size=100&partner_token=%2$s",
                radioGenre, "YOUR_PARTNER_TOKEN");
        System.out.println("url=" + sourceUrlString);
        try {
            // Cancellation is checked only here, before connecting; once the request has started
            // it runs to completion.
            if (isCancelled()) return Collections.emptyList();

            URL url = new URL(sourceUrlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Connection", "close");
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);
            conn.connect();

            InputStream in =  conn.getInputStream();

            String data = ConnectionUtils.inputStreamToString(in);

            stationsList = PlaylistParser.extractJsonToStationList(data, context);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, a parse error included, gives an empty list, so onPostExecute still
            // resets the UI and, with autoplay, sends the play-state broadcast.
            stationsList = Collections.emptyList();
        }

        return stationsList;
    }

    @Override
    protected void onPostExecute(List<Station> result) {
        super.onPostExecute(result);

        if (pb != null) {
            pb.setVisibility(ProgressBar.GONE);
        }
        else if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);

        // This runs on the UI thread. The station id is narrowed to int for the lookup. An unknown
        // station is inserted, and a known one keeps its stored image URL when that URL is
        // non-empty.
        for (Station station : result) {
            //insert new station or reuse saved station image
            Station tempStation = DbAdapter.getSingleInstance().fetchStationById((int) station.getStationId());
            if (tempStation == null) {
                station.insert();
            }
            else {
                if (tempStation.getImageUrl() != null && !tempStation.getImageUrl().equals("")) {
                    station.setImageUrl(tempStation.getImageUrl());
                }
            }
        }

        // getData returns the shared map, which is updated and set back, so readers of the
        // TOP_STATIONS event find this list under genreType.
        if (genreType > 0) {
            //set top stations event
            TopStationsEvent topStationsEvent = (TopStationsEvent) busProvider.getEvent(BusEvent.EventType.TOP_STATIONS);
            HashMap<Integer, List<Station>> topStationsMap = topStationsEvent.getData();
            topStationsMap.put(genreType, result);
            topStationsEvent.setData(topStationsMap);
        }

        // Cleared and refilled rather than replaced, so the list object the caller passed keeps
        // its identity before the adapter is notified.
        if (stationResultsList != null) {
            stationResultsList.clear();
            stationResultsList.addAll(result);
            stationAdapter.notifyDataSetChanged();
        }

        if (isAutoPlay) {
            if (result.size() > 0) {
                // The first station is the one played; its stream URL is the streaming_url format
                // filled with the station id.
                Station station = result.get(0);
                Song song = new Song();
                song.setArtiste(station.getCurrentlyPlayingArtist());
                song.setTitle(station.getCurrentlyPlayingSong());
                song.setGenre(station.getGenre());
                song.setStationId(station.getStationId());
                song.setCallSign(station.getCallSign());
                song.setStreamUrl(String.format(context.getString(R.string.streaming_url),
                        Long.toString(station.getStationId())));

                MultiPlayerService.setSong(song);

                //clear recommended songs event
                ((RecoSongsEvent) busProvider.getEvent(BusEvent.EventType.RECO_SONGS)).setData(null);

                // playSong sends this to the cast broadcast or to the player service, depending on
                // the saved casting flag.
                CommonTaskUtils.playSong(context, song);
            }
            else {
                // With no stations nothing plays, and the play-state broadcast is sent with code 4
                // instead.
                Intent updatePlayState = new Intent("intent_udpate_play_state");
                updatePlayState.putExtra("extra_int", 4);
                context.sendBroadcast(updatePlayState);
            }
        }
    }

}
