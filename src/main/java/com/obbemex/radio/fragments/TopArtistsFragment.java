/*
 * Shows top artists in a grid for the genre index saved in shared preferences, loading them at
 * most once per resume. A load first looks for a non-empty list cached in the bus's TOP_ARTISTS
 * event under that genre index, and only otherwise starts a TopArtistsTask, which is handed the
 * list and adapter to fill. onResume, the page becoming visible, or an
 * "intent_start_artist_search" broadcast can each start a load, and the isSet flag blocks the
 * visibility and broadcast triggers once one has run. Pull-to-refresh skips the cache and always
 * starts a task.
 */
package com.obbemex.radio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.ArtistAdapter;
import com.obbemex.radio.misc.SpaceItemDecoration;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.TopArtistsEvent;
import com.obbemex.radio.tasks.TopArtistsTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class TopArtistsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filled by the application's inject call in onCreateView; setupTopArtists reads the cached
     * artist data through it.
     */
    @Inject
    BusProvider busProvider;

	private RecyclerView rvTopArtists;

	private List<Artist> topArtistsList;
    private List<String> genreList;

	private SwipeRefreshLayout swipeRefreshLayout;
	private MyReceiver broadcastReceiver;
	private ArtistAdapter artistAdapter;
	private int genreType;
	/**
	 * True once setupTopArtists has run since the last onResume; while true, the visibility and
	 * broadcast triggers do not load again.
	 */
	private boolean isSet = false;
    private TopArtistsTask topArtistsTask;

	public TopArtistsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_top, parent, false);
		broadcastReceiver = new MyReceiver();
        ((MyApplication) getActivity().getApplicationContext()).inject(this);

        topArtistsList = new ArrayList<>();

		rvTopArtists = (RecyclerView) v.findViewById(R.id.rv_top);

		int spacingInPixels = getResources().getDimensionPixelSize(
				R.dimen.spacing);
		rvTopArtists.addItemDecoration(new SpaceItemDecoration(
				spacingInPixels));

		GridLayoutManager gridLayoutManager = new GridLayoutManager(
				getActivity(), getResources().getInteger(
						R.integer.num_columns));
		rvTopArtists.setLayoutManager(gridLayoutManager);
		// The adapter gets the same list object that the task and setTopArtistList later fill, so
		// refills go through topArtistsList rather than a new list.
		artistAdapter = new ArtistAdapter(getActivity(), topArtistsList, -1);
		rvTopArtists.setAdapter(artistAdapter);


		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.accent_color));
		swipeRefreshLayout.setOnRefreshListener(this);
        // Genre names by index; genreType from preferences picks the one passed to the task, so
        // the stored position must be a valid index into this array.
        genreList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.genre_list)));
		return v;
    }


    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Loads only when this page becomes visible, so a page that is not showing does not fetch.
        // A page shown before it is resumed loads in onResume.
        if(visible && !isSet && isResumed()) {
			setupTopArtists();
        }
    }


    @Override
	public void onResume() {
		super.onResume();
        // Reset on every resume so one fresh load can happen each time the fragment comes back.
        isSet = false;
        IntentFilter intentFilter = new IntentFilter("intent_start_artist_search");
		// Registered only while resumed; onPause unregisters it, so broadcasts sent while paused
		// are not received.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
        if(isMenuVisible()) {
            setupTopArtists();
        }
    }

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	private void searchTopArtists() {
        // The previous task is asked to stop before a new one starts filling the same list.
        if(topArtistsTask != null) {
            topArtistsTask.cancel(true);
            topArtistsTask = null;
        }

        topArtistsTask = new TopArtistsTask(getActivity(), topArtistsList, artistAdapter, genreType, null, null);
        // Runs on the thread pool rather than the default serial executor, so it does not wait
        // behind other AsyncTasks.
        topArtistsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, genreList.get(genreType));
	}

    private void setTopArtistList(List<Artist> tempList) {
        topArtistsList.clear();
        // The list is refilled in place and the adapter notified, instead of a new list being
        // assigned.
        topArtistsList.addAll(tempList);
        artistAdapter.notifyDataSetChanged();
    }

	@Override
	public void onRefresh() {
		searchTopArtists();
	}

	private void setupTopArtists() {
        // Set before the load so later triggers in this resume are ignored.
        isSet = true;
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Defaults to index 0 when no genre was saved.
		genreType = mPrefs.getInt("sp_spinner_music_position", 0);


        List<Artist> tempArtistList = null;

        TopArtistsEvent topArtistsEvent = (TopArtistsEvent) busProvider.getEvent(BusEvent.EventType.TOP_ARTISTS);
        Map<Integer, List<Artist>> tempArtistsMap = topArtistsEvent.getData();
        if(tempArtistsMap != null && tempArtistsMap.size() != 0) {
            tempArtistList = tempArtistsMap.get(genreType);
        }

        // A null or empty map, no entry for this genre, or an empty list all lead to a fresh
        // search.
        if(tempArtistList != null && tempArtistList.size() != 0) {
            setTopArtistList(tempArtistList);
        }
        else {
            searchTopArtists();
        }
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignored once a load has run since the last resume.
			if (intent.getAction().equals("intent_start_artist_search") && !isSet) {
				setupTopArtists();
			}
		}
	}

}
