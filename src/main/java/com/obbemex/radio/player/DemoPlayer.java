/*
 * Keeps a play-when-ready flag and a playback state and reports changes of either to Listener
 * objects. The RendererBuilder calls the package-private onLoadStarted, onAudioAvailable,
 * onLoadCompleted and onLoadError from its own thread. Each of them posts its work to the main
 * looper through post(), so state changes and callbacks run there in the order they were posted.
 * Callers start loading with prepare(), toggle setPlayWhenReady, and stop with release(), after
 * which post() drops queued and later work.
 */
package com.obbemex.radio.player;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.ExoPlayer;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stream player MultiPlayerService drives. Its RendererBuilder opens and reads the stream on a
 * background thread; the player reports the ExoPlayer r1 states and errors to its listeners on the
 * main looper: preparing, buffering, ready, then ended, or an error followed by idle. After
 * release() nothing more is reported.
 */
public class DemoPlayer {

    /**
     * Opens the stream for a player and reports its progress back to it.
     */
    public interface RendererBuilder {
        void buildRenderers(DemoPlayer player);

        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);
    }

    public interface InfoListener {
        void onLoadStarted(String url);

        void onLoadCompleted(long bytesLoaded);
    }

    public interface InternalErrorListener {
        void onLoadError(IOException e);
    }

    private final RendererBuilder rendererBuilder;
    /**
     * CopyOnWriteArrayList lets a listener be added from any thread while the main looper iterates
     * the list.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;

    private boolean playWhenReady;
    private int playbackState = ExoPlayer.STATE_IDLE;
    /**
     * These are the last values handed to listeners. They start equal to the initial flag and
     * state, so nothing is reported until one of them changes.
     */
    private boolean lastReportedPlayWhenReady;
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    /**
     * Set by release() on the caller's thread and read by post() on the main looper.
     */
    private boolean released;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    public void prepare() {
        // PREPARING is queued before buildRenderers starts the loading thread, and the handler
        // runs posts in order, so it is reported ahead of the BUFFERING that onLoadStarted queues.
        post(new Runnable() {
            @Override
            public void run() {
                setState(ExoPlayer.STATE_PREPARING);
            }
        });
        rendererBuilder.buildRenderers(this);
    }

    /**
     * A live stream cannot wait: false stops reading and closes it.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        // Repeating the current value does nothing: there is no cancel and no report.
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (!playWhenReady) {
            // Pausing ends the stream read, and the builder's thread then stops without reporting
            // an end or an error. Setting true again only reports the flag; reading starts again
            // only through another prepare().
            rendererBuilder.cancel();
        }
        post(new Runnable() {
            @Override
            public void run() {
                maybeReportPlayerState();
            }
        });
    }

    public void release() {
        released = true;
        // No state change is posted for release, so listeners keep the last state they were given.
        rendererBuilder.cancel();
    }

    // Called by the RendererBuilder from its thread.

    void onLoadStarted(final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) {
                    infoListener.onLoadStarted(url);
                }
                // BUFFERING follows the info callback, so a logger sees loadStart before the state
                // change.
                setState(ExoPlayer.STATE_BUFFERING);
            }
        });
    }

    void onAudioAvailable() {
        post(new Runnable() {
            @Override
            public void run() {
                setState(ExoPlayer.STATE_READY);
            }
        });
    }

    void onLoadCompleted(final long bytesLoaded) {
        post(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) {
                    infoListener.onLoadCompleted(bytesLoaded);
                }
                setState(ExoPlayer.STATE_ENDED);
            }
        });
    }

    void onLoadError(final IOException e) {
        post(new Runnable() {
            @Override
            public void run() {
                if (internalErrorListener != null) {
                    internalErrorListener.onLoadError(e);
                }
                // The order is the internal error listener, then every Listener's onError, then
                // the switch to IDLE, so onStateChanged reports IDLE after the error has been
                // delivered.
                for (Listener listener : listeners) {
                    listener.onError(e);
                }
                setState(ExoPlayer.STATE_IDLE);
            }
        });
    }

    private void post(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is checked when the runnable runs, not when it is posted, so work
                // queued just before release() is skipped too.
                if (!released) {
                    runnable.run();
                }
            }
        });
    }

    private void setState(int state) {
        playbackState = state;
        maybeReportPlayerState();
    }

    /**
     * Like r1, a listener hears of a state only when it or playWhenReady has changed.
     */
    private void maybeReportPlayerState() {
        // Example: after setPlayWhenReady(true) and then prepare(), the first post reports (true,
        // IDLE) and the second reports (true, PREPARING). A second setState(PREPARING) would match
        // both last values and report nothing.
        if (playWhenReady != lastReportedPlayWhenReady || playbackState != lastReportedPlaybackState) {
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
            for (Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
        }
    }
}
