/*
 * FavoriteSong links a song id to a row in the favourite songs table. It routes insert, update,
 * load and delete through the DbAdapter singleton and returns true unless the adapter signals
 * failure.
 */
package com.obbemex.radio.models;

import android.database.Cursor;

import com.obbemex.radio.database.DbAdapter;

public class FavoriteSong extends DbObject {
    
    private int id;

    private int songId;
    
    public static final String TABLE_NAME = "favorite_songs";
    public static final String ID = "id";
    public static final String SONG_ID = "song_id";

    @Override
    public boolean insert() {
        
        long insertId =
                DbAdapter.getSingleInstance().insertFavoriteSong(songId);
        
        if (insertId != -1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean update() {
        
        // The condition is written the other way round from the other favourite classes, but the
        // rule is the same: only -1 means failure.
        long numRowsAffected =
                DbAdapter.getSingleInstance().updateFavoriteSong(id, songId);
        
        if (numRowsAffected == -1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void load(Cursor cursor) {
        
        try {
            // Both ints are read by column name. If a column is missing, the exception is caught
            // and the fields not yet read keep their previous values.
            id = cursor.getInt(cursor.getColumnIndex(ID));
            songId = cursor.getInt(cursor.getColumnIndex(SONG_ID));
        } catch (Exception e) {
            
        }
    }

    @Override
    public boolean delete() {
        
        // Deletion is keyed on songId, not id. Any count of zero or more, including a case where
        // no rows matched, is reported as true.
        long numRowsDeleted =
                DbAdapter.getSingleInstance().deleteFavoriteSong(songId);
        
        if (numRowsDeleted > -1) {
            return true;
        } else {
            return false;
        }
    }
    
    public FavoriteSong() {
        
    }
    
    public FavoriteSong(int songId) {
        this.songId = songId;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public int getId() {
        return id;
    }
    
    public void setSongId(int songId) {
        this.songId = songId;
    }
    
    public int getSongId() {
        return songId;
    }
}
