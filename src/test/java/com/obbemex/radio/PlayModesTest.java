/*
 * Checks how MultiPlayerService and the playlist tasks pick what plays next, against the stub host
 * that each test prepares first. The tests split stream titles into artist and title, check when a
 * title change asks for a playlist refresh, and follow a next-song request through
 * RefreshPlaylistReceiver and RefreshPlaylistService to the play intent for each mode. They also
 * check the remaining seconds that GetRemainingSecondsTask stores. State is shared across calls
 * through MultiPlayerService's static song and mode, the DbAdapter singleton and the stub clock.
 */
package com.obbemex.radio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.FavoriteSong;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.receivers.RefreshPlaylistReceiver;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.RefreshPlaylistService;
import com.obbemex.radio.stubserver.Start;
import com.obbemex.radio.tasks.GetRemainingSecondsTask;
import com.obbemex.radio.tasks.PlayNextSongTask;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.ArrayList;
import java.util.List;

/** Splitting a stream title, the next song of each play mode, auto-advance, seconds remaining. */
@RunWith(RobolectricTestRunner.class)
public class PlayModesTest {

	/**
	 * Broadcasts and service starts recorded on this application's shadow are what refreshRequests
	 * and playNext read back.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Start.prepareHost();
	}

	/**
	 * Song and mode are static, so they are set before the service is built. The service is
	 * created without a start intent.
	 */
	private MultiPlayerService serviceWith(String artist, String title, int mode) {
		Song song = new Song();
		song.setArtiste(artist);
		song.setTitle(title);
		song.setStationId(5101);
		MultiPlayerService.setSong(song);
		MultiPlayerService.setMode(mode);
		return Start.service(MultiPlayerService.class, null).get();
	}

	@Test
	public void streamTitleIsSplitIntoArtistAndTitle() throws Exception {
		// Each row holds the raw title, then the expected artist and title. The last three rows
		// change nothing, so they expect the third row's values and depend on coming after it.
		MultiPlayerService service = serviceWith("", "", MultiPlayerService.MODE_STAY_ON_STATION);
		String[][] cases = {
				{"Nora Vale - Northbound", "Nora Vale", "Northbound"},
				{"Jay-Z ~ Big Pimpin", "Jay-Z", "Big Pimpin"},
				{"AC-DC | Back-In-Black", "AC-DC", "Back-In-Black"},
				{"Commercial Break - WBRK", "AC-DC", "Back-In-Black"}, // ignored, as are the next two
				{"Visit http://wbrk.example.com", "AC-DC", "Back-In-Black"},
				{"No separator here", "AC-DC", "Back-In-Black"},
		};
		for (String[] c : cases) {
			// The song is read back through the static getter, so each check sees the shared song
			// the service updated. The raw title is the failure message.
			service.playerMetadata("StreamTitle", c[0]);
			assertEquals(c[0], c[1], MultiPlayerService.getSong().getArtiste());
			assertEquals(c[0], c[2], MultiPlayerService.getSong().getTitle());
		}
		Start.settle(50);
	}

	@Test
	public void titleChangeAdvancesOnlyOutsideStayOnStation() throws Exception {
		MultiPlayerService service = serviceWith("", "", MultiPlayerService.MODE_STAY_ON_STATION);
		service.playerMetadata("StreamTitle", "Nora Vale - Northbound");
		service.playerMetadata("StreamTitle", "Kiki Amaro - Pink Skies");
		// In stay-on-station mode, two different titles send no refresh broadcast.
		assertEquals(0, refreshRequests().length());

		// The first half sent no refresh broadcasts, so every request counted below comes from
		// artist mode.
		service = serviceWith("", "", MultiPlayerService.MODE_ARTIST);
		service.playerMetadata("StreamTitle", "Nora Vale - Northbound");
		service.playerMetadata("StreamTitle", "Kiki Amaro - Pink Skies");
		service.playerMetadata("StreamTitle", "The Brightsides - Neon Parade"); // within 30 s: not again
		JSONArray asked = refreshRequests();
		assertEquals(1, asked.length());
		assertEquals("Northbound", asked.getString(0)); // the song that ended
		Start.settle(50);
	}

