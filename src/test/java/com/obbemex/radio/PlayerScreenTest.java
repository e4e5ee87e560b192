package com.obbemex.radio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.fragments.CategoryShowsFragment;
import com.obbemex.radio.fragments.RecoSongsFragment;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.stubserver.Start;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The player screen for a song (next songs of the mode, albums, video) and for a show (its category's shows). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerScreenTest {

	@Before
	public void setUp() throws Exception {
		Start.prepareHost();
		MultiPlayerService.setMode(MultiPlayerService.MODE_RECOMMENDED);
	}

	@Test
	public void songScreenShowsNextSongsAlbumsAndVideo() throws Exception {
		// a song of the artist's related ones, besides the one playing, with over 45 s to go
		PlaySongTest.moveClockUntil(() -> PlaySongTest.songWithTimeLeft("station_id=5101", "Nora Vale")
				&& PlaySongTest.songWithTimeLeft("q=Brightsides", null));
		Song song = ControlsTest.onAirSong(5101);
		ActivityController<PlaybackActivity> controller = Robolectric.buildActivity(PlaybackActivity.class).setup();
		PlaybackActivity player = controller.get();
		Start.settle(200);

		assertEquals(song.getTitle(), player.getSupportActionBar().getTitle());
		assertTrue(PlaySongTest.barTexts(player).contains("KNVA-FM"));
		RecyclerView next = (RecyclerView) player.findViewById(R.id.rv_reco_songs);
		assertTrue(next.getAdapter().getItemCount() > 1);
		RecyclerView albums = (RecyclerView) player.findViewById(R.id.rv_albums);
		assertTrue(albums.getAdapter().getItemCount() > 0);
		YouTubePlayerSupportFragment video = (YouTubePlayerSupportFragment)
				player.getSupportFragmentManager().findFragmentById(R.id.fragmentVideo);
		assertTrue(String.valueOf(video.getLoadedVideoId()), video.getLoadedVideoId() != null);

		// the song turns to another artist, then back to this one (albums cached) while the other's are fetched
		int shown = albums.getAdapter().getItemCount();
		MultiPlayerService.setSong(new Song("Neon Parade", "The Brightsides", "", ""));
		player.sendBroadcast(new Intent("intent_update_current_song"));
		shadowOf(getMainLooper()).idle();
		MultiPlayerService.setSong(song);
		player.sendBroadcast(new Intent("intent_update_current_song"));
		Start.settle(100);
		assertEquals(shown, albums.getAdapter().getItemCount());

		// rebuilt from its saved state alone, as after the process was killed, the screen lists them again
		Bundle saved = new Bundle();
		controller.pause().stop().saveInstanceState(saved).destroy();
		PlaybackActivity rebuilt = Robolectric.buildActivity(PlaybackActivity.class).setup(saved).get();
		Start.settle(100);
		assertTrue(((RecyclerView) rebuilt.findViewById(R.id.rv_reco_songs)).getAdapter().getItemCount() > 1);
	}

	@Test
	public void recommendationsEndingAfterTheScreenIsLeftAreDropped() throws Exception {
		List<Runnable> held = new ArrayList<>(); // the lookup ends only once the screen is gone
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		MultiPlayerService.setSong(new Song("Demo", "Unsigned Artist", "Pop", "")); // no recommendations
		ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecoSongsFragment()).commitNow();
		host.pause().stop().destroy();
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable lookup : held) AsyncTask.THREAD_POOL_EXECUTOR.execute(lookup);
		Start.settle(20);
		assertEquals(1, held.size());
	}

	@Test
	public void showScreenShowsItsCategorysShows() throws Exception {
		new Show("9004", "Sports", "Full Count", null, "Rick Alvarez", "WSPT", true).insert();
		new Show("9005", "Sports", "Overtime Live", null, "Tasha Bloom", "WSPT", true).insert();
		new Show("9001", "News", "Morning Report", null, "Ellen Marsh", "WNWS", true).insert();
		MultiPlayerService.setShowGenre(Constants.TALK_CATEGORY_SPORTS);
		MultiPlayerService.setShow(new Show("9004", "Sports", "Full Count", null, "Rick Alvarez", "WSPT", true));
		PlaybackActivity player = Robolectric.buildActivity(PlaybackActivity.class).setup().get();
		Start.settle(100);

		assertEquals("Full Count", player.getSupportActionBar().getTitle());
		RecyclerView shows = (RecyclerView) player.findViewById(R.id.rv_artist_songs);
		assertEquals(2, shows.getAdapter().getItemCount());
		assertEquals(null, player.findViewById(R.id.rv_albums));
	}

	@Test
	public void showsOfTheCategoryFollowFailingStreams() throws Exception {
		// five Sports shows stored without a stream URL, so each is looked up when its turn comes
		for (int id = 9001; id <= 9005; id++) new Show("" + id, "Sports", "Show " + id, null, "Host", "WSPT", true).insert();
		MultiPlayerService.setShowGenre(Constants.TALK_CATEGORY_SPORTS);
		MultiPlayerService.setShow(new Show("9001", "Sports", "Show 9001", null, "Host", "WSPT", true));
		MultiPlayerService.setMode(MultiPlayerService.MODE_STAY_ON_STATION);
		// rebuilt from its saved state alone, as when the system reclaimed it, the screen lists them again
		Bundle saved = new Bundle();
		Robolectric.buildActivity(PlaybackActivity.class).setup().pause().stop().saveInstanceState(saved).destroy();
		PlaybackActivity player = Robolectric.buildActivity(PlaybackActivity.class).setup(saved).get();
		Start.settle(100);
		assertEquals(5, ((RecyclerView) player.findViewById(R.id.rv_artist_songs)).getAdapter().getItemCount());

		// each failing stream moves on to the next show, which is found and plays, four times over;
		// delivered as a device does, with the registering activity as context (the lookup needs it)
		Field field = CategoryShowsFragment.class.getDeclaredField("broadcastReceiver");
		field.setAccessible(true);
		BroadcastReceiver receiver = (BroadcastReceiver) field.get(player.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
		MultiPlayerService service = null;
		for (int turn = 0; turn < 4; turn++) {
			receiver.onReceive(player, new Intent("intent_try_next_station"));
			Start.settle(50);
			Intent play = shadowOf(player.getApplication()).getNextStartedService();
			assertEquals("intent_play", play.getAction());
			if (service == null) service = Start.service(MultiPlayerService.class, play).get();
			PlaySongTest.deliver(service, play);
			Start.settle(50);
		}

		// stopped completely, the service holds no show; the list's later updates go on
		PlaySongTest.deliver(service, new Intent("intent_stop_completely"));
		player.sendBroadcast(new Intent("intent_update_fav_shows"));
		player.sendBroadcast(new Intent("intent_update_fav_shows"));
		Start.settle(20);
	}
}
