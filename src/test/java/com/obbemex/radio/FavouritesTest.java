package com.obbemex.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbemex.radio.activities.ArtistActivity;
import com.obbemex.radio.activities.MainActivity;
import com.obbemex.radio.activities.SearchActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.stubserver.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Favourites added on the artist page, in search and on the Sports page, listed in the four tabs, removed there. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Before
	public void setUp() throws Exception {
		Start.prepareHost();
	}

	@Test
	public void favouritesAddedAcrossTheAppAreListedInTheirTabsAndRemovedThere() throws Exception {
		// artist page opened without a picture (as from a history row): the fab and a song row's heart
		ArtistActivity artist = Robolectric.buildActivity(ArtistActivity.class,
				new Intent().putExtra("artist_name", "Nora Vale")).setup().get();
		Start.settle(100);
		artist.findViewById(R.id.cat_avatar).performClick();
		String song = tap(artist.getWindow().getDecorView(), R.id.tv_song);

		PlaySongTest.moveClockUntil(() -> PlaySongTest.songWithTimeLeft("station_id=5101", null)); // a station is listed while its song has over 45 s to go
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("extra_int", Constants.SEARCH_TYPE_STATION)).setup().get();
		((TextView) search.findViewById(R.id.et_search)).setText("KNVA");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the search box waits 500 ms
		Start.settle(100);
		String station = tap(search.getWindow().getDecorView(), R.id.tv_song);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Start.settle(100);
		main.selectItem(Constants.NAV_ITEM_SPORTS);
		Start.settle(100);
		String show = tap(main.getWindow().getDecorView(), R.id.tv_station);

		main.selectItem(Constants.NAV_ITEM_FAVORITES);
		Start.settle(100);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_fav);
		assertEquals(4, pager.getAdapter().getCount());
		List<String> seen = new ArrayList<>();
		for (int tab = 3; tab >= 0; tab--) {
			pager.setCurrentItem(tab, false);
			Start.settle(100);
			seen.addAll(texts(pager));
		}
		for (String name : new String[] {song, "Nora Vale", station, show}) {
			assertTrue(name + " in " + seen, seen.contains(name));
		}

		// the solid heart of the song row in the Songs tab removes it
		find(pager.getChildAt(0).getRootView(), R.id.iv_favorite).get(0).performClick();
		Start.settle(20);
		assertEquals(0, DbAdapter.getSingleInstance().getFavoriteSongCount());
		assertEquals(1, DbAdapter.getSingleInstance().getFavoriteArtistCount());

		// a last favourite song removed elsewhere (the notification's heart) leaves the tab on its update
		int id = (int) DbAdapter.getSingleInstance().insertSong("Gravel Road", "Dusty Calloway", "Country", "");
		for (boolean add : new boolean[] {true, false}) {
			if (add) DbAdapter.getSingleInstance().insertFavoriteSong(id); else DbAdapter.getSingleInstance().deleteFavoriteSong(id);
			main.sendBroadcast(new Intent("intent_update_fav_songs"));
			Start.settle(5);
			assertEquals(add, texts(pager).contains("Gravel Road"));
		}

		// the same for the last favourite station (the player's heart), then back for the Stations page
		pager.setCurrentItem(2, false);
		Start.settle(20);
		long stationId = DbAdapter.getSingleInstance().fetchFavoriteStationList(-1).get(0).getStationId();
		DbAdapter.getSingleInstance().deleteFavoriteStation(stationId);
		main.sendBroadcast(new Intent("intent_update_fav_stations"));
		Start.settle(5);
		assertFalse(texts(pager).contains(station));
		DbAdapter.getSingleInstance().insertFavoriteStation(stationId);

		// the Stations page's favourites row loses a station unfavourited elsewhere when it resumes
		main.selectItem(Constants.NAV_ITEM_STATIONS);
		Start.settle(100);
		RecyclerView favStations = (RecyclerView) main.findViewById(R.id.rv_third_row);
		assertTrue(texts(favStations).contains(station));
		DbAdapter.getSingleInstance().deleteFavoriteStation(stationId);
		controller.pause().resume();
		Start.settle(20);
		assertFalse(texts(favStations).contains(station));
	}

	/** Taps the heart of the first row and returns the row's name. */
	static String tap(View root, int nameId) {
		View heart = find(root, R.id.iv_favorite).get(0);
		heart.performClick();
		return ((TextView) ((View) heart.getParent()).findViewById(nameId)).getText().toString();
	}

	static List<View> find(View v, int id) {
		List<View> out = new ArrayList<>();
		if (v.getId() == id && v.isShown()) out.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), id));
		return out;
	}

	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
