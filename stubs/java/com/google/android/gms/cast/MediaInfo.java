// Stand-in for com.google.android.gms.cast.MediaInfo of play-services-cast 8.x (not served), built as the real one
// through MediaInfo.Builder. The device stand-in plays nothing, so it keeps none of what it is given.
package com.google.android.gms.cast;

public class MediaInfo {

    public static final int STREAM_TYPE_LIVE = 2;

    public static class Builder {

        public Builder(String contentId) {
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setContentType(String contentType) {
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo();
        }
    }
}
