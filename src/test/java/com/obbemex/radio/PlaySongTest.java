package com.obbemex.radio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.*;
import com.obbemex.radio.activities.*;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.History;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.stubserver.Start;
import com.obbemex.radio.tasks.GetLatestURLTask;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.*;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

/** A song chosen on the home screen is found on a station, played, shown, recorded; stop, resume, not available. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaySongTest {

	@Before
	public void setUp() throws Exception {
		Start.prepareHost();
	}

	@Test
	public void songFromHomeIsPlayedShownAndRecorded() throws Exception {
		MainActivity main = home();
		View row = songRowWithTimeLeft(main.getWindow().getDecorView());
		String title = ((TextView) row.findViewById(R.id.tv_artiste_and_song)).getText().toString();
		String artist = ((TextView) row.findViewById(R.id.tv_num_stations)).getText().toString();
		row.findViewById(R.id.btn_action).performClick();
		PlaybackActivity player = Robolectric.buildActivity(PlaybackActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		final MultiPlayerService service = startService(20);
		until(() -> shadowOf(service).getLastForegroundNotification() != null
				&& lastHistory().getSongId() == MultiPlayerService.getSong().getId());
		Song song = MultiPlayerService.getSong();
		assertEquals(title, song.getTitle());
		assertEquals(artist, song.getArtiste());
		assertEquals("http://stream.dar.fm/" + song.getStationId(), song.getStreamUrl());
		// the genre is the stream's icy-genre: all the station's tags, whichever station plays the song
		HttpURLConnection stream = (HttpURLConnection) new URL(song.getStreamUrl()).openConnection();
		assertEquals(stream.getHeaderField("icy-genre"), song.getGenre());
		stream.disconnect();
		assertEquals(title, barShowsOnAir(player, song.getStationId()).getString("title"));
		assertEquals(artist + " - " + title, notificationText(shadowOf(service).getLastForegroundNotification()));
		assertEquals(title, DbAdapter.getSingleInstance().fetchSongById(lastHistory().getSongId()).getTitle());
		assertEquals(song.getStationId(), lastHistory().getStationId());

		// stop and resume from the now-playing bar
		View startStop = player.findViewById(R.id.ib_start_or_stop);
		startStop.performClick();
		deliver(service, shadowOf(player).getNextStartedService());
		assertFalse(MultiPlayerService.getPlayerStarted());
		waitRealMillis(3600); // the service ignores a play within 3.5 s of the last one
		startStop.performClick();
		deliver(service, shadowOf(player).getNextStartedService());
		until(() -> MultiPlayerService.getPlayerStarted());
		Start.settle(50); // the lookups that the resume started end within this test
	}

	@Test
	public void songNoStationPlaysShowsNotAvailable() throws Exception {
		Song song = new Song();
		song.setArtiste("Nora Vale");
		song.setTitle("Unreleased Demo");
		song.setCallSign("KNVA-FM");
		MultiPlayerService.setSong(song);
		PlaybackActivity player = Robolectric.buildActivity(PlaybackActivity.class).setup().get();
		new GetLatestURLTask(player, song, false).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR,
				"@artist " + song.getArtiste() + "@title " + song.getTitle());
		Start.settle(100);
		Fragment dialog = player.getSupportFragmentManager().findFragmentByTag("song_na_dialog");
		assertTrue(dialog != null && dialog.isAdded());
		assertTrue(barTexts(player).contains("No station is playing this song right now"));
		assertEquals(null, MultiPlayerService.getSong().getCallSign());
		assertEquals("Unreleased Demo", DbAdapter.getSingleInstance().fetchSongById(lastHistory().getSongId()).getTitle());

		// a song update that comes once a show has taken the song's place leaves the bar as it is
		MultiPlayerService.setShow(new Show("9004", "Sports", "Full Count", null, "Rick Alvarez", "WSPT", true));
		player.sendBroadcast(new Intent("intent_update_current_song"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(barTexts(player).contains("No station is playing this song right now"));
	}

	// ---- shared with the other tests ----

	static History lastHistory() {
		List<History> list = DbAdapter.getSingleInstance().fetchHistoryList(1);
		return list.isEmpty() ? new History() : list.get(0);
	}

	static MainActivity home() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent next = null;
		for (int round = 0; round < 300 && next == null; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
			Thread.sleep(50);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Start.settle(300);
		return main;
	}

	/** A home song row whose song stays on air for a minute more, so the lookup finds it. */
	static View songRowWithTimeLeft(View view) throws Exception {
		if (view.getParent() instanceof RecyclerView && view.findViewById(R.id.tv_now_playing) != null) {
			String song = "@artist " + ((TextView) view.findViewById(R.id.tv_num_stations)).getText()
					+ "@title " + ((TextView) view.findViewById(R.id.tv_artiste_and_song)).getText();
			if (songWithTimeLeft("q=" + URLEncoder.encode(song, "UTF-8"), null)) return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View row = songRowWithTimeLeft(((ViewGroup) view).getChildAt(i));
				if (row != null) return row;
			}
		}
		return null;
	}

	/** What the stub server says is on air, asked the way the app asks it. */
	static JSONArray onAir(String query) throws Exception {
		try (InputStream in = new URL("http://api.dar.fm/playlist.php?callback=json&" + query).openStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("result");
		}
	}

	/** Moves the stub's clock on (or back) by this much. */
	static void moveClock(long millis) {
		System.setProperty("stub.clock.offset", String.valueOf(Long.getLong("stub.clock.offset", 0L) + millis));
	}

	/** Moves the stub's clock on, 10 s a step, until the moment comes. */
	static void moveClockUntil(Callable<Boolean> moment) throws Exception {
		while (!moment.call()) moveClock(Constants.TEN_SECONDS);
	}

	/** Whether the query's first song (the station's, or the one with the most time left) is the artist's (any, if null) with over a minute to go. */
	static boolean songWithTimeLeft(String query, String artist) throws Exception {
		JSONArray songs = onAir(query);
		return songs.length() > 0 && songs.getJSONObject(0).getInt("seconds_remaining") > 60
				&& (artist == null || artist.equals(songs.getJSONObject(0).getString("artist")));
	}

	/** Runs the service start the app asked for, as the system would. */
	static MultiPlayerService startService(int rounds) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = null;
		for (int round = 0; round < rounds * 10 && intent == null; round++) {
			Start.settle(1);
			intent = shadowOf(app).getNextStartedService();
		}
		assertTrue("no service start", intent != null);
		return Start.service(MultiPlayerService.class, intent).startCommand(0, 1).get();
	}

	static void deliver(MultiPlayerService service, Intent intent) throws Exception {
		service.onStartCommand(intent, 0, 2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void until(Callable<Boolean> condition) throws Exception {
		for (int round = 0; round < 200 && !condition.call(); round++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.call());
	}

	static void waitRealMillis(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) Start.settle(1);
	}

	/** What the station airs now, once the now-playing bar shows it (the bar follows the stream's titles). */
	static JSONObject barShowsOnAir(FragmentActivity player, long stationId) throws Exception {
		JSONObject onAir = null;
		List<String> bar = null;
		for (int turn = 0; turn < 3 && (bar == null || !bar.contains(onAir.getString("title"))); turn++) {
			onAir = onAir("station_id=" + stationId).getJSONObject(0);
			bar = barTexts(player);
		}
		assertTrue(bar + " " + onAir, bar.containsAll(Arrays.asList(onAir.getString("title"), onAir.getString("artist"),
				"Live from", onAir.getString("callsign"))));
		return onAir;
	}

	/** The texts the lines of the now-playing bar show in turn, every 4 s. */
	static List<String> barTexts(FragmentActivity activity) {
		List<String> texts = new ArrayList<>();
		View bar = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentNowPlaying).getView();
		for (int turn = 0; turn < 2; turn++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4000));
			for (int line : new int[] {R.id.tv_first_line, R.id.tv_second_line}) {
				TextSwitcher switcher = (TextSwitcher) bar.findViewById(line);
				for (int i = 0; i < switcher.getChildCount(); i++) texts.add(((TextView) switcher.getChildAt(i)).getText().toString());
			}
		}
		return texts;
	}

	static String notificationText(Notification notification) {
		View view = notification.contentView.apply(RuntimeEnvironment.getApplication(),
				new FrameLayout(RuntimeEnvironment.getApplication()));
		return ((TextView) view.findViewById(R.id.notification_text)).getText().toString();
	}
}
