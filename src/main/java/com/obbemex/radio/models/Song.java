/*
 * Song is a playable item with two separate persistence paths. Its insert, update, load and delete
 * methods save only the title, artist, genre and album art URL, with id as the row key, through
 * the DbAdapter singleton. The station, timing, playback counters and flags live only in memory
 * and, apart from id and isTopSong, travel through the parcel written by writeToParcel and read by
 * the Parcel constructor. Both non-parcel constructors stamp currentTimeStamp with the creation
 * time in milliseconds.
 */
package com.obbemex.radio.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.obbemex.radio.database.DbAdapter;

import java.util.Date;

public class Song extends PlayableItem implements Parcelable {
    
    /**
     * A date pattern of four-digit year, month and day, then 24-hour hours, minutes and seconds.
     * Nothing here applies it, and songStamp itself is held as a long.
     */
    public static final String songStampFormat = "yyyy-MM-dd HH:mm:ss";
    
    private long stationId;
    private int secondsRemaining;
    private long currentTimeStamp;
    /**
     * Defaults to -1 rather than 0 for objects built by either non-parcel constructor. A parcelled
     * Song carries over whatever value was written.
     */
    private int numStationsPlaying = -1;
    private long songStamp;
    private int id;
    private boolean isNew;
    private boolean isTopSong;
    
    public static final String TABLE_NAME = "song";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String ARTIST = "artist";
    public static final String GENRE = "genre";
    public static final String ALBUM_ART_URL = "album_art_url";
    public static final String IS_TOP_SONG = "is_top_song";
    
    public Song() {
        // Date.getTime gives milliseconds since the epoch, so two Songs created one second apart
        // differ by about 1000 here.
        this.currentTimeStamp = new Date().getTime();
    }
    
    public Song(String name, String artiste, String genre, String imageUrl) {
        this.title = name;
        this.artiste = artiste;
        this.genre = genre;
        this.imageUrl = imageUrl;
        this.currentTimeStamp = new Date().getTime();
    }
    
    @Override
    public boolean insert() {
        
        long insertId = DbAdapter.getSingleInstance().
                insertSong(title, artiste, genre, imageUrl);
        
        if (insertId != -1) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns the row id of the song inserted into the database
     * 
     * @return A long that represents the row id
     */
    public long insertReturnRowId() {
        
        // Same adapter call as insert, but the raw row id is returned, or -1 on failure, so the
        // caller must check for -1 itself.
        long insertId = DbAdapter.getSingleInstance().
                insertSong(title, artiste, genre, imageUrl);
        
        return insertId;
    }

    @Override
    public boolean update() {
        
        // The row is matched by id, which is only set by load or setId. Other fields, such as
        // stationId, are not saved.
        long numRowsUpdated = DbAdapter.getSingleInstance().
                updateSong(id, title, artiste, genre, imageUrl);
        
        if (numRowsUpdated != -1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void load(Cursor cursor) {
        
        try {
            // Only the five song table columns are read. stationId, songStamp and the flags keep
            // their current values.
            id = cursor.getInt(cursor.getColumnIndex(ID));
            title = cursor.getString(cursor.getColumnIndex(NAME));
            artiste = cursor.getString(cursor.getColumnIndex(ARTIST));
            genre = cursor.getString(cursor.getColumnIndex(GENRE));
            imageUrl = cursor.getString(cursor.getColumnIndex(ALBUM_ART_URL));
        } catch (Exception e) {
            
        }
    }

    @Override
    public boolean delete() {
        
        long numRowsDeleted = DbAdapter.getSingleInstance().deleteSong(id);
        
        if (numRowsDeleted > -1) {
            return true;
        } else {
            return false;
        }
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
    
    public void setSongStamp(long songStamp) {
        this.songStamp = songStamp;
    }
    
    public long getSongStamp() {
        return songStamp;
    }
    
    public void setCurrentTimeStamp(long currentTimeStamp) {
        this.currentTimeStamp = currentTimeStamp;
    }
    
    public long getCurrentTimeStamp() {
        return currentTimeStamp;
    }
    
    public void setSecondsRemaining(int secondsRemaining) {
        this.secondsRemaining = secondsRemaining;
    }
    
    public int getSecondsRemaining() {
        return secondsRemaining;
    }
    
    public void setNumStationsPlaying(int numStationsPlaying) {
        this.numStationsPlaying = numStationsPlaying;
    }
    
    public int getNumStationsPlaying() {
        return numStationsPlaying;
    }
    
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }
    
    public boolean getIsNew() {
        return isNew;
    }
    
    public void setIsTopSong(boolean isTopSong) {
        this.isTopSong = isTopSong;
    }
    
    public boolean getIsTopSong() {
        return isTopSong;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        // Thirteen values are written, and the Parcel constructor must read the same types in the
        // same order. id and isTopSong are not included, so a Song rebuilt from a parcel has id 0
        // and isTopSong false.
        dest.writeString(title);
        dest.writeString(artiste);
        dest.writeString(genre);
        dest.writeString(callSign);
        dest.writeString(streamUrl);
        dest.writeString(imageUrl);
        dest.writeString(encoding);
        dest.writeLong(stationId);
        dest.writeLong(songStamp);
        dest.writeLong(currentTimeStamp);
        dest.writeInt(secondsRemaining);
        dest.writeInt(numStationsPlaying);
        dest.writeInt(isNew ? 1 : 0);
    }
    
    public static final Creator<Song> CREATOR = new Creator<Song>() {

        @Override
        public Song createFromParcel(Parcel source) {
            return new Song(source);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
    
    /**
     * This constructor does not stamp the current time. currentTimeStamp comes from the parcel, so
     * it keeps the sender's creation time.
     */
    public Song(Parcel source) {
        
        title = source.readString();
        artiste = source.readString();
        genre = source.readString();
        callSign = source.readString();
        streamUrl = source.readString();
        imageUrl = source.readString();
        encoding = source.readString();
        stationId = source.readLong();
        songStamp = source.readLong();
        currentTimeStamp = source.readLong();
        secondsRemaining = source.readInt();
        numStationsPlaying = source.readInt();
        // Any positive int restores isNew as true. writeToParcel only ever writes 1 or 0.
        isNew = source.readInt() > 0 ? true : false;
    }

}
