/*
 * Refreshes the station count of each favourite song, sorts the songs with NumStationsComparator,
 * and puts the result back into the caller's list and into the shared FavSongsEvent. When
 * isFromFavorites is set, a placeholder Song built from "spinner" holds index 0 both during and
 * after the refresh. onPreExecute copies and clears the caller's list, and doInBackground works
 * only on that copy. onPostExecute then rebuilds the list on the UI thread.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.FavSongsEvent;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ComparatorUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class FavSongTask extends AsyncTask<String, Void, List<Song>> {
    private List<Song> songResultList;
    private List<Song> tempSongList;
    /**
     * When true, the shared list always starts with the placeholder Song, and the real results
     * follow from index 1.
     */
    private boolean isFromFavorites = false;
    private Context context;
    private RecyclerView.Adapter favPlaylistAdapter;
    private ProgressBar pbLoading;
    private final WeakReference<AppCompatActivity> activityReference;

    @Inject BusProvider busProvider;

    public FavSongTask(Context context,
                       List<Song> songResultList,
                       RecyclerView.Adapter favPlaylistAdapter,
                       boolean isFromFavorites,
                       ProgressBar pbLoading) {
        this.context = context;
        this.songResultList = songResultList;
        this.favPlaylistAdapter = favPlaylistAdapter;
        this.isFromFavorites = isFromFavorites;
        this.pbLoading = pbLoading;
        this.activityReference = new WeakReference<>((AppCompatActivity) context);
        ((MyApplication)context.getApplicationContext()).inject(this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (pbLoading != null) {
            pbLoading.setVisibility(View.VISIBLE);
        }
        tempSongList = new ArrayList<>();
        // The copy is taken before clearing, so the background loop never reads the list the
        // adapter is showing.
        tempSongList.addAll(songResultList);
        songResultList.clear();
        if (isFromFavorites) {
            songResultList.add(new Song("spinner", null, null, null));
        }
        favPlaylistAdapter.notifyDataSetChanged();
    }

    @Override
    protected List<Song> doInBackground(String... sText) {
        try {
            if (!isCancelled()) {
                List<Song> tempResultList = new ArrayList<>();
                for (Song song : tempSongList) {
                    // The returned Song is what is kept; reassigning the loop variable leaves
                    // tempSongList itself unchanged.
                    song = CommonTaskUtils.getPlaylist(song,context);
                    tempResultList.add(song);
                }
                Collections.sort(tempResultList, new ComparatorUtils.NumStationsComparator());
                // This only swaps an empty ArrayList for the shared empty list; either way the
                // caller gets no songs.
                if (tempResultList.size() > 0) {
                    return tempResultList;
                } else {
                    return Collections.emptyList();
                }
            } else {
                return Collections.emptyList();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    @Override
    protected void onPostExecute(List<Song> result) {
        super.onPostExecute(result);
        if (pbLoading != null) {
            pbLoading.setVisibility(View.GONE);
        }
            // The shared list and the event are updated even when the activity is gone; only the
            // adapter refresh and toast depend on it.
            songResultList.clear();
            if (isFromFavorites) {
                songResultList.add(new Song("spinner", null, null, null));
                // Results go after the placeholder: a result of [A, B] gives [spinner, A, B].
                songResultList.addAll(1, result);
            } else {
                songResultList.addAll(result);
            }
            FavSongsEvent event = (FavSongsEvent) busProvider.getEvent(BusEvent.EventType.FAV_SONGS);
            // The event receives the sorted results without the placeholder.
            event.setData(result);
            if (activityReference.get() != null) {
                favPlaylistAdapter.notifyDataSetChanged();
                // An empty result also appears after a failure or cancellation, so the same
                // message covers those cases.
                if (result.size() == 0) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_favorite_songs), Toast.LENGTH_SHORT).show();
                }
            }
    }
}
