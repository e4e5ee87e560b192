/*
 * Tests the history screen against the stub server and the app database. Rows are inserted
 * directly, MainActivity is opened on the history item, and the song row is replayed, favourited
 * and removed through its popup menu. offAir moves the stub's clock so the replay cannot match a
 * live airing. popupItem reaches the newest window through WindowManagerGlobal by reflection and
 * clicks a menu entry by its text. The second test sets the last clean-up stamp on either side of
 * three days.
 */
package com.obbemex.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obbemex.radio.activities.MainActivity;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.History;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.stubserver.Start;
import com.obbemex.radio.utils.CommonTaskUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** The history screen lists plays, replays, favourites and removes them; the three-day clean-up. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * One hour in milliseconds, the unit in which the history stamps and the clean-up stamp are
	 * built here.
	 */
	private static final long HOUR = 3600000L;

	@Before
	public void setUp() throws Exception {
		Start.prepareHost();
	}

	@Test
	public void historyListsPlaysAndReplaysFavouritesAndRemovesThem() throws Exception {
		DbAdapter db = DbAdapter.getSingleInstance();
		int songId = (int) db.insertSong("Northbound", "Nora Vale", "Pop", "");
		db.insertStation(5101, "KNVA-FM", "", "", "", "", "", "", "Hit Music");
		new History(songId, 5101, 0, null, System.currentTimeMillis() - HOUR).insert();
		new History(999999, 5107, 0, null, System.currentTimeMillis() - 2 * HOUR).insert(); // no song record has this id
		new Show("9001", "News", "Morning Report", "null", "Ellen Marsh", "KNWS", true).insert();
		CommonTaskUtils.addShowToHistory(db.fetchShowById("9001"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Start.settle(100);
		main.selectItem(Constants.NAV_ITEM_HISTORY);
		Start.settle(50);
		View root = main.getWindow().getDecorView();
		List<String> seen = FavouritesTest.texts(root);
		// The song, its station's name and the show must all be on screen.
		assertTrue(seen.toString(), seen.contains("Northbound") && seen.contains("KNVA-FM") && seen.contains("Morning Report"));

		// the show entry comes first (newest); the song row replays the song on its station
		View songRow = (View) FavouritesTest.find(root, R.id.tv_song).get(1).getParent().getParent();
		offAir("@artist Nora Vale@title Northbound");
		songRow.performClick();
		// The replay opens the player screen and sets the service's song to this row's song on
		// station 5101.
		assertEquals(PlaybackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Northbound", MultiPlayerService.getSong().getTitle());
		assertEquals(5101, MultiPlayerService.getSong().getStationId());

		songRow.findViewById(R.id.iv_more_actions).performClick();
		popupItem("Add to favorites");
		assertNotNull(db.fetchFavoriteSongBySongId(songId));

		songRow.findViewById(R.id.iv_more_actions).performClick();
		popupItem("Remove from history");
		Start.settle(10);
		// No entry for station 5101 may remain after the removal.
		for (History h : db.fetchHistoryList(-1)) assertFalse(h.getStationId() == 5101);
		assertFalse(FavouritesTest.texts(root).contains("KNVA-FM"));
	}

	@Test
	public void cleanUpRemovesEntriesOlderThanADayAtMostEveryThreeDays() throws Exception {
		long now = System.currentTimeMillis();
		// This entry is 25 h old, past the one-day limit; the entry at 23 h is within it.
		new History(1, 5101, 0, null, now - 25 * HOUR).insert();
		new History(2, 5101, 0, null, now - 23 * HOUR).insert();
		android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

		// 71 h since the last clean-up is under three days (72 h), so this launch must leave both
		// entries.
		sp.edit().putLong("sp_last_history_clean_up", now - 71 * HOUR).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(2, DbAdapter.getSingleInstance().getHistoryCount());

		sp.edit().putLong("sp_last_history_clean_up", now - 73 * HOUR).commit();
		// At 73 h the clean-up runs: the 25 h entry goes, the 23 h entry (song 2) stays, and the
		// stamp is reset to the launch time or later.
		Robolectric.buildActivity(MainActivity.class).setup();
		List<History> left = DbAdapter.getSingleInstance().fetchHistoryList(-1);
		assertEquals(1, left.size());
		assertEquals(2, left.get(0).getSongId());
		assertTrue(sp.getLong("sp_last_history_clean_up", 0) >= now);
	}

	/**
	 * Moves the stub's clock on to a minute in which no station airs the song, so the replay's lookup
	 * finds none and leaves the row's song (its station and stamp) as it is.
	 */
	private static void offAir(String song) throws Exception {
		// The stub is queried with the song text as an encoded q parameter.
		String query = "q=" + URLEncoder.encode(song, "UTF-8");
		for (int turn = 0; turn < 100; turn++) {
			boolean airsNow = PlaySongTest.onAir(query).length() > 0;
			PlaySongTest.moveClock(Constants.ONE_MINUTE);
			// Both this minute and the next must be off air, so a lookup that crosses into the
			// next minute still finds nothing; the clock is then set back to the first of the two.
			if (!airsNow && PlaySongTest.onAir(query).length() == 0) {
				PlaySongTest.moveClock(-Constants.ONE_MINUTE);
				return;
			}
		}
		// After 100 minutes without such a pair, the song counts as always airing.
		throw new AssertionError(song + " is always on air");
	}

	/** Clicks the item with this title in the popup menu on screen. */
	static void popupItem(String title) throws Exception {
		Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		java.lang.reflect.Field f = global.getClass().getDeclaredField("mViews");
		f.setAccessible(true);
		// The last view in the global window list is the most recently added window, here the
		// popup that was just opened.
		List<View> views = new ArrayList<>((List<View>) f.get(global));
		ListView list = findList(views.get(views.size() - 1));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are matched by their string form, which must equal the title exactly.
			if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no popup item " + title);
	}

	/**
	 * Depth-first search that returns the first ListView at or under v, or null when there is
	 * none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = findList(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}
}
