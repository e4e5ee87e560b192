/*
 * Lists music genres until a station search starts, then shows station results in their place. A
 * search starts from an "extra_string" in the launching intent or from an
 * "intent_start_station_search" broadcast, and "intent_stop_search" brings back the genre list and
 * cancels the running task. A view link containing "/station/" turns on autoplay for the first
 * search only, after which the flag and the intent data are cleared. The receiver is registered in
 * onResume and unregistered in onPause, so broadcasts reach it only while the fragment is resumed.
 */
package com.obbemex.radio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.obbemex.radio.R;
import com.obbemex.radio.adapters.SearchStationsResultsAdapter;
import com.obbemex.radio.adapters.SongGenreAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.tasks.SearchStationTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SearchStationsFragment extends Fragment {
    private MyReceiver broadcastReceiver;
    /**
     * Set only from a station view link; passed to the next search task and then cleared.
     */
    private boolean isAutoPlay = false;
    private SearchStationTask searchStationTask;
    /**
     * Holds the station results; the task and the adapter both get this same list, so it is filled
     * in place and never replaced.
     */
    private List<Song> songResultList;
    private RecyclerView rvSearchResults;
    private RecyclerView rvSongGenre;
    private ProgressBar pbSearchLoading;
    private SearchStationsResultsAdapter searchStationsResultsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_type, parent, false);

        broadcastReceiver = new MyReceiver();
        pbSearchLoading = (ProgressBar) v.findViewById(R.id.pb_search_loading);

        // The same genre list as the songs tab, copied into a LinkedList so entries can be
        // removed.
        List<String> genreList = new LinkedList<>(Arrays.asList(getResources()
                .getStringArray(R.array.genre_list)));
        genreList.remove(0);
        // After the first removal shifts every index down by one, index 11 is the item originally
        // at index 12.
        genreList.remove(11);

        rvSongGenre = (RecyclerView) v.findViewById(R.id.rv_song_genre);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        rvSongGenre.addItemDecoration(itemDecoration);
        rvSongGenre.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManagerGenre = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        rvSongGenre.setLayoutManager(layoutManagerGenre);

        SongGenreAdapter songGenreAdapter = new SongGenreAdapter(getActivity(), genreList);
        rvSongGenre.setAdapter(songGenreAdapter);

        songResultList = new ArrayList<>();
        rvSearchResults = (RecyclerView) v.findViewById(R.id.rv_search_results);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        rvSearchResults.addItemDecoration(dividerItemDecoration);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvSearchResults.setLayoutManager(mLayoutManager);

        searchStationsResultsAdapter = new SearchStationsResultsAdapter(getActivity(),
                songResultList, true);
        rvSearchResults.setAdapter(searchStationsResultsAdapter);

        if (getActivity().getIntent() != null) {
            String action = getActivity().getIntent().getAction();
            String data = getActivity().getIntent().getDataString();
            if (Intent.ACTION_VIEW.equals(action) && data != null && data.contains("/station/")) {
                isAutoPlay = true;
            }
            else {
                isAutoPlay = false;
            }

            // The starting query comes in the intent extra; an empty or missing value leaves the
            // genre list visible.
            String searchString = getActivity().getIntent().getStringExtra("extra_string");
            if (searchString != null && !searchString.equals("")) {
                doSearch(searchString);
            }
        }

        return v;
    }

    private void doSearch(String searchString) {
        rvSongGenre.setVisibility(View.GONE);
        rvSearchResults.setVisibility(View.VISIBLE);

        // Example: "jazz" is sent to the task as "jazz*".
        searchString += "*";

        // One station search runs at a time; the older one is cancelled first.
        if (searchStationTask != null) {
            searchStationTask.cancel(true);
            searchStationTask = null;
        }
        searchStationTask = new SearchStationTask(getActivity(), songResultList,
                searchStationsResultsAdapter, isAutoPlay, pbSearchLoading);
        searchStationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{searchString});

        isAutoPlay = false;
        // Clearing the link data keeps a later onCreateView from reading the same link and turning
        // autoplay on again.
        getActivity().getIntent().setData(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
        // The reference is kept so a later search or stop broadcast can cancel it and drop it.
        if (searchStationTask != null)
            searchStationTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter("intent_start_station_search");
        intentFilter.addAction("intent_stop_search");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("intent_start_station_search")) {
                String searchString = intent.getStringExtra("extra_string");
                doSearch(searchString);

            } else if (intent.getAction().equals("intent_stop_search")) {
                // Swaps back to the genre list without clearing songResultList, so the old results
                // remain for the next search's task.
                rvSearchResults.setVisibility(View.GONE);
                rvSongGenre.setVisibility(View.VISIBLE);

                if (searchStationTask != null) {
                    searchStationTask.cancel(true);
                    searchStationTask = null;
                }
            }
        }
    }
}