	/**
	 * Collects, in send order, the title of the "song" extra from each broadcast addressed by
	 * component to RefreshPlaylistReceiver. Implicit broadcasts have no component and are skipped.
	 */
	private JSONArray refreshRequests() {
		JSONArray titles = new JSONArray();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getComponent() != null && RefreshPlaylistReceiver.class.getName().equals(intent.getComponent().getClassName())) {
				titles.put(((Song) intent.getParcelableExtra("song")).getTitle());
			}
		}
		return titles;
	}

	/** The song played after a next-song request through the receiver and the playlist service. */
	private Song nextSong(Song current, int index) throws Exception {
		return playNext(new Intent(app, RefreshPlaylistReceiver.class).putExtra("song", current).putExtra("extra_int", index));
	}

	/**
	 * Calls the receiver directly, then runs the service intent it started synchronously. It then
	 * polls for up to 100 one-step settles until a started service has the action intent_play, and
	 * fails if none arrives.
	 */
	static Song playNext(Intent next) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new RefreshPlaylistReceiver().onReceive(app, next);
		Robolectric.buildIntentService(RefreshPlaylistService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		Intent play = new Intent();
		for (int round = 0; round < 100 && !"intent_play".equals(play.getAction()); round++) {
			Start.settle(1);
			Intent started = shadowOf(app).getNextStartedService();
			// A poll that finds nothing keeps the previous intent, so an empty round does not end
			// the wait early.
			play = started != null ? started : play;
		}
		assertEquals("intent_play", play.getAction());
		return play.getParcelableExtra("song");
	}

	@Test
	public void nextSongFollowsThePlayMode() throws Exception {
		// two songs that stay on air well past the test, so their lookups (over 45 s to go) find them
		JSONArray onAir = PlaySongTest.onAir("q=%40genre+Music&page_size=50");
		List<JSONObject> lasting = new ArrayList<>();
		// Takes the first two songs with over 120 s left whose titles differ from each other. If
		// fewer than two exist, get(1) throws.
		for (int i = 0; i < onAir.length() && lasting.size() < 2; i++) {
			JSONObject song = onAir.getJSONObject(i);
			if (song.getInt("seconds_remaining") > 120 && (lasting.isEmpty() || !lasting.get(0).getString("title").equals(song.getString("title")))) lasting.add(song);
		}
		JSONObject first = lasting.get(0);
		JSONObject second = lasting.get(1);
		Song current = new Song(first.getString("title"), first.getString("artist"), "", "");

		MultiPlayerService.setMode(MultiPlayerService.MODE_ARTIST);
		// Index -1 is passed for modes that do not walk a list.
		assertEquals(current.getArtiste(), nextSong(current, -1).getArtiste());

		MultiPlayerService.setMode(MultiPlayerService.MODE_RECOMMENDED);
		Song reco = nextSong(current, -1);
		assertTrue(reco.getStreamUrl(), reco.getStreamUrl().startsWith("http://stream.dar.fm/"));

		// favourites play in turn: index 0 is followed by index 1
		for (FavoriteSong old : DbAdapter.getSingleInstance().fetchFavoriteSongList(-1)) DbAdapter.getSingleInstance().deleteFavoriteSong(old.getSongId());
		for (JSONObject fav : new JSONObject[] {first, second}) {
			// The favourite needs the stored song's id, so the song is inserted and then looked up
			// by title and artist.
			DbAdapter.getSingleInstance().insertSong(fav.getString("title"), fav.getString("artist"), "", "");
			DbAdapter.getSingleInstance().insertFavoriteSong(DbAdapter.getSingleInstance()
					.fetchSongByNameAndArtist(fav.getString("title"), fav.getString("artist")).getId());
		}
		MultiPlayerService.setMode(MultiPlayerService.MODE_FAVORITES);
		Song fav = nextSong(current, 0);
		assertEquals(1, MultiPlayerService.getCurrentIndex());
		assertTrue(fav.getTitle(), fav.getTitle().equals(first.getString("title")) || fav.getTitle().equals(second.getString("title")));

		// with no favourites left, the task ends and asks for a retry
		for (FavoriteSong old : DbAdapter.getSingleInstance().fetchFavoriteSongList(-1)) DbAdapter.getSingleInstance().deleteFavoriteSong(old.getSongId());
		// The count is read before the run, so the check holds whatever earlier tests left behind.
		int retries = PreferenceManager.getDefaultSharedPreferences(app).getInt("sp_num_retries", 0);
		new PlayNextSongTask(app, current, 0, MultiPlayerService.MODE_FAVORITES).execute();
		Start.settle(20);
		assertEquals(retries + 1, PreferenceManager.getDefaultSharedPreferences(app).getInt("sp_num_retries", 0));
	}

	/** Over 180 s counts as 180; a station with 45 s or less left is not taken, so the song keeps its value. */
	@Test
	public void secondsRemainingAreCappedAndShortOnesSkipped() throws Exception {
		assertEquals(180, secondsFetchedWith(5112, 240)); // WCLS: every piece is over 270 s
		assertEquals(0, secondsFetchedWith(5101, 25));
	}

	/** Moves the stub clock until the station's song has `left` s to go, then lets the task read the station. */
	private int secondsFetchedWith(int id, int left) throws Exception {
		// Worked example for left = 25. With 100 s remaining, the clock moves 75 s to reach 25.
		// With 10 s remaining, the clock first moves 10 s to the next song's start, which has over
		// 180 s, and then moves that amount minus 25.
		int remaining = remaining(id);
		if (remaining < left) remaining = shiftClock(remaining, id); // to the next song's start: every song is over 180 s
		// A tolerance of 2 s allows for the stub's clock reading between the two queries.
		assertEquals(left, shiftClock(remaining - left, id), 2);
		Song song = new Song();
		// The station id is the task's only parameter. Running it on the thread pool lets this
		// thread poll for the result.
		new GetRemainingSecondsTask(app, song).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, "" + id);
		// Waits until the task has made this very Song instance the service's song, so the seconds
		// read next are the ones the task stored.
		PlaySongTest.until(() -> MultiPlayerService.getSong() == song);
		return song.getSecondsRemaining();
	}

	/**
	 * Moves the stub clock forward, then re-reads what is left of the station's current song.
	 */
	private static int shiftClock(int seconds, int id) throws Exception {
		PlaySongTest.moveClock(seconds * 1000L);
		return remaining(id);
	}

	private static int remaining(int id) throws Exception {
		return PlaySongTest.onAir("station_id=" + id).getJSONObject(0).getInt("seconds_remaining");
	}
}
