/*
 * Stores and reads a radio app's artists, songs, stations, shows, favourites, play history and top
 * songs in one SQLite database. Each table gets the same set of calls: inserts and updates built
 * from ContentValues (shows use hand-built SQL), single-row lookups that load the first match into
 * a model object or return null, list fetches that drain a cursor into new model objects through
 * load(Cursor), and count(...) queries. Every method works on the one SQLiteDatabase handle taken
 * at construction. Favourite, history and top-song rows hold only ids of other rows, and no query
 * here joins tables, so callers resolve those ids themselves.
 */
package com.obbemex.radio.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.FavoriteArtist;
import com.obbemex.radio.models.FavoriteShow;
import com.obbemex.radio.models.FavoriteSong;
import com.obbemex.radio.models.FavoriteStation;
import com.obbemex.radio.models.History;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.models.TopSong;
import com.obbemex.radio.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * None of the methods below open, close or replace the database handle, so its lifetime belongs to
 * whoever hands it out in MyApplication.
 */
public class DbAdapter
{
	//singleton implementation.
	private static DbAdapter dbAdapter;

	/**
	 * Creates the adapter on the first call and returns that same object on every later call; the
	 * constructor is still public, so new DbAdapter() gives a separate adapter object.
	 */
	public static DbAdapter getSingleInstance(){
		if(dbAdapter == null){
			dbAdapter = new DbAdapter();
		}

		return dbAdapter;
	}

	/**
	 * Assigned once in the constructor and read by every query and write; nothing here reassigns
	 * or closes it.
	 */
	private SQLiteDatabase db = null;
	
	//construction and opening of app-specific database adapter
	public DbAdapter()
	{
		db = MyApplication.getWritableDatabase();

	}
	
	//methods for accessing the app-specific database
	public long insertArtist(String name, String imageUrl)
	{
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("image_url", imageUrl);
		
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so callers
		// test for -1 instead of catching an exception.
		return db.insert("artist", null, cv);
	}
	
	public long updateArtist(int id, String name, String imageUrl)
	{
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("image_url", imageUrl);
		
		// The id is concatenated into the where clause; the result is the number of rows changed,
		// so 0 means no artist had that id.
		return db.update("artist", cv, "id=" + id, null);
	}
	
	public long deleteArtist(int id)
	{
		// Removes only the artist row; favourite, history and top-song rows holding this artist's
		// id are left as they are.
		return db.delete("artist", "id=" + id, null);
	}
	
	public Artist fetchArtistByName(String name)
	{
		Artist artist = new Artist();
		String where = "";

		// Single quotes are doubled so the name fits inside a quoted SQL literal, for example
		// O'Neil becomes O''Neil, which SQLite reads back as O'Neil; a null name throws
		// NullPointerException here.
		if (name.contains("'")) {
			name = name.replaceAll("'", "''");
		}

		where = "name = '" + name + "'";
		
		// Several artists may share a name; the rows are sorted by name and only the first is
		// loaded.
		Cursor c = db.query("artist", 
								new String[]{"id", "name", "image_url"}, 
								where, 
								null, 
								null, 
								null, 
								"name");
		try {
			// No matching row turns the preallocated Artist into null, so callers must check for
			// null; the finally block closes the cursor on both paths and also when load throws.
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				artist.load(c);
			} else {
				artist = null;
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}
		
		return artist;
	}

