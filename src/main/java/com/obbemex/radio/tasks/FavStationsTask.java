/*
 * Refreshes the currently playing song and artist of each favourite station, found by its station
 * id, and streams each updated station into a caller-owned list shown by a RecyclerView.
 * onPreExecute shows the progress bar, hides the list, and moves the stations into a private copy.
 * doInBackground sends one request per station and publishes each station after it.
 * onProgressUpdate swaps the progress bar for the list on the first arrival. A station whose
 * request fails is still published with its earlier values.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.obbemex.radio.models.Station;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.PlaylistParser;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavStationsTask extends AsyncTask<String, Station, List<Station>> {
    private List<Station> stationResultList;
    private List<Station> tempStationList;
    private Context context;
    private RecyclerView.Adapter stationAdapter;
    private ProgressBar pb;
    private RecyclerView recyclerView;
    /**
     * Held weakly so the task does not keep the activity alive; visibility changes are skipped
     * once it is gone.
     */
    private final WeakReference<AppCompatActivity> activityReference;

    public FavStationsTask(Context context,
                           List<Station> stationResultList,
                           RecyclerView.Adapter stationAdapter,
                           ProgressBar pb,
                           RecyclerView recyclerView) {
        this.context = context;
        this.stationResultList = stationResultList;
        this.stationAdapter = stationAdapter;
        this.pb = pb;
        this.recyclerView = recyclerView;
        this.activityReference = new WeakReference<>((AppCompatActivity) context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // pb may be null and is checked each time it is used, but recyclerView is used unchecked
        // and must be set.
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        }
        recyclerView.setVisibility(View.GONE);
        // The loop in doInBackground reads only this copy, so appending to the shared list during
        // progress cannot disturb it.
        tempStationList = new ArrayList<>(stationResultList.size());
        tempStationList.addAll(stationResultList);
        stationResultList.clear();
        stationAdapter.notifyDataSetChanged();
    }

    @Override
    protected List<Station> doInBackground(String... sText) {
        try {
            if (!isCancelled()) {
                for (Station tempStation : tempStationList) {
                    // The numeric id is sent as text; station 1234 becomes station_id=1234 in the
                    // URL.
                    String stationQuery = String.valueOf(tempStation.getStationId());
                    String url = String.format( "http://api.dar.fm/playlist.php?station_id=%1$s&callback=json&partner_token=%2$s" ,
                            stationQuery, "YOUR_PARTNER_TOKEN");
                    // The same instance comes back, with its song and artist updated or left as
                    // they were.
                    tempStation = updateSongAndArtist(url, tempStation);
                    publishProgress(tempStation);
                }
                return tempStationList;
            } else {
                return Collections.emptyList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; stations already published stay in the shared list.
        return Collections.emptyList();
    }

    @Override
    protected void onProgressUpdate(Station... progress) {
        // Both visibility changes happen on the first result, and only while the activity can
        // still be reached.
        if (stationResultList.size() == 0 && activityReference.get() != null) {
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Appended whether or not the activity is reachable.
        stationResultList.add(progress[0]);
        stationAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostExecute(List<Station> result) {
        super.onPostExecute(result);
        // Also when no station was published, e.g. an empty favourites list.
        if (activityReference.get() != null) {
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses only the first station parsed from the response. If parsing gives null or an empty
     * list, or any exception occurs, the station is returned unchanged.
     */
    private Station updateSongAndArtist(String url, Station tempStation) {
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
            List<Station> tempList = PlaylistParser.extractJsonToStationList(jsonp, context);
            if (tempList != null && tempList.size() > 0) {
                tempStation.setCurrentlyPlayingSong(tempList.get(0).getCurrentlyPlayingSong());
                tempStation.setCurrentlyPlayingArtist(tempList.get(0).getCurrentlyPlayingArtist());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return tempStation;
        }
        return tempStation;
    }
}
