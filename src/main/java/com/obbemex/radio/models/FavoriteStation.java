/*
 * FavoriteStation records a favourited station by its long station id alongside an int row id. It
 * forwards insert, update, load and delete to the DbAdapter singleton and maps each result to a
 * boolean.
 */
package com.obbemex.radio.models;

import android.database.Cursor;

import com.obbemex.radio.database.DbAdapter;

public class FavoriteStation extends DbObject {
    
    private int id;
    /**
     * This id is a long, unlike the int ids in the other favourite classes. The load method reads
     * it with getLong, so large values are not truncated.
     */
    private long stationId;
    
    public static final String TABLE_NAME = "favorite_stations";
    public static final String ID = "id";
    public static final String STATION_ID = "station_id";

    @Override
    public boolean insert() {
        
        long insertId =
                DbAdapter.getSingleInstance().insertFavoriteStation(stationId);
        
        if (insertId != -1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean update() {
        
        long numRowsUpdated =
                DbAdapter.getSingleInstance().updateFavoriteStation(id, stationId);
        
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
            stationId = cursor.getLong(cursor.getColumnIndex(STATION_ID));
        } catch (Exception e) {
            
        }
        
    }

    @Override
    public boolean delete() {
        
        // Rows are matched by stationId. A result of 0, meaning nothing was removed, still returns
        // true, because only -1 or below counts as failure.
        long numRowsDeleted =
                DbAdapter.getSingleInstance().deleteFavoriteStation(stationId);
        
        if (numRowsDeleted > -1) {
            return true;
        } else {
            return false;
        }
    }
    
    public FavoriteStation() {
        
    }
    
    public FavoriteStation(long stationId) {
        this.stationId = stationId;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public int getId() {
        return id;
    }
    
    public void setStationId(long stationId) {
        this.stationId = stationId;
    }
    
    public long getStationId() {
        return stationId;
    }
}
