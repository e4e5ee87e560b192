/*
 * One Robolectric test follows a song through casting. A station song is set as the current song,
 * MainActivity is set up, and a bare CastDevice is selected through VideoCastManager, which must
 * set the "sp_is_casting" preference. Pressing the start/stop button must load the song on the
 * device and play it; after pause and resume the button shows pause. The service start the app
 * recorded, with action "intent_play_cast", is run by hand so its foreground notification can be
 * checked. A second press must pause the device.
 */
package com.obbemex.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.obbemex.radio.activities.MainActivity;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.stubserver.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** With a cast device selected, the chosen song loads on it, the cast notification shows, stop pauses it. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

	@Before
	public void setUp() throws Exception {
		Start.prepareHost();
	}

	@Test
	public void chosenSongPlaysOnTheSelectedDeviceAndStopPausesIt() throws Exception {
		// Show and song are static player state, so the show is cleared and the song set before
		// the screen reads them.
		MultiPlayerService.setShow(null);
		Song song = new Song("Northbound", "Nora Vale", "Pop", "");
		song.setStationId(5101);
		song.setCallSign("KNVA-FM");
		// The streaming_url format gets the station id, the same id set above.
		song.setStreamUrl(String.format(RuntimeEnvironment.getApplication().getString(R.string.streaming_url), "5101"));
		MultiPlayerService.setSong(song); // the song chosen before the device is selected
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Start.settle(100);
		VideoCastManager cast = VideoCastManager.getInstance();
		// A blank CastDevice with null route info stands for the user picking a device.
		cast.onDeviceSelected(new CastDevice(), null);
		Start.settle(10);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("sp_is_casting", false));

		main.findViewById(R.id.ib_start_or_stop).performClick();
		Start.settle(100);

		assertNotNull(cast.getRemoteMediaInformation());
		assertEquals(MediaStatus.PLAYER_STATE_PLAYING, cast.getMediaStatus().getPlayerState());
		controller.pause().resume(); // back on the screen while the device plays: the bar offers pause
		// getCreatedFromResId tells which drawable resource the button's image came from.
		assertEquals(R.drawable.ic_pause_white_36dp, shadowOf(((ImageButton) main.findViewById(R.id.ib_start_or_stop))
				.getDrawable()).getCreatedFromResId());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("intent_play_cast", started.getAction());
		// startCommand(0, 1) delivers the recorded intent with flags 0 and start id 1, since
		// Robolectric only records started services.
		MultiPlayerService service = Start.service(MultiPlayerService.class, started).startCommand(0, 1).get();
		Start.settle(20);
		assertNotNull(shadowOf(service).getLastForegroundNotification());

		main.findViewById(R.id.ib_start_or_stop).performClick();
		Start.settle(10);
		assertEquals(MediaStatus.PLAYER_STATE_PAUSED, cast.getMediaStatus().getPlayerState());
	}
}
