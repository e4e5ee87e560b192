/*
 * Shows a grid of top radio stations for the genre saved in shared preferences, reloading on each
 * resume. onCreateView inflates the layout, has the application inject busProvider and binds a
 * StationAdapter to topStationsList. Each onResume reads the saved genre position and shows that
 * genre's stations from the TOP_STATIONS event held by the bus provider. If there are none, it
 * starts a TopStationsTask, handing it the list, adapter and views to fill. Pull-to-refresh is
 * switched off, so onResume is the only way a load starts.
 */
package com.obbemex.radio.fragments;

import android.content.SharedPreferences;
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

public class TopStations2Fragment extends Fragment {
    @Inject
    BusProvider busProvider;

    private SharedPreferences sp;
    private List<Station> topStationsList;
    private List<String> genreList;
    private RecyclerView rvTopStations;
    private StationAdapter stationAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int genreType;
    private TopStationsTask topStationsTask;

    public TopStations2Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_top, container, false);
        ((MyApplication)getActivity().getApplicationContext()).inject(this);
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        topStationsList = new ArrayList<>();
        rvTopStations = (RecyclerView) v.findViewById(R.id.rv_top);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        rvTopStations.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.num_columns));
        rvTopStations.setLayoutManager(gridLayoutManager);

        // The adapter is given this list object, and both setTopStationList and the task change it
        // in place rather than reassigning the field.
        stationAdapter = new StationAdapter(getActivity(), topStationsList, -1);
        rvTopStations.setAdapter(stationAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.accent_color));
        swipeRefreshLayout.setEnabled(false);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults to 0, the first genre, when nothing is saved. The same number is a key into the
        // cached map and an index into genreList, so it must be within genreList's range.
        genreType = sp.getInt("sp_spinner_music_position", 0);
        genreList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.genre_list)));

        List<Station> tempStationList = null;
        // The cast expects a TopStationsEvent under TOP_STATIONS. A null or empty map from getData
        // falls through to a new search.
        final TopStationsEvent topStationsEvent = (TopStationsEvent)busProvider.getEvent(BusEvent.EventType.TOP_STATIONS);
        Map<Integer, List<Station>> tempStationsMap = topStationsEvent.getData();
        if (tempStationsMap != null && tempStationsMap.size() != 0)
            tempStationList = tempStationsMap.get(genreType);
        // A cached entry is used only if it is present and non-empty. For example, an empty list
        // stored for genre 2 still triggers a search.
        if (tempStationList != null && tempStationList.size() != 0)
            setTopStationList(tempStationList);
        else
            searchTopStations();
    }


    private void searchTopStations() {
        // Any running task is cancelled first so two tasks never fill the same list at once.
        // cancel(true) may also interrupt its background thread.
        if(topStationsTask != null) {
            topStationsTask.cancel(true);
            topStationsTask = null;
        }
        topStationsTask = new TopStationsTask(getActivity(), topStationsList,
                stationAdapter, genreType, null, swipeRefreshLayout, rvTopStations, false);
        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queueing behind other
        // AsyncTasks on the serial default executor. The genre name at genreType is its only
        // parameter.
        topStationsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, genreList.get(genreType));
    }

    private void setTopStationList(List<Station> tempList) {
        // Refills the shared list from the cache and notifies the adapter so the grid redraws.
        topStationsList.clear();
        topStationsList.addAll(tempList);
        stationAdapter.notifyDataSetChanged();
    }
}
