/*
 * FavoriteArtist marks an artist as a favourite by holding a row id and the artist's id. It
 * forwards insert, update, load and delete to the DbAdapter singleton and reports success as a
 * boolean.
 */
package com.obbemex.radio.models;

import android.database.Cursor;

import com.obbemex.radio.database.DbAdapter;

public class FavoriteArtist extends DbObject {
    
    private int id;
    private int artistId;
    
    public static final String TABLE_NAME = "favorite_artists";
    public static final String ID = "id";
    public static final String ARTIST_ID = "artist_id";

    @Override
    public boolean insert() {
        
        // Only the artist id is passed, and this call does not assign the row id field.
        long insertId = DbAdapter.getSingleInstance().insertFavoriteArtist(artistId);
        
        if (insertId != -1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean update() {
        
        long numRowsUpdated = DbAdapter.getSingleInstance().updateFavoriteArtist(id, artistId);
        
        if (numRowsUpdated != -1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void load(Cursor cursor) {
        
        try {
            // The row id and artist id are read by column name from the cursor's current row. A
            // failure leaves the remaining field unchanged.
            id = cursor.getInt(cursor.getColumnIndex(ID));
            artistId = cursor.getInt(cursor.getColumnIndex(ARTIST_ID));
        } catch (Exception e) {
            
        }
    }

    @Override
    public boolean delete() {
        
        // Deletion is keyed on artistId rather than the row id, so only artistId needs to be set
        // before calling this.
        long numRowsDeleted = DbAdapter.getSingleInstance().deleteFavoriteArtist(artistId);
        
        if (numRowsDeleted > -1) {
            return true;
        } else {
            return false;
        }
    }

    public FavoriteArtist() {
        
    }
    
    public FavoriteArtist(int artistId) {
        this.artistId = artistId;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public int getId() {
        return id;
    }
    
    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }
    
    public int getArtistId() {
        return artistId;
    }
}
