/*
 * Robolectric tests of the favourite and history rules of the DbAdapter singleton, on the database
 * the stub host prepares. The first test checks that a repeated favourite insert returns -1, that
 * lists come newest first with -1 meaning no limit, and that deletes work by the item's own id for
 * songs, stations and shows. The second checks that a history delete needs both the show id and
 * the stamp to match, and that the remaining rows list newest first.
 */
package com.obbemex.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.FavoriteSong;
import com.obbemex.radio.models.FavoriteStation;
import com.obbemex.radio.models.History;
import com.obbemex.radio.stubserver.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The favourites and history rules of DbAdapter. */
@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {
	private DbAdapter db;

	@Before
	public void setUp() throws Exception {
		Start.prepareHost();
		db = DbAdapter.getSingleInstance();
	}

	@Test
	public void favouritesAreUniqueNewestFirstAndRemovedByTheirItemId() {
		db.insertFavoriteSong(7);
		// The second insert of song 7 is rejected with -1.
		assertEquals(-1, db.insertFavoriteSong(7));
		db.insertFavoriteSong(3);
		db.insertFavoriteSong(9);
		List<FavoriteSong> songs = db.fetchFavoriteSongList(2);
		assertEquals(2, songs.size());
		// Song 9 was inserted last, so it comes first.
		assertEquals(9, songs.get(0).getSongId());
		// -1 means no limit: songs 7, 3 and 9.
		assertEquals(3, db.fetchFavoriteSongList(-1).size());
		db.deleteFavoriteSong(3);
		assertNull(db.fetchFavoriteSongBySongId(3));
		assertEquals(2, db.getFavoriteSongCount());

		db.insertFavoriteStation(5101L);
		FavoriteStation station = db.fetchFavoriteStationByStationId(5101L);
		assertEquals(1, db.deleteFavoriteStation(station.getStationId()));

		// The id holds an apostrophe, so insert, lookup and delete must all handle a quote inside
		// the value.
		db.insertFavoriteShow("it's-1");
		assertNotNull(db.fetchFavoriteShowByShowId("it's-1"));
		assertEquals(1, db.deleteFavoriteShow("it's-1"));
	}

	@Test
	public void historyRemovesOneShowPlayAndListsNewestFirst() {
		new History(4, 5101, 1, null, 1000L).insert();
		new History(0, 0, 0, "9001", 2000L).insert();
		new History(5, 5102, 2, null, 3000L).insert();

		// Stamp 1000 belongs to a song row, not to show "9001", so no row is deleted.
		assertEquals(0, db.deleteHistoryByShowIdAndSongStamp("9001", 1000L));
		assertEquals(1, db.deleteHistoryByShowIdAndSongStamp("9001", 2000L));

		List<History> all = db.fetchHistoryList(-1);
		assertEquals(2, all.size());
		// The row with stamp 3000 is the newest, so it is listed first.
		assertEquals(5, all.get(0).getSongId());
		assertEquals(5102, all.get(0).getStationId());
	}
}
