/*
 * Looks up the current playback details for a song by searching the playlist API with a text
 * query, copies the first hit into the caller's Song, and then either starts playback or falls
 * back. The constructor fills busProvider through the application's injector, and onPostExecute
 * needs it on its failure path. doInBackground only fetches and changes mSong; every playback,
 * retry and broadcast decision happens afterwards in onPostExecute on the main thread.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.PlaylistParser;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class GetLatestURLTask extends AsyncTask<String, Void, Boolean> {

	private Song mSong;
	private List<Song> songList;
	private Context context;
	/**
	 * When true, a failed lookup chains a PlayNextSongTask for the same artist instead of
	 * recording the song as not playing, provided the activity still exists.
	 */
	private boolean isTryNextSong;

	private final WeakReference<AppCompatActivity> activityReference;

	/**
	 * Package-visible so the generated inject adapter can assign it; it is set during construction
	 * by the inject call below.
	 */
	@Inject
	BusProvider busProvider;

	public GetLatestURLTask(Context context, Song song,
			boolean isTryNextSong) {
		this.context = context;
		this.mSong = song;
		this.isTryNextSong = isTryNextSong;
		// The cast requires the context to be an AppCompatActivity, or the constructor throws
		// ClassCastException; onPostExecute checks the weak reference to skip UI work once the
		// activity is gone.
		this.activityReference = new WeakReference<>((AppCompatActivity) context);

		((MyApplication) context.getApplicationContext()).inject(this);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Intent updatePlayState = new Intent("intent_udpate_play_state");
		updatePlayState.putExtra("extra_int", 6);
		context.sendBroadcast(updatePlayState);
	} 

	@Override
	protected Boolean doInBackground(String... sText) {
		// The whole query is URL-encoded, so '&', '#' and '+' in a name stay inside q.
		String query = sText[0];
		try {
			// For example, "AC/DC & Friends" becomes "AC%2FDC+%26+Friends"; the fallback only
			// swaps spaces for '+'.
			query = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			query = query.replaceAll(" ", "+");
		}
		String url = String.format("http://api.dar.fm/playlist.php?q=%1$s&callback=json&index=song&intl=1&page_size=100&partner_token=%2$s",
				query, "YOUR_PARTNER_TOKEN");
		System.out.println("url="+url);
		try {
			if (isCancelled()) {
				return false;
			} else {
				URL mUrl = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoInput(true);
				connection.setRequestProperty("Connection", "close");
				connection.setInstanceFollowRedirects(true);
				connection.setUseCaches(false);
				connection.connect();

				InputStream in = connection.getInputStream();
				String jsonp = ConnectionUtils.inputStreamToString(in);

				songList = PlaylistParser.extractJsonToSongList(jsonp, context);
				// Only the first result is used; a null or empty list falls through to return
				// false.
				if (songList != null && songList.size() > 0) {
					Song tempSong = songList.get(0);
					mSong.setArtiste(tempSong.getArtiste());
					mSong.setTitle(tempSong.getTitle());
					mSong.setCallSign(tempSong.getCallSign());
					mSong.setGenre(tempSong.getGenre());
					mSong.setSongStamp(tempSong.getSongStamp());
					mSong.setSecondsRemaining(tempSong.getSecondsRemaining());
					// The timestamp is the device's current time at the moment of lookup, not a
					// value taken from the result.
					mSong.setCurrentTimeStamp((new Date()).getTime());
					mSong.setStationId(tempSong.getStationId());
					mSong.setStreamUrl(tempSong.getStreamUrl());

					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} 

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// Playback starts only if the activity still exists; a lookup that succeeded after the
		// activity was collected goes to the failure branch.
		if (result && activityReference.get() != null) {
			CommonTaskUtils.playSong(context, mSong);
		} else {
			if (isTryNextSong && activityReference.get() != null) {
				PlayNextSongTask task = new PlayNextSongTask(context, mSong, -1, MultiPlayerService.MODE_ARTIST);
				// PlayNextSongTask URL-encodes the whole query, the space before the anchored artist
				// pattern included.
				task.execute("@artist ^" + mSong.getArtiste() + "$");
			} else {
				// Clears the call sign on the service's current song and records this song as not
				// playing; this branch is also taken when a retry was requested but the activity
				// is gone.
				Song tempSong = MultiPlayerService.getSong(); 
				tempSong.setCallSign(null);
				MultiPlayerService.setSong(tempSong);

				if (activityReference.get() != null) {
					Intent updatePlayState = new Intent("intent_udpate_play_state");
					updatePlayState.putExtra("extra_int", 8);
					context.sendBroadcast(updatePlayState);
				}

				CommonTaskUtils.addNotPlayingSongToHistory(mSong);
			}

			// Runs on every failure path, including right after a retry task was started; the
			// recommendation event's data is then cleared through the injected bus provider.
			if (activityReference.get() != null) {
				CommonTaskUtils.stopSong(context);
			}
			
			RecoSongsEvent event = (RecoSongsEvent) busProvider.getEvent(BusEvent.EventType.RECO_SONGS);
			event.setData(null);
		}
	}
}
