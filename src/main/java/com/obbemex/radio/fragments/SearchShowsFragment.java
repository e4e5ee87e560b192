/*
 * Lists talk categories until a show search starts, then shows search results in their place in
 * the same layout. A search starts from an "extra_string" in the launching intent or from an
 * "intent_start_show_search" broadcast, and "intent_stop_search" switches back to the category
 * list and cancels the running task. Before searching, doSearch checks the local database: with no
 * shows stored it starts a guide download task instead of a search. One search task is kept at a
 * time, and a new search cancels the previous one.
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
import android.widget.TextView;

import com.obbemex.radio.R;
import com.obbemex.radio.adapters.ShowAdapter;
import com.obbemex.radio.adapters.TalkCatListAdapter;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.tasks.GetUberGuideTask;
import com.obbemex.radio.tasks.SearchShowTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SearchShowsFragment extends Fragment {
    private MyReceiver broadcastReceiver;
    /**
     * Set when the activity was opened by a view link containing "/show/"; passed to the first
     * search task and then cleared.
     */
    private boolean isAutoPlay = false;
    private SearchShowTask searchShowTask;
    /**
     * Shared with showAdapter and filled by the search task; the adapter holds this same list, so
     * it is filled in place and never replaced.
     */
    private List<Show> showResultList;
    private RecyclerView rvSearchResults;
    private RecyclerView rvSongGenre;
    private ProgressBar pbSearchLoading;
    private TextView tvLoadingText;
    private ShowAdapter showAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_type, parent, false);

        broadcastReceiver = new MyReceiver();
        pbSearchLoading = (ProgressBar) v.findViewById(R.id.pb_search_loading);
        tvLoadingText = (TextView) v.findViewById(R.id.tv_loading_text);

        // Copied into a LinkedList so the list can be changed; the list from Arrays.asList has a
        // fixed size.
        List<String> genreList = new LinkedList<>(Arrays.asList(getResources()
                .getStringArray(R.array.talk_category_list)));
        rvSongGenre = (RecyclerView) v.findViewById(R.id.rv_song_genre);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        rvSongGenre.addItemDecoration(itemDecoration);
        rvSongGenre.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManagerGenre = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        rvSongGenre.setLayoutManager(layoutManagerGenre);

        TalkCatListAdapter talkCategoryAdapter = new TalkCatListAdapter(getActivity(), genreList);
        rvSongGenre.setAdapter(talkCategoryAdapter);

        showResultList = new ArrayList<>();
        rvSearchResults = (RecyclerView) v.findViewById(R.id.rv_search_results);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        rvSearchResults.addItemDecoration(dividerItemDecoration);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvSearchResults.setLayoutManager(mLayoutManager);

        showAdapter = new ShowAdapter(getActivity(), showResultList, true,
                getString(R.string.fb_search_page_ad_id));
        rvSearchResults.setAdapter(showAdapter);

        if (getActivity().getIntent() != null) {
            String action = getActivity().getIntent().getAction();
            String data = getActivity().getIntent().getDataString();
            // Only a view link whose data contains "/show/" turns on autoplay.
            if (Intent.ACTION_VIEW.equals(action) && data != null && data.contains("/show/")) {
                isAutoPlay = true;
            } else {
                isAutoPlay = false;
            }

            String searchString = getActivity().getIntent().getStringExtra("extra_string");
            // An absent or empty extra leaves the category list showing.
            if (searchString != null && !searchString.equals("")) {
                doSearch(searchString);
            }
        }


        return v;
    }

    private void doSearch(String searchString) {
        rvSongGenre.setVisibility(View.GONE);
        rvSearchResults.setVisibility(View.VISIBLE);

        // With no shows stored yet, the guide task runs in place of a search; the typed text is
        // not searched in this branch, and isAutoPlay and the intent data stay as they are.
        if (DbAdapter.getSingleInstance().getShowCount() < 1) {

            GetUberGuideTask task = new GetUberGuideTask(getActivity(), -1,
                    null, pbSearchLoading, tvLoadingText);

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
        } else {

            // Cancels the previous search so only the latest one keeps running against the shared
            // list and adapter.
            if (searchShowTask != null) {
                searchShowTask.cancel(true);
                searchShowTask = null;
            }

            searchShowTask = new SearchShowTask(getActivity(), showResultList, showAdapter,
                    isAutoPlay, pbSearchLoading);
            searchShowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{searchString});

            isAutoPlay = false;
            // Clearing the data stops a later read of this intent, such as another onCreateView,
            // from treating it as a link again.
            getActivity().getIntent().setData(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Matches the registration in onResume; broadcasts sent while paused are not received.
        getActivity().unregisterReceiver(broadcastReceiver);
        // The task reference is kept, so the next doSearch or stop broadcast cancels it again
        // before dropping it.
        if (searchShowTask != null)
            searchShowTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each search tab has its own start action but shares the stop action, so one stop
        // broadcast resets every registered tab.
        IntentFilter intentFilter = new IntentFilter("intent_start_show_search");
        intentFilter.addAction("intent_stop_search");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("intent_start_show_search")) {
                String searchString = intent.getStringExtra("extra_string");
                doSearch(searchString);

            } else if (intent.getAction().equals("intent_stop_search")) {
                rvSearchResults.setVisibility(View.GONE);
                rvSongGenre.setVisibility(View.VISIBLE);

                if (searchShowTask != null) {
                    searchShowTask.cancel(true);
                    searchShowTask = null;
                }
            }
        }
    }
}
