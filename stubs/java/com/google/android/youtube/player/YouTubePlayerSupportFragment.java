// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (not served by any registry). There is
// no YouTube service here: initialize() hands the listener, on the main looper, a player that records the video it
// is asked to load (getLoadedVideoId) and plays nothing.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private String loadedVideoId;

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, new Player(), false);
            }
        });
    }

    public String getLoadedVideoId() {
        return loadedVideoId;
    }

    private class Player implements YouTubePlayer {

        @Override
        public void loadVideo(String videoId) {
            loadedVideoId = videoId;
        }

        @Override
        public void pause() {
        }

        @Override
        public void release() {
        }

        // The stand-in shows no player controls, so the full-screen settings have nothing to act on.
        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void addFullscreenControlFlag(int controlFlag) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
        }
    }
}
