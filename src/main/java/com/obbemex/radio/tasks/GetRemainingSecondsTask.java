/*
 * Refreshes how long the current song on a station has left by fetching the station's playlist
 * entry by id, then publishes the song to MultiPlayerService and broadcasts it to start a
 * countdown. The background step changes the passed Song. onPostExecute publishes and broadcasts
 * whether or not the fetch succeeded, so a failed fetch sends the song with its earlier values.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.PlaylistParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

public class GetRemainingSecondsTask extends AsyncTask<String, Void, Boolean> {

	private Context context;
	private Song song;

	public GetRemainingSecondsTask(Context context, Song song) {
		this.context = context;
		this.song = song;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... sText) {
		// sText[0] is inserted unencoded as the station_id parameter.
		String url = String.format("http://api.dar.fm/playlist.php?station_id=%1$s&callback=json&partner_token=%2$s",
				sText[0], "YOUR_PARTNER_TOKEN");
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

				List<Song> songList = PlaylistParser.extractJsonToSongList(jsonp, context);
				if (songList != null && songList.size() > 0) {
					song.setCurrentTimeStamp((new Date()).getTime());
					
					// Caps the value at 180 and replaces 0 with 180: 240 gives 180, 95 stays 95
					// and 0 gives 180, while a negative value is kept as is.
					if (songList.get(0).getSecondsRemaining() == 0) {
						song.setSecondsRemaining(180);
					} else if (songList.get(0).getSecondsRemaining() > 180) {
						song.setSecondsRemaining(180);
					} else {
						song.setSecondsRemaining(songList.get(0).getSecondsRemaining());
					}
					// Only the remaining seconds, song stamp and timestamp are updated; the song's
					// other fields keep their values.
					song.setSongStamp(songList.get(0).getSongStamp());
					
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

		Log.d(GetRemainingSecondsTask.class.getName(), "seconds remaining: " + song.getSecondsRemaining());
		MultiPlayerService.setSong(song);
		
		Intent i = new Intent("intent_start_countdown");
		i.putExtra("song", song);
		context.sendBroadcast(i);
	}
}
