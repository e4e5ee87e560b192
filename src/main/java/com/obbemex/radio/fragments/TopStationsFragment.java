/*
 * Shows a pull-to-refresh grid of top stations for the saved genre, loading only once the page is
 * both resumed and visible. setupTopStations reads the genre from shared preferences and reuses
 * that genre's stations from the TOP_STATIONS event held by the bus provider. When there are none,
 * it starts a TopStationsTask instead. Setup can start from onResume, setMenuVisibility or a
 * broadcast, and the isSet flag stops the latter two from loading again until the next onResume. A
 * swipe always starts a fresh search.
 */
package com.obbemex.radio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.StationAdapter;
import com.obbemex.radio.misc.SpaceItemDecoration;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.TopStationsEvent;
import com.obbemex.radio.tasks.TopStationsTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class TopStationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    @Inject
    BusProvider busProvider;

    private MyReceiver broadcastReceiver;

    private List<Station> topStationsList;
    private List<String> genreList;
    private RecyclerView rvTopStations;
    private StationAdapter stationAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int genreType;
    private TopStationsTask topStationsTask;

    /**
     * True once setupTopStations has run since the last onResume. The visibility and broadcast
     * paths skip loading while it is set.
     */
    private boolean isSet = false;

    public TopStationsFragment() {
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Pager adapters turn menu visibility on for the page being shown, so this acts as the
        // "now visible" signal. A page shown before it is resumed loads in onResume.
        if (visible && !isSet && isResumed())
            setupTopStations();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_top, container, false);
        // Created with the view, but only registered between onResume and onPause.
        broadcastReceiver = new MyReceiver();
        ((MyApplication)getActivity().getApplicationContext()).inject(this);
        topStationsList = new ArrayList<>();
        rvTopStations = (RecyclerView) v.findViewById(R.id.rv_top);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        rvTopStations.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.num_columns));
        rvTopStations.setLayoutManager(gridLayoutManager);

        stationAdapter = new StationAdapter(getActivity(), topStationsList, -1);
        rvTopStations.setAdapter(stationAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.accent_color));
        // Swipe refresh stays enabled here and routes to onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets each resume load afresh, even if an earlier resume already
        // loaded.
        isSet = false;
        final IntentFilter intentFilter = new IntentFilter("intent_start_top_stations_search");
        // The receiver is registered on the activity, so onPause must unregister it to balance
        // this call.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        // A page that is resumed but not showing does not load now. It waits for setMenuVisibility
        // or the broadcast instead.
        if (isMenuVisible())
            setupTopStations();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each unregister needs a matching earlier register, or Android throws
        // IllegalArgumentException. The onResume/onPause pairing keeps them balanced.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private void searchTopStations() {
        // Cancelling any running task first stops two tasks from filling the shared list at once.
        if(topStationsTask != null) {
            topStationsTask.cancel(true);
            topStationsTask = null;
        }
        topStationsTask = new TopStationsTask(getActivity(), topStationsList,
                stationAdapter, genreType, null, swipeRefreshLayout, rvTopStations, false);
        // The task runs on the parallel pool, with the genre name at genreType as its parameter,
        // so genreType must index genreList.
        topStationsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, genreList.get(genreType));
    }

    private void setTopStationList(List<Station> tempList) {
        topStationsList.clear();
        topStationsList.addAll(tempList);
        stationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // A swipe skips both the cache and isSet. It reuses the genreType and genreList set by the
        // last setupTopStations.
        searchTopStations();
    }

    private void setupTopStations() {
        // The flag is set before loading so later visibility changes or broadcasts in this resume
        // skip setup, even while the search is still running.
        isSet = true;
        genreType = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("sp_spinner_music_position", 0);
        genreList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.genre_list)));

        List<Station> tempStationList = null;
        final TopStationsEvent topStationsEvent = (TopStationsEvent)busProvider.getEvent(BusEvent.EventType.TOP_STATIONS);
        Map<Integer, List<Station>> tempStationsMap = topStationsEvent.getData();
        if (tempStationsMap != null && tempStationsMap.size() != 0)
            tempStationList = tempStationsMap.get(genreType);
        // Cached stations are used only when the map holds a non-empty list for this genre. A
        // missing map, entry or list leads to a search.
        if (tempStationList != null && tempStationList.size() != 0)
            setTopStationList(tempStationList);
        else
            searchTopStations();
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action starts loading, and only if this resume has not loaded yet. This
            // lets a broadcast load a page that is resumed but hidden.
            if (intent.getAction().equals("intent_start_top_stations_search") && !isSet) {
                setupTopStations();
            }
        }
    }
}
