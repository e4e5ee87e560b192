/*
 * Maps one top_songs row to an object and back: load(Cursor) fills the fields from a query row by
 * column name, and insert, update and delete hand the fields to the DbAdapter singleton, which
 * does the SQL. A TopSong built with the three-argument constructor has id 0 until it is loaded
 * from a cursor, so only a loaded object carries the row id that update() passes on.
 */
package com.obbemex.radio.models;

import android.database.Cursor;

import com.obbemex.radio.database.DbAdapter;

/**
 * Row in the top_songs table: when a song was first seen among a genre's top songs.
 */
public class TopSong extends DbObject {
    
    private int id;
    private int songId;
    private int genreType;
    private long dateFirstNew;
    
    public static final String TABLE_NAME = "top_songs";
    public static final String ID = "id";
    public static final String SONG_ID = "song_id";
    public static final String GENRE_TYPE = "genre_type";
    public static final String DATE_FIRST_NEW = "date_first_new";
    
    public TopSong() {
        
    }
    
    public TopSong(int songId, int genreType, long dateFirstNew) {
        this.songId = songId;
        this.genreType = genreType;
        this.dateFirstNew = dateFirstNew;
    }

    @Override
    public boolean insert() {
        
        long insertId = DbAdapter.getSingleInstance().insertTopSong(songId,
                genreType, dateFirstNew);
        
        return insertId != -1;
    }

    @Override
    public boolean update() {
        
        long numRowsUpdated = DbAdapter.getSingleInstance().updateTopSong(id,
                songId, genreType, dateFirstNew);
        
        return numRowsUpdated != -1;
    }

    @Override
    public void load(Cursor cursor) {
        
        try {
            // Columns are found by name, so the query may select them in any order; if one is
            // missing, its lookup throws and that field and the ones after it keep their old
            // values.
            id = cursor.getInt(cursor.getColumnIndex(ID));
            songId = cursor.getInt(cursor.getColumnIndex(SONG_ID));
            genreType = cursor.getInt(cursor.getColumnIndex(GENRE_TYPE));
            dateFirstNew = cursor.getLong(cursor.getColumnIndex(DATE_FIRST_NEW));
        } catch (Exception e) {
            
        }
    }

    @Override
    public boolean delete() {
        
        // deleteTopSong receives only songId, so the row id read by load() plays no part in a
        // delete.
        long numRowsDeleted = DbAdapter.getSingleInstance().deleteTopSong(songId);
        
        return numRowsDeleted > -1;
    }
    
    public long getDateFirstNew() {
        return dateFirstNew;
    }
}
