/*
 * Shows the user's favorite shows in a vertical list and steps favorites playback forward or back
 * when broadcasts arrive. onCreateView binds an adapter to the favShows list, which refreshList
 * later refills from the database singleton. onResume registers MyReceiver for four actions and
 * refreshes if the player service already has a show, and onPause unregisters it. On every
 * broadcast the receiver first sets currentIndex to the favorite whose title matches the playing
 * show. It then either refreshes the list or, in favorites mode, plays the next or previous entry,
 * looking up a stream URL first when the show has none.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbemex.radio.R;
import com.obbemex.radio.adapters.FavPlaybackShowAdapter;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.models.FavoriteShow;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.tasks.GetTalkStreamingURLTask;
import com.obbemex.radio.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class FavShowsFragment extends Fragment {

	/**
	 * Created once per view, but registered only between onResume and onPause, so broadcasts sent
	 * while paused are not seen.
	 */
	private MyReceiver broadcastReceiver;
	private FavPlaybackShowAdapter favPlaybackShowAdapter;

	/**
	 * The adapter is built over this same object. setFavShowList clears and refills it in place
	 * instead of assigning a new list.
	 */
	private List<Show> favShows;
	private Show mShow;
	/**
	 * Position of the playing show in favShows. refreshList resets it to 0, each broadcast
	 * recomputes it, and next or previous moves it by one.
	 */
	private int currentIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_artist_songs, parent, false);

		broadcastReceiver = new MyReceiver();
		favShows = new ArrayList<>();

		RecyclerView rvShows = (RecyclerView) v.findViewById(R.id.rv_artist_songs);
		rvShows.addItemDecoration(new DividerItemDecoration(getActivity(),
						LinearLayoutManager.VERTICAL));
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(
				getActivity(), LinearLayoutManager.VERTICAL, false);
		rvShows.setLayoutManager(mLinearLayoutManager);
		favPlaybackShowAdapter = new FavPlaybackShowAdapter(getActivity(),
				favShows);
		rvShows.setAdapter(favPlaybackShowAdapter);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(
				"intent_update_fav_shows");
		intentFilter.addAction("intent_update_current_show");
		intentFilter.addAction("intent_next_song");
		intentFilter.addAction("intent_prev_song");
		getActivity().registerReceiver(broadcastReceiver,
				intentFilter);
		mShow = MultiPlayerService.getShow();
		// The list is only loaded when the service reports a current show, so the adapter always
		// has a show to mark.
		if(mShow != null) {
			refreshList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	private void refreshList() {
		currentIndex = 0; // set 0
		List<FavoriteShow> favShows = DbAdapter.getSingleInstance().fetchFavoriteShowList(10);
		// A null result leaves the previous list in place; an empty one clears it.
		if (favShows != null) {
			setFavShowList(favShows);
		}
		// The adapter gets the current show before it is notified, so the redraw can mark it.
		favPlaybackShowAdapter.setCurrentShow(mShow);
		favPlaybackShowAdapter.notifyDataSetChanged();
	}

	private void setFavShowList(List<FavoriteShow> tempList) {
		favShows.clear();
		for (FavoriteShow favShow : tempList) {
			// Each favorite row only holds an id, so the full Show is fetched one by one, keeping
			// the database order.
			Show show = DbAdapter.getSingleInstance().fetchShowById(favShow.getShowId());
			favShows.add(show);
		}
	}
	
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The title test is a case-insensitive substring match, and the first hit wins. For
			// example, a playing title "Morning Talk Live" matches a favorite titled "morning
			// talk". If nothing matches, or mShow is null, currentIndex keeps its previous value.
			for(int i=0; i<favShows.size(); i++) {
				if(mShow != null && favShows.get(i).getTitle() != null && mShow.getTitle().toLowerCase().contains(favShows.get(i).getTitle().toLowerCase())) {
					currentIndex = i;
					break;
				}
			}

			// Both update actions re-read the service's show and reload the list, which also
			// resets currentIndex to 0.
			if (action.equals("intent_update_fav_shows") || 
					action.equals("intent_update_current_show")) {
				mShow = MultiPlayerService.getShow();
				if (mShow != null)
					refreshList();
	
			} else if (action.equals("intent_next_song") && 
					MultiPlayerService.getMode() == MultiPlayerService.MODE_FAVORITES) {
				try{
					// Going past the end makes get throw, and the catch block wraps to 0 without
					// playing anything. With three favorites and currentIndex 2, the index becomes
					// 3, throws, and is reset to 0.
					currentIndex++;
					Show tempShow = favShows.get(currentIndex);
					String genre = tempShow.getGenre();
					// The genre category is passed to the service before playback starts.
					MultiPlayerService.setShowGenre(ImageUtils.getCategoryInteger(genre, context));
			    	
			    	// A stream URL counts as usable only if it is not null, not empty and not the
			    	// literal text "null".
			    	if(tempShow.getStreamUrl() != null && !tempShow.getStreamUrl().equals("") && !tempShow.getStreamUrl().equals("null")) {
			    		Intent playIntent = new Intent(context,
			    				MultiPlayerService.class);
			    		playIntent.setAction("intent_play");
			    		playIntent.putExtra("show", tempShow);
			    		context.startService(playIntent);
			    		// add 1 to song click count
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
						// Each playback started here adds one to a counter kept in the default
						// shared preferences.
						int currentCount = sp.getInt("sp_num_song_clicks", 0);
						currentCount++;			
						sp.edit().putInt("sp_num_song_clicks", currentCount).commit();

			    	} else {
			    		// With no usable URL, a lookup request is built from the show id, and
			    		// GetTalkStreamingURLTask resolves it on the thread pool.
			    		String getStreamingURLString = String
								.format("http://api.dar.fm/uberurl.php?showinfo_id=%1$s&callback=json&intl=1&partner_token=%2$s",
										tempShow.getShowId(),
										"YOUR_PARTNER_TOKEN");
			    		GetTalkStreamingURLTask task = new GetTalkStreamingURLTask(context, tempShow, 0);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{getStreamingURLString});
			    	}
			    	
				}catch(IndexOutOfBoundsException e) {
					currentIndex = 0;
				}
				
			} else if (action.equals("intent_prev_song") && 
					MultiPlayerService.getMode() == MultiPlayerService.MODE_FAVORITES) {
				try{
					// Going back from 0 gives -1, so get throws and the index is reset to 0
					// without playing.
					currentIndex--;
					Show tempShow = favShows.get(currentIndex);
					String genre = tempShow.getGenre();
					MultiPlayerService.setShowGenre(ImageUtils.getCategoryInteger(genre, context));
				    
					if(tempShow.getStreamUrl() != null && !tempShow.getStreamUrl().equals("") && !tempShow.getStreamUrl().equals("null")) {
			    		Intent playIntent = new Intent(context,
			    				MultiPlayerService.class);
			    		playIntent.setAction("intent_play");
			    		playIntent.putExtra("show", tempShow);
			    		context.startService(playIntent);
			    		// add 1 to song click count
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
						int currentCount = sp.getInt("sp_num_song_clicks", 0);
						currentCount++;			
						sp.edit().putInt("sp_num_song_clicks", currentCount).commit();
			    	} else {
			    		String getStreamingURLString = String
								.format("http://api.dar.fm/uberurl.php?showinfo_id=%1$s&callback=json&intl=1&partner_token=%2$s",
										tempShow.getShowId(),
										"YOUR_PARTNER_TOKEN");
			    		GetTalkStreamingURLTask task = new GetTalkStreamingURLTask(context, tempShow, 0);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{getStreamingURLString});
			    	}
				} catch(IndexOutOfBoundsException e) {
					currentIndex = 0;
				}
			}
		}
	}
}
