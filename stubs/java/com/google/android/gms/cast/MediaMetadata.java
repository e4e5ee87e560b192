// Stand-in for com.google.android.gms.cast.MediaMetadata of play-services-cast 8.x (not served). The device
// stand-in shows no metadata, so none is kept. WebImage is the real one from play-services-basement 8.4.0.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

public class MediaMetadata {

    public static final int MEDIA_TYPE_MUSIC_TRACK = 3;
    public static final String KEY_TITLE = "title";
    public static final String KEY_ALBUM_TITLE = "album_title";

    public MediaMetadata(int mediaType) {
    }

    public void putString(String key, String value) {
    }

    public void addImage(WebImage image) {
    }

    public void clearImages() {
    }
}
