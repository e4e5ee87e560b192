/*
 * History records one play event: which song, station, artist and show were involved, and when,
 * stored as a long dateTime. Instances are built with the five-value constructor before insert, or
 * filled from a cursor by load, which also sets the row id that update needs. Deletion works on
 * the pair of songId and dateTime rather than the row id. The deleteOlderThan method prunes by
 * time and does not use this object's own fields.
 */
package com.obbemex.radio.models;

import android.database.Cursor;

import com.obbemex.radio.database.DbAdapter;

public class History extends DbObject {
    
    private int id;
    private int songId;
    private long stationId;
    private int artistId;
    private String showId;
    /**
     * This time value is compared by deleteOlderThan and is used with songId to identify a row in
     * delete. Its unit is whatever the caller stores, since nothing here converts it.
     */
    private long dateTime;
    
    public static final String TABLE_NAME = "history";
    public static final String ID = "id";
    public static final String SONG_ID = "song_id";
    public static final String STATION_ID = "station_id";
    public static final String ARTIST_ID = "artist_id";
    public static final String SHOW_ID = "show_id";
    public static final String DATE_TIME = "date_time";

    public History() {
        
    }

    /**
     * The row id stays at 0 here and is only filled by load or setId, so update on an object from
     * this constructor targets id 0.
     */
    public History(int songId, long stationId, int artistId, String showId,
            long dateTime) {
        this.songId = songId;
        this.stationId = stationId;
        this.artistId = artistId;
        this.showId = showId;
        this.dateTime = dateTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public long getStationId() {
        return stationId;
    }

    public void setStationId(long stationId) {
        this.stationId = stationId;
    }

    public int getArtistId() {
        return artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public boolean insert() {
        
        long insertId = DbAdapter.getSingleInstance().insertHistory(songId,
                stationId, artistId, showId, dateTime);
        
        if (insertId != -1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete() {
        
        // Matching on songId plus dateTime lets a caller remove an entry it just built, without
        // the row id, which insert does not return.
        long numRowsDeleted =
                DbAdapter.getSingleInstance().deleteHistoryBySongIdAndSongStamp(songId, dateTime);
        
        if (numRowsDeleted > -1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean update() {
        
        // All five values are rewritten on the row with this id.
        long numRowsUpdated = DbAdapter.getSingleInstance().updateHistory(id,
                songId, stationId, artistId, showId, dateTime);
        
        if (numRowsUpdated != -1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void load(Cursor cursor) {
        
        try {
            // Columns are read in order. An exception on any of them is caught, so the later
            // fields keep their previous values.
            id = cursor.getInt(cursor.getColumnIndex(ID));
            songId = cursor.getInt(cursor.getColumnIndex(SONG_ID));
            stationId = cursor.getLong(cursor.getColumnIndex(STATION_ID));
            artistId = cursor.getInt(cursor.getColumnIndex(ARTIST_ID));
            showId = cursor.getString(cursor.getColumnIndex(SHOW_ID));
            dateTime = cursor.getLong(cursor.getColumnIndex(DATE_TIME));
        } catch (Exception e) {
            
        }
    }
    
    /**
     * Deletes all history that is older than a certain date and time.
     * 
     * @param dateTime
     *            The date and time
     * 
     * @return True if the delete did not fail or false if it failed
     */
    public boolean deleteOlderThan(long dateTime) {
        
        long numRowsDeleted =
                DbAdapter.getSingleInstance().deleteHistoryOlderThan(dateTime);
        
        if (numRowsDeleted > -1) {
            return true;
        } else {
            return false;
        }
    }
}
