/*
 * Shows a grid of talk-show categories, each with the number of stored shows in its genre. The
 * instance is retained across configuration changes, so the category list and any running guide
 * download survive while views are rebuilt. When the database holds no shows, GetUberGuideTask
 * starts with this fragment as listener, and onSuccess then recounts every category from the
 * database and refreshes the adapter. onError, onFinally and onDestroy drop or detach the task
 * reference so the fragment stops tracking a finished or destroyed task.
 */
package com.obbemex.radio.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbemex.radio.AsyncTaskListener;
import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.TalkCategoryAdapter;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.misc.SpaceItemDecoration;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.ShowCategory;
import com.obbemex.radio.tasks.GetUberGuideTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TalkFragment extends BaseFragment implements AsyncTaskListener<List<Show>> {

    private List<String> categoryList;
    /**
     * Parallel to categoryList: entry i holds the label categoryList.get(i) and its show count;
     * created once in onCreate and refilled in place because the adapter holds it.
     */
    private ArrayList<ShowCategory> showCategoryList;
    private TalkCategoryAdapter talkCategoryAdapter;

    private ProgressBar pbLoading;
    private TextView tvLoading;

    private GetUberGuideTask getUberGuideTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this object and its fields through activity recreation; onCreate then runs once,
        // while onCreateView and onViewCreated run for each new view.
        setRetainInstance(true);

        categoryList = new ArrayList<>(
                Arrays.asList(getResources().getStringArray(R.array.talk_category_list)));
        showCategoryList = new ArrayList<>(categoryList.size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_artist_songs, parent, false);

        initViews(v);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // On recreation the retained list already holds the categories, so the database is not
        // read again. A download still in progress gets its loading views shown again and its
        // listener rebound. An empty list with no download (as after the process was killed) loads.
        if (savedInstanceState != null && (getUberGuideTask != null || !showCategoryList.isEmpty())) {
            if (getUberGuideTask != null) {
                pbLoading.setVisibility(View.VISIBLE);
                tvLoading.setVisibility(View.VISIBLE);

                getUberGuideTask.setListener(this);
            }
        } else {
            // No stored shows at all means the guide must be downloaded before any count can be
            // made.
            if (DbAdapter.getSingleInstance().getShowCount() < 1) {
                searchNowPlayingShows();
            } else {
                for (int i = 0; i < categoryList.size(); i++) {
                    String cat;
                    // The category at TALK_CATEGORY_ANE is queried under the genre "ACE", while
                    // its label keeps the resource text.
                    if (i == Constants.TALK_CATEGORY_ANE) {
                        cat = "ACE";
                    } else {
                        cat = categoryList.get(i);
                    }

                    List<Show> tempList = DbAdapter.getSingleInstance().fetchShowListByGenre(cat);

                    // The count starts at 0 and stays there when the query returns null.
                    ShowCategory showCategory = new ShowCategory(categoryList.get(i), 0);

                    if (tempList != null) {
                        showCategory.setNumShows(tempList.size());
                    }

                    showCategoryList.add(showCategory);
                }
            }
        }
    }

    private void initViews(View v) {
        pbLoading = (ProgressBar) v.findViewById(R.id.pb_loading);
        tvLoading = (TextView) v.findViewById(R.id.tv_loading_text);

        RecyclerView rvCategories = (RecyclerView) v.findViewById(R.id.rv_artist_songs);
        rvCategories.setHasFixedSize(true);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        rvCategories.addItemDecoration(new SpaceItemDecoration(spacingInPixels, false));

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.num_columns));
        rvCategories.setLayoutManager(gridLayoutManager);

        talkCategoryAdapter = new TalkCategoryAdapter(getActivity(), showCategoryList,
                1, null);
        rvCategories.setAdapter(talkCategoryAdapter);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.nav_drawer_item_4);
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
        return TalkFragment.class.getName();
    }

    /**
     * The task gets -1 and null for its other arguments, plus the loading views; results return
     * through onSuccess or onError.
     */
    private void searchNowPlayingShows() {
        getUberGuideTask = new GetUberGuideTask(getActivity(), -1, null, pbLoading, tvLoading);
        getUberGuideTask.setListener(this);
        getUberGuideTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onError(Exception e) {
        getUberGuideTask = null;
        // After a failed download, every stored show is updated with the value 1.
        DbAdapter.getSingleInstance().updateAllShows(1);
    }

    @Override
    public void onSuccess(List<Show> shows) {
        pbLoading.setVisibility(View.GONE);
        tvLoading.setVisibility(View.GONE);

        getUberGuideTask = null;

        // Cleared first so each success replaces the categories instead of appending a second set.
        showCategoryList.clear();

        for (int i = 0; i < categoryList.size(); i++) {
            String cat;
            if (i == Constants.TALK_CATEGORY_ANE) {
                cat = "ACE";
            } else {
                cat = categoryList.get(i);
            }

            List<Show> tempList = DbAdapter.getSingleInstance().fetchShowListByGenre(cat);

            ShowCategory showCategory = new ShowCategory(categoryList.get(i), 0);

            if (tempList != null) {
                showCategory.setNumShows(tempList.size());
            }

            showCategoryList.add(showCategory);
        }

        // The list changed after the adapter was attached, so the grid must be told to redraw.
        talkCategoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFinally() {
        // Clearing the reference keeps a later view recreation from treating the download as still
        // running.
        getUberGuideTask = null;
    }

    @Override
    public void onDestroy() {
        if (getUberGuideTask != null) {
            // Detaches the listener so a task still running does not call back into a destroyed
            // fragment; the task itself keeps running.
            getUberGuideTask.setListener(null);
        }

        super.onDestroy();
    }
}
