// Stand-in for the Cast Companion Library's VideoCastManager (not served by any registry): a cast receiver kept in
// memory. Once a device is selected (BaseCastManager.onDeviceSelected), loadMedia, pause, the volume keys and
// disconnect change the receiver's state and reach the registered consumers on the main looper, as the answers of a
// device would.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.view.KeyEvent;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class VideoCastManager extends BaseCastManager {

    private static VideoCastManager sInstance;

    private final Set<VideoCastConsumer> mVideoConsumers = new CopyOnWriteArraySet<>();
    private MediaInfo mRemoteMediaInformation;
    private int mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
    private double mVolume = 1.0;
    private double mVolumeStep;

    /**
     * Called once from Application.onCreate; each call starts a manager with no device.
     */
    public static synchronized VideoCastManager initialize(Context context, String applicationId,
            Class<?> targetActivity, String dataNamespace) {
        // Every call replaces any earlier manager and ignores context, applicationId,
        // targetActivity and dataNamespace, whereas the Cast Companion Library uses the
        // application id to choose the receiver app it launches on the device.
        sInstance = new VideoCastManager();
        return sInstance;
    }

    public static VideoCastManager getInstance() {
        // In this stub this gives null before initialize has run, unlike the library, which throws
        // an IllegalStateException.
        return sInstance;
    }

    public void setVolumeStep(double volumeStep) {
        mVolumeStep = volumeStep;
    }

    public void addVideoCastConsumer(VideoCastConsumer listener) {
        mVideoConsumers.add(listener);
    }

    public void removeVideoCastConsumer(VideoCastConsumer listener) {
        mVideoConsumers.remove(listener);
    }

    public void loadMedia(final MediaInfo media, final boolean autoPlay, int position)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mRemoteMediaInformation = media;
        mPlayerState = MediaStatus.PLAYER_STATE_BUFFERING;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoCastConsumer consumer : mVideoConsumers) {
                    consumer.onRemoteMediaPlayerStatusUpdated();
                }
                if (mRemoteMediaInformation != media) {
                    return;
                }
                mPlayerState = autoPlay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
                for (VideoCastConsumer consumer : mVideoConsumers) {
                    // This stub reports status 0 for every load, whereas the library passes on the
                    // status code that the receiver answered with.
                    consumer.onMediaLoadResult(0);
                    consumer.onRemoteMediaPlayerMetadataUpdated();
                    consumer.onRemoteMediaPlayerStatusUpdated();
                }
            }
        });
    }

    public MediaInfo getRemoteMediaInformation() {
        return mRemoteMediaInformation;
    }

    /**
     * Null until media has been loaded on the device.
     */
    public MediaStatus getMediaStatus() {
        return mRemoteMediaInformation == null ? null : new MediaStatus(mPlayerState);
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        changePlayerState(MediaStatus.PLAYER_STATE_PAUSED);
    }

    private void changePlayerState(int state) throws NoConnectionException {
        checkConnectivity();
        if (mRemoteMediaInformation == null) {
            return;
        }
        mPlayerState = state;
        postStatusUpdated();
    }

    private void postStatusUpdated() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoCastConsumer consumer : mVideoConsumers) {
                    consumer.onRemoteMediaPlayerStatusUpdated();
                }
            }
        });
    }

    /**
     * While connected, the volume keys change the device volume by volumeDelta and are consumed.
     */
    public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeDelta) {
        if (!isConnected()) {
            return false;
        }
        int keyCode = event.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            double delta = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? volumeDelta : -volumeDelta;
            mVolume = Math.max(0.0, Math.min(1.0, mVolume + delta));
            final double volume = mVolume;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (VideoCastConsumer consumer : mVideoConsumers) {
                        consumer.onVolumeChanged(volume, volume == 0.0);
                    }
                }
            });
        }
        return true;
    }

    @Override
    protected void onDeviceSelectedCallbacks(CastDevice device) {
        for (VideoCastConsumer consumer : mVideoConsumers) {
            consumer.onDeviceSelected(device);
        }
    }

    @Override
    protected void onConnected() {
        for (VideoCastConsumer consumer : mVideoConsumers) {
            consumer.onConnected();
        }
    }

    @Override
    protected void onApplicationConnected(String sessionId) {
        ApplicationMetadata appMetadata = new ApplicationMetadata();
        for (VideoCastConsumer consumer : mVideoConsumers) {
            consumer.onApplicationConnected(appMetadata, sessionId, true);
        }
    }

    @Override
    protected void onSessionEnded() {
        mRemoteMediaInformation = null;
        mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
    }

    @Override
    protected void onDisconnected() {
        for (VideoCastConsumer consumer : mVideoConsumers) {
            consumer.onDisconnected();
        }
    }
}
