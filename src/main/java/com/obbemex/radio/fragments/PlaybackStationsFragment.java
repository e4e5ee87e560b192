/*
 * Lists stations playing the current song and, when asked to try the next station, steps through
 * that list requesting each station's stream URL. Work is posted as delayed messages to
 * IllegalStateHandler, a PauseHandler resumed in onResume and paused in onPause, whose
 * processMessage starts the station search, shows a waiting dialog or fetches a stream URL.
 * currentIndex is shared between the receiver, which sets it to the current station's position,
 * and the handler, which advances it before each attempt. A play-state broadcast, running out of
 * stations or onDestroy dismisses the dialog.
 */
package com.obbemex.radio.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.StationListAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.misc.PauseHandler;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.tasks.GetNowPlayingStationsTask;
import com.obbemex.radio.tasks.GetStreamingURLTask;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PlaybackStationsFragment extends Fragment {

	@Inject BusProvider busProvider;
	private static final int GET_NOW_PLAYING_STATIONS = 0;
	private static final int MAKE_DIALOG = 1;
	private static final int GET_STREAMING_URL = 2;
	/**
	 * Delay in milliseconds for every message posted to mHandler.
	 */
	private static final long DELAY = 500;
	private StationListAdapter stationAdapter;
	private List<Station> stationsList;
	private Song mSong;
	private MyReceiver broadcastReceiver;
	/**
	 * Position of the station last tried; -1 makes the next attempt start at index 0, because
	 * GET_STREAMING_URL increments before reading.
	 */
	private int currentIndex;
	private IllegalStateHandler mHandler;
	private ProgressDialog mProgressDialog;
	/**
	 * Kept so a newer search can cancel a lookup still running.
	 */
	private GetNowPlayingStationsTask task;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_artist_chats, parent, false);
		((MyApplication)getActivity().getApplicationContext()).inject(this);
		broadcastReceiver = new MyReceiver();
		mHandler = new IllegalStateHandler();
		stationsList = new ArrayList<>();
		
		RecyclerView rvStations = (RecyclerView)v.findViewById(R.id.rv_artist_chats);
		DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
		rvStations.addItemDecoration(decoration);
		
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		rvStations.setLayoutManager(mLinearLayoutManager);
		
		stationAdapter = new StationListAdapter(getActivity(), stationsList);
		rvStations.setAdapter(stationAdapter);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mSong = MultiPlayerService.getSong();
		IntentFilter intentFilter = new IntentFilter("intent_update_current_song");
		intentFilter.addAction("intent_try_next_station");
		intentFilter.addAction("intent_refresh_station_list");
		intentFilter.addAction("intent_udpate_play_state");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		// processMessage ignores messages while activity is null, which onDestroy sets.
		mHandler.setActivity(getActivity());
		mHandler.resume();
		if (mSong != null) {
			refreshList();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(broadcastReceiver);
		mHandler.pause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.setActivity(null);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	private void refreshList() {
		// A new list means attempts restart from the first station.
		currentIndex = -1;
		searchNowPlayingStations();
	}
	
	private void searchNowPlayingStations() {
		// Cancels the previous lookup so results for an older song do not keep arriving, then
		// starts the new one through the handler after DELAY.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		mHandler.sendMessageDelayed(mHandler.obtainMessage(GET_NOW_PLAYING_STATIONS, 0, 0), DELAY);
	}
	
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch(action) {
			case "intent_try_next_station":
				// Shows the dialog, finds the current station by id, and after a one-second
				// countdown plus DELAY requests the next one; e.g. current station at index 2
				// gives currentIndex 2, so index 3 is tried. Without a match currentIndex keeps
				// its last value.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MAKE_DIALOG, 0, 0), DELAY);
				for(int i=0; i < stationsList.size(); i++) {
					if (stationsList.get(i).getStationId() == mSong.getStationId()) {
						currentIndex = i;
						break;
					}
				}
				
				CountDownTimer cTimer = new CountDownTimer(1000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						
					}
					@Override
					public void onFinish() {
						mHandler.sendMessageDelayed(mHandler.obtainMessage(GET_STREAMING_URL, 0, 0), DELAY);
					}
				};
				cTimer.start();
				break;
			case "intent_update_current_song":
				mSong = MultiPlayerService.getSong();
				if (mSong != null) {
					refreshList();
				}
				break;
			case "intent_refresh_station_list":
				// Here the song comes from the intent's "song" extra rather than from the service.
				mSong = intent.getParcelableExtra("song");
				if (mSong != null) {
					refreshList();
				}
				break;
			case "intent_udpate_play_state":
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;
			}
		}
	}
	
	private class IllegalStateHandler extends PauseHandler {
		protected Activity activity;

		final void setActivity(Activity activity) {
			this.activity = activity;
		}
		@Override
		protected boolean storeMessage(Message message) {
			return false;
		}
		@Override
		protected void processMessage(Message msg) {
			// Messages arriving after onDestroy cleared the activity are dropped.
			if (activity == null) {
				return;
			}
			switch(msg.what) {
			case MAKE_DIALOG:
				// Only one dialog exists at a time; repeated requests reuse it until it is
				// dismissed.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(getActivity(),0);
					mProgressDialog.setMessage(getActivity().getString(R.string.station_not_available));
					mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_spinner));
					mProgressDialog.show();
				}
				break;
			case GET_NOW_PLAYING_STATIONS:
				// Results go into the shared stationsList and adapter; the search uses the artist
				// and title.
				task = new GetNowPlayingStationsTask(getActivity(), null, stationsList, stationAdapter);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "@artist "+mSong.getArtiste()+
						"@title "+mSong.getTitle());
				break;
			case GET_STREAMING_URL:
				try {
					// Advances first, so the station after the one recorded in currentIndex is
					// used, with mSong reread from the service.
					currentIndex++;
					mSong = MultiPlayerService.getSong();
					GetStreamingURLTask task = new GetStreamingURLTask(getActivity(), mSong, true);
					// Past the end of the list this throws, and the catch resets currentIndex to
					// -1 and closes the dialog without starting the task.
					final Station tempStation = stationsList.get(currentIndex);
					// The request URL is built from the station id.
					String getStreamingURLString = String.format("http://api.dar.fm/uberstationurl.php?station_id=%1$s&callback=json&intl=1&partner_token=%2$s",
							  tempStation.getStationId(),
							  "YOUR_PARTNER_TOKEN");
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getStreamingURLString);
				}catch(IndexOutOfBoundsException e) {
					// no more stations to try
					currentIndex = -1;
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				}
				break;
			}
		} 
	}
}
