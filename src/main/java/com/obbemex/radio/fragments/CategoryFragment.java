/*
 * Lists the talk shows of one category, loaded either from the network or from the local database.
 * The category index, searchType, comes from the intent or the arguments and selects the title and
 * the database filter from talk_category_list. On a fresh start, an empty show table triggers a
 * GetUberGuideTask, and otherwise a GetShowsFromDBTask runs. The fragment itself listens to the
 * network task and dbTaskListener listens to the database task. Both refill showResultList in
 * place for the ShowAdapter, and each task field marks a load in flight until its callbacks clear
 * it.
 */
package com.obbemex.radio.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbemex.radio.AsyncTaskListener;
import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.ShowAdapter;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.tasks.GetShowsFromDBTask;
import com.obbemex.radio.tasks.GetUberGuideTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryFragment
        extends BaseFragment
        implements AsyncTaskListener<List<Show>> {

    private ProgressBar pbLoading;
    private TextView tvLoading;
    private RecyclerView rvSearchResults;
    private ShowAdapter showAdapter;
    /**
     * Shared with ShowAdapter and refilled in place, never reassigned after onCreate.
     */
    private List<Show> showResultList;
    private GetUberGuideTask task;
    private List<String> categoryList;
    /**
     * Index into categoryList, or 0 when neither the intent nor the arguments give one.
     */
    private int searchType = 0;
    private GetShowsFromDBTask getShowsFromDBTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_artist_songs, parent, false);

        // The intent extra wins, and the arguments are read only when getIntent returns null.
        if (getActivity().getIntent() != null) {
            searchType = getActivity().getIntent().getIntExtra("extra_int", 0);
        }
        else if (getArguments() != null) {
            searchType = getArguments().getInt("extra_int", 0);
        }

        initViews(v);

        rvSearchResults.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvSearchResults.setLayoutManager(mLayoutManager);

        // showResultList comes from onCreate, which runs first, so the adapter wraps the same list
        // the tasks refill.
        showAdapter = new ShowAdapter(getActivity(), showResultList, true, getString(R.string.fb_category_page_ad_id));
        rvSearchResults.setAdapter(showAdapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // With the instance retained, only the task still running is rebound. The DB task is
        // checked only when no network task is pending. A new instance restored after process
        // death holds neither task nor shows, so it loads as on a fresh start.
        if (savedInstanceState != null && (task != null || getShowsFromDBTask != null || !showResultList.isEmpty())) {
            if (task != null) {
                pbLoading.setVisibility(View.VISIBLE);
                tvLoading.setVisibility(View.VISIBLE);
                task.setListener(this);
            }
            else if (getShowsFromDBTask != null) {
                pbLoading.setVisibility(View.VISIBLE);
                tvLoading.setVisibility(View.VISIBLE);
                getShowsFromDBTask.setListener(dbTaskListener);
            }
        }
        else {
            // An empty show table means nothing is stored yet, so the network guide is fetched
            // instead of querying the database.
            if (DbAdapter.getSingleInstance().getShowCount() < 1) {
                fetchNowPlayingShows();
            }
            else {
                searchNowPlayingShows();
            }
        }
    }

    private void initViews(View v) {
        pbLoading = (ProgressBar) v.findViewById(R.id.pb_loading);
        tvLoading = (TextView) v.findViewById(R.id.tv_loading_text);
        rvSearchResults = (RecyclerView) v.findViewById(R.id.rv_artist_songs);
    }

    @Override
    public String getTitle() {
        // searchType must be a valid index into talk_category_list.
        return categoryList.get(searchType);
    }

    @Override
    public boolean isShowFavShortcut() {
        return true;
    }

    @Override
    public int getSearchType() {
        // Always the show search type whatever the category, so the search shortcut opens show
        // search.
        return Constants.SEARCH_TYPE_SHOW;
    }

    @Override
    public String getScreenName() {
        return CategoryFragment.class.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the task fields and the list survive rotation for onViewCreated to rebind.
        setRetainInstance(true);
        categoryList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.talk_category_list)));
        showResultList = new ArrayList<>();
    }

    private void fetchNowPlayingShows() {
        task = new GetUberGuideTask(getActivity(), searchType, null,
                pbLoading, tvLoading);

        task.setListener(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void searchNowPlayingShows() {
        String cat;

        // TALK_CATEGORY_ANE uses the fixed filter "ACE" instead of its array label. Every other
        // index passes its label, so for example searchType 2 filters by the third entry of
        // talk_category_list.
        if (searchType == Constants.TALK_CATEGORY_ANE) {
            cat = "ACE";
        }
        else {
            cat = categoryList.get(searchType);
        }

        getShowsFromDBTask = new GetShowsFromDBTask(pbLoading, tvLoading);
        getShowsFromDBTask.setListener(dbTaskListener);
        getShowsFromDBTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cat);
    }

    @Override
    public void onDestroy() {
        // Both tasks are detached so neither calls back into a destroyed fragment.
        if (task != null) {
            task.setListener(null);
        }

        if (getShowsFromDBTask != null) {
            getShowsFromDBTask.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onError(Exception e) {
        task = null;
        // After a network failure, updateAllShows(1) is called on the database, and the shown list
        // stays as it was.
        DbAdapter.getSingleInstance().updateAllShows(1);
    }

    @Override
    public void onSuccess(List<Show> shows) {
        pbLoading.setVisibility(View.GONE);
        tvLoading.setVisibility(View.GONE);
        task = null;
        showResultList.clear();
        showResultList.addAll(shows);

        if (showAdapter != null) {
            showAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFinally() {
        task = null;
    }

    /**
     * A separate listener is needed because the fragment's own callbacks clear task, while this
     * one must clear getShowsFromDBTask.
     */
    AsyncTaskListener<List<Show>> dbTaskListener = new AsyncTaskListener<List<Show>>() {
        @Override
        public void onError(Exception e) {
            getShowsFromDBTask = null;
        }

        @Override
        public void onSuccess(List<Show> shows) {
            // Same refill as the fragment's onSuccess, but it ends the database load.
            pbLoading.setVisibility(View.GONE);
            tvLoading.setVisibility(View.GONE);
            getShowsFromDBTask = null;
            showResultList.clear();
            showResultList.addAll(shows);

            if (showAdapter != null) {
                showAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFinally() {
            getShowsFromDBTask = null;
        }
    };
}
