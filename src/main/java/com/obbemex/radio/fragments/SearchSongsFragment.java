/*
 * Lists music genres until a song search starts, then shows song results in their place. Searches
 * come from an "extra_string" in the launching intent or an "intent_start_song_search" broadcast;
 * "intent_stop_search" returns to the genre list and cancels the running task. A view link that is
 * not a station or show link turns on autoplay for the first search and may give an artist name
 * taken from a song link's last path segment. Each search appends "*" to the text and passes an
 * artist query beside it to the search task.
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
import com.obbemex.radio.adapters.SearchResultsAdapter;
import com.obbemex.radio.adapters.SongGenreAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.tasks.SearchSongTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SearchSongsFragment extends Fragment {
    private MyReceiver broadcastReceiver;
    private List<Song> songResultList;
    private RecyclerView rvSearchResults;
    private RecyclerView rvSongGenre;
    private ProgressBar pbSearchLoading;
    private SearchResultsAdapter searchResultsAdapter;
    /**
     * Set from a view link in onCreateView; it affects only the next search.
     */
    private boolean isAutoPlay = false;
    /**
     * Artist parsed from a song link, or null so the typed text serves as the artist query.
     */
    private String artist = null;
    private SearchSongTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_type, parent, false);

        broadcastReceiver = new MyReceiver();
        pbSearchLoading = (ProgressBar) v.findViewById(R.id.pb_search_loading);

        // Copied into a LinkedList so items can be removed; the Arrays.asList view has a fixed
        // size.
        List<String> genreList = new LinkedList<>(Arrays.asList(getResources().getStringArray(R.array.genre_list)));
        genreList.remove(0);
        // Runs after the first removal has shifted the list down by one, so this drops the item at
        // original index 12; the array needs at least 13 items.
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

        searchResultsAdapter = new SearchResultsAdapter(getActivity(), songResultList,
                true, true, false, true);
        rvSearchResults.setAdapter(searchResultsAdapter);

        if (getActivity().getIntent() != null) {
            String action = getActivity().getIntent().getAction();
            String data = getActivity().getIntent().getDataString();
            // Autoplay is on for links with "/song/" or "/artist/", and for any link with neither
            // "/station/" nor "/show/", which the other tabs handle.
            if (Intent.ACTION_VIEW.equals(action) && data != null &&
                    (data.contains("/song/") || data.contains("/artist/") || (!data.contains("/station/")
                    && !data.contains("/show/")))) {
                isAutoPlay = true;
                artist = null;
                if (data.contains("/song/")) {
                    // Example: data ending "/song/The.Band-Hit" gives "The.Band-Hit", which splits
                    // into "The.Band" and "Hit", so artist becomes "The Band". The dot is escaped
                    // because replaceAll takes a regular expression.
                    String urlSongArtistTitle = data.substring(data.lastIndexOf("/") + 1);
                    String[] queryArray = urlSongArtistTitle.split("-");
                    // With no dash or more than one dash the split does not give two parts, and
                    // artist stays null.
                    if (queryArray.length == 2) {
                        artist = queryArray[0].replaceAll("\\.", " ");
                    }
                }
            } else {
                isAutoPlay = false;
            }

            String searchString = getActivity().getIntent().getStringExtra("extra_string");
            if (searchString != null && !searchString.equals("")) {
                doSearch(searchString);
            }
        }

        return v;
    }

    public void doSearch(String searchString) {
        rvSongGenre.setVisibility(View.GONE);
        rvSearchResults.setVisibility(View.VISIBLE);

        // Example: "rain" is searched as "rain*", and with no link artist the artist query is
        // "rain". A broadcast without the extra gives a null string, which becomes "null*".
        searchString += "*";
        // Without an artist from a link, the artist query is the typed text minus the added "*".
        // artist is set only in onCreateView and cleared below, so a link's artist applies only
        // to the first search after the link.
        String artistQuery = artist == null ? searchString.substring(0, searchString.length() - 1) : artist;

        // Cancels the running search before the new one takes over the same list and adapter.
        if (task != null) {
            task.cancel(true);
            task = null;
        }

        task = new SearchSongTask(getActivity(), songResultList, searchResultsAdapter,
                artistQuery, isAutoPlay, 0, pbSearchLoading);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{searchString});

        // Autoplay and the link's artist apply only to the first search after a link. Clearing
        // the data stops later reads of this intent from seeing the link.
        isAutoPlay = false;
        artist = null;
        getActivity().getIntent().setData(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(broadcastReceiver);
        // Keeps the reference; the next search or stop broadcast cancels it again and drops it.
        if (task != null)
            task.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The start action is specific to this tab; the stop action is shared with the other
        // search tabs.
        IntentFilter intentFilter = new IntentFilter("intent_start_song_search");
        intentFilter.addAction("intent_stop_search");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the two actions in the filter arrive here, so getAction is compared without a
            // null check.
            if (intent.getAction().equals("intent_start_song_search")) {
                String searchString = intent.getStringExtra("extra_string");
                doSearch(searchString);

            } else if (intent.getAction().equals("intent_stop_search")) {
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
