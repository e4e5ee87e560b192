/*
 * Shows the songs of the player service's current playback mode and, on broadcast requests, plays
 * the previous or next song from that list. onCreateView injects busProvider and binds artistSongs
 * to the adapter; onResume registers the receiver and fills the list through refreshList, and
 * onPause unregisters it. refreshList takes a cached list from the bus event for the mode and
 * falls back to getSongs, which starts background tasks handed the same artistSongs list and
 * adapter. The receiver finds the current song in artistSongs by substring matching and passes its
 * neighbour to GetLatestURLTask.
 */
package com.obbemex.radio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.SearchResultsAdapter;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.models.FavoriteSong;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.ArtistSongsEvent;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.FavSongsEvent;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.tasks.FavSongTask;
import com.obbemex.radio.tasks.GetLatestURLTask;
import com.obbemex.radio.tasks.RecoSongsTask;
import com.obbemex.radio.tasks.SearchSongTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class PlaybackSongsFragment extends Fragment {
	@Inject BusProvider busProvider;
	/**
	 * Created once in onCreateView and handed to the adapter and to the tasks in getSongs, so it
	 * is only cleared and refilled in place, never reassigned.
	 */
	private List<Song> artistSongs;
	private Song mSong;
	private SearchResultsAdapter searchResultsAdapter;
	private MyReceiver broadcastReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_artist_songs, parent, false);
		broadcastReceiver = new MyReceiver();
		((MyApplication)getActivity().getApplicationContext()).inject(this);
		artistSongs = new ArrayList<>();
		RecyclerView rvArtistSongs = (RecyclerView)v.findViewById(R.id.rv_artist_songs);
		DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
		rvArtistSongs.addItemDecoration(decoration);

		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		rvArtistSongs.setLayoutManager(mLinearLayoutManager);
		searchResultsAdapter = new SearchResultsAdapter(getActivity(), artistSongs, true, false, true, false);
		rvArtistSongs.setAdapter(searchResultsAdapter);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The receiver is active only between onResume and onPause, matching the unregister call
		// there.
		IntentFilter intentFilter = new IntentFilter("intent_update_mode");
		intentFilter.addAction("intent_update_current_song");
		intentFilter.addAction("intent_prev_song");
		intentFilter.addAction("intent_next_song");
		intentFilter.addAction("intent_refresh_playlist");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		mSong = MultiPlayerService.getSong();
		// refreshList and getSongs read mSong's artist, so nothing is loaded until the service has
		// a current song.
		if (mSong != null) {
			refreshList();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(broadcastReceiver);
	}
	
	private void refreshList() {
		List<Song> tempList = null;
		// The mode picks the cached bus event; artist mode looks up the upper-cased artist, e.g.
		// "Adele" becomes the key "ADELE". Recommended and stay-on-station share one event, and
		// any other mode leaves tempList null.
		switch(MultiPlayerService.getMode()) {
		case MultiPlayerService.MODE_ARTIST:
			ArtistSongsEvent artistSongsEvent = (ArtistSongsEvent)busProvider.getEvent(BusEvent.EventType.ARTIST_SONGS);
			HashMap<String, List<Song>> artistSongsMap = artistSongsEvent.getData();
			tempList = artistSongsMap.get(mSong.getArtiste().toUpperCase());
			break;
		case MultiPlayerService.MODE_FAVORITES:
			FavSongsEvent favSongsEvent = (FavSongsEvent)busProvider.getEvent(BusEvent.EventType.FAV_SONGS);
			tempList = favSongsEvent.getData();
			break;
		case MultiPlayerService.MODE_RECOMMENDED:
		case MultiPlayerService.MODE_STAY_ON_STATION:
			RecoSongsEvent recoSongsEvent = (RecoSongsEvent)busProvider.getEvent(BusEvent.EventType.RECO_SONGS);
			tempList = recoSongsEvent.getData();
			break;
		}
		// A missing or empty cached list starts a fetch instead of clearing the shown list.
		if (tempList == null || tempList.size() == 0) {
			getSongs();
		}else {
			setPlaybackSongsList(tempList);
		}
	}
	
	private void getSongs() {
		switch (MultiPlayerService.getMode()) {
		case MultiPlayerService.MODE_ARTIST:
			SearchSongTask searchSongTask = new SearchSongTask(getActivity(), artistSongs, searchResultsAdapter,
					mSong.getArtiste(), false, 2, null);
			// The artist is anchored with ^ and $, so artist Adele sends the query "@artist
			// ^Adele$".
			searchSongTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "@artist ^"+mSong.getArtiste()+"$");
			break;
		case MultiPlayerService.MODE_FAVORITES:
			// Favourites are first loaded synchronously from the database into artistSongs, then
			// FavSongTask is started with the same list and adapter.
			List<FavoriteSong> favSongs = DbAdapter.getSingleInstance().fetchFavoriteSongList(-1);
			setFavSongList(favSongs);
			FavSongTask task = new FavSongTask(getActivity(), artistSongs, searchResultsAdapter, false, null);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case MultiPlayerService.MODE_RECOMMENDED:
		case MultiPlayerService.MODE_STAY_ON_STATION:
			// Only the shared list and the artist name are passed; the other arguments are null.
			RecoSongsTask recoSongsTask = new RecoSongsTask(getActivity(), null, null, null, artistSongs, null);
			recoSongsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSong.getArtiste());
			break;
		}
	}
	
	/**
	 * Replaces the contents with the full Song for each favourite, looked up by id and kept in
	 * favourite order; the adapter is not notified here.
	 */
	private void setFavSongList(List<FavoriteSong> tempList) {
		artistSongs.clear();
		for(FavoriteSong favSong : tempList) {
			Song song = DbAdapter.getSingleInstance().fetchSongById(favSong.getSongId());
			artistSongs.add(song);
		}
	}
	
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Defaults to true when the extra is absent and is passed on to GetLatestURLTask.
			boolean isIncreaseCount = intent.getBooleanExtra("extra_bool", true);
			int currentIndex = -1;
			
			// Picks the first entry whose artist and title are both contained, ignoring case, in
			// the current song's; e.g. current artist "Adele feat. X" matches an entry "Adele".
			// Entries with a null artist are skipped, and currentIndex stays -1 without a match.
			for(int i=0; mSong != null && i < artistSongs.size(); i++) {
				if (artistSongs.get(i).getArtiste() != null && mSong.getArtiste().toLowerCase().contains(artistSongs.get(i).getArtiste().toLowerCase()) &&
						mSong.getTitle().toLowerCase().contains(artistSongs.get(i).getTitle().toLowerCase())) {
					currentIndex = i;
					break;
				}
			}
			System.out.println("currentIndex="+currentIndex);
			
			switch(action) {
			case "intent_prev_song":
				// Stepping back from 0 gives -1 and stepping forward from the last entry gives
				// size(); get then throws and the catch does nothing, so playback does not wrap.
				// With no match, next plays entry 0.
				--currentIndex;
				try {
					Song tempSong = artistSongs.get(currentIndex);
					GetLatestURLTask getLatestURLTask = new GetLatestURLTask(context, tempSong, isIncreaseCount);
					// The query has no space before "@title", e.g. "@artist Adele@title Hello".
					getLatestURLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "@artist "+tempSong.getArtiste()+"@title "+tempSong.getTitle());
				}catch(IndexOutOfBoundsException e) {}
				break;
			case "intent_next_song":
				++currentIndex;
				try {
					Song tempSong = artistSongs.get(currentIndex);
					GetLatestURLTask getLatestURLTask = new GetLatestURLTask(context, tempSong, isIncreaseCount);
					getLatestURLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "@artist "+tempSong.getArtiste()+"@title "+tempSong.getTitle());
				}catch(IndexOutOfBoundsException e) {}
				break;
			case "intent_update_mode":
			case "intent_refresh_playlist":
				// A mode change or playlist refresh reloads the whole list for the new current
				// song.
				mSong = MultiPlayerService.getSong();
				if (mSong != null) {
					refreshList();
				}
				break;
			case "intent_update_current_song":
				mSong = MultiPlayerService.getSong();
				if (mSong != null) {
					// Redraws the existing rows without reloading the list.
					searchResultsAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}
	
	private void setPlaybackSongsList(List<Song> tempList) {
		artistSongs.clear();
		// Copies into the shared list instead of swapping the reference, since the adapter holds
		// artistSongs.
		artistSongs.addAll(tempList);
		searchResultsAdapter.notifyDataSetChanged();
	}
	
	
}