	public Artist fetchArtistById(int artistId)
	{
		Artist artist = new Artist();
		// The int id goes into the clause unquoted; a missing id gives null, the same contract as
		// the lookup by name.
		String where = "id = " + artistId;
		
		Cursor c = db.query("artist", 
								new String[]{"id", "name", "image_url"}, 
								where, 
								null, 
								null, 
								null, 
								"id");
		try {
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				artist.load(c);
			} else {
				artist = null;
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return artist;
	}
	
	public List<Artist> fetchArtistList()
	{
		List<Artist> ls = new ArrayList<Artist>();		
		// The cursor comes from getArtistCursor, already sorted by name, and is drained and closed
		// here, so the caller never holds it.
		Cursor c = getArtistCursor();
		
		if (c != null) {
			try {
				// Rows are read from moveToFirst until isAfterLast, each copied into a fresh
				// Artist by load, so the objects stay valid after the cursor is closed.
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						Artist artist = new Artist();
						artist.load(c);
						ls.add(artist);
						c.moveToNext();
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
		
		// No rows gives Collections.emptyList(), which is immutable: adding to the result throws
		// UnsupportedOperationException when the table was empty, but works when it had rows.
		if (ls.size() <= 0) { ls = Collections.emptyList(); }
		return ls;
	}
	
	public long getArtistCount()
	{
		long rowCount = 0;
		String mSql = "";
		// count(id) skips rows whose id is null, and an aggregate always returns exactly one row,
		// so moveToFirst succeeds and getLong(0) is 0 for an empty table.
		mSql = "select count( id ) from artist";
	    Cursor c = db.rawQuery(mSql, null);
	    try {
	    	c.moveToFirst();
	    	rowCount = c.getLong(0);
	    } finally {
	    	c.close();
	    }
	    
		return rowCount;
	}
	
	public Cursor getArtistCursor()
	{
		// The caller owns the returned cursor and has to close it; fetchArtistList does so.
		return db.query("artist",
				new String[] {"id", "name", "image_url"}, 
				null,
				null, 
				null, 
				null, 
				"name");
	}
	
	//methods for accessing the app-specific database
	public long insertSong(String name, String artist, String genre, String imageUrl)
	{
		// The image URL goes into the album_art_url column; nothing at this level stops a second
		// row with the same name and artist.
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("artist", artist);
		cv.put("genre", genre);
		cv.put("album_art_url", imageUrl);
		
		return db.insert("song", null, cv);
	}
	
	public long updateSong(int id, String name, String artist, String genre, String imageUrl)
	{
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("artist", artist);
		cv.put("genre", genre);
		cv.put("album_art_url", imageUrl);
		
		long ret = -1;
		try {
			ret = db.update("song", cv, "id=" + id, null);
		} catch (SQLiteConstraintException e) {
			// a constraint violation leaves the row unchanged and returns -1
		}
		return ret;
	}
	
	public long deleteSong(int id)
	{
		// Only the song row is removed; favourite, history and top-song rows with this song id
		// remain.
		return db.delete("song", "id=" + id, null);
	}
	
	public Song fetchSongByNameAndArtist(String name, String artist)
	{
		Song song = new Song();
		String nameSelection = "";
		String artistSelection = "";
		
		// Name and artist are quote-doubled separately, so name It's and artist Ann's become name
		// = 'It''s' and artist = 'Ann''s'; a null for either throws NullPointerException.
		if (name.contains("'")) {
			name = name.replaceAll("'", "''");
		}
		
		if (artist.contains("'")) {
			artist = artist.replaceAll("'", "''");
		}
		
		nameSelection = "name = '" + name + "'";
		artistSelection = "artist = '" + artist + "'";
		
		String whereClause = "";
		whereClause = nameSelection + " and " + artistSelection;
		
		// A row matches only when both columns equal the given text exactly; the first match in
		// name order is loaded, or null is returned.
		Cursor c = db.query("song", 
								new String[]{"id", "name", "artist", "genre", "album_art_url"}, 
								whereClause, 
								null, 
								null, 
								null, 
								"name");
		try {
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				song.load(c);
			} else {
				song = null;
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}
		
		return song;
	}
	
	public Song fetchSongById(int songId)
	{
		Song song = new Song();
		
		String whereClause = "";
		whereClause = "id = " + songId;
		
		// Looks the song up by id and returns the first row in id order, or null when none exists.
		Cursor c = db.query("song", 
								new String[]{"id", "name", "artist", "genre", "album_art_url"}, 
								whereClause, 
								null, 
								null, 
								null, 
								"id");
		
		try {
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				song.load(c);
			} else {
				song = null;
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}
		
		return song;
	}
	
	public List<Song> fetchSongList()
	{
		List<Song> ls = new ArrayList<Song>();		
		// Same drain-and-close steps as fetchArtistList, with songs sorted by name and an
		// immutable empty list when there are none.
		Cursor c = getSongCursor();
		
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						Song song = new Song();
						song.load(c);
						ls.add(song);
						c.moveToNext();
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
		
		if (ls.size() <= 0) { ls = Collections.emptyList(); }
		return ls;
	}
	
	public long getSongCount()
	{
		long rowCount = 0;
		String mSql = "";
		mSql = "select count( id ) from song";
	    Cursor c = db.rawQuery(mSql, null);
	    try {
	    	c.moveToFirst();
	    	rowCount = c.getLong(0);
	    } finally {
	    	c.close();
	    }
	    
		return rowCount;
	}
	
	public Cursor getSongCursor()
	{
		// Returns all songs sorted by name and leaves closing the cursor to the caller.
		return db.query("song",
				new String[] {"id", "name", "artist", "genre", "album_art_url"}, 
				null,
				null, 
				null, 
				null, 
				"name");
	}
	
	public long insertStation(long stationId, String name, String streamUrl, String encoding, String websiteUrl, String imageUrl, String description, String longDesc, String genre)
	{		
		ContentValues cv = new ContentValues();
		// The station id is supplied by the caller and written as given, instead of being left for
		// the database to assign.
		cv.put("id", stationId);
		cv.put("name", name);
		cv.put("stream_url", streamUrl);
		cv.put("encoding", encoding);
		cv.put("website_url", websiteUrl);
		cv.put("image_url", imageUrl);
		cv.put("description", description);
		cv.put("long_desc", longDesc);
		cv.put("genre", genre);
		
		return db.insert("station", null, cv);
	}
	
	public long updateStation(long id, String name, String streamUrl, String encoding, String websiteUrl, String imageUrl, String description, String longDesc, String genre)
	{
		ContentValues cv = new ContentValues();
		// The id is written back with its own value, so the row keeps its key while every other
		// column is replaced, with SQL NULL for any null argument.
		cv.put("id", id);
		cv.put("name", name);
		cv.put("stream_url", streamUrl);
		cv.put("encoding", encoding);
		cv.put("website_url", websiteUrl);
		cv.put("image_url", imageUrl);
		cv.put("description", description);
		cv.put("long_desc", longDesc);
		cv.put("genre", genre);
		
		return db.update("station", cv, "id=" + id, null);
	}
	
	public long deleteStation(long id)
	{
		return db.delete("station", "id=" + id, null);
	}

	public Station fetchStationByName(String name)
	{
		Station station = null;

		// When TextUtils.checkNull accepts the name, null is returned before any query runs, which
		// is why the Station object is only created after this check.
		if (TextUtils.checkNull(name))
			return station;

		station = new Station();

		if (name.contains("'"))
			name = name.replaceAll("'", "''");

		// Quotes are doubled as in fetchArtistByName, and the station must match on its exact full
		// name.
		String nameSelection = "name = '" + name + "'";

		Cursor c = db.query("station", new String[]{"id", "name", "stream_url", "encoding", "website_url", "image_url", "description", "long_desc", "genre"}, nameSelection, null, null, null, "name");
		try {
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				station.load(c);
			} else {
				station = null;
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}

		return station;
	}

	public Station fetchStationById(int stationId)
	{
		Station station = new Station();
		// One station by id, or null when no row has it.
		String whereClause = "id = " + stationId;
		
		Cursor c = db.query("station", new String[]{"id", "name", "stream_url", "encoding", "website_url", "image_url", "description", "long_desc", "genre"}, whereClause, null, null, null, "id");
		try {
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				station.load(c);
			} else {
				station = null;
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}
		
		return station;
	}
	
	public List<Station> fetchStationList()
	{
		List<Station> ls = new ArrayList<Station>();		
		// Drains the name-sorted station cursor into new Station objects and closes it; an empty
		// table gives the immutable empty list.
		Cursor c = getStationCursor();
		
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						Station station = new Station();
						station.load(c);
						ls.add(station);
						c.moveToNext();
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
		
		if (ls.size() <= 0) { ls = Collections.emptyList(); }
		return ls;
	}
	
	public long getStationCount()
	{
		long rowCount = 0;
		String mSql = "";
		mSql = "select count( id ) from station";
	    Cursor c = db.rawQuery(mSql, null);
	    try {
	    	c.moveToFirst();
	    	rowCount = c.getLong(0);
	    } finally {
	    	c.close();
	    }
	    
		return rowCount;
	}
	
	public Cursor getStationCursor()
	{
		// Returns every station column sorted by name; the caller closes the cursor.
		return db.query("station",
				new String[] {"id", "name", "stream_url", "encoding", "website_url", "image_url", "description", "long_desc", "genre"}, 
				null,
				null, 
				null, 
				null, 
				"name");
	}
	
	public boolean insertShow(String showId, String showName, String showGenre, String imageUrl, String showHost, String showNetwork, int isPlaying)
	{
		boolean ret = false;		
		// Each text field goes through replaceSingleQuote, which doubles quotes and turns null, an
		// empty string or the text null into the word null; the SQL below wraps every value in
		// quotes, so that is stored as the four-letter text 'null', not SQL NULL.
		showId = this.replaceSingleQuote(showId);
		showName = this.replaceSingleQuote(showName);
		showGenre = this.replaceSingleQuote(showGenre);
		imageUrl = this.replaceSingleQuote(imageUrl);
		showHost = this.replaceSingleQuote(showHost);
		showNetwork = this.replaceSingleQuote(showNetwork);

		try {
			// Values are positional, so they fill the show table's columns in declaration order
			// and their count must match it; the order matches the column list read by
			// getShowCursor. INSERT OR REPLACE removes any existing row that clashes on a unique
			// key before inserting, and isPlaying is appended unquoted as a number.
			db.execSQL("INSERT OR REPLACE INTO show values('" + showId + "','" + showName + "','" + showGenre + "','" + imageUrl + "','" + showHost + "','" + showNetwork + "'," + isPlaying + ")");
			ret = true;
		} catch (SQLException e) {
			// A failed statement is logged and reported as false rather than thrown.
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public boolean insertAllShows(List<Show> showList)
	{
		boolean ret = false;

		try {
			// All rows go into one transaction, so an SQLException in the loop means none of the
			// list is kept.
			db.beginTransaction();
			String showId = "";
			String showName = "";
			String showGenre = "";
			String imageUrl = "";
			String showHost = "";
			String showNetwork = "";
			
			// Every show is written with is_playing fixed at 1; the artiste and call-sign fields
			// fill the host and network columns. An empty list commits an empty transaction and
			// still returns true.
			for (Show show : showList) {
				showId = this.replaceSingleQuote(show.getShowId());
				showName = this.replaceSingleQuote(show.getTitle());
				showGenre = this.replaceSingleQuote(show.getGenre());
				imageUrl = this.replaceSingleQuote(show.getImageUrl());
				showHost = this.replaceSingleQuote(show.getArtiste());
				showNetwork = this.replaceSingleQuote(show.getCallSign());

				db.execSQL("INSERT OR REPLACE INTO show values('" + showId + "','" + showName + "','" + showGenre + "','" + imageUrl + "','" + showHost + "','" + showNetwork + "',1)");
			}
			
			// setTransactionSuccessful has to come before endTransaction, or ending the
			// transaction rolls it back; ret only becomes true after the commit.
			db.setTransactionSuccessful();
			db.endTransaction();
			ret = true;
		} catch (SQLException e) {
			e.printStackTrace();
			// An insert that failed in the loop leaves the transaction open; ending it rolls back.
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
		
		return ret;
	}
	
	private String replaceSingleQuote(String tempString)
	{
		// Null, an empty string and the text null all become null, and Rock 'n' Roll becomes Rock
		// ''n'' Roll; the result is only meant to sit between single quotes in SQL.
		if (null == tempString || tempString.equals("") || tempString.equals("null")) {
			tempString = "null";
		} else {
			tempString = tempString.replaceAll("'", "''");
		}

		return tempString;
	}
	
	public long updateShow(String showId, String showName, String showGenre, String imageUrl, String showHost, String showNetwork, int isPlaying)
	{
		ContentValues cv = new ContentValues();
		// Unlike insertShow, values go through ContentValues, so a null argument is stored as SQL
		// NULL rather than the text null.
		cv.put("show_id", showId);
		cv.put("show_name", showName);
		cv.put("show_genre", showGenre);
		cv.put("image_url", imageUrl);
		cv.put("show_host", showHost);
		cv.put("show_network", showNetwork);
		cv.put("is_playing", isPlaying);
		
		// showId is bound, not quoted; String.valueOf turns a null showId into the text null,
		// which matches the placeholder insertShow writes for a missing id.
		return db.update("show", cv, "show_id=?", new String[]{String.valueOf(showId)});
	}
	
	public void updateAllShows(int isPlaying)
	{
		ContentValues cv = new ContentValues();
		cv.put("is_playing", isPlaying);

		try {
			// A null where clause updates every row in show. Only SQLiteFullException is caught
			// and logged, and other errors reach the caller; rows written later by insertAllShows
			// get is_playing 1 again.
			db.update("show", cv, null, null);
		} catch (SQLiteFullException e) {
			e.printStackTrace();
		}
	}
	
	public long deleteShow(String id)
	{
		// Deletes by bound show_id, so quotes in the id need no escaping.
		return db.delete("show", "show_id=?", new String[]{String.valueOf(id)});
	}
	
	public Show fetchShowByName(String name)
	{
		Show show = new Show();
		String whereClause = "";
		
		if (name.contains("'")) {
			name = name.replaceAll("'", "''");
		}
		
		// insertShow doubles quotes only inside its SQL text, so a stored It's is found by passing
		// It's here.
		whereClause = "show_name = '" + name + "'";
		
		Cursor c = db.query("show", new String[]{"show_id", "show_name", "show_genre", "image_url", "show_host", "show_network", "is_playing"}, whereClause, null, null, null, "show_name");
		try {
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				show.load(c);
			} else {
				show = null;
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}
		
		return show;
	}
	
	public Show fetchShowById(String showId)
	{
		Show show = new Show();
		String whereClause = "show_id = ?";
		
		// The id is bound as an argument, so this lookup needs no quote handling.
		Cursor c = db.query("show", new String[]{"show_id", "show_name", "show_genre", "image_url", "show_host", "show_network", "is_playing"}, whereClause, new String[]{String.valueOf(showId)}, null, null, "show_id");
		try {
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				show.load(c);
			} else {
				show = null;
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}
		
		return show;
	}
	
	public List<Show> fetchShowListByGenre(String genre)
	{
		List<Show> showList = new ArrayList<Show>();
		// Only shows flagged as playing are returned; the genre must match exactly, and rows come
		// back in show_id order.
		String whereClause = "show_genre = ? AND is_playing=1";

		Cursor c = db.query("show", new String[]{"show_id", "show_name", "show_genre", "image_url", "show_host", "show_network", "is_playing"}, whereClause, new String[]{String.valueOf(genre)}, null, null, "show_id");
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						Show show = new Show();
						show.load(c);
						showList.add(show);
						c.moveToNext();
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		}

		if (showList.size() <= 0) { showList = Collections.emptyList(); }
		return showList;		
	}
	
	public List<Show> fetchShowList()
	{
		List<Show> ls = new ArrayList<Show>();		
		Cursor c = getShowCursor();
		
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						Show show = new Show();
						show.load(c);
						ls.add(show);
						c.moveToNext();
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
		
		if (ls.size() <= 0) { ls = Collections.emptyList(); }
		return ls;
	}
	
	public List<Show> searchShowList(String searchString)
	{
		// A null search string throws NullPointerException here.
		searchString = searchString.replaceAll("'", "''");
		List<Show> ls = new ArrayList<Show>();	
		// Matches the text anywhere in show_name or show_network, so jazz becomes LIKE '%jazz%'.
		// Percent and underscore in the search text are not escaped and act as wildcards, and
		// SQLite's LIKE ignores ASCII case by default.
		String whereClause = "show_name LIKE '%" + searchString + "%' OR show_network LIKE '%" + searchString + "%'";

		// The last argument caps the rows at Constants.MAX_NUM_RESULTS, applied after sorting by
		// show_name.
		Cursor c = db.query("show", new String[]{"show_id", "show_name", "show_genre", "image_url", "show_host", "show_network", "is_playing"}, whereClause, null, null, null, "show_name", String.valueOf(Constants.MAX_NUM_RESULTS));
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						Show show = new Show();
						show.load(c);
						ls.add(show);
						c.moveToNext();
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
		
		if (ls.size() <= 0) { ls = Collections.emptyList(); }
		return ls;
	}
	
	public long getShowCount()
	{
		long rowCount = 0;
		String mSql = "";
		// Counts the rows whose show_id is not null.
		mSql = "select count( show_id ) from show";
	    Cursor c = db.rawQuery(mSql, null);
	    try {
	    	c.moveToFirst();
	    	rowCount = c.getLong(0);
	    } finally {
	    	c.close();
	    }
	    
		return rowCount;
	}
	
	public Cursor getShowCursor()
	{
		return db.query("show",
				new String[] {"show_id", "show_name", "show_genre", "image_url", "show_host", "show_network", "is_playing"}, 
				null,
				null, 
				null, 
				null, 
				"show_name");
	}
	
	public long insertFavoriteArtist(int artistId)
	{
		ContentValues cv = new ContentValues();
		cv.put("artist_id", artistId);
		
		// Stores only the artist id; nothing here checks that the artist exists or is not already
		// a favourite.
		return db.insert("favorite_artists", null, cv);
	}
	
	public long updateFavoriteArtist(int id, int artistId)
	{
		ContentValues cv = new ContentValues();
		cv.put("artist_id", artistId);
		
		// Keyed by the favourite row's own id, whereas deleteFavoriteArtist and
		// fetchFavoriteArtistByArtistId go by artist_id.
		return db.update("favorite_artists", cv, "id=" + id, null);
	}
	
	public long deleteFavoriteArtist(int artistId)
	{
		// Removes every favourite row for this artist, so duplicates from repeated inserts all go
		// in one call.
		return db.delete("favorite_artists", "artist_id=" + artistId, null);
	}
	
	public FavoriteArtist fetchFavoriteArtistByArtistId(int artistId)
	{
		FavoriteArtist favoriteArtist = new FavoriteArtist();
		String whereClause = "artist_id = " + artistId;
		
		// If the artist appears more than once, the row with the lowest id is loaded.
		Cursor c = db.query("favorite_artists", new String[]{"id", "artist_id"}, whereClause, null, null, null, "id");
		try {
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				favoriteArtist.load(c);
			} else {
				favoriteArtist = null;
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}
		
		return favoriteArtist;
	}
	
	public List<FavoriteArtist> fetchFavoriteArtistList(int limit)
	{
		List<FavoriteArtist> ls = new ArrayList<FavoriteArtist>();		
		Cursor c = getFavoriteArtistCursor(limit);
		
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						FavoriteArtist favoriteArtist = new FavoriteArtist();
						favoriteArtist.load(c);
						ls.add(favoriteArtist);
						c.moveToNext();
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
		
		if (ls.size() <= 0) { ls = Collections.emptyList(); }
		return ls;
	}
	
	public long getFavoriteArtistCount()
	{
		long rowCount = 0;
		String mSql = "";
		mSql = "select count( id ) from favorite_artists";
	    Cursor c = db.rawQuery(mSql, null);
	    try {
	    	c.moveToFirst();
	    	rowCount = c.getLong(0);
	    } finally {
	    	c.close();
	    }
	    
		return rowCount;
	}
	
	public Cursor getFavoriteArtistCursor(int limit)
	{
		// Newest favourites come first, by descending id. A limit of 0 or less passes an empty
		// string, which SQLiteDatabase.query treats as no LIMIT; a limit of 5 becomes LIMIT 5.
		return db.query("favorite_artists",
				new String[]{"id", "artist_id"}, 
				null,
				null, 
				null, 
				null, 
				"id DESC", 
				limit <= 0 ? "" : Integer.toString(limit));

	}
	
	public long insertFavoriteSong(int songId)
	{
		ContentValues cv = new ContentValues();
		cv.put("song_id", songId);
		
		// Same contract as insertFavoriteArtist: one row holding the song id, with no existence or
		// duplicate check.
		return db.insert("favorite_songs", null, cv);
	}
	
	public long updateFavoriteSong(int id, int songId)
	{
		ContentValues cv = new ContentValues();
		cv.put("song_id", songId);
		
		return db.update("favorite_songs", cv, "id=" + id, null);
	}
	
	public long deleteFavoriteSong(int songId)
	{
		// Deletes by song_id, not by the row id that updateFavoriteSong uses.
		return db.delete("favorite_songs", "song_id=" + songId, null);
	}
	
	public FavoriteSong fetchFavoriteSongBySongId(int songId)
	{
		FavoriteSong favoriteSong = new FavoriteSong();
		String whereClause = "song_id = " + songId;
		
		Cursor c = db.query("favorite_songs", new String[]{"id", "song_id"}, whereClause, null, null, null, "id");
		try {
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				favoriteSong.load(c);
			} else {
				favoriteSong = null;
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}
		
		return favoriteSong;
	}
	
	public List<FavoriteSong> fetchFavoriteSongList(int limit)
	{
		List<FavoriteSong> ls = new ArrayList<FavoriteSong>();		
		Cursor c = getFavoriteSongCursor(limit);
		
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						FavoriteSong favoriteSong = new FavoriteSong();
						favoriteSong.load(c);
						ls.add(favoriteSong);
						c.moveToNext();
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
		
		if (ls.size() <= 0) { ls = Collections.emptyList(); }
		return ls;
	}
	
	public long getFavoriteSongCount()
	{
		long rowCount = 0;
		String mSql = "";
		mSql = "select count( id ) from favorite_songs";
	    Cursor c = db.rawQuery(mSql, null);
	    try {
	    	c.moveToFirst();
	    	rowCount = c.getLong(0);
	    } finally {
	    	c.close();
	    }
	    
		return rowCount;
	}
	
	/**
	 * This cursor method is private, unlike the artist, station and show versions, so song
	 * favourites are read only through fetchFavoriteSongList.
	 */
	private Cursor getFavoriteSongCursor(int limit)
	{
		return db.query("favorite_songs",
				new String[]{"id", "song_id"}, 
				null,
				null, 
				null, 
				null, 
				"id DESC", 
				limit <= 0 ? "" : Integer.toString(limit));

	}
	
	public long insertFavoriteStation(long stationId)
	{
		ContentValues cv = new ContentValues();
		// Station ids are longs here, the same type insertStation takes.
		cv.put("station_id", stationId);
		
		return db.insert("favorite_stations", null, cv);
	}
	
	public long updateFavoriteStation(int id, long stationId)
	{
		ContentValues cv = new ContentValues();
		cv.put("station_id", stationId);
		
		return db.update("favorite_stations", cv, "id=" + id, null);
	}
	
	public long deleteFavoriteStation(long stationId)
	{
		// Removes all favourite rows for this station id.
		return db.delete("favorite_stations", "station_id=" + stationId, null);
	}
	
	public FavoriteStation fetchFavoriteStationByStationId(long stationId)
	{
		FavoriteStation favoriteStation = new FavoriteStation();
		String whereClause = "station_id = " + stationId;
		
		Cursor c = db.query("favorite_stations", new String[]{"id", "station_id"}, whereClause, null, null, null, "id");
		try {
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				favoriteStation.load(c);
			} else {
				favoriteStation = null;
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}
		
		return favoriteStation;
	}
	
	public List<FavoriteStation> fetchFavoriteStationList(int limit)
	{
		List<FavoriteStation> ls = new ArrayList<FavoriteStation>();		
		Cursor c = getFavoriteStationCursor(limit);
		
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						FavoriteStation favoriteStation = new FavoriteStation();
						favoriteStation.load(c);
						ls.add(favoriteStation);
						c.moveToNext();
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
		
		if (ls.size() <= 0) { ls = Collections.emptyList(); }
		return ls;
	}
	
	public long getFavoriteStationCount()
	{
		long rowCount = 0;
		String mSql = "";
		mSql = "select count( id ) from favorite_stations";
	    Cursor c = db.rawQuery(mSql, null);
	    try {
	    	c.moveToFirst();
	    	rowCount = c.getLong(0);
	    } finally {
	    	c.close();
	    }
	    
		return rowCount;
	}
	
	public Cursor getFavoriteStationCursor(int limit)
	{
		return db.query("favorite_stations",
				new String[]{"id", "station_id"}, 
				null,
				null, 
				null, 
				null, 
				"id DESC", 
				limit <= 0 ? "" : Integer.toString(limit));

	}
	
	public long insertFavoriteShow(String showId)
	{
		ContentValues cv = new ContentValues();
		// Show ids are text, so this table's delete and lookup bind them as arguments instead of
		// concatenating them.
		cv.put("show_id", showId);
		
		return db.insert("favorite_shows", null, cv);
	}
	
	public long updateFavoriteShow(int id, String showId)
	{
		ContentValues cv = new ContentValues();
		cv.put("show_id", showId);
		
		return db.update("favorite_shows", cv, "id='" + id + "'", null);
	}
	
	public long deleteFavoriteShow(String showId)
	{
		return db.delete("favorite_shows", "show_id=?", new String[]{String.valueOf(showId)});
	}
	
	public FavoriteShow fetchFavoriteShowByShowId(String showId)
	{
		FavoriteShow favoriteShow = new FavoriteShow();
		String whereClause = "show_id = ?";
		
		// Returns the oldest favourite row for the show, or null.
		Cursor c = db.query("favorite_shows", new String[]{"id", "show_id"}, whereClause, new String[]{String.valueOf(showId)}, null, null, "id");
		try {
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				favoriteShow.load(c);
			} else {
				favoriteShow = null;
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}
		
		return favoriteShow;
	}
	
	public List<FavoriteShow> fetchFavoriteShowList(int limit)
	{
		List<FavoriteShow> ls = new ArrayList<FavoriteShow>();		
		Cursor c = getFavoriteShowCursor(limit);
		
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						FavoriteShow favoriteShow = new FavoriteShow();
						favoriteShow.load(c);
						ls.add(favoriteShow);
						c.moveToNext();
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
		
		if (ls.size() <= 0) { ls = Collections.emptyList(); }
		return ls;
	}
	
	public long getFavoriteShowCount()
	{
		long rowCount = 0;
		String mSql = "";
		mSql = "select count( id ) from favorite_shows";
	    Cursor c = db.rawQuery(mSql, null);
	    try {
	    	c.moveToFirst();
	    	rowCount = c.getLong(0);
	    } finally {
	    	c.close();
	    }
	    
		return rowCount;
	}
	
	public Cursor getFavoriteShowCursor(int limit)
	{
		return db.query("favorite_shows",
				new String[]{"id", "show_id"}, 
				null,
				null, 
				null, 
				null, 
				"id DESC", 
				limit <= 0 ? "" : Integer.toString(limit));

	}
	
	public long insertHistory(int songId, long stationId, int artistId, String showId, long dateTime)
	{
		ContentValues cv = new ContentValues();
		// One row per play event, holding song, station, artist and show ids with a timestamp;
		// none of the ids is checked against its own table.
		cv.put("song_id", songId);
		cv.put("station_id", stationId);
		cv.put("artist_id", artistId);
		cv.put("show_id", showId);
		cv.put("date_time", dateTime);
		
		return db.insert("history", null, cv);
	}
	
	public long updateHistory(int id, int songId, long stationId, int artistId, String showId, long dateTime)
	{
		ContentValues cv = new ContentValues();
		cv.put("song_id", songId);
		cv.put("station_id", stationId);
		cv.put("artist_id", artistId);
		cv.put("show_id", showId);
		cv.put("date_time", dateTime);
		
		return db.update("history", cv, "id=" + id, null);
	}
	
	public long deleteHistoryBySongIdAndSongStamp(int songId, long songStamp)
	{
		// Both conditions must hold, so only this song's entry at exactly this timestamp is
		// removed.
		return db.delete("history", "song_id=" + songId + " and date_time=" + songStamp, null);
	}
	
	public long deleteHistoryByShowIdAndSongStamp(String showId, long songStamp)
	{
		// The show id is bound and the timestamp is concatenated as a number.
		return db.delete("history", "show_id=? and date_time=" + songStamp, new String[]{String.valueOf(showId)});
	}
	
	public long deleteHistoryOlderThan(long dateTime)
	{
		String whereClause = "";
		// Strict less-than, so with dateTime 1000 a row stamped 999 is deleted and one stamped
		// 1000 is kept; fetchHistoryListByTime uses the same test, so it lists exactly the rows
		// this would delete.
		whereClause = "date_time < " + dateTime;
		
		return db.delete("history", whereClause, null);
	}
	
	public List<History> fetchHistoryListByShowId(String showId)
	{
		List<History> ls = new ArrayList<History>();		
		String whereClause = "show_id = ?";
		
		// Ordered by id, which lists entries oldest inserted first.
		Cursor c = db.query("history", new String[]{"id", "song_id", "station_id", "artist_id", "show_id", "date_time"}, whereClause, new String[]{String.valueOf(showId)}, null, null, "id");
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						History history = new History();
						history.load(c);
						ls.add(history);
						c.moveToNext();
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
		
		if (ls.size() <= 0) { ls = Collections.emptyList(); }
		return ls;
	}
	
	public List<History> fetchHistoryListBySongId(int songId)
	{
		List<History> ls = new ArrayList<History>();		
		String whereClause = "song_id = " + songId;
		
		// Ordered by timestamp with the newest plays first.
		Cursor c = db.query("history", new String[]{"id", "song_id", "station_id", "artist_id", "show_id", "date_time"}, whereClause, null, null, null, "date_time DESC");
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						History history = new History();
						history.load(c);
						ls.add(history);
						c.moveToNext();
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
		
		if (ls.size() <= 0) { ls = Collections.emptyList(); }
		return ls;
	}
	
	public List<History> fetchHistoryListByArtistId(int artistId)
	{
		List<History> ls = new ArrayList<History>();		
		String whereClause = "artist_id = " + artistId;
		
		// Ordered by id, oldest inserted first, as in the lookup by show.
		Cursor c = db.query("history", new String[]{"id", "song_id", "station_id", "artist_id", "show_id", "date_time"}, whereClause, null, null, null, "id");
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						History history = new History();
						history.load(c);
						ls.add(history);
						c.moveToNext();
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
		
		if (ls.size() <= 0) { ls = Collections.emptyList(); }
		return ls;
	}
	
	public List<History> fetchHistoryListByTime(long timeBefore)
	{
		List<History> ls = new ArrayList<History>();		
		String whereClause = "date_time < " + timeBefore;
		
		// Entries older than the given time, newest of those first.
		Cursor c = db.query("history", new String[]{"id", "song_id", "station_id", "artist_id", "show_id", "date_time"}, whereClause, null, null, null, "date_time DESC");
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						History history = new History();
						history.load(c);
						ls.add(history);
						c.moveToNext();
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
		
		if (ls.size() <= 0) { ls = Collections.emptyList(); }
		return ls;
	}
	
	public List<History> fetchHistoryList(int limit)
	{
		List<History> ls = new ArrayList<History>();		
		// Entries come newest inserted first from getHistoryCursor, under the same limit rule as
		// the favourite cursors.
		Cursor c = getHistoryCursor(limit);
		
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						History history = new History();
						history.load(c);
						ls.add(history);
						c.moveToNext();
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
		
		if (ls.size() <= 0) { ls = Collections.emptyList(); }
		return ls;
	}
	
	public long getHistoryCount()
	{
		long rowCount = 0;
		String mSql = "";
		mSql = "select count( id ) from history";
	    Cursor c = db.rawQuery(mSql, null);
	    try {
	    	c.moveToFirst();
	    	rowCount = c.getLong(0);
	    } finally {
	    	c.close();
	    }
	    
		return rowCount;
	}
	
	public Cursor getHistoryCursor(int limit)
	{
		return db.query("history",
				new String[]{"id", "song_id", "station_id", "artist_id", "show_id", "date_time"}, 
				null,
				null, 
				null, 
				null, 
				"id DESC", 
				limit <= 0 ? "" : Integer.toString(limit));

	}
	
	public long insertTopSong(int songId, int genreType, long dateFirstNew)
	{
		ContentValues cv = new ContentValues();
		// Under the schema created in fetchTopSongBySongId, song_id is unique and genre_type may
		// not be null, so a second insert for the same song returns -1.
		cv.put("song_id", songId);
		cv.put("genre_type", genreType);
		cv.put("date_first_new", dateFirstNew);
		
		return db.insert("top_songs", null, cv);
	}
	
	public long updateTopSong(int id, int songId, int genreType, long dateFirstNew)
	{
		ContentValues cv = new ContentValues();
		cv.put("song_id", songId);
		cv.put("genre_type", genreType);
		cv.put("date_first_new", dateFirstNew);
		
		return db.update("top_songs", cv, "id=" + id, null);
	}
	
	public long deleteTopSong(int songId)
	{
		// Deletes by song_id rather than by the row id that updateTopSong uses.
		return db.delete("top_songs", "song_id=" + songId, null);
	}
	
	public TopSong fetchTopSongBySongId(int songId)
	{
		TopSong topSong = new TopSong();
		String whereClause = "song_id = " + songId;
		Cursor c = null;

		// The query is inside the try, so a failure such as a missing table lands in the catch
		// block below.
		try {
			c = db.query("top_songs", new String[]{"id", "song_id", "genre_type", "date_first_new"}, whereClause, null, null, null, "id");
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				topSong.load(c);
			} else {
				topSong = null;
			}
		} catch (SQLException e) {
			// the table may be missing; create it so later calls succeed
			String sql = "CREATE TABLE IF NOT EXISTS top_songs (id integer primary key autoincrement, song_id integer unique, genre_type integer not null, date_first_new integer) ";
			// CREATE TABLE IF NOT EXISTS leaves an existing table unchanged; this call still
			// returns null even when the table was just created.
			db.execSQL(sql);
			topSong = null;
		} finally {
			if (null != c) {
				c.close();
			}
		}
		
		return topSong;
	}
}
