/*
 * Shows a list of songs related to the song MultiPlayerService is playing, picked by the service's
 * mode: the current artist's songs, the stored favorites, or recommendations. refreshList first
 * copies a list already cached in the bus event for that mode. When that cache is missing or
 * empty, getSongs loads one, either from the database or from a background task whose listener
 * fills the list and writes the result back to the bus event. artistSongs is the one list both
 * adapters display, so the code here clears and refills it in place instead of replacing it. A
 * receiver registered only while resumed reloads on mode or playlist changes and starts the
 * previous or next entry.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbemex.radio.AsyncTaskListener;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.ViewAllActivity;
import com.obbemex.radio.adapters.RecoSongsAdapter;
import com.obbemex.radio.adapters.SearchResultsAdapter;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.misc.SpaceItemDecoration;
import com.obbemex.radio.models.FavoriteSong;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.ArtistSongsEvent;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.FavSongsEvent;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.tasks.GetLatestURLTask;
import com.obbemex.radio.tasks.RecoSongsTask;
import com.obbemex.radio.tasks.SearchSongTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class RecoSongsFragment extends BaseRegAnalyticsFragment implements AsyncTaskListener<List<Song>> {

    /**
     * Created once in onCreate and never reassigned, so the adapter built in onCreateView keeps
     * seeing every change. The "View all" cast to ArrayList relies on this being that ArrayList.
     */
    private List<Song> artistSongs;
    /**
     * After onCreateView exactly one of these two adapters is non-null, depending on the layout,
     * and every notification below targets whichever one exists.
     */
    private RecoSongsAdapter recoSongsAdapter;
    private SearchResultsAdapter searchResultsAdapter;
    private MyReceiver broadcastReceiver;
    /**
     * Reread at view creation, on resume and on each broadcast. refreshList and getSongs
     * dereference it, so they are only reached when it is non-null.
     */
    private Song mSong;

    private TextView tvEmpty;
    private ProgressBar pbLoading;

    /**
     * Non-null while an artist search started here is running. The listener callbacks clear it,
     * and onViewCreated checks it to reattach the search after recreation.
     */
    private SearchSongTask searchSongTask;

    @Inject
    BusProvider busProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps artistSongs and both task fields across configuration
        // changes, and onCreate is not called again, so the list is not replaced. This is what
        // lets onViewCreated reattach a running task instead of reloading.
        setRetainInstance(true);
        artistSongs = new ArrayList<>();

        ((MyApplication) getActivity().getApplicationContext()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.row_reco_songs, parent, false);

        // A new receiver is made for each view; it is registered in onResume and unregistered in
        // onPause.
        broadcastReceiver = new MyReceiver();

        TextView tvViewAll = (TextView) v.findViewById(R.id.tv_view_all);

        RecyclerView rvRecoSongs = (RecyclerView) v.findViewById(R.id.rv_reco_songs);
        rvRecoSongs.setNestedScrollingEnabled(false);

        // The layout decides the presentation. Without a "View all" text it is a vertical list
        // with dividers backed by SearchResultsAdapter; with one it is a horizontal row with
        // spacing backed by RecoSongsAdapter.
        if (tvViewAll == null) {
            searchResultsAdapter = new SearchResultsAdapter(getActivity(), artistSongs, true, false, true, false);

            rvRecoSongs.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            rvRecoSongs.setLayoutManager(mLayoutManager);
            rvRecoSongs.setAdapter(searchResultsAdapter);
        } else {
            recoSongsAdapter = new RecoSongsAdapter(getActivity(), artistSongs);

            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

            rvRecoSongs.addItemDecoration(new SpaceItemDecoration(
                    getActivity().getResources().getDimensionPixelSize(R.dimen.spacing), true));
            rvRecoSongs.setLayoutManager(mLinearLayoutManager);
            rvRecoSongs.setAdapter(recoSongsAdapter);

            tvViewAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An empty list opens nothing. Otherwise the whole list goes to
                    // ViewAllActivity as a parcelable extra, with 0 as "extra_int" and the
                    // recommendations title.
                    if (artistSongs.size() > 0) {
                        Intent viewAllRecoSongsActivity = new Intent(getActivity(), ViewAllActivity.class);
                        viewAllRecoSongsActivity.putExtra("extra_int", 0);
                        viewAllRecoSongsActivity.putParcelableArrayListExtra("song_list", (ArrayList<Song>) artistSongs);
                        viewAllRecoSongsActivity.putExtra("extra_string", getActivity().getString(R.string.reco_songs));
                        getActivity().startActivity(viewAllRecoSongsActivity);
                    }
                }
            });
        }

        pbLoading = (ProgressBar) v.findViewById(R.id.pb_reco_songs_loading);
        tvEmpty = (TextView) v.findViewById(R.id.tv_empty);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mSong = MultiPlayerService.getSong();

        // After recreation a still-running task is reattached to this instance instead of starting
        // a new load, with the search task taking precedence. With no task running, the retained
        // list is shown as it is; a list that is empty (as after the process was killed) loads.
        if (savedInstanceState != null && (searchSongTask != null || recoSongsTask != null || !artistSongs.isEmpty())) {
            if (searchSongTask != null) {
                pbLoading.setVisibility(View.VISIBLE);
                searchSongTask.setListener(this);
            } else if (recoSongsTask != null) {
                pbLoading.setVisibility(View.VISIBLE);
                recoSongsTask.setListener(recoSongsTaskListener);
            }
        } else {
            // With no song playing nothing loads, and the list stays as retained or empty.
            if (mSong != null) {
                refreshList();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // These are the four actions MyReceiver handles; any action not added here never reaches
        // it.
        IntentFilter intentFilter = new IntentFilter("intent_update_mode");
        intentFilter.addAction("intent_prev_song");
        intentFilter.addAction("intent_next_song");
        intentFilter.addAction("intent_refresh_playlist");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        mSong = MultiPlayerService.getSong();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay in these matching
        // callbacks.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private void refreshList() {

        List<Song> tempList = null;

        // Each mode reads its own cached event. Artist songs come from a map keyed by the
        // upper-cased artist, the same key onSuccess writes, so "Adele" is looked up as "ADELE".
        // Recommended and stay-on-station modes share the recommendations event. Any other mode
        // leaves tempList null.
        switch (MultiPlayerService.getMode()) {

            case MultiPlayerService.MODE_ARTIST:

                ArtistSongsEvent artistSongsEvent = (ArtistSongsEvent) busProvider.getEvent(BusEvent.EventType.ARTIST_SONGS);
                HashMap<String, List<Song>> artistSongsMap = artistSongsEvent.getData();
                tempList = artistSongsMap.get(mSong.getArtiste().toUpperCase());
                break;

            case MultiPlayerService.MODE_FAVORITES:

                FavSongsEvent favSongsEvent = (FavSongsEvent) busProvider.getEvent(BusEvent.EventType.FAV_SONGS);
                tempList = favSongsEvent.getData();
                break;

            case MultiPlayerService.MODE_RECOMMENDED:
            case MultiPlayerService.MODE_STAY_ON_STATION:

                RecoSongsEvent recoSongsEvent = (RecoSongsEvent) busProvider.getEvent(BusEvent.EventType.RECO_SONGS);
                tempList = recoSongsEvent.getData();
                break;
        }

        // The empty message is hidden before any load; only the recommendation listener shows it
        // again.
        tvEmpty.setVisibility(View.GONE);

        // A null or empty cache starts a fresh load; otherwise the cached list is copied in and no
        // task starts. For a mode neither switch matches, getSongs does nothing either.
        if (tempList == null || tempList.size() == 0) {
            getSongs();
        } else {
            setPlaybackSongsList(tempList);
        }
    }

    private void getSongs() {

        switch (MultiPlayerService.getMode()) {
            case MultiPlayerService.MODE_ARTIST:

                // Cancelling and dropping the previous search first keeps only the newest one
                // tracked in searchSongTask.
                if (searchSongTask != null) {
                    searchSongTask.cancel(true);
                    searchSongTask = null;
                }

                searchSongTask = new SearchSongTask(getActivity(), artistSongs,
                        recoSongsAdapter == null ? searchResultsAdapter : recoSongsAdapter,
                        mSong.getArtiste(), false, 2, pbLoading);
                searchSongTask.setListener(this);
                // For artist "Adele" the query is "@artist ^Adele$". The artist name is inserted
                // exactly as stored.
                searchSongTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"@artist ^" + mSong.getArtiste() + "$"});
                break;

            // Favorites load in this call, with no task. Each FavoriteSong is resolved through its
            // song id into a full Song by setFavSongList.
            case MultiPlayerService.MODE_FAVORITES:

                List<FavoriteSong> favSongs = DbAdapter.getSingleInstance().fetchFavoriteSongList(-1);
                setFavSongList(favSongs);

                if (recoSongsAdapter != null) {
                    recoSongsAdapter.notifyDataSetChanged();
                } else {
                    searchResultsAdapter.notifyDataSetChanged();
                }
                break;

            case MultiPlayerService.MODE_RECOMMENDED:
            case MultiPlayerService.MODE_STAY_ON_STATION:

                if (recoSongsTask != null) {
                    recoSongsTask.cancel(true);
                    recoSongsTask = null;
                }

                recoSongsTask = new RecoSongsTask(getActivity(), pbLoading, tvEmpty,
                        null, null, null);
                // A separate listener object is used because the fragment itself is the search
                // task's listener, and both tasks deliver List<Song>.
                recoSongsTask.setListener(recoSongsTaskListener);
                recoSongsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSong.getArtiste());
                break;
        }
    }

    private void setFavSongList(List<FavoriteSong> tempList) {
        // Clearing first makes favorites replace the previous mode's songs rather than add to
        // them; one database lookup runs per favorite.
        artistSongs.clear();

        for (FavoriteSong favSong : tempList) {
            Song song = DbAdapter.getSingleInstance().fetchSongById(favSong.getSongId());
            artistSongs.add(song);
        }
    }

    private void setPlaybackSongsList(List<Song> tempList) {
        // Copying instead of assigning keeps the adapters bound to artistSongs and stops a later
        // clear from emptying the cached event list.
        artistSongs.clear();
        artistSongs.addAll(tempList);

        if (recoSongsAdapter == null) {
            searchResultsAdapter.notifyDataSetChanged();
        } else {
            recoSongsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getScreenName() {
        return RecoSongsFragment.class.getName();
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            mSong = MultiPlayerService.getSong();

            // The playing song's position is found by loose, case-insensitive matching. An entry
            // matches when the playing artist contains the entry's artist and the playing title
            // contains the entry's title, so "Adele"/"Hello" matches a playing "Adele feat.
            // X"/"Hello (Live)". The first match wins, and -1 means no match.
            int currentIndex = -1;

            try {
                for (int i = 0; i < artistSongs.size(); i++) {
                    if (artistSongs.get(i).getArtiste() != null &&
                            mSong.getArtiste().toLowerCase().contains(
                                    artistSongs.get(i).getArtiste().toLowerCase()) &&
                            mSong.getTitle().toLowerCase().contains(
                                    artistSongs.get(i).getTitle().toLowerCase())) {
                        currentIndex = i;
                        break;
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            Log.d(RecoSongsFragment.class.getName(), "currentIndex=" + currentIndex);

            switch (action) {
                case "intent_prev_song":

                    // From index 3 this plays entry 2. With no match, -1 becomes -2.
                    currentIndex--;

                    // A negative index, or one equal to the list size, makes get throw, and the
                    // empty catch drops it, so nothing is started.
                    try {
                        Song tempSong = artistSongs.get(currentIndex);

                        GetLatestURLTask getLatestURLTask = new GetLatestURLTask(context,
                                tempSong, false);
                        // The lookup text carries the chosen entry's artist and title, each after
                        // its own tag.
                        getLatestURLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "@artist " +
                                tempSong.getArtiste() + "@title " + tempSong.getTitle());
                    } catch (Exception ignored) {
                    }
                    break;

                case "intent_next_song":

                    // With no match, -1 becomes 0, so "next" starts the first entry; from the last
                    // entry the index equals the size and nothing starts.
                    currentIndex++;

                    try {
                        Song tempSong = artistSongs.get(currentIndex);

                        GetLatestURLTask getLatestURLTask = new GetLatestURLTask(context,
                                tempSong, true);
                        getLatestURLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                "@artist " + tempSong.getArtiste() + "@title " + tempSong.getTitle());
                    } catch (Exception ignored) {
                    }
                    break;

                case "intent_update_mode":
                case "intent_refresh_playlist":

                    mSong = MultiPlayerService.getSong();

                    // refreshList dereferences mSong, so it only runs while a song is playing.
                    if (mSong != null) {
                        refreshList();
                    }
                    break;
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // Clearing the reference means onViewCreated and getSongs no longer treat the search as
        // running.
        searchSongTask = null;
    }

    @Override
    public void onSuccess(List<Song> songs) {

        pbLoading.setVisibility(View.GONE);

        searchSongTask = null;

        // The results replace the shown list even when empty.
        artistSongs.clear();
        artistSongs.addAll(songs);

        if (recoSongsAdapter != null) {
            recoSongsAdapter.notifyDataSetChanged();
        } else if (searchResultsAdapter != null) {
            searchResultsAdapter.notifyDataSetChanged();
        }

        // Results are cached under the upper-cased artist that is playing now. The next
        // artist-mode refreshList for "Adele" then finds them under "ADELE" instead of searching
        // again.
        ArtistSongsEvent artistSongsEvent = (ArtistSongsEvent) busProvider.getEvent(BusEvent.EventType.ARTIST_SONGS);
        HashMap<String, List<Song>> artistSongsMap = artistSongsEvent.getData();
        artistSongsMap.put(mSong.getArtiste().toUpperCase(), songs);
        artistSongsEvent.setData(artistSongsMap);

        // An empty result is still shown and cached; the toast only reports it.
        if (songs.size() < 1) {
            Toast.makeText(getActivity(), getString(R.string.no_other_songs), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFinally() {
        searchSongTask = null;
    }

    /**
     * Detaching the listener keeps a search that finishes after destruction from touching this
     * fragment's views. The task itself keeps running. A recommendation task is cancelled instead:
     * without a listener it would fill a home-screen row, and it was given none.
     */
    @Override
    public void onDestroy() {
        if (searchSongTask != null) {
            searchSongTask.setListener(null);
        }
        if (recoSongsTask != null) {
            recoSongsTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * The listener below is created once per fragment instance, so each start and each reattach in
     * onViewCreated passes the same object.
     */
    private RecoSongsTask recoSongsTask;
    AsyncTaskListener<List<Song>> recoSongsTaskListener = new AsyncTaskListener<List<Song>>() {

        @Override
        public void onError(Exception e) {

            recoSongsTask = null;
        }

        @Override
        public void onSuccess(List<Song> songs) {

            pbLoading.setVisibility(View.GONE);
            recoSongsTask = null;

            // Each recommended song is matched to a database row by title and artist. A missing
            // row is inserted and its id, narrowed from long to int, is used. An existing row
            // supplies its id and, when it has a non-empty image URL, that URL replaces the
            // task's.
            for (Song song : songs) {
                Song tempSong = DbAdapter.getSingleInstance().fetchSongByNameAndArtist(
                        song.getTitle(), song.getArtiste());

                if (tempSong == null) {
                    int songId = (int) DbAdapter.getSingleInstance().insertSong(song.getTitle(),
                            song.getArtiste(), song.getGenre(), song.getImageUrl());
                    song.setId(songId);
                } else {
                    song.setId(tempSong.getId());
                    if (tempSong.getImageUrl() != null && !tempSong.getImageUrl().equals("")) {
                        song.setImageUrl(tempSong.getImageUrl());
                    }
                }
            }

            // The resolved list is cached even when empty, but refreshList treats an empty cache
            // as missing and loads again.
            RecoSongsEvent event = (RecoSongsEvent) busProvider.getEvent(BusEvent.EventType.RECO_SONGS);
            event.setData(songs);

            // With no songs, the previous list stays on screen and only the empty text appears.
            if (songs.size() < 1) {
                Toast.makeText(getActivity(),
                        getString(R.string.reco_songs_not_available), Toast.LENGTH_SHORT).show();
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                artistSongs.clear();
                artistSongs.addAll(songs);

                if (recoSongsAdapter != null) {
                    recoSongsAdapter.notifyDataSetChanged();
                } else if (searchResultsAdapter != null) {
                    searchResultsAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFinally() {

            recoSongsTask = null;
        }
    };
}
