/*
 * Plays a station picked from the top-stations list and checks what is shown. It reaches home
 * through the splash screen, switches to the Stations screen and taps a station card. It then
 * opens PlaybackActivity from the intent the tap started and runs the service start the app
 * requested. Once the foreground notification is up and the player has started, it compares the
 * song's call sign and stream URL, and what the now-playing bar shows, with the tapped station.
 */
package com.obbemex.radio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.obbemex.radio.activities.MainActivity;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.stubserver.Start;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A station chosen from the Stations screen's top stations is played and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayStationTest {

	@Before
	public void setUp() throws Exception {
		Start.prepareHost();
	}

	@Test
	public void stationFromStationListIsPlayed() throws Exception {
		MainActivity main = PlaySongTest.home();
		main.selectItem(Constants.NAV_ITEM_STATIONS);
		// Gives the Stations screen time to fill its lists before a card is read.
		Start.settle(200);
		RecyclerView topStations = (RecyclerView) main.findViewById(R.id.rv_second_row);
		View card = topStations.getChildAt(1); // the first is padding
		String callSign = ((TextView) card.findViewById(R.id.tv_artiste_and_song)).getText().toString();
		card.performClick();
		PlaybackActivity player = Robolectric.buildActivity(PlaybackActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		final MultiPlayerService service = PlaySongTest.startService(20);
		// Both conditions are waited for, so the song checked below is the one set for the station
		// that is actually playing.
		PlaySongTest.until(() -> shadowOf(service).getLastForegroundNotification() != null && MultiPlayerService.getPlayerStarted());
		Song song = MultiPlayerService.getSong();
		assertEquals(callSign, song.getCallSign());
		assertEquals("http://stream.dar.fm/" + song.getStationId(), song.getStreamUrl());
		JSONObject onAir = PlaySongTest.barShowsOnAir(player, song.getStationId());
		// The bar's on-air entry has the same call sign as the card that was tapped.
		assertEquals(onAir.getString("callsign"), callSign);
		Start.settle(50); // the lookups that the bar's refresh started end within this test
	}
}
