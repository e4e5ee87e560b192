/*
 * Artist is a database-backed record of an artist's name and image URL that also travels between
 * Android components as a Parcelable. Its insert, update and delete methods hand the fields to the
 * shared DbAdapter singleton and turn the returned long into a success flag. The load method fills
 * the fields from the current row of a Cursor. The numSongs count exists only in memory and in
 * parcels: none of the database calls pass it, and load never reads it.
 */
package com.obbemex.radio.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.obbemex.radio.database.DbAdapter;

public class Artist extends DbObject implements Parcelable {
    
    private int id;
    private String artiste;
    private String imageUrl;
    /**
     * Song count set by callers. It is not stored in the artist table, so a freshly loaded Artist
     * has 0 here until setNumSongs is called.
     */
    private int numSongs;
    
    public static final String TABLE_NAME = "artist";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String IMAGE_URL = "image_url";

    public Artist() {
        
    }
    
    public Artist(String artiste, String imageUrl) {
        this.artiste = artiste;
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean insert() {
        
        // The adapter returns the new row id, or -1 when the insert fails, so any other value
        // counts as success.
        long insertId = DbAdapter.getSingleInstance().insertArtist(artiste,
                imageUrl);
        
        return insertId != -1;
    }

    @Override
    public boolean update() {
        
        long numRowsUpdated = DbAdapter.getSingleInstance().updateArtist(id,
                artiste, imageUrl);
        
        if (numRowsUpdated != -1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void load(Cursor cursor) {
        
        try {
            // Columns are looked up by name, so the cursor must be positioned on a row whose
            // projection includes them. Any exception is caught and ignored, and the fields not
            // yet reached keep their earlier values.
            id = cursor.getInt(cursor.getColumnIndex(ID));
            artiste = cursor.getString(cursor.getColumnIndex(NAME));
            imageUrl = cursor.getString(cursor.getColumnIndex(IMAGE_URL));
        } catch (Exception e) {
            
        }
    }

    @Override
    public boolean delete() {
        
        long numRowsDeleted = DbAdapter.getSingleInstance().deleteArtist(id);
        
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
    
    public void setArtiste(String artiste) {
        this.artiste = artiste;
    }
    
    public String getArtiste() {
        return artiste;
    }
    
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    
    public String getImageUrl() {
        return imageUrl;
    }
    
    public void setNumSongs(int numSongs) {
        this.numSongs = numSongs;
    }
    
    public int getNumSongs() {
        return numSongs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        // The Parcel constructor must read in exactly this order: two strings, then id, then
        // numSongs.
        dest.writeString(artiste);
        dest.writeString(imageUrl);
        dest.writeInt(id);
        dest.writeInt(numSongs);
    }
    
    public static final Creator<Artist> CREATOR = new Creator<Artist>() {

        @Override
        public Artist createFromParcel(Parcel source) {
            return new Artist(source);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
        
    };
    
    public Artist(Parcel source) {
        
        this.artiste = source.readString();
        this.imageUrl = source.readString();
        this.id = source.readInt();
        this.numSongs = source.readInt();
    }

}
