/*
 * Retained fragment that finds the songs of one artist, lists them, and can start playing the
 * first hit. searchSongs picks the artist from the launching intent, either the last path segment
 * of a VIEW link or an artist_name extra, and runs a SearchSongTask with this fragment as
 * listener. onSuccess refills the shared artistSongs list shown by the adapter and stores the
 * results in the bus's ARTIST_SONGS cache. On auto-play it also hands the first song to
 * MultiPlayerService and fetches its stream URL. The task field marks a search in flight, and the
 * listener callbacks clear it.
 */
package com.obbemex.radio.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obbemex.radio.AsyncTaskListener;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.SearchResultsAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.ArtistSongsEvent;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.tasks.GetLatestURLTask;
import com.obbemex.radio.tasks.SearchSongTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ArtistSongsFragment
        extends Fragment
        implements AsyncTaskListener<List<Song>> {

    private ProgressBar pbLoading;
    private SearchResultsAdapter searchResultsAdapter;

    /**
     * The same list object is handed to the adapter and the task, so it is only cleared and
     * refilled, never reassigned after onCreate.
     */
    private List<Song> artistSongs;
    private SearchSongTask task;
    private String artistQuery;
    /**
     * True only when a VIEW intent launched the fragment and its extra_bool was not already
     * consumed.
     */
    private boolean isAutoPlay = false;
    private SharedPreferences sp;

    @Inject
    BusProvider busProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps task and artistSongs across rotation, so onViewCreated can
        // rebind instead of searching again.
        setRetainInstance(true);
        artistSongs = new ArrayList<>();
        ((MyApplication) getActivity().getApplicationContext()).inject(this);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_albums, parent, false);

        // searchSongs reads sp, so it must be set here, before onViewCreated calls it.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        pbLoading = (ProgressBar) v.findViewById(R.id.pb_albums_loading);

        RecyclerView rvArtistSongs = (RecyclerView) v.findViewById(R.id.rv_albums);
        rvArtistSongs.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        rvArtistSongs.setLayoutManager(mLinearLayoutManager);

        searchResultsAdapter = new SearchResultsAdapter(getActivity(), artistSongs, true, true, false, false);
        rvArtistSongs.setAdapter(searchResultsAdapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Non-null state means recreation. A retained task that is still running gets the new
        // view's listener, and the spinner is shown again. Without a task, the retained list
        // already holds the results, so nothing is fetched.
        if (savedInstanceState != null) {
            if (task != null) {
                pbLoading.setVisibility(View.VISIBLE);
                task.setListener(this);
            }
        }
        else {
            searchSongs();
        }
    }

    private void searchSongs() {

        artistQuery = "Michael Jackson";
        isAutoPlay = false;

        if (getActivity().getIntent() != null) {

            String action = getActivity().getIntent().getAction();
            String data = getActivity().getIntent().getDataString();

            if (action != null && Intent.ACTION_VIEW.equals(action) && data != null) {

                // extra_bool defaults to true, so a VIEW link auto-plays until the extra is set to
                // false below.
                isAutoPlay = getActivity().getIntent().getBooleanExtra("extra_bool", true);

                // Artist mode is forced only while the sp_is_playmode_default preference is false.
                if (!sp.getBoolean("sp_is_playmode_default", false)) {
                    MultiPlayerService.setMode(MultiPlayerService.MODE_ARTIST);
                }

                // Example: data "a/b/Michael.Jackson" gives "Michael.Jackson", and the dot
                // replacement then yields "Michael Jackson".
                artistQuery = data.substring(data.lastIndexOf("/") + 1);
                artistQuery = artistQuery.replaceAll("\\.", " ");

                // Consumes the flag so a later search from the same intent does not auto-play
                // again.
                getActivity().getIntent().putExtra("extra_bool", false);
            }
            else {
                // Launches other than VIEW links take the artist from the artist_name extra.
                artistQuery = getActivity().getIntent().getStringExtra("artist_name");
            }
        }

        int numTries = 3;

        task = new SearchSongTask(getActivity(), artistSongs, searchResultsAdapter,
                artistQuery, isAutoPlay, numTries, pbLoading);

        // Example: "Michael Jackson" is searched as "@artist ^Michael Jackson$". artistQuery
        // keeps the plain name, which onSuccess uses as the cache key.
        task.setListener(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "@artist ^" + artistQuery + "$");
    }

    @Override
    public void onDestroy() {
        // Detaching the listener keeps a task that finishes after destruction from calling back
        // into this fragment.
        if (task != null) {
            task.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onError(Exception e) {
        // Only clears the in-flight marker. The list and the spinner are not touched here.
        task = null;
    }

    @Override
    public void onSuccess(List<Song> songs) {
        pbLoading.setVisibility(View.GONE);
        task = null;
        // The list is refilled in place because the adapter holds this same object.
        artistSongs.clear();
        artistSongs.addAll(songs);

        if (searchResultsAdapter != null) {
            searchResultsAdapter.notifyDataSetChanged();
        }

        // The cached map is fetched from the bus event, updated, and set back on the same event.
        ArtistSongsEvent artistSongsEvent = (ArtistSongsEvent) busProvider.getEvent(BusEvent.EventType.ARTIST_SONGS);
        HashMap<String, List<Song>> artistSongsMap = artistSongsEvent.getData();
        // Results are cached under the upper-cased artist name, replacing any earlier entry for
        // the same artist.
        artistSongsMap.put(artistQuery.toUpperCase(), songs);
        artistSongsEvent.setData(artistSongsMap);

        // The no-songs toast is suppressed on auto-play launches.
        if (songs.size() < 1) {

            if (!isAutoPlay) {
                Toast.makeText(getActivity(), getString(R.string.no_other_songs), Toast.LENGTH_SHORT).show();
            }
        }
        else if (isAutoPlay) {
            Song song = songs.get(0);
            MultiPlayerService.setSong(song);

            RecoSongsEvent recoSongsEvent = (RecoSongsEvent) busProvider.getEvent(BusEvent.EventType.RECO_SONGS);
            // Starting a song from here clears the recommendation data held on the bus.
            recoSongsEvent.setData(null);

            GetLatestURLTask getLatestURLTask = new GetLatestURLTask(getActivity(), song, false);

            // Example: artist "A" and title "B" give "@artist A@title B", with no space before
            // @title.
            getLatestURLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "@artist " + song.getArtiste() + "@title " + song.getTitle());
        }
    }

    @Override
    public void onFinally() {
        task = null;
    }
}
