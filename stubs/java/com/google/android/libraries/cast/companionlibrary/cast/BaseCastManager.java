// Stand-in for the Cast Companion Library's BaseCastManager (not served by any registry). There is no cast receiver
// on this machine: the manager starts with no device, and a device handed to onDeviceSelected (a test's call, in
// place of the route chooser) is connected to at once, as a reachable receiver would be.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.media.MediaRouter;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.CastDevice;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;

public abstract class BaseCastManager {

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected CastDevice mSelectedCastDevice;
    protected String mSessionId;

    /**
     * The cast services are those of this stand-in, so they are always there.
     */
    public static boolean checkGooglePlayServices(Activity activity) {
        return true;
    }

    public BaseCastManager enableFeatures(int capabilities) {
        return this;
    }

    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        return menu.findItem(menuResourceId);
    }

    public boolean isConnected() {
        return mSelectedCastDevice != null;
    }

    /**
     * Selects a device (or none, with null) as the route chooser would, and connects to it.
     */
    public void onDeviceSelected(final CastDevice device, MediaRouter.RouteInfo routeInfo) {
        if (device == null) {
            disconnect();
            return;
        }
        mSelectedCastDevice = device;
        mSessionId = Long.toHexString(System.currentTimeMillis());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onDeviceSelectedCallbacks(device);
                onConnected();
                onApplicationConnected(mSessionId);
            }
        });
    }

    public void disconnect() {
        if (mSelectedCastDevice == null) {
            return;
        }
        mSelectedCastDevice = null;
        mSessionId = null;
        onSessionEnded();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onDisconnected();
            }
        });
    }

    /**
     * The app's screens report when they show and hide; this stand-in has no use for it.
     */
    public void incrementUiCounter() {
    }

    public void decrementUiCounter() {
    }

    protected void checkConnectivity() throws NoConnectionException {
        if (!isConnected()) {
            throw new NoConnectionException("Not connected to a device");
        }
    }

    protected abstract void onDeviceSelectedCallbacks(CastDevice device);

    protected abstract void onConnected();

    protected abstract void onApplicationConnected(String sessionId);

    protected abstract void onSessionEnded();

    protected abstract void onDisconnected();
}
