/*
 * Lists talk shows for one category, chosen by the int passed to newInstance, in a RecyclerView
 * backed by showResultList. On first view creation it loads through GetUberGuideTask when the
 * database holds no shows, and otherwise through GetShowsFromDBTask, which is given a category
 * name. Each task reports to its own listener, which refills the list and refreshes the adapter.
 * The fragment is retained across configuration changes, so the list and any running task survive
 * and are reattached in onViewCreated. Each task field is cleared once its task reports back, and
 * onDestroy detaches whatever is still running.
 */
package com.obbemex.radio.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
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

public class SportsFragment extends BaseFragment implements AsyncTaskListener<List<Show>> {

    private GetUberGuideTask getUberGuideTask;
    private GetShowsFromDBTask getShowsFromDBTask;

    private int type;
    private ProgressBar pbLoading;
    private TextView tvLoading;

    private List<Show> showResultList;
    private ShowAdapter showAdapter;

    /**
     * This is a separate listener for the database task, because the fragment itself already
     * listens to GetUberGuideTask. Unlike the fragment's onError, a failure here only clears the
     * task field.
     */
    AsyncTaskListener<List<Show>> dbTaskListener = new AsyncTaskListener<List<Show>>() {

        @Override
        public void onError(Exception e) {
            getShowsFromDBTask = null;
        }

        @Override
        public void onSuccess(List<Show> shows) {
            pbLoading.setVisibility(View.GONE);
            tvLoading.setVisibility(View.GONE);
            getShowsFromDBTask = null;
            // The list object handed to ShowAdapter in initViews is refilled in place rather than
            // replaced, and then the adapter is notified.
            showResultList.clear();
            showResultList.addAll(shows);
            // showAdapter is still null only when results arrive before initViews has first run,
            // since nothing resets it afterwards.
            if (showAdapter != null) {
                showAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFinally() {
            getShowsFromDBTask = null;
        }
    };

    /**
     * The type is stored under the key extra_int, which getTitle, initViews and both loaders read
     * back.
     */
    public static SportsFragment newInstance(int type) {
        SportsFragment sportsFragment = new SportsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_int", type);
        sportsFragment.setArguments(bundle);
        return sportsFragment;
    }

    @Override
    public String getTitle() {
        // The title defaults to the sports title and switches to the alternate one only when
        // arguments exist and the type is not TALK_CATEGORY_SPORTS. As a side effect, the type
        // field is also written here.
        String title = getResources().getString(R.string.talk_category_item_1);
        if(getArguments() != null) {
            type = getArguments().getInt("extra_int");
            if(type != Constants.TALK_CATEGORY_SPORTS) {
                title = getResources().getString(R.string.talk_category_item_4);
            }
        }
        return title;
    }

    @Override
    public boolean isShowFavShortcut() {
        return true;
    }

    @Override
    public int getSearchType() {
        return Constants.SEARCH_TYPE_SHOW;
    }

    @Override
    public String getScreenName() {
        return SportsFragment.class.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps showResultList and both task references alive across
        // rotation, which lets onViewCreated reattach to them instead of reloading.
        setRetainInstance(true);
        showResultList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_artist_songs, parent, false);
        initViews(v);
        setupToolbar();
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // After a configuration change, reattaches whichever task is still running to the new
        // views. If neither is running, the retained list is shown as is; an empty one (as after
        // the process was killed) loads.
        if(savedInstanceState != null && (getUberGuideTask != null || getShowsFromDBTask != null || !showResultList.isEmpty())) {
            // If both task fields were set, only GetUberGuideTask would be reattached, because it
            // is checked first.
            if (getUberGuideTask != null) {
                pbLoading.setVisibility(View.VISIBLE);
                tvLoading.setVisibility(View.VISIBLE);
                getUberGuideTask.setListener(this);
            } else if (getShowsFromDBTask != null) {
                pbLoading.setVisibility(View.VISIBLE);
                tvLoading.setVisibility(View.VISIBLE);
                getShowsFromDBTask.setListener(dbTaskListener);
            }
        } else {
            // When no shows are stored, the guide task fills them; otherwise shows are read from
            // the database by category.
            if (DbAdapter.getSingleInstance().getShowCount() < 1) {
                fetchNowPlayingShows();
            } else {
                searchNowPlayingShows();
            }
        }
    }

    private void initViews(View v) {
        if(getArguments() != null) {
            type = getArguments().getInt("extra_int");
        }
        pbLoading = (ProgressBar) v.findViewById(R.id.pb_loading);
        tvLoading = (TextView) v.findViewById(R.id.tv_loading_text);
        RecyclerView rvSportsList = (RecyclerView) v.findViewById(R.id.rv_artist_songs);
        rvSportsList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvSportsList.setLayoutManager(mLayoutManager);
        // The adapter receives showResultList itself, and both listeners later refill that list.
        showAdapter = new ShowAdapter(getActivity(), showResultList, true, getString(R.string.fb_category_page_ad_id));
        rvSportsList.setAdapter(showAdapter);
    }

    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    private void fetchNowPlayingShows() {
        // The type falls back to 0 when no arguments were set.
        int type = 0;
        if(getArguments() != null) {
            type = getArguments().getInt("extra_int");
        }
        getUberGuideTask = new GetUberGuideTask(getActivity(), type, null, pbLoading, tvLoading);
        getUberGuideTask.setListener(this);
        getUberGuideTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    private void searchNowPlayingShows() {
        int type = 0;
        if(getArguments() != null) {
            type = getArguments().getInt("extra_int");
        }
        List<String> categoryList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.talk_category_list)));
        String cat;
        // The ANE type maps to the literal "ACE". Any other type is used directly as an index into
        // talk_category_list, so type 2 selects the third entry, and a type at or beyond the array
        // size throws IndexOutOfBoundsException.
        if(type == Constants.TALK_CATEGORY_ANE) {
            cat = "ACE";
        } else {
            cat = categoryList.get(type);
        }
        getShowsFromDBTask = new GetShowsFromDBTask(pbLoading, tvLoading);
        getShowsFromDBTask.setListener(dbTaskListener);
        getShowsFromDBTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{cat});
    }

    @Override
    public void onError(Exception e) {
        getUberGuideTask = null;
        // Besides clearing the task field, a failed guide load passes 1 to updateAllShows on the
        // shared database instance.
        DbAdapter.getSingleInstance().updateAllShows(1);
    }

    @Override
    public void onSuccess(List<Show> resultList) {
        pbLoading.setVisibility(View.GONE);
        tvLoading.setVisibility(View.GONE);
        getUberGuideTask = null;
        showResultList.clear();
        showResultList.addAll(resultList);

        if (showAdapter != null) {
            showAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFinally() {
        // The reference is cleared here as well as in onSuccess and onError, so a null field is
        // how onViewCreated tells that no guide load is pending.
        getUberGuideTask = null;
    }

    @Override
    public void onDestroy() {
        // Any task still running is given a null listener, so it keeps no callback to this
        // fragment after it is destroyed.
        if(getUberGuideTask != null) {
            getUberGuideTask.setListener(null);
        }
        if(getShowsFromDBTask != null) {
            getShowsFromDBTask.setListener(null);
        }
        super.onDestroy();
    }
}
