/*
 * Artist search screen: it lists genres until a search runs, then swaps in a result list that a
 * background SearchArtistTask fills through the shared artistResultList and its adapter. Searches
 * start from a non-empty "extra_string" on the activity's intent at view creation, or from a
 * broadcast while resumed. A stop broadcast swaps the genre list back. The single tracked task is
 * cancelled before a new search, on stop and on pause.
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
import com.obbemex.radio.adapters.SearchArtistsResultsAdapter;
import com.obbemex.radio.adapters.SongGenreAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.tasks.SearchArtistTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SearchArtistsFragment extends Fragment {

    private RecyclerView rvSongGenre;
    private RecyclerView rvSearchResults;
    private List<Artist> artistResultList;
    private SearchArtistsResultsAdapter searchResultsAdapter;
    private ProgressBar pbSearchLoading;

    private MyReceiver broadcastReceiver;

    private SearchArtistTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_type, parent, false);

        broadcastReceiver = new MyReceiver();

        pbSearchLoading = (ProgressBar) v.findViewById(R.id.pb_search_loading);

        // The list is copied into a LinkedList because the list from Arrays.asList is fixed-size
        // and remove would throw. The second removal counts after the first: with entries 0 to 13
        // it drops entry 0 and the original entry 12. The array needs at least 13 entries.
        List<String> genreList = new LinkedList<>(Arrays.asList(getResources().getStringArray(R.array.genre_list)));
        genreList.remove(0);
        genreList.remove(11);

        rvSongGenre = (RecyclerView) v.findViewById(R.id.rv_song_genre);
        rvSongGenre.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        rvSongGenre.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManagerGenre = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        rvSongGenre.setLayoutManager(layoutManagerGenre);

        SongGenreAdapter songGenreAdapter = new SongGenreAdapter(getActivity(), genreList);
        rvSongGenre.setAdapter(songGenreAdapter);

        // This same list goes to the adapter and to every SearchArtistTask, so results show up
        // through this adapter.
        artistResultList = new ArrayList<>();
        rvSearchResults = (RecyclerView) v.findViewById(R.id.rv_search_results);
        rvSearchResults.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvSearchResults.setLayoutManager(mLayoutManager);

        searchResultsAdapter = new SearchArtistsResultsAdapter(getActivity(), artistResultList,
                true, getString(R.string.fb_search_page_ad_id));
        rvSearchResults.setAdapter(searchResultsAdapter);

        // A null or empty search string from the opening activity keeps the genre list.
        if (getActivity().getIntent() != null) {

            String searchString = getActivity().getIntent().getStringExtra("extra_string");

            if (searchString != null && !searchString.equals("")) {
                doSearch(searchString);
            }
        }

        return v;
    }

    public void doSearch(String searchString) {

        // The result list is shown before the query starts, so it is visible while loading.
        rvSongGenre.setVisibility(View.GONE);
        rvSearchResults.setVisibility(View.VISIBLE);

        // "rock" becomes "@artist rock*".
        String query = "@artist " + searchString + "*";

        // The earlier task is cancelled before a new one starts on the same list and adapter.
        if (task != null) {
            task.cancel(true);
            task = null;
        }

        task = new SearchArtistTask(getActivity(), artistResultList, searchResultsAdapter, pbSearchLoading);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(broadcastReceiver);

        // The task is cancelled but the field is kept. A later doSearch or stop cancels it again,
        // which AsyncTask ignores for a task already finished or cancelled.
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter("intent_start_artist_search");
        intentFilter.addAction("intent_stop_search");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("intent_start_artist_search")) {

                String searchString = intent.getStringExtra("extra_string");
                doSearch(searchString);
            } else if (intent.getAction().equals("intent_stop_search")) {

                // Stop restores the genre list and cancels the search; results already in the list
                // stay.
                rvSearchResults.setVisibility(View.GONE);
                rvSongGenre.setVisibility(View.VISIBLE);

                if (task != null) {
                    task.cancel(true);
                    task = null;
                }
            }
        }
    }
}
