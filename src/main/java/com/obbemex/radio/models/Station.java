/*
 * Maps a station to one row of the station table and to a Parcel. insert, update and delete pass
 * the fields to the DbAdapter singleton, with stationId choosing the row for update and delete.
 * load fills the fields from a cursor row by column name. writeToParcel and the Parcel constructor
 * have to keep the same field order.
 */
package com.obbemex.radio.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.obbemex.radio.database.DbAdapter;

/**
 * Row in the station table, keyed by the station id the server gives. The call sign is stored in
 * the name column. The song and artist on air live only in memory and in the parcel.
 */
public class Station extends DbObject implements Parcelable {
    
    /**
     * The server's id, written to the id column and used by update and delete to find the row.
     */
    private long stationId;
    private String callSign;
    private String streamUrl;
    private String encoding;
    private String websiteUrl;
    private String imageUrl;
    private String description;
    private String longDesc;
    private String genre;
    private String currentlyPlayingSong;
    private String currentlyPlayingArtist;
    
    /**
     * Table and column names; load reads the cursor by these names.
     */
    public static final String TABLE_NAME = "station";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String STREAM_URL = "stream_url";
    public static final String ENCODING = "encoding";
    public static final String WEBSITE_URL = "website_url";
    public static final String IMAGE_URL = "image_url";
    public static final String DESCRIPTION = "description";
    public static final String LONG_DESC = "long_desc";
    public static final String GENRE = "genre";
    
    /**
     * The fields start empty (null, and 0 for the id) until they are set or loaded.
     */
    public Station() {
        
    }

    @Override
    public boolean insert() {
        
        // The fields go in the order insertStation takes them: id, call sign, stream URL,
        // encoding, website, image, description, long description, genre.
        long insertId = DbAdapter.getSingleInstance().insertStation(stationId,
                callSign, streamUrl, encoding, websiteUrl, imageUrl, description,
                longDesc, genre);
        
        // A returned id of -1 is taken as a failed insert; any other value counts as success.
        return insertId != -1;
    }

    @Override
    public boolean update() {
        
        long numRowsUpdated = DbAdapter.getSingleInstance().updateStation(stationId,
                callSign, streamUrl, encoding, websiteUrl, imageUrl, description,
                longDesc, genre);
        
        // db.update returns the number of rows changed, so 0 means no row for this station yet.
        return numRowsUpdated > 0;
    }

    @Override
    public void load(Cursor cursor) {
        
        try {
            // getColumnIndex finds each column by name, so the cursor's column order does not
            // matter.
            stationId = cursor.getLong(cursor.getColumnIndex(ID));
            callSign = cursor.getString(cursor.getColumnIndex(NAME));
            streamUrl = cursor.getString(cursor.getColumnIndex(STREAM_URL));
            encoding = cursor.getString(cursor.getColumnIndex(ENCODING));
            websiteUrl = cursor.getString(cursor.getColumnIndex(WEBSITE_URL));
            imageUrl = cursor.getString(cursor.getColumnIndex(IMAGE_URL));
            description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
            longDesc = cursor.getString(cursor.getColumnIndex(LONG_DESC));
            genre = cursor.getString(cursor.getColumnIndex(GENRE));
        } catch (Exception e) {
            
        }
    }

    @Override
    public boolean delete() {
        
        long numRowsDeleted = DbAdapter.getSingleInstance().deleteStation(stationId);
        
        return numRowsDeleted > -1;
    }
    
    public void setStationId(long stationId) {
        this.stationId = stationId;
    }
    
    public long getStationId() {
        return stationId;
    }
    
    public void setCallSign(String callSign) {
        this.callSign = callSign;
    }
    
    public String getCallSign() {
        return callSign;
    }
    
    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }
    
    public String getStreamUrl() {
        return streamUrl;
    }
    
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    
    public String getEncoding() {
        return encoding;
    }
    
    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }
    
    public String getWebsiteUrl() {
        return websiteUrl;
    }
    
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    
    public String getImageUrl() {
        return imageUrl;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setLongDesc(String longDesc) {
        this.longDesc = longDesc;
    }
    
    public String getLongDesc() {
        return longDesc;
    }
    
    public void setGenre(String genre) {
        this.genre = genre;
    }
    
    public String getGenre() {
        return genre;
    }
    
    /**
     * The on-air fields have no column, so insert, update and load leave them untouched.
     */
    public void setCurrentlyPlayingSong(String currentlyPlayingSong) {
        this.currentlyPlayingSong = currentlyPlayingSong;
    }
    
    public String getCurrentlyPlayingSong() {
        return currentlyPlayingSong;
    }
    
    public void setCurrentlyPlayingArtist(String currentlyPlayingArtist) {
        this.currentlyPlayingArtist = currentlyPlayingArtist;
    }
    
    public String getCurrentlyPlayingArtist() {
        return currentlyPlayingArtist;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        // Station(Parcel) reads in this same order.
        dest.writeLong(stationId);
        dest.writeString(callSign);
        dest.writeString(streamUrl);
        dest.writeString(encoding);
        dest.writeString(websiteUrl);
        dest.writeString(imageUrl);
        dest.writeString(description);
        dest.writeString(longDesc);
        dest.writeString(genre);
        dest.writeString(currentlyPlayingSong);
        dest.writeString(currentlyPlayingArtist);
    }
    
    /**
     * Required by Parcelable so that Android can rebuild Station objects, and arrays of them, from
     * a Parcel.
     */
    public static final Creator<Station> CREATOR = new Creator<Station>() {

        @Override
        public Station createFromParcel(Parcel source) {
            return new Station(source);
        }

        @Override
        public Station[] newArray(int size) {
            // The array's slots are null until they are filled.
            return new Station[size];
        }
    };
    
    public Station(Parcel source) {
        
        // Reads must match writeToParcel one for one: a Parcel has no field names, so a field read
        // out of turn shifts every later one.
        stationId = source.readLong();
        callSign = source.readString();
        streamUrl = source.readString();
        encoding = source.readString();
        websiteUrl = source.readString();
        imageUrl = source.readString();
        description = source.readString();
        longDesc = source.readString();
        genre = source.readString();
        currentlyPlayingSong = source.readString();
        currentlyPlayingArtist = source.readString();
    }
}
