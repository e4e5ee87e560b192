/*
 * Shows one category of favorites (songs, artists, stations or shows) in a RecyclerView, with the
 * category chosen by the "extra_int" argument. onCreateView builds the list, adapter, decoration
 * and layout manager for that category only. It also plays a song once if the activity was started
 * with the play-song action. Each onResume reloads the category from the DbAdapter singleton and
 * turns favorite records into full models. Songs follow a sort mode stored in shared preferences,
 * and the artist and station lists are handed to background tasks. Between onResume and onPause a
 * receiver reloads songs or stations on update broadcasts, and onDestroy cancels any tasks still
 * running.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.FavArtistAdapter;
import com.obbemex.radio.adapters.FavPlaylistAdapter;
import com.obbemex.radio.adapters.FavShowAdapter;
import com.obbemex.radio.adapters.FavStationAdapter;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.misc.SpaceItemDecoration;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.FavoriteArtist;
import com.obbemex.radio.models.FavoriteShow;
import com.obbemex.radio.models.FavoriteSong;
import com.obbemex.radio.models.FavoriteStation;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.FavSongsEvent;
import com.obbemex.radio.tasks.FavArtistsTask;
import com.obbemex.radio.tasks.FavSongTask;
import com.obbemex.radio.tasks.FavStationsTask;
import com.obbemex.radio.utils.CommonTaskUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public class FavoritesFragment extends Fragment {

	/**
	 * Used only by song sort mode 2. It is kept across resumes so that a run still in progress is
	 * not started a second time.
	 */
	private FavSongTask task;
	private FavArtistsTask favArtistsTask;
	private FavStationsTask favStationsTask;

	private List<Song> favSongList;
	private List<Artist> favArtistList;
	private List<Station> favStationList;
	private List<Show> favShowList;

	private FavPlaylistAdapter favPlaylistAdapter;
	private FavArtistAdapter favArtistAdapter;
	private FavStationAdapter favStationAdapter;
	private FavShowAdapter favShowAdapter;

	private RecyclerView rvFavLists;
	private TextView tvEmpty;
	private ProgressBar pbLoading;

	private SharedPreferences sp;

	/**
	 * Only the list and adapter for this type are created and the other three stay null, so each
	 * code path touches only the pair for the current type.
	 */
	private int type = TYPE_SONG;

	public static final int TYPE_SONG = 0, TYPE_ARTIST = 1, TYPE_STATION = 2,
			TYPE_SHOW = 3;

	private MyReceiver broadcastReceiver;

	/**
	 * Passed as the limit argument to every DbAdapter favorites fetch in this class.
	 */
	private static final int NO_LIMIT = -1;

	@Inject
	BusProvider busProvider;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_favorites, container,
				false);

		((MyApplication) getActivity().getApplicationContext()).inject(this);

		broadcastReceiver = new MyReceiver();

		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

		if (getArguments() != null) {
			type = getArguments().getInt("extra_int", TYPE_SONG);
		}

		// Auto-play runs only when the intent action matches and "extra_bool" is true, with true
		// as the default. The flag is then written back as false into the shared activity intent.
		// Since every tab is a FavoritesFragment reading the same intent, only the first one
		// created plays the song and later ones, or recreated ones, skip it.
		if (getActivity().getIntent() != null) {
			String action = getActivity().getIntent().getAction();

			if (action != null && action.equals("com.obbemex.radio.action_play_song")) {
				boolean isAutoPlay = getActivity().getIntent().getBooleanExtra("extra_bool", true);
				if (isAutoPlay) {
					Song song = getActivity().getIntent().getParcelableExtra("song");

					MultiPlayerService.setSong(song);
					CommonTaskUtils.playSong(getActivity(), song);

					getActivity().getIntent().putExtra("extra_bool", false);
				}
			}
		}

		tvEmpty = (TextView) v.findViewById(R.id.tv_empty);
		pbLoading = (ProgressBar) v.findViewById(R.id.pb_loading);

		rvFavLists = (RecyclerView) v.findViewById(R.id.rv_fav);

		// Both managers are built, but each type installs only one. Songs use the vertical linear
		// list with dividers, and the other types use the grid with a column count read from
		// resources.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(
				getActivity(), getResources().getInteger(R.integer.num_columns));
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity(), LinearLayoutManager.VERTICAL, false);

		int padding = getResources().getDimensionPixelSize(R.dimen.spacing);

		int actionBarHeight = getResources().getDimensionPixelSize(
				R.dimen.actionBarHeight);

		switch (type) {
			case TYPE_SONG:
				favSongList = new ArrayList<>();
				favPlaylistAdapter = new FavPlaylistAdapter(getActivity(),
						favSongList);

				rvFavLists.addItemDecoration(new DividerItemDecoration(
						getActivity(), LinearLayoutManager.VERTICAL));
				rvFavLists.setLayoutManager(linearLayoutManager);
				rvFavLists.setAdapter(favPlaylistAdapter);
				break;
			case TYPE_ARTIST:
				favArtistList = new ArrayList<>();
				favArtistAdapter = new FavArtistAdapter(getActivity(),
						favArtistList);

				rvFavLists.addItemDecoration(new SpaceItemDecoration(padding,
						false));

				rvFavLists.setPadding(padding, padding, padding,
						actionBarHeight);

				rvFavLists.setLayoutManager(gridLayoutManager);
				rvFavLists.setAdapter(favArtistAdapter);
				break;
			case TYPE_STATION:
				favStationList = new ArrayList<>();
				favStationAdapter = new FavStationAdapter(getActivity(),
						favStationList);

				rvFavLists.addItemDecoration(new SpaceItemDecoration(padding,
						false));

				rvFavLists.setPadding(padding, padding, padding,
						actionBarHeight);

				rvFavLists.setLayoutManager(gridLayoutManager);
				rvFavLists.setAdapter(favStationAdapter);
				break;
			case TYPE_SHOW:
				favShowList = new ArrayList<>();
				favShowAdapter = new FavShowAdapter(getActivity(), favShowList);

				rvFavLists.addItemDecoration(new SpaceItemDecoration(padding,
						false));

				rvFavLists.setPadding(padding, padding, padding,
						actionBarHeight);

				rvFavLists.setLayoutManager(gridLayoutManager);
				rvFavLists.setAdapter(favShowAdapter);
				break;
			default:
				break;
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only song and station tabs listen for broadcasts. onPause unregisters under the same
		// condition, which keeps each register matched by one unregister.
		if (type == TYPE_SONG) {
			IntentFilter intentFilter = new IntentFilter(
					"intent_update_fav_songs");
			getActivity().registerReceiver(broadcastReceiver, intentFilter);
		} else if (type == TYPE_STATION) {
			IntentFilter intentFilter = new IntentFilter(
					"intent_update_fav_stations");
			getActivity().registerReceiver(broadcastReceiver, intentFilter);
		}

		switch (type) {
			case TYPE_SONG:
				setupFavSongs();
				break;
			case TYPE_ARTIST:
				List<FavoriteArtist> favArtists = DbAdapter
						.getSingleInstance().fetchFavoriteArtistList(NO_LIMIT);

				// A null or empty result shows the empty text and clears the list, so items from
				// an earlier resume do not stay on screen.
				if (favArtists == null || favArtists.size() == 0) {
					tvEmpty.setVisibility(View.VISIBLE);
					favArtistList.clear();
					favArtistAdapter.notifyDataSetChanged();
				} else {
					setFavArtistList(favArtists);
					tvEmpty.setVisibility(View.GONE);
				}
				break;
			case TYPE_STATION:
				List<FavoriteStation> favStations = DbAdapter
						.getSingleInstance().fetchFavoriteStationList(NO_LIMIT);

				if (favStations == null || favStations.size() == 0) {
					tvEmpty.setVisibility(View.VISIBLE);
					favStationList.clear();
					favStationAdapter.notifyDataSetChanged();
				} else {
					setFavStationList(favStations);
					tvEmpty.setVisibility(View.GONE);
				}
				break;
			case TYPE_SHOW:
				List<FavoriteShow> favShows = DbAdapter.getSingleInstance()
						.fetchFavoriteShowList(NO_LIMIT);

				if (favShows == null || favShows.size() == 0) {
					tvEmpty.setVisibility(View.VISIBLE);
					favShowList.clear();
					favShowAdapter.notifyDataSetChanged();
				} else {
					setFavShowList(favShows);
					tvEmpty.setVisibility(View.GONE);
				}

				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (type == TYPE_SONG || type == TYPE_STATION) {
			getActivity().unregisterReceiver(broadcastReceiver);
		}
	}

	private void setupFavSongs() {
		// Stored sort mode: 0 uses the database order, 1 sorts A to Z, 2 loads through
		// FavSongTask. Any other value changes only the empty-text visibility and the clearing
		// done above.
		int index = sp.getInt("sp_sort_by_spinner_position", 0);

		List<FavoriteSong> favSongs = DbAdapter.getSingleInstance()
				.fetchFavoriteSongList(NO_LIMIT);
		// When favorites are empty the message shows and favSongList is emptied.
		if (favSongs == null || favSongs.size() == 0 || favSongList == null) {
			tvEmpty.setVisibility(View.VISIBLE);
			if (favSongList != null) {
				favSongList.clear();
				favPlaylistAdapter.notifyDataSetChanged();
			}
		} else {
			tvEmpty.setVisibility(View.GONE);
		}

		switch (index) {
			case 0: // Default
				if (favSongs != null && favSongs.size() != 0
						&& favSongList != null) {
					setFavSongList(favSongs);

					// A Song titled "spinner" is put at position 0. For example, three resolved
					// favorites give four adapter items.
					favSongList.add(0, new Song("spinner", null, null,
							null));
					favPlaylistAdapter.notifyDataSetChanged();
				}
				break;
			case 1: // A to Z
				if (favSongs != null && favSongs.size() != 0
						&& favSongList != null) {
					setFavSongListAlphabetical(favSongs);
				}
				break;
			case 2:
				if (favSongs != null && favSongs.size() != 0
						&& favSongList != null) {
					// A new task starts only when none exists or the last one finished. A running
					// task is left alone, so repeated resumes or broadcasts do not start
					// overlapping tasks.
					if (task == null
							|| task.getStatus() == AsyncTask.Status.FINISHED) {
						FavSongsEvent event = (FavSongsEvent) busProvider
								.getEvent(BusEvent.EventType.FAV_SONGS);

						// Song data cached in the bus event is reused when present. Only an empty
						// cache causes favSongList to be rebuilt and passed to a new task, which
						// receives the adapter and progress bar.
						List<Song> tempList = event.getData();

						if (tempList == null || tempList.size() == 0) {
							setFavSongList(favSongs);

							task = new FavSongTask(getActivity(), favSongList,
									favPlaylistAdapter, true, pbLoading);
							task.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] {});
						} else {
							setSongList(tempList);
						}
					}
				}
				break;
		}
	}

	private void setFavSongList(List<FavoriteSong> tempList) {
		// Initialize list
		favSongList.clear();

		// Get the song tuple for each of the favorite songs
		Song song;
		// Favorites whose song row cannot be found are skipped, so the list can be shorter than
		// the favorites count.
		for (FavoriteSong favSong : tempList) {
			song = DbAdapter.getSingleInstance().fetchSongById(
					favSong.getSongId());

			if (song != null) {
				favSongList.add(song);
			}
		}
	}

	private void setFavSongListAlphabetical(List<FavoriteSong> tempList) {
		// Initialize list
		favSongList.clear();

		// Get the song tuple for each of the favorite songs
		Song song;
		for (FavoriteSong favSong : tempList) {
			song = DbAdapter.getSingleInstance().fetchSongById(
					favSong.getSongId());

			if (song != null) {
				favSongList.add(song);
			}
		}
		// The list is sorted before the "spinner" placeholder is inserted, so the placeholder
		// stays at index 0 and is not moved by the sort.
		Collections.sort(favSongList, new AlphabeticalSongsComparator());

		favSongList.add(0, new Song("spinner", null, null, null));

		favPlaylistAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the list as the "spinner" placeholder followed by the cached songs. For example,
	 * two cached songs give three items.
	 */
	private void setSongList(List<Song> tempList) {
		favSongList.clear();

		// Set default-item
		favSongList.add(new Song("spinner", null, null, null));

		// Copy the list
		favSongList.addAll(1, tempList);
		favPlaylistAdapter.notifyDataSetChanged();
	}

	private void setFavArtistList(List<FavoriteArtist> tempList) {
		favArtistList.clear();

		Artist artist;
		for (FavoriteArtist favArtist : tempList) {
			artist = DbAdapter.getSingleInstance().fetchArtistById(
					favArtist.getArtistId());

			favArtistList.add(artist);
		}

		// Call asynctask here and refresh the adapter
		if (favArtistsTask != null) {
			favArtistsTask.cancel(true);
			favArtistsTask = null;
		}

		favArtistsTask = new FavArtistsTask(getActivity(), favArtistList,
				favArtistAdapter, pbLoading, rvFavLists);
		favArtistsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] {});
	}

	private void setFavStationList(List<FavoriteStation> tempList) {
		favStationList.clear();

		Station station;
		for (FavoriteStation favStation : tempList) {
			station = DbAdapter.getSingleInstance().fetchStationById(
					(int) favStation.getStationId());

			favStationList.add(station);
		}

		// Same cancel-then-restart order as for artists. It is reached both from onResume and from
		// the station update broadcast.
		if (favStationsTask != null) {
			favStationsTask.cancel(true);
			favStationsTask = null;
		}

		favStationsTask = new FavStationsTask(getActivity(), favStationList,
				favStationAdapter, pbLoading, rvFavLists);
		favStationsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] {});
	}

	private void setFavShowList(List<FavoriteShow> tempList) {
		favShowList.clear();

		Show show;
		for (FavoriteShow favShow : tempList) {
			show = DbAdapter.getSingleInstance().fetchShowById(
					favShow.getShowId());

			favShowList.add(show);
		}

		// Shows have no background task, so the adapter is refreshed directly once every show has
		// been fetched.
		favShowAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// All three tasks are cancelled with interruption allowed and the fields are cleared once
		// the fragment is destroyed.
		if (task != null) {
			task.cancel(true);
			task = null;
		}

		if (favArtistsTask != null) {
			favArtistsTask.cancel(true);
			favArtistsTask = null;
		}

		if (favStationsTask != null) {
			favStationsTask.cancel(true);
			favStationsTask = null;
		}
	}

	public class AlphabeticalSongsComparator implements Comparator<Song> {

		@Override
		public int compare(Song lhs, Song rhs) {
			// Uses String.compareTo, which orders by character code and so is case-sensitive. For
			// example, "Zebra" sorts before "apple".
			return (lhs.getTitle().compareTo(rhs.getTitle()));
		}
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles both actions, but only the one matching this fragment's type is registered
			// in onResume. The station branch repeats the station case of onResume.
			if (intent.getAction().equals(
					"intent_update_fav_songs")) {
				setupFavSongs();
			} else if ((intent.getAction()
					.equals("intent_update_fav_stations"))) {
				List<FavoriteStation> favStations = DbAdapter
						.getSingleInstance().fetchFavoriteStationList(NO_LIMIT);

				if (favStations == null || favStations.size() == 0) {
					tvEmpty.setVisibility(View.VISIBLE);
					favStationList.clear();
					favStationAdapter.notifyDataSetChanged();
				} else {
					setFavStationList(favStations);
					tvEmpty.setVisibility(View.GONE);
				}
			}
		}
	}
}
