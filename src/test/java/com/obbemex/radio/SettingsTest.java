/*
 * Opens the settings screen from MainActivity, picks options in three dialogs and flips three
 * switches. It then checks the row texts, the stored preferences, the stations page, station
 * search and the fragment shown by a later launch. row scrolls the settings list to a position and
 * idles the looper so that its view holder exists. pick taps a row and then clicks an option in
 * the dialog shown most recently.
 */
package com.obbemex.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbemex.radio.activities.MainActivity;
import com.obbemex.radio.activities.SearchActivity;
import com.obbemex.radio.fragments.FavContainerFragment;
import com.obbemex.radio.stubserver.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The settings screen and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		Start.prepareHost();
		sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void settingsChangeLocalStationsLandingPageAndSwitches() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Start.settle(100);
		main.selectItem(Constants.NAV_ITEM_SETTINGS);
		Start.settle(20);
		// Options are chosen by the index of their stored value in the resource arrays rather than
		// by a fixed position.
		List<String> countries = Arrays.asList(main.getResources().getStringArray(R.array.pref_country_values));
		List<String> states = Arrays.asList(main.getResources().getStringArray(R.array.pref_us_state_values));
		pick(main, 0, countries.indexOf("US"));
		pick(main, 1, states.indexOf("NY"));
		// The nav item constant is passed directly as the option index, so the landing-page
		// dialog's options must follow the nav item order.
		pick(main, 4, Constants.NAV_ITEM_FAVORITES);
		row(main, 2).findViewById(R.id.switch_filter).performClick();
		row(main, 3).findViewById(R.id.switch_filter).performClick();
		// Each click turns a switch away from its default; the two preference checks below read
		// the effect on auto-play and new-song notifications.
		row(main, 5).findViewById(R.id.switch_filter).performClick();

		// The country row shows the display name for the stored code "US".
		assertEquals("United States", description(main, 0));
		assertEquals("NY", description(main, 1));
		assertEquals(main.getString(R.string.nav_drawer_item_6), description(main, 4));
		// the laut.fm switch, now on, says what on does
		assertEquals("Include laut.fm stations in station search",
				((TextView) row(main, 2).findViewById(R.id.item_name)).getText().toString());
		assertFalse(sp.getBoolean("sp_auto_play_upon_launch", true));
		assertFalse(sp.getBoolean("sp_show_new_song_notif", true));

		main.selectItem(Constants.NAV_ITEM_STATIONS); // local radio of the chosen state
		Start.settle(100);
		List<String> stations = FavouritesTest.texts(main.findViewById(R.id.rv_first_row));
		// The stations page must list a station of the chosen state and not one of another state.
		assertTrue(stations.toString(), stations.contains("WBRT") && !stations.contains("KNVA-FM"));

		PlaySongTest.moveClockUntil(() -> PlaySongTest.songWithTimeLeft("station_id=5125", null)); // a station is listed while its song has over 45 s to go
		// The extra_int extra opens the search straight on the station type.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("extra_int", Constants.SEARCH_TYPE_STATION)).setup().get();
		((TextView) search.findViewById(R.id.et_search)).setText("laut");
		Start.settle(100);
		// The station search must now include the stations that the switch at row 2 added.
		assertTrue(TalkTest.texts(search.findViewById(R.id.rv_search_results)).contains("laut.fm/indiegarage"));

		sp.edit().putBoolean("sp_is_first_launch", true).commit(); // as the splash screen sets it
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With favourites chosen as the landing page, this launch must show the favourites
		// container fragment.
		assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof FavContainerFragment);
	}

	private static String description(MainActivity main, int position) {
		return ((android.widget.TextView) row(main, position).findViewById(R.id.item_description)).getText().toString();
	}

	private static android.view.View row(MainActivity main, int position) {
		RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv_settings);
		// Scrolling and idling 100 ms lets the list lay out that position; without it
		// findViewHolderForAdapterPosition returns null for a row off screen.
		rv.scrollToPosition(position);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Taps a settings row and the option at this index of its dialog. */
	private static void pick(MainActivity main, int position, int option) throws Exception {
		row(main, position).performClick();
		Start.settle(5);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_settings);
		// A null view with the option as both position and id; performItemClick passes the click
		// to the list's item listener.
		list.performItemClick(null, option, option);
		Start.settle(5);
	}
}
