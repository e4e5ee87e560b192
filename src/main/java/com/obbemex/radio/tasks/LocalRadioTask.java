/*
 * Loads radio stations for a country and an optional state from the remote playlist API and shows
 * them in a RecyclerView. onPreExecute shows the progress bar, hides the list and marks the
 * MainPageItem as unfinished. doInBackground fetches and parses the JSONP station list.
 * onPostExecute reverses those visibility changes and replaces the caller's list in place. It then
 * refreshes the adapter, stores new stations in the database and publishes the result on the
 * LOCAL_RADIO bus event. The BusProvider is injected in the constructor through the application
 * object.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.adapters.StationAdapter;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.MainPageItem;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.LocalRadioEvent;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.PlaylistParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class LocalRadioTask extends AsyncTask<String, Void, List<Station>> {

    /**
     * Caller-owned list that backs stationAdapter; it is cleared and refilled rather than
     * replaced, so the adapter sees the new items.
     */
    private List<Station> stationResultList;
    private StationAdapter stationAdapter;
    private Context context;

    @Inject
    BusProvider busProvider;
    private ProgressBar pbLoading;
    private RecyclerView recyclerView;
    private MainPageItem mainPageItem;

    public LocalRadioTask(Context context, List<Station> stationResultList,
                          StationAdapter stationAdapter, ProgressBar pbLoading,
                          RecyclerView recyclerView, MainPageItem mainPageItem) {
        this.context = context;
        this.stationResultList = stationResultList;
        this.stationAdapter = stationAdapter;
        this.pbLoading = pbLoading;
        this.recyclerView = recyclerView;
        this.mainPageItem = mainPageItem;

        ((MyApplication) context.getApplicationContext()).inject(this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (pbLoading != null) {
            pbLoading.setVisibility(ProgressBar.VISIBLE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (mainPageItem != null) {
            mainPageItem.setIsLoadFinish(false);
        }
    }

    @Override
    protected List<Station> doInBackground(String... sText) {
        // sText[0] is the country and is required. An optional sText[1] is the state; without it
        // the state parameter is sent empty. Example: execute("US", "CA") queries
        // @country=US&state=CA.
        String country = sText[0];
        String state = "";

        if (sText.length > 1) {
            state = sText[1];
        }

        String url = String.format("http://api.dar.fm/playlist.php?q=@country=%1$s&state=%2$s&callback=json&partner_token=%3$s",

                country, state, "YOUR_PARTNER_TOKEN");

        List<Station> stationList = null;
        try {

            if (!isCancelled()) {
                URL mUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setRequestProperty("Connection", "close");
                connection.setInstanceFollowRedirects(true);

                // Preventing caching
                connection.setUseCaches(false);

                // Now connect!
                connection.connect();
                InputStream in = connection.getInputStream();
                String jsonp = ConnectionUtils.inputStreamToString(in);
                stationList = PlaylistParser.extractJsonToStationList(jsonp, context);
            } else {
                stationList = Collections.emptyList();
            }
        } catch (Exception e) {
            e.printStackTrace();
            stationList = Collections.emptyList();
        }
        return stationList;
    }

    @Override
    protected void onPostExecute(List<Station> result) {
        super.onPostExecute(result);

        if (pbLoading != null) {
            pbLoading.setVisibility(ProgressBar.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (mainPageItem != null) {
            mainPageItem.setIsLoadFinish(true);
        }

        stationResultList.clear();
        stationResultList.addAll(result);

        // The adapter is notified before the loop below, so image URLs copied onto these same
        // Station objects show only on the next redraw.
        stationAdapter.notifyDataSetChanged();

        // Each station with an unknown id is inserted. A known station takes the stored image URL
        // when that URL is non-empty, so a saved logo is kept when the fetched data lacks one.
        for (Station station : result) {
            Station tempStation = DbAdapter.getSingleInstance().fetchStationById((int) station.getStationId());

            if (tempStation == null) {
                station.insert();
            } else {
                if (tempStation.getImageUrl() != null && !tempStation.getImageUrl().equals("")) {
                    station.setImageUrl(tempStation.getImageUrl());
                }
            }
        }

        // The cast relies on the bus returning a LocalRadioEvent for the LOCAL_RADIO type.
        LocalRadioEvent localRadioEvent = (LocalRadioEvent) busProvider.getEvent(BusEvent.EventType.LOCAL_RADIO);
        localRadioEvent.setData(result);
    }
}
