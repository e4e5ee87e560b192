/*
 * Robolectric test of the playback controls. playStation puts a station's on-air song into the
 * player and waits until the service shows its foreground notification and has started playing.
 * Notification buttons are checked by fetching, with FLAG_NO_CREATE, the PendingIntent the
 * notification registered under each request code, then passing its saved intent straight to the
 * receiver. Each service start a receiver makes is handed to the running service with
 * PlaySongTest.deliver, in the order favourite twice, stop, headset play, next and close. The last
 * step checks that, after onDestroy, the service's Wi-Fi lock is no longer held.
 */
package com.obbemex.radio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.receivers.*;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.stubserver.Start;
import com.obbemex.radio.utils.CommonTaskUtils;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

/** The notification's stop, play, favourite, next and close, and the media buttons. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Start.prepareHost();
	}

	/** The song a station airs now, as a station row makes it. */
	static Song onAirSong(long stationId) throws Exception {
		// Takes the first row of the stub's on-air answer for the station.
		JSONObject onAir = PlaySongTest.onAir("station_id=" + stationId).getJSONObject(0);
		Song song = new Song(onAir.getString("title"), onAir.getString("artist"), "", "");
		song.setStationId(stationId);
		song.setCallSign(onAir.getString("callsign"));
		song.setStreamUrl("http://stream.dar.fm/" + stationId);
		// Also sets the static current song, so the player and the tests read the same object.
		MultiPlayerService.setSong(song);
		return song;
	}

	/**
	 * Waits until both the foreground notification and the started flag are set, not just one of
	 * them.
	 */
	static MultiPlayerService playStation(long stationId) throws Exception {
		CommonTaskUtils.playSong(RuntimeEnvironment.getApplication(), onAirSong(stationId));
		final MultiPlayerService service = PlaySongTest.startService(5);
		PlaySongTest.until(() -> shadowOf(service).getLastForegroundNotification() != null && MultiPlayerService.getPlayerStarted());
		return service;
	}

	private void receive(Intent intent) {
		// Calls the receiver directly instead of through broadcast dispatch, so it runs at once
		// and in this thread.
		new PlayerReceiver().onReceive(app, intent);
	}

	private Intent notificationButton(int requestCode, Intent intent) {
		// FLAG_NO_CREATE returns null unless a matching PendingIntent exists, so the assert proves
		// the notification registered this request code and intent; getSavedIntent gives the
		// intent as the app built it, extras included.
		PendingIntent pending = PendingIntent.getBroadcast(app, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
		assertNotNull(pending);
		return shadowOf(pending).getSavedIntent();
	}

	@Test
	public void notificationAndMediaButtonsControlPlayback() throws Exception {
		PlaySongTest.moveClockUntil(() -> PlaySongTest.songWithTimeLeft("station_id=5101", null)); // next: recommended songs, this one among them
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0)); // no wired headset plugged in
		MultiPlayerService service = playStation(5101);
		// Starting playback must not have sent a stop broadcast.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) assertNotEquals("intent_stop", sent.getAction());
		Song song = MultiPlayerService.getSong();

		// favourite: the heart of the notification
		boolean wasFav = DbAdapter.getSingleInstance().fetchFavoriteSongBySongId(song.getId()) != null;
		// The first pass expects the flipped state and the second the original, so the heart is
		// checked both ways and the database ends as it began.
		for (boolean fav : new boolean[] {!wasFav, wasFav}) {
			receive(notificationButton(33333, new Intent(app, PlayerReceiver.class).setAction("intent_notification_favorite")));
			assertEquals(fav, DbAdapter.getSingleInstance().fetchFavoriteSongBySongId(song.getId()) != null);
			PlaySongTest.deliver(service, shadowOf(app).getNextStartedService());
		}

		// stop, then play with the headset's play/pause key
		receive(notificationButton(12345, new Intent(app, PlayerReceiver.class).setAction("intent_notification_stop")));
		PlaySongTest.deliver(service, shadowOf(app).getNextStartedService());
		assertFalse(MultiPlayerService.getPlayerStarted());
		PlaySongTest.waitRealMillis(3600);
		// A HEADSETHOOK key-down is what a headset's play/pause key sends; RemoteReceiver answers
		// with a broadcast, and the latest broadcast is then given to PlayerReceiver.
		new RemoteReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		receive(sent.get(sent.size() - 1));
		PlaySongTest.deliver(service, shadowOf(app).getNextStartedService());
		PlaySongTest.until(() -> MultiPlayerService.getPlayerStarted());

		// next: another song of the mode is played
		while (shadowOf(app).getNextStartedService() != null) ; // starts handled above
		assertNotNull(PlayModesTest.playNext(notificationButton(44444, new Intent(app, RefreshPlaylistReceiver.class))).getStreamUrl());

		// close
		receive(notificationButton(54321, new Intent(app, PlayerReceiver.class).setAction("intent_notification_clear")));
		PlaySongTest.deliver(service, shadowOf(app).getNextStartedService());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(MultiPlayerService.getPlayerStarted());
		service.onDestroy(); // as the system ends it: the lock the two plays took is let go
		// wifiLock is private, so it is read by reflection.
		assertFalse(((WifiManager.WifiLock) ReflectionHelpers.getField(service, "wifiLock")).isHeld());
	}
}
