/*
 * Builds a search string from a song and the player's current mode, then passes it with the song
 * and index to a PlayNextSongTask. The work starts on the IntentService's worker thread.
 */
package com.obbemex.radio.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.obbemex.radio.models.Song;
import com.obbemex.radio.tasks.PlayNextSongTask;

public class RefreshPlaylistService extends IntentService {
	
	public RefreshPlaylistService() {
		super("Intent Service to refresh playlist");
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents without a "song" extra are ignored, and a missing "extra_int" reaches the task
		// as -1.
		if (intent != null && intent.getParcelableExtra("song") != null) {
			Song song = intent.getParcelableExtra("song");
			int index = intent.getIntExtra("extra_int", -1);
			refreshPlaylist(song, index);
		}	
	}
	
	private void refreshPlaylist(Song song, int index) {
		Log.d("refreshPlaylistService", "refreshing playlist:index=" + index);
		String sText = "";
		// Artist mode anchors the name, so an artist Foo becomes "@artist ^Foo$". The other two
		// listed modes pass the bare name, and any other mode leaves the text empty.
		switch(MultiPlayerService.getMode()) {
		case MultiPlayerService.MODE_ARTIST:
			sText = "@artist ^" + song.getArtiste() + "$";
			break;
		case MultiPlayerService.MODE_RECOMMENDED:
		case MultiPlayerService.MODE_STAY_ON_STATION:
			sText = song.getArtiste();
			break;
		}
		PlayNextSongTask task = new PlayNextSongTask(getApplicationContext(), song, index, MultiPlayerService.getMode());
		task.execute(sText);	
	}

}
