// Stand-in for the Cast Companion Library's VideoCastConsumer (not served by any registry): the callbacks that the
// stand-in VideoCastManager delivers to registered consumers.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;
import android.view.View;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.ConnectionResult;

import java.util.List;
import java.util.Locale;

/**
 * Every implementer must give a body to each of these callbacks, including ones it never uses,
 * since the interface declares no default bodies.
 */
public interface VideoCastConsumer {

    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onApplicationConnectionFailed(int errorCode);

    void onApplicationStopFailed(int errorCode);

    void onApplicationStatusChanged(String appStatus);

    void onVolumeChanged(double value, boolean isMute);

    void onApplicationDisconnected(int errorCode);

    void onRemoteMediaPlayerMetadataUpdated();

    void onRemoteMediaPlayerStatusUpdated();

    void onNamespaceRemoved();

    void onDataMessageSendFailed(int errorCode);

    void onDataMessageReceived(String message);

    void onTextTrackStyleChanged(TextTrackStyle style);

    void onTextTrackEnabledChanged(boolean isEnabled);

    void onTextTrackLocaleChanged(Locale locale);

    void onMediaLoadResult(int statusCode);

    void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode, boolean shuffle);

    void onRemoteMediaPreloadStatusUpdated(MediaQueueItem item);

    void onUpcomingPlayClicked(View view, MediaQueueItem upcomingItem);

    void onUpcomingStopClicked(View view, MediaQueueItem upcomingItem);

    void onMediaQueueOperationResult(int operationId, int statusCode);

    void onConnected();

    void onConnectionSuspended(int cause);

    void onDisconnected();

    void onDisconnectionReason(int reason);

    void onConnectionFailed(ConnectionResult result);

    void onCastDeviceDetected(MediaRouter.RouteInfo info);

    void onCastAvailabilityChanged(boolean castPresent);

    void onConnectivityRecovered();

    void onUiVisibilityChanged(boolean visible);

    void onReconnectionStatusChanged(int status);

    void onDeviceSelected(CastDevice device);

    void onFailed(int resourceId, int statusCode);
}
