/*
 * Fetches a talk show's stream details from a given URL, copies the stream URL and encoding into
 * the passed Show, and then plays it or handles the failure. On failure it marks the show as not
 * playing and triggers one show-list refresh, guarded by a shared preference flag. It also labels
 * the service's current show unavailable, stops playback and records history. show.update() runs
 * last on both paths.
 */
package com.obbemex.radio.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.obbemex.radio.R;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.receivers.UpdateShowsReceiver;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.ShowParser;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetTalkStreamingURLTask extends AsyncTask<String, Void, Boolean> {

	private Show show;
	private Context context;
	/**
	 * Used only by onPreExecute, which sends the play-state broadcast only when it is 0.
	 */
	private int numTries;
	private WeakReference<Activity> weakActivity;

	public GetTalkStreamingURLTask(Context context, Show show, int numTries) {		
		this.context = context;
		this.show = show;
		this.numTries = numTries;
		// The cast requires the context to be an AppCompatActivity; the weak reference serves only
		// as a check that the activity is still alive.
		this.weakActivity = new WeakReference<Activity>((AppCompatActivity) context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		try {
			if (numTries == 0) {
				Intent updatePlayState = new Intent("intent_udpate_play_state");
				updatePlayState.putExtra("extra_int", 7);
				context.sendBroadcast(updatePlayState);
			}
		} catch (Exception e) {

		}
	} 

	@Override
	protected Boolean doInBackground(String... sText) {
		String url = sText[0];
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

				Show tempShow = ShowParser.extractJsonToShow(jsonp);
				// Success needs a parsed show with a non-empty stream URL; anything else,
				// including a null parse, returns false.
				if (tempShow != null && tempShow.getStreamUrl() != null && !tempShow.getStreamUrl().equals("")) {					
					show.setStreamUrl(tempShow.getStreamUrl());
					show.setEncoding(tempShow.getEncoding());

					Log.d("GetTalkStreamingURLTask", "talkShowId=" + show.getShowId() + ",talkStreamUrl=" + tempShow.getStreamUrl());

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

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (result) {
			MultiPlayerService.setShow(show);
			if (weakActivity.get() != null) {
				CommonTaskUtils.playShow(context, show);
			}
		} else {
			show.setIsPlaying(false);

			// The flag is set before the broadcast, so while it stays true later failures send no
			// refresh; it is set even when the activity is gone and no broadcast goes out.
			if (!sp.getBoolean("sp_is_shows_updating", false)) {
				sp.edit().putBoolean("sp_is_shows_updating", true).apply();

				if (weakActivity.get() != null) {
					Intent updateShowsIntent = new Intent(context, UpdateShowsReceiver.class);
					context.sendBroadcast(updateShowsIntent); 
				}
			}	

			// The service's current show, which need not be this one, gets the unavailable label
			// before playback stops.
			Show tempShow = MultiPlayerService.getShow();
			if (weakActivity.get() != null && tempShow != null) {
				tempShow.setCallSign(context.getString(R.string.station_unavail));
				MultiPlayerService.setShow(tempShow);

				CommonTaskUtils.stopSong(context);
			}

			if (weakActivity.get() != null) {
				Intent updatePlayState = new Intent("intent_udpate_play_state");
				updatePlayState.putExtra("extra_int", 9);
				context.sendBroadcast(updatePlayState);
			}

			CommonTaskUtils.addShowToHistory(show);
		}

		show.update();
	}
}
