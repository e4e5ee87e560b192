/*
 * Show is a playable item stored in the show table and passed between components as a Parcelable.
 * It reuses the inherited fields: genre, title as the show name, imageUrl, artiste as the host and
 * callSign as the network. Its own fields are showId and the isPlaying flag. The database methods
 * go through the DbAdapter singleton keyed on showId. The parcel also carries streamUrl, which
 * none of the database calls send.
 */
package com.obbemex.radio.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.obbemex.radio.database.DbAdapter;

public class Show extends PlayableItem implements Parcelable {
    
    public static final String TABLE_NAME = "show";
    
    public static final String SHOW_ID = "show_id";
    public static final String SHOW_GENRE = "show_genre";
    public static final String SHOW_NAME = "show_name";
    public static final String IMAGE_URL = "image_url";
    public static final String SHOW_HOST = "show_host";
    public static final String SHOW_NETWORK = "show_network";
    public static final String IS_PLAYING = "is_playing";

    private String showId;
    /**
     * This flag is stored as the integer 1 or 0 in both the database and the parcel. The load
     * method treats only 1 as true, while the parcel reader treats any non-zero value as true, so
     * a stored 2 loads as false but parcels back as true.
     */
    private boolean isPlaying;
    
    public Show() {
        
    }

    public Show(String showId, String showGenre, String showName,
            String imageUrl, String showHost, String showNetwork, boolean isPlaying) {
        this.showId = showId;
        this.genre = showGenre;
        this.title = showName;
        this.imageUrl = imageUrl;
        this.artiste = showHost;
        this.callSign = showNetwork;
        this.isPlaying = isPlaying;
    }
    
    @Override
    public boolean insert() {
        // insertShow already returns a boolean, so unlike the other models there is no -1 check
        // here.
        boolean inserted = DbAdapter.getSingleInstance().insertShow(showId,
                title, genre, imageUrl, artiste, callSign, isPlaying ? 1 : 0);
        
        return inserted;
    }

    @Override
    public boolean update() {
        
        // Rows are matched by showId, not a numeric id, so showId must be set before updating.
        long numRowsUpdated =
                DbAdapter.getSingleInstance().updateShow(showId, title, genre,
                        imageUrl, artiste, callSign, isPlaying ? 1 : 0);
        
        if (numRowsUpdated != -1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void load(Cursor cursor) {
        
        try {
            showId = cursor.getString(cursor.getColumnIndex(SHOW_ID));
            genre = cursor.getString(cursor.getColumnIndex(SHOW_GENRE));
            title = cursor.getString(cursor.getColumnIndex(SHOW_NAME));
            imageUrl = cursor.getString(cursor.getColumnIndex(IMAGE_URL));
            artiste = cursor.getString(cursor.getColumnIndex(SHOW_HOST));
            callSign = cursor.getString(cursor.getColumnIndex(SHOW_NETWORK));
            isPlaying = cursor.getInt(cursor.getColumnIndex(IS_PLAYING)) == 1;
        } catch (Exception e) {
            
        }
    }

    @Override
    public boolean delete() {
        
        long numRowsDeleted = DbAdapter.getSingleInstance().deleteShow(showId);
        
        if (numRowsDeleted > -1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        // Eight values are written in this order. The Parcel constructor must read them back in
        // the same order and with the same types.
        dest.writeString(showId);
        dest.writeString(genre);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(artiste);
        dest.writeString(callSign);
        dest.writeString(streamUrl);
        dest.writeInt(isPlaying ? 1 : 0);
    }
    
    public static final Creator<Show> CREATOR = new Creator<Show>() {

        @Override
        public Show createFromParcel(Parcel source) {
            return new Show(source);
        }

        @Override
        public Show[] newArray(int size) {
            return new Show[size];
        }
    };
    
    /**
     * Rebuilds a Show from a parcel written by writeToParcel. Unlike the database path, it
     * restores streamUrl.
     */
    public Show(Parcel source) {
        
        showId = source.readString();
        genre = source.readString();
        title = source.readString();
        imageUrl = source.readString();
        artiste = source.readString();
        callSign = source.readString();
        streamUrl = source.readString();
        isPlaying = source.readInt() == 0 ? false : true;
    }
    
    public String getShowId() {
        return showId;
    }
    
    public void setShowId(String showId) {
        this.showId = showId;
    }
    
    public boolean getIsPlaying() {
        return isPlaying;
    }
    
    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }
}
