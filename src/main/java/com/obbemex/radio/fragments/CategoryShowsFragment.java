/*
 * Lists the talk shows in the category of the show that MultiPlayerService is playing, and steps
 * through that list when playback broadcasts ask for the next or previous show. The list is loaded
 * once through GetShowsFromDBTask, which reports back through the AsyncTaskListener callbacks.
 * Because the instance is retained, the loaded list and a load still running survive a view
 * rebuild, and onViewCreated reattaches to that load. MyReceiver only listens between onResume and
 * onPause. Each broadcast first locates the playing show in the list, then plays a neighbour
 * directly or starts a GetTalkStreamingURLTask to resolve its stream, with numTries bounding
 * consecutive lookups.
 */
package com.obbemex.radio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.obbemex.radio.adapters.CatPlaybackShowAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.tasks.GetShowsFromDBTask;
import com.obbemex.radio.tasks.GetTalkStreamingURLTask;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ImageUtils;
import com.obbemex.radio.utils.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryShowsFragment extends BaseRegAnalyticsFragment implements AsyncTaskListener<List<Show>> {
    private ProgressBar pbLoading;
    private TextView tvLoading;

    /**
     * The adapter is given this same list object, so onSuccess changes its contents in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<Show> categoryShows;
    private CatPlaybackShowAdapter catPlaybackShowAdapter;
    /**
     * Category names indexed by MultiPlayerService.getShowGenre().
     */
    private List<String> categoryList;

    /**
     * Show whose title is matched against the list to find currentIndex.
     */
    private Show mShow;
    /**
     * Position the next and previous moves count from; it keeps its last value when no title
     * matches.
     */
    private int currentIndex;
    /**
     * Only lookups started for next or try-next are kept here, so they can be cancelled; lookups
     * for previous use a local variable.
     */
    private GetTalkStreamingURLTask task;
    /**
     * Lookups in a row for shows without a stream URL; set back to 0 on a direct play, on
     * intent_update_current_show and on a fresh view.
     */
    private int numTries = 0;
    private MyReceiver broadcastReceiver;
    /**
     * Non-null while a database load is running; every listener callback sets it back to null.
     */
    private GetShowsFromDBTask getShowsFromDBTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields across a configuration change, and onCreate is
        // not called again, so categoryList and categoryShows are built only once.
        setRetainInstance(true);

        categoryList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.talk_category_list)));
        categoryShows = new ArrayList<Show>();
    }

    @Override
    public String getScreenName() {
        return CategoryShowsFragment.class.getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_artist_songs, parent, false);
        // A new receiver is made for each view; onResume registers it and onPause unregisters it.
        broadcastReceiver = new MyReceiver();
        pbLoading = (ProgressBar) v.findViewById(R.id.pb_loading);
        tvLoading = (TextView) v.findViewById(R.id.tv_loading_text);
        RecyclerView rvShows = (RecyclerView) v.findViewById(R.id.rv_artist_songs);
        rvShows.setNestedScrollingEnabled(false);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        rvShows.addItemDecoration(itemDecoration);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvShows.setLayoutManager(mLinearLayoutManager);
        // The adapter shares categoryShows, so a retained list reappears on a rebuilt view without
        // another load.
        catPlaybackShowAdapter = new CatPlaybackShowAdapter(getActivity(), categoryShows);
        rvShows.setAdapter(catPlaybackShowAdapter);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A non-null bundle with mShow set means the view was recreated on the retained instance.
        // Only a load still in flight is reattached, with the spinner shown; a finished list is
        // already in categoryShows. A new instance restored after process death has no mShow and
        // starts as on a fresh start.
        if (savedInstanceState != null && mShow != null) {
            if (getShowsFromDBTask != null) {
                pbLoading.setVisibility(View.VISIBLE);
                tvLoading.setVisibility(View.VISIBLE);
                getShowsFromDBTask.setListener(this);
            }
        } else {
            // On a fresh start the list follows the show now playing; with no show playing,
            // nothing is loaded and the list stays empty.
            mShow = MultiPlayerService.getShow();
            numTries = 0;
            if (mShow != null) {
                refreshList();
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // These five actions are the ones MyReceiver's switch handles; any other action it
        // receives reaches the default case.
        IntentFilter intentFilter = new IntentFilter("intent_update_fav_shows");
        intentFilter.addAction("intent_update_current_show");
        intentFilter.addAction("intent_try_next_station");
        intentFilter.addAction("intent_next_song");
        intentFilter.addAction("intent_prev_song");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts sent while the fragment is paused are not seen, so no move through the list
        // happens then.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Picks the category name by the service's genre index and loads its shows; the index must lie
     * within categoryList or get throws IndexOutOfBoundsException.
     */
    private void refreshList() {
        int index = MultiPlayerService.getShowGenre();
        String genre = categoryList.get(index);
        if (index == Constants.TALK_CATEGORY_ANE) {
            // The TALK_CATEGORY_ANE category is queried as "ACE" instead of its name from the
            // array.
            genre = "ACE";
        }
        // The task receives the loading views so it can show and hide them itself.
        getShowsFromDBTask = new GetShowsFromDBTask(pbLoading, tvLoading);
        getShowsFromDBTask.setListener(this);
        getShowsFromDBTask.execute(genre);
    }

    @Override
    public void onError(Exception e) {
        // Clearing the reference stops onViewCreated from reattaching to a failed load;
        // categoryShows keeps its earlier contents.
        getShowsFromDBTask = null;
    }

    @Override
    public void onSuccess(List<Show> shows) {
        pbLoading.setVisibility(View.GONE);
        tvLoading.setVisibility(View.GONE);
        getShowsFromDBTask = null;

        // The list is refilled in place so the adapter that shares it sees the new shows.
        categoryShows.clear();
        categoryShows.addAll(shows);
        catPlaybackShowAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFinally() {
        getShowsFromDBTask = null;
    }

    /**
     * With a retained instance this runs only on final destruction.
     */
    @Override
    public void onDestroy() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (getShowsFromDBTask != null) {
            // The database task is not cancelled, only detached, so it cannot call back into this
            // fragment.
            getShowsFromDBTask.setListener(null);
        }
        super.onDestroy();
    }

    // ---------------------------------------------------------------------------------------------
    private class MyReceiver extends BroadcastReceiver {

        /**
         * Before acting, finds the first show whose lower-cased title is contained in mShow's
         * title. For example, with mShow titled "Morning Talk Live" and list titles "Talk" and
         * "Morning Talk", index 0 wins, because "talk" already matches.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            for (int i = 0; i < categoryShows.size(); i++) {
                if (mShow != null && categoryShows.get(i).getTitle() != null) {
                    if (mShow.getTitle().toLowerCase().contains(categoryShows.get(i).getTitle().toLowerCase())) {
                        currentIndex = i;
                        break;
                    }
                }
            }

            switch (action) {
                case "intent_update_fav_shows":
                case "intent_update_current_show":
                    // Later broadcasts match against the new show's title.
                    mShow = MultiPlayerService.getShow();
                    // A show now plays, so the lookups in a row start counting again.
                    if (action.equals("intent_update_current_show")) {
                        numTries = 0;
                    }
                    break;
                case "intent_next_song":
                    // In any mode other than MODE_STAY_ON_STATION, next-song broadcasts are
                    // ignored here.
                    if (MultiPlayerService.getMode() != MultiPlayerService.MODE_STAY_ON_STATION) {
                        return;
                    }
                    // falls through to play the next show
                case "intent_try_next_station":
                    try {
                        // Moving past the last show makes get throw; the catch below returns to
                        // index 0.
                        currentIndex++;
                        Show tempShow = categoryShows.get(currentIndex);
                        String genre = tempShow.getGenre();
                        // The service's genre index follows the genre string of the show about to
                        // play.
                        MultiPlayerService.setShowGenre(ImageUtils.getCategoryInteger(genre, context));

                        if (!TextUtils.checkNull(tempShow.getStreamUrl())) {
                            numTries = 0;
                            Intent playIntent = new Intent(context, MultiPlayerService.class);
                            playIntent.setAction("intent_play");
                            playIntent.putExtra("show", tempShow);
                            context.startService(playIntent);
                        } else {
                            // The check passes while numTries is 0, 1 or 2, so at most three
                            // lookups happen in a row; the fourth request stops playback instead.
                            if (numTries < 3) {
                                numTries++;

                                String getStreamingURLString = String.format("http://api.dar.fm/uberurl.php?showinfo_id=%1$s&callback=json&intl=1&partner_token=%2$s", tempShow.getShowId(), "YOUR_PARTNER_TOKEN");
                                // Any earlier lookup is cancelled so that only the newest one can
                                // start playback.
                                if (task != null) {
                                    task.cancel(true);
                                    task = null;
                                }
                                task = new GetTalkStreamingURLTask(context, tempShow, numTries);
                                // The thread pool lets the lookup run without waiting behind tasks
                                // on AsyncTask's default serial executor.
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getStreamingURLString);
                            } else {

                                Intent updatePlayState = new Intent("intent_udpate_play_state");
                                updatePlayState.putExtra("extra_int", 1);
                                context.sendBroadcast(updatePlayState);

                                // The activity is attached here, because the receiver is
                                // registered only while the fragment is resumed.
                                CommonTaskUtils.stopSong(getActivity());
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        // The end of the list was passed: the index starts over and a play-state
                        // broadcast with value 4 is sent.
                        currentIndex = 0;
                        Intent updatePlayState = new Intent("intent_udpate_play_state");
                        updatePlayState.putExtra("extra_int", 4);
                        getActivity().sendBroadcast(updatePlayState);
                    }
                    break;

                case "intent_prev_song":
                    if (MultiPlayerService.getMode() == MultiPlayerService.MODE_STAY_ON_STATION) {
                        try {
                            // Going back from index 0 asks for index -1; get throws and the catch
                            // resets the index to 0, without any broadcast.
                            currentIndex--;
                            Show tempShow = categoryShows.get(currentIndex);
                            String genre = tempShow.getGenre();
                            MultiPlayerService.setShowGenre(ImageUtils.getCategoryInteger(genre, context));

                            if (!TextUtils.checkNull(tempShow.getStreamUrl())) {
                                CommonTaskUtils.playShow(getActivity(), tempShow);
                            } else {
                                String getStreamingURLString = String.format("http://api.dar.fm/uberurl.php?showinfo_id=%1$s&callback=json&intl=1&partner_token=%2$s", tempShow.getShowId(), "YOUR_PARTNER_TOKEN");
                                // This lookup is held only locally, so onDestroy and later lookups
                                // do not cancel it, and numTries is left unchanged.
                                GetTalkStreamingURLTask task = new GetTalkStreamingURLTask(context, tempShow, 0);
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getStreamingURLString);
                            }

                        } catch (IndexOutOfBoundsException e) {
                            currentIndex = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
