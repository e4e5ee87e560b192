/*
 * Embeds a YouTube player that plays whichever video id it is given. onCreate starts player
 * initialization with this fragment as the callback. Until onInitializationSuccess stores the
 * player, setVideoId only records the id, which is loaded on success unless the player state was
 * restored. A user-recoverable initialization failure is kept so a later setVideoId can show its
 * error dialog, and each onStart sends a screen-view hit to the app tracker.
 */
package com.obbemex.radio.fragments;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.utils.TextUtils;

public class VideoFragment extends YouTubePlayerSupportFragment implements
        YouTubePlayer.OnInitializedListener {

    private static final int RECOVERY_DIALOG_REQUEST = 1;
    /**
     * Set only for user-recoverable initialization failures.
     */
    private YouTubeInitializationResult result;
    private YouTubePlayer player;
    /**
     * Attached in onInitializationSuccess; setting it after initialization does not reach the
     * player already created.
     */
    private YouTubePlayer.OnFullscreenListener listener;

    private String videoId;

    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = ((MyApplication) getActivity().getApplication()).getTracker(
                MyApplication.TrackerName.APP_TRACKER);

        initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public void onStart() {
        super.onStart();

        tracker.setScreenName("YouTubeVideo");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void setOnFullScreenListener(YouTubePlayer.OnFullscreenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            try {
                player.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    public void setVideoId(String videoId) {
        // Returns early for ids TextUtils.checkNull flags, and an id equal to the current one
        // changes nothing.
        if (TextUtils.checkNull(videoId)) {
            return;
        }

        if (!videoId.equals(this.videoId)) {
            this.videoId = videoId;

            if (this.player != null) {
                player.loadVideo(videoId);
            } else if (this.result != null) {
                this.result.getErrorDialog(getActivity(), RECOVERY_DIALOG_REQUEST).show();
            }
        }
    }

    public void pause() {
        if (player != null) {
            try {
                player.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void destroyPlayer() {
        // Drops the reference without releasing the player, so afterwards onDestroy skips release
        // and pause does nothing.
        player = null;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
            boolean restored) {
        this.player = player;

        player.setShowFullscreenButton(false);
        player.addFullscreenControlFlag(8);
        player.setOnFullscreenListener(listener);

        // A restored player already has its video, so the id is loaded only on a fresh
        // initialization.
        if (!TextUtils.checkNull(videoId) && !restored) {
            player.loadVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
            YouTubeInitializationResult result) {
        this.player = null;

        // The player is cleared on every failure; a non-recoverable one leaves any earlier stored
        // result in place.
        if (result.isUserRecoverableError()) {
            this.result = result;
        }
    }
}
