/*
 * Fetches the top-song chart for one genre and records each song and the time it first charted. It
 * flags recent entries as new and may notify, reorder and start playback. doInBackground maps the
 * genre to a query, downloads and parses the chart, removes duplicates and sorts with the
 * seconds-remaining comparator. onPostExecute works on the UI thread with the database and the
 * default shared preferences. It assigns song ids, inserts a TopSong record when a song first
 * charts, and marks songs new within seven days of charting once the app is over seven days past
 * its first launch. It sends at most one new-song notification per seven days, and hands the
 * result to the TOP_SONGS event, the caller's list and, optionally, the player service.
 */
package com.obbemex.radio.tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.MainActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.MainPageItem;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.TopSong;
import com.obbemex.radio.receivers.PlayerReceiver;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.TopSongsEvent;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ComparatorUtils;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.PlaylistParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class TopSongsTask extends AsyncTask<String, Void, List<Song>> {
	private static final String TAG = "TopSongsTask";
	/**
	 * With one fixed id, each new-song notification replaces an earlier one still on screen.
	 */
	private static final int NOTIFICATION_ID = 102;
	private List<Song> songResultList;
	private RecyclerView.Adapter playlistAdapter;
	private int genreType;
	private Context context;
	private boolean isPlay, isShowNewOnTop;
	
	@Inject
	BusProvider busProvider;
	private ProgressBar pbLoading;
	private MainPageItem mainPageItem;
	
	public TopSongsTask(Context context, List<Song> songResultList, 
			RecyclerView.Adapter playlistAdapter, int genreType,
			boolean isPlay, boolean isShowNewOnTop, ProgressBar pbLoading,
			MainPageItem mainPageItem) {
		this.context = context;
		this.playlistAdapter = playlistAdapter;
		this.genreType = genreType;
		this.isPlay = isPlay;
		this.isShowNewOnTop = isShowNewOnTop;
		this.pbLoading = pbLoading;
		this.mainPageItem = mainPageItem;
		
		// A null list is replaced by a private one so onPostExecute can always fill it; the caller
		// then sees the result only through the event or the main page item.
		if (songResultList == null) {
			this.songResultList = new ArrayList<Song>();
		} else {
			this.songResultList = songResultList;
		}
		
		((MyApplication) context.getApplicationContext()).inject(this);
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (pbLoading != null) {
			pbLoading.setVisibility(View.VISIBLE);
		}
		if (mainPageItem != null) {
			mainPageItem.setIsLoadFinish(false);
		}
	}

	/**
	 * Uses the same genre mapping as TopArtistsTask: "pop" becomes "Hit+Music", "all music"
	 * becomes "Music", and other names get '+' for spaces and %27 for apostrophes. Cancellation or
	 * any failure yields an empty list.
	 */
	protected List<Song> doInBackground(String... sText) {
		List<Song> songList;
		String query = sText[0];
		
		if (query.toLowerCase().equals("pop")) {
			query = "Hit+Music";
		} else if (query.toLowerCase().equals("all music")) {
			query = "Music";
		} else {
			query = sText[0].replaceAll(" ", "+").replaceAll("'", "%27");
		}
		
		String url = String
				.format("http://api.dar.fm/topsongs.php?q=%1$s&beststation=1&callback=json&intl=1&page_size=30&partner_token=%2$s",
						query, "YOUR_PARTNER_TOKEN");
		System.out.println("query=" + query);
		
		try {
			if (isCancelled()) {
				songList = new ArrayList<Song>();
			} else {
				URL mUrl = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) mUrl
						.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoInput(true);
				connection.setRequestProperty("Connection", "close");
				connection.setInstanceFollowRedirects(true);
				connection.setUseCaches(false);
				connection.connect();

				InputStream in = connection.getInputStream();
				String jsonp = ConnectionUtils.inputStreamToString(in);
				
				songList = PlaylistParser.extractJsonToTopSongList(jsonp, context, false);
				songList = CommonTaskUtils.removeDuplicates(songList);
				
				Collections.sort(songList, new ComparatorUtils.SecondsRemainingComparator());
			}
		} catch (Exception e) {
			e.printStackTrace();
			songList = new ArrayList<Song>();
		}

		return songList;
	}

	protected void onPostExecute(List<Song> result) {
		super.onPostExecute(result);

		if (pbLoading != null) {
			pbLoading.setVisibility(View.GONE);
		}
		
		if (mainPageItem != null) {
			mainPageItem.setItemsList((ArrayList) result);
			mainPageItem.setIsLoadFinish(true);
		}
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		long currentTime = System.currentTimeMillis();
		// Without a stored first-launch time this defaults to now, so the app's age is zero, no
		// song is marked new and nothing is notified.
		long firstLaunch = sp.getLong("sp_first_launch_time", currentTime);
		boolean isShow = sp.getBoolean("sp_show_new_song_notif", true);
		int preferredGenreType = CommonTaskUtils.getHighestRankingGenre(context);
		// Notifications are allowed only for the user's highest-ranking genre, so loading any
		// other genre never notifies.
		if (preferredGenreType != genreType) {
			isShow = false;
		}
		List<Song> newSongs = new ArrayList<Song>();
		
		for (Song song : result) {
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
			// Reset first so that only the checks below set the flag.
			song.setIsNew(false);
			
			TopSong topSong = new DbAdapter().fetchTopSongBySongId(song.getId());
			if (topSong == null) {
				// Seven days in milliseconds, 604,800,000, which fits in an int before widening;
				// the check further down uses the same value as a literal.
				long sevenDays = 7 * 24 * 60 * 60 * 1000;
				// The lookup is by song id alone, so this runs the first time a song appears in
				// any chart and stamps now as its first-new time for this genre.
				new TopSong(song.getId(), genreType, currentTime).insert();
				// SEND NEW NOTIFICATIONS IF REQUIRED
				long lastNotifSent = sp.getLong("sp_last_new_song_notif_sent_time", 0);
				if (isShow && 
					currentTime - lastNotifSent > sevenDays && 
					currentTime - firstLaunch > sevenDays) {
					// The time is stored before sending, and apply updates the in-memory
					// preferences at once. When later songs in this loop re-read the last-sent
					// time, the check fails, so at most one notification goes out per run. The
					// stored time defaults to 0, so the first qualifying song notifies once the
					// app is over seven days old.
					sp.edit().putLong("sp_last_new_song_notif_sent_time", currentTime).apply();
					sendNotification(String.format(context.getString(R.string.notification_text_new_song), 
							song.getTitle(), song.getArtiste()));
				}
				if (currentTime - firstLaunch > sevenDays) {
					song.setIsNew(true);
				}
			} else {
				// A song seen before stays new for seven days from its first-new time. One first
				// seen three days ago gives 259,200,000 ms, under the limit, so it is still new.
				if (currentTime - topSong.getDateFirstNew() < 604800000 && 
						currentTime - firstLaunch > 604800000) {
					song.setIsNew(true);
				}
			}
			
			if (song.getIsNew()) newSongs.add(song);
		}
		
		// to move all the new songs to top of list
		if (isShowNewOnTop) {
			// Moves the new songs to the front and keeps their order: [A, B*, C, D*] becomes [B*,
			// D*, A, C].
			result.removeAll(newSongs);
			result.addAll(0, newSongs);
		}
		
		// publish to TopSongsEvent
		if (playlistAdapter == null) {
			TopSongsEvent topSongsEvent = (TopSongsEvent) busProvider
					.getEvent(BusEvent.EventType.TOP_SONGS);
			HashMap<Integer, List<Song>> topSongsMap = topSongsEvent.getData();
			topSongsMap.put(genreType, result);
			topSongsEvent.setData(topSongsMap);
		}

		songResultList.clear();
		songResultList.addAll(result);
		if (playlistAdapter != null) {
			playlistAdapter.notifyDataSetChanged();
		}
		
		// Playback starts only if every condition below holds: auto-play is on, the app is not
		// casting, the landing page is music, songs are loaded, the player is idle with no song or
		// show, and the caller asked to play. Otherwise isPlay is cleared so the block after it
		// does nothing.
		boolean isAutoPlay = sp.getBoolean("sp_auto_play_upon_launch", true);
		boolean isCasting = sp.getBoolean("sp_is_casting", false);
		int landingPage = sp.getInt("sp_landing_page", Constants.NAV_ITEM_MUSIC);
		// display "Now Playing" 
		if (isAutoPlay && 
			!isCasting && 
			landingPage == Constants.NAV_ITEM_MUSIC && 
			songResultList.size() > 0 &&
			!MultiPlayerService.getPlayerStarted() &&
			MultiPlayerService.getSong() == null && 
			MultiPlayerService.getShow() == null &&
			isPlay) {
			// commit writes synchronously, so the flag is saved before the service is started.
			sp.edit().putBoolean("sp_is_show_now_playing", true).commit();
		} else {
			sp.edit().putBoolean("sp_is_show_now_playing", false).commit();
			isPlay = false;
		}
		
		if (result.size() > 0 && isPlay) {
			Intent i = new Intent(context, MultiPlayerService.class);
			// Plays the first song of the final list, which is a new song when new songs were
			// moved to the top.
			i.putExtra("song", songResultList.get(0));
			i.putExtra("extra_bool", false);
			i.setAction("intent_play");
			context.startService(i);
		}
	}
	
	/**
	 * Builds a notification that opens MainActivity on the music tab. It has a "not now" action
	 * that broadcasts to PlayerReceiver and a "listen now" action that shares the body's intent.
	 */
	private void sendNotification(String msg) {
		// construct notification intent
		Intent resultIntent = new Intent(context, MainActivity.class);
		resultIntent.putExtra("go_to_tab", Constants.NAV_ITEM_MUSIC);
		// construct "not now" intent
		Intent notNowIntent = new Intent(context, PlayerReceiver.class);
		notNowIntent.setAction("null");
		PendingIntent pendingIntentNotNow = PendingIntent.getBroadcast(context, 
				31294, notNowIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
		// construct stack builder
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntent(resultIntent);
		// pending intent
		PendingIntent pendingIntent =
			    stackBuilder.getPendingIntent(
			        0,
			        PendingIntent.FLAG_UPDATE_CURRENT
			    );
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.mipmap.notification_icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(msg)
				.addAction(R.drawable.ic_clear_white_24dp, 
						context.getString(R.string.not_now), pendingIntentNotNow)
				.addAction(R.drawable.music_white_100, 
						context.getString(R.string.listen_now), pendingIntent)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

		// Tapping the notification body does the same as the "listen now" action; the auto-cancel
		// flag below removes the notification once tapped.
		mBuilder.setContentIntent(pendingIntent);
		Notification n = mBuilder.build();
		// autocancel on
		n.flags = Notification.FLAG_AUTO_CANCEL;
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Issues the notification.
		mNotifyMgr.notify(NOTIFICATION_ID, n);
	}

}
