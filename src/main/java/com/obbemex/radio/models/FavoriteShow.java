/*
 * FavoriteShow stores a favourited show by its string show id plus a row id. It delegates insert,
 * update, load and delete to the DbAdapter singleton and converts each returned long into a
 * boolean.
 */
package com.obbemex.radio.models;

import android.database.Cursor;

import com.obbemex.radio.database.DbAdapter;

public class FavoriteShow extends DbObject {
    
    private int id;
    private String showId;
    
    public static final String TABLE_NAME = "favorite_shows";
    public static final String ID = "id";
    public static final String SHOW_ID = "show_id";

    @Override
    public boolean insert() {
        
        // Only showId is passed. A row id of -1 from the adapter means the insert failed.
        long insertId =
                DbAdapter.getSingleInstance().insertFavoriteShow(showId);
        
        if (insertId != -1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean update() {
        
        // The update targets the row by id, so id must have been loaded or set first; otherwise it
        // is still 0.
        long numRowsUpdated =
                DbAdapter.getSingleInstance().updateFavoriteShow(id, showId);
        
        if (numRowsUpdated != -1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void load(Cursor cursor) {
        
        try {
            id = cursor.getInt(cursor.getColumnIndex(ID));
            showId = cursor.getString(cursor.getColumnIndex(SHOW_ID));
        } catch (Exception e) {
            
        }
        
    }

    @Override
    public boolean delete() {
        
        // Removal matches on showId, so an instance built with the one-argument constructor can
        // delete without knowing its row id.
        long numRowsDeleted =
                DbAdapter.getSingleInstance().deleteFavoriteShow(showId);
        
        if (numRowsDeleted > -1) {
            return true;
        } else {
            return false;
        }
    }
    
    public FavoriteShow() {
        
    }
    
    public FavoriteShow(String showId) {
        this.showId = showId;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public int getId() {
        return id;
    }
    
    public void setShowId(String showId) {
        this.showId = showId;
    }
    
    public String getShowId() {
        return showId;
    }
}
