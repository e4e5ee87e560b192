/*
 * Shows top songs in a grid for the saved genre and plays them station by station. On each resume
 * it registers a receiver for three play actions, then either shows the cached TOP_SONGS list for
 * the genre or starts a TopSongsTask. Only the first load, when the screen was not opened from a
 * notification, uses the cache; if the cache is empty that load passes isPlay true to the task.
 * The receiver steps currentNowPlayingIndex through the list to request stream URLs. It also turns
 * play-state broadcasts into a progress dialog that stays up until state 4 arrives.
 */
package com.obbemex.radio.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.PlaylistAdapter;
import com.obbemex.radio.misc.SpaceItemDecoration;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.services.events.TopSongsEvent;
import com.obbemex.radio.tasks.GetStreamingURLTask;
import com.obbemex.radio.tasks.TopSongsTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class TopSongsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    @Inject
    BusProvider busProvider;

	private RecyclerView rvTopLists;

	private TopSongsTask topSongsTask;
	private ProgressDialog mProgressDialog;
	private MyReceiver broadcastReceiver;
	private List<Song> topSongsList;
    private List<String> genreList;

	private int genreType;
	private Handler uiHandler;
	/**
	 * Index into topSongsList of the entry being played; the shown code only moves it forward, one
	 * step per try-next-station broadcast.
	 */
	private int currentNowPlayingIndex = 0;
	/**
	 * Set when the launching intent carried extra_int; it is passed to the next TopSongsTask and
	 * then cleared.
	 */
	private boolean isFromNotifications = false;

	private SwipeRefreshLayout swipeRefreshLayout;
    private PlaylistAdapter playlistAdapter;

	public TopSongsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_top, parent, false);
		broadcastReceiver = new MyReceiver();
        ((MyApplication) getActivity().getApplicationContext()).inject(this);

		// Created on the main thread here, so play-state updates posted to it run on the main
		// thread.
		uiHandler = new Handler();

		// list data
        genreList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.genre_list)));

		topSongsList = new ArrayList<>();

		rvTopLists = (RecyclerView) v.findViewById(R.id.rv_top);

		int spacingInPixels = getResources().getDimensionPixelSize(
				R.dimen.spacing);
		rvTopLists.addItemDecoration(new SpaceItemDecoration(
				spacingInPixels));

		GridLayoutManager gridLayoutManager = new GridLayoutManager(
				getActivity(), getResources().getInteger(
						R.integer.num_columns));
		rvTopLists.setLayoutManager(gridLayoutManager);
		playlistAdapter = new PlaylistAdapter(getActivity(),
				topSongsList, -1);
		rvTopLists.setAdapter(playlistAdapter);

		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.accent_color));
		swipeRefreshLayout.setOnRefreshListener(this);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A dialog left open from a play-state broadcast is dismissed once the player is running,
		// since the broadcast that would close it may have arrived while the receiver was
		// unregistered.
		if (MultiPlayerService.getPlayerStarted() && mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		IntentFilter intentFilter = new IntentFilter("intent_udpate_play_state");
		intentFilter.addAction("intent_play_after_dismiss");
		intentFilter.addAction("intent_try_next_station");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		genreType = mPrefs.getInt("sp_spinner_music_position", 0);

        TopSongsEvent topSongsEvent = (TopSongsEvent) busProvider.getEvent(BusEvent.EventType.TOP_SONGS);
        HashMap<Integer, List<Song>> topSongsMap = topSongsEvent.getData();

        List<Song> tempList = new ArrayList<>();
        // A map with no entry for this genre leaves tempList null, which the check below treats
        // like an empty list.
        if (topSongsMap != null && topSongsMap.size() > 0) {
            tempList = topSongsMap.get(genreType);
        }


		int extraInt = getActivity().getIntent().getIntExtra("extra_int", -1);
		if (extraInt != -1) {
			isFromNotifications = true;
			// Resetting the extra to -1 keeps a later resume from being treated as coming from a
			// notification again.
			getActivity().getIntent().putExtra("extra_int", -1);
		}

		// Only the first load, and only when not opened from a notification, may use the cache;
		// clearing the flag makes every later resume fetch fresh.
		if (!isFromNotifications
				&& mPrefs.getBoolean("sp_is_first_load_top_songs", true)) {
			mPrefs.edit().putBoolean("sp_is_first_load_top_songs", false)
					.commit();
			if(tempList != null && tempList.size() > 0) {
                topSongsList.clear();
                topSongsList.addAll(tempList);
                playlistAdapter.notifyDataSetChanged();
            }
            else {
                searchTopSongs(true);
            }
		} else {
			searchTopSongs(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	private void searchTopSongs(boolean isPlay) {
        // The previous task is asked to stop before a new one starts filling the same list and
        // adapter.
        if(topSongsTask != null) {
            topSongsTask.cancel(true);
            topSongsTask = null;
        }

        topSongsTask = new TopSongsTask(getActivity(), topSongsList, playlistAdapter, genreType, isPlay, isFromNotifications, null, null);
        topSongsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, genreList.get(genreType));
		// Cleared after use so only this task sees the notification flag.
		isFromNotifications = false;
	}


	@Override
	public void onRefresh() {
		searchTopSongs(false);
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {

			// Falls through into the next case with the index moved on by one, so the next song's
			// station is tried: a failure at index 2 plays index 3.
			case "intent_try_next_station":
				Toast.makeText(getActivity(),getResources().getString(R.string.station_not_available),Toast.LENGTH_SHORT).show();
				currentNowPlayingIndex++;
			case "intent_play_after_dismiss":
				// Past the end of the list nothing is played and the index stays where it is.
				if (topSongsList != null
						&& topSongsList.size() > currentNowPlayingIndex) {
					final Song tempSong = topSongsList.get(currentNowPlayingIndex);
					
					SharedPreferences mPrefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					mPrefs.edit().putBoolean("sp_is_show_now_playing", true).commit();
					// Marks the entry being played in the grid.
					playlistAdapter.setCurrentNowPlayingIndex(currentNowPlayingIndex);
					playlistAdapter.notifyDataSetChanged();

					String getStreamingURLString = String.format(
							"http://api.dar.fm/uberstationurl.php?station_id=%1$s&callback=json&intl=1&partner_token=%2$s",
							tempSong.getStationId(),
							"YOUR_PARTNER_TOKEN");

					// The song of the station tried goes with its stream URL, so the details shown
					// are those of what it plays; the service still holds the song that failed.
					Song mSong = tempSong;
					if (mSong == null) {
						mSong = MultiPlayerService.getSong();
					}

                    ((RecoSongsEvent)busProvider.getEvent(BusEvent.EventType.RECO_SONGS)).setData(null);

					GetStreamingURLTask task = new GetStreamingURLTask(context, mSong, true);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getStreamingURLString);

				}
				break;

			case "intent_udpate_play_state":
				// A missing extra defaults to 4, the value that closes the dialog.
				final int state = intent.getIntExtra("extra_int", 4);
				// Posted to the main-thread handler rather than run inside onReceive.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						String textToDisplay = "";
						// getString needs an attached fragment; when detached the text stays
						// empty, but the dialog logic below still runs.
						if (isAdded()) {
							switch (state) {
								case 2:
									textToDisplay = getString(R.string.state_preparing);
									break;
								case 3:
									textToDisplay = getString(R.string.state_buffering);
									break;
								case 4:
									textToDisplay = getString(R.string.now_playing);
									break;
								case 6:
									textToDisplay = getString(R.string.state_searching);
									break;
								// Any other state leaves the text empty, so the dialog shows no
								// message.
								default:
									break;
							}
						}

						// Every state but 4 keeps one dialog open and only changes its message: 2
						// then 3 reuse the same dialog, and 4 dismisses and clears it so the next
						// non-4 state builds a new one.
						if (state != 4) {
							if (mProgressDialog == null) {
								mProgressDialog = new ProgressDialog(getActivity(), ProgressDialog.STYLE_SPINNER);
								mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_spinner));
								mProgressDialog.show();
							}
							mProgressDialog.setMessage(textToDisplay);
							mProgressDialog.invalidateOptionsMenu();
						} else if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
					}

				});
				break;
			}
		}
	}
}
