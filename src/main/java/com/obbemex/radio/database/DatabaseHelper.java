/*
 * Creates and migrates the app's SQLite database. onCreate builds the artist, favorites, history,
 * song, station, show and top-songs tables from the schema strings, and onUpgrade adds columns and
 * tables for databases created at older versions. SQLiteOpenHelper decides which of the two to
 * call by comparing the stored version with DATABASE_VERSION. The create strings describe the
 * latest layout, so a new column must go both into its create string and into a new upgrade case.
 */
package com.obbemex.radio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
	 * each bump needs a matching case below.
	 */
	protected static final int DATABASE_VERSION = 4;
	protected static final String DATABASE_NAME = "radio_app";
	protected Context mCtx;
	
	/**
	 * Names are unique without regard to case, so inserting ABBA when Abba exists breaks the
	 * constraint.
	 */
	protected static final String DATABASE_CREATE_TABLE_ARTIST = 
		"create table artist (id integer primary key autoincrement, "
		+ "name text unique collate nocase, "
		+ "image_url text) ";
	
	protected static final String DATABASE_CREATE_TABLE_FAVORITE_ARTISTS = 
		"create table favorite_artists (id integer primary key autoincrement, "
		+ "artist_id integer not null unique) ";
	
	protected static final String DATABASE_CREATE_TABLE_FAVORITE_SONGS = 
		"create table favorite_songs (id integer primary key autoincrement, "
		+ "song_id integer unique) ";
	
	protected static final String DATABASE_CREATE_TABLE_FAVORITE_STATIONS = 
		"create table favorite_stations (id integer primary key autoincrement, "
		+ "station_id integer not null unique) ";
	
	protected static final String DATABASE_CREATE_TABLE_FAVORITE_SHOWS = 
		"create table favorite_shows (id integer primary key autoincrement, "
		+ "show_id text not null unique) ";
	
	protected static final String DATABASE_CREATE_TABLE_HISTORY = 
		"create table history (id integer primary key autoincrement, "
		+ "song_id integer, "
		+ "station_id integer, "
		+ "artist_id integer, "
		+ "show_id text, "
		+ "date_time integer not null) ";
	
	/**
	 * A song is identified by name and artist together, compared case-insensitively, so the same
	 * title by two artists gives two rows.
	 */
	protected static final String DATABASE_CREATE_TABLE_SONG = 
		"create table song (id integer primary key autoincrement, "
		+ "name text collate nocase, "
		+ "artist text collate nocase, "
		+ "genre text, "
		+ "album_art_url text, "
		+ "unique (name, artist)) ";
	
	protected static final String DATABASE_CREATE_TABLE_STATION =
		"create table station (id integer unique primary key, "
		+ "name text collate nocase, "
		+ "stream_url text, "
		+ "encoding text, "
		+ "website_url text, "
		+ "image_url text, "
		+ "description text, "
		+ "long_desc text, "
		+ "genre text) ";
	
	protected static final String DATABASE_CREATE_TABLE_SHOW =
		"create table show (show_id text unique primary key, "
		+ "show_name text collate nocase, "
		+ "show_genre text, "
		+ "image_url text, "
		+ "show_host text, "
		+ "show_network text, "
		+ "is_playing integer default 1) ";
	
	protected static final String DATABASE_CREATE_TABLE_TOP_SONGS =
		"create table top_songs (id integer primary key autoincrement, "
		+ "song_id integer unique, "
		+ "genre_type integer not null, "
		+ "date_first_new integer) ";
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mCtx = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE_TABLE_ARTIST);
		
		db.execSQL(DATABASE_CREATE_TABLE_FAVORITE_ARTISTS);
		db.execSQL(DATABASE_CREATE_TABLE_FAVORITE_SONGS);
		db.execSQL(DATABASE_CREATE_TABLE_FAVORITE_STATIONS);
		db.execSQL(DATABASE_CREATE_TABLE_FAVORITE_SHOWS);
		
		db.execSQL(DATABASE_CREATE_TABLE_HISTORY);
		
		db.execSQL(DATABASE_CREATE_TABLE_SONG);
		db.execSQL(DATABASE_CREATE_TABLE_STATION);
		db.execSQL(DATABASE_CREATE_TABLE_SHOW);
		db.execSQL(DATABASE_CREATE_TABLE_TOP_SONGS);
		
		// Called with oldVersion equal to DATABASE_VERSION (4), which matches no case, so nothing
		// runs; the create strings already include every upgraded column and table.
		onUpgrade(db, DATABASE_VERSION, DATABASE_VERSION);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// each step falls through so that all later upgrades are applied too
		switch(oldVersion) {
			// Example: upgrading from version 1 adds long_desc, then is_playing, then creates
			// top_songs; from 3 only top_songs is created.
			case 1:
				db.execSQL("ALTER TABLE station ADD COLUMN long_desc text");
			
			case 2:
				db.execSQL("ALTER TABLE show ADD COLUMN is_playing integer default 1");
				
			case 3:
				db.execSQL(DATABASE_CREATE_TABLE_TOP_SONGS);
		
		}
		
	}

}
