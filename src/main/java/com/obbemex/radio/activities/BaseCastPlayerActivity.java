/*
 * Base activity for screens that share a navigation drawer and a Google Cast session. onCreate
 * reads layout flags from resources, gets the analytics tracker and default preferences, and, if a
 * Cast session already exists, stops the local MultiPlayerService and records "sp_is_casting".
 * Subclasses call setupNav to link the NavigationView to their own selectItem and to choose a
 * start tab from the launch intent or the saved landing page. onResume and onPause register and
 * unregister the activity as a VideoCastConsumer. The Cast callbacks keep "sp_is_casting" in step
 * with the connection and broadcast stop or play-state intents to the rest of the app.
 */
package com.obbemex.radio.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;

import java.util.List;
import java.util.Locale;

public abstract class BaseCastPlayerActivity extends AppCompatActivity
        implements VideoCastConsumer {

    private static final String TAG = "BaseCastPlayerActivity";
    protected DrawerLayout mDrawerLayout;
    protected NavigationView leftDrawer;
    protected ActionBarDrawerToggle mActionBarDrawerToggle;
    protected CharSequence mTitle;
    protected String[] navDrawerItems;
    /**
     * Both layout flags keep these defaults until onCreate overwrites them from the isDualPane and
     * isPortrait bool resources, which can differ by device configuration.
     */
    protected boolean isDualPane = false;
    protected boolean isPortrait = true;
    /**
     * Set in onCreate and fetched again in onResume, so onPause and dispatchKeyEvent rely on one
     * of those having run first.
     */
    protected VideoCastManager mCastManager;
    protected Song mSong;
    /**
     * Default shared preferences holding "sp_is_casting", "sp_is_first_launch" and
     * "sp_landing_page", all read or written in this class.
     */
    protected SharedPreferences sp;
    protected Tracker t;
    protected FragmentManager fm;
    protected Show mShow;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        isDualPane = getResources().getBoolean(R.bool.isDualPane);
        isPortrait = getResources().getBoolean(R.bool.isPortrait);

        t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        //Setup Cast
        mCastManager = VideoCastManager.getInstance();
        // A session that is already connected when the activity is created means audio should come
        // from the Cast device, so a running local player is stopped by sending the "intent_stop"
        // action to the service.
        if (mCastManager.isConnected()) {
            if (MultiPlayerService.getPlayerStarted()) {
                Intent i = new Intent(this, MultiPlayerService.class);
                i.setAction("intent_stop");
                startService(i);
            }
            // The casting flag is set whether or not the local player was running.
            sp.edit().putBoolean("sp_is_casting", true).apply();
        }
    }

    protected void setupNav() {
        //Nav Drawer items
        navDrawerItems = getResources().getStringArray(R.array.nav_drawer_items);
        mTitle = getTitle();

        // The NavigationView is looked up without a null check, so the layout must already be set
        // and must contain left_drawer before this method runs.
        leftDrawer = (NavigationView) findViewById(R.id.left_drawer);
        leftDrawer.setNavigationItemSelectedListener(new NavigationItemSelectedListener());

        // If drawer_layout is missing, setDrawerShadow throws on null and the catch swallows it.
        // mDrawerLayout then stays null and no toggle is created or attached.
        try {
            /** Navigation drawer **/
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

            // ActionBarDrawerToggle ties together the proper interactions
            // between the sliding drawer and the action bar app icon
            mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                    R.string.drawer_open, R.string.drawer_close) {
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };

            mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
        } catch (NullPointerException e) {
            //do nothing
        }
        /** Set start tab **/
        int index = -1;
        // Notification 101 is cancelled whenever the activity has an intent, before the requested
        // tab is read from it.
        if (getIntent() != null) {
            NotificationManager nm =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(101);
            index = getIntent().getIntExtra("go_to_tab", -1);
        }

        // An explicit "go_to_tab" extra wins. Otherwise the saved landing page (default
        // NAV_ITEM_MUSIC) is selected only on the first launch, and the flag is cleared so later
        // launches select nothing here. For example, an extra of 3 calls selectItem(3); no extra
        // with the flag already false makes no call.
        if (index != -1) {
            selectItem(index);
        } else if (sp.getBoolean("sp_is_first_launch", true)) {
            int pos = sp.getInt("sp_landing_page", Constants.NAV_ITEM_MUSIC);
            selectItem(pos);
            sp.edit().putBoolean("sp_is_first_launch", false).apply();
        }

    }

    /**
     * Maps a nav position constant to its drawer menu item id, the reverse of the listener's
     * switch below. Any position not listed, including NAV_ITEM_MUSIC, falls back to
     * navigation_item_1.
     */
    protected int getMenuItemId(int position) {
        int id = R.id.navigation_item_1;
        switch (position) {
            case Constants.NAV_ITEM_NEWS:
                id = R.id.navigation_item_2;
                break;
            case Constants.NAV_ITEM_SPORTS:
                id = R.id.navigation_item_3;
                break;
            case Constants.NAV_ITEM_TALK:
                id = R.id.navigation_item_4;
                break;
            case Constants.NAV_ITEM_STATIONS:
                id = R.id.navigation_item_5;
                break;
            case Constants.NAV_ITEM_FAVORITES:
                id = R.id.navigation_item_6;
                break;
            case Constants.NAV_ITEM_HISTORY:
                id = R.id.navigation_item_7;
                break;
            case Constants.NAV_ITEM_SETTINGS:
                id = R.id.navigation_item_8;
                break;
        }
        return id;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Reports the activity's start and stop to Google Analytics so it is tracked as a screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Register Cast Listener
        mCastManager = VideoCastManager.getInstance();
        // The consumer registration and UI counter increment here must stay balanced with the
        // removal and decrement in onPause. The counter tells the Cast manager whether any of the
        // app's UI is visible.
        mCastManager.addVideoCastConsumer(this);
        mCastManager.incrementUiCounter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Remove Cast listener
        mCastManager.removeVideoCastConsumer(this);
        mCastManager.decrementUiCounter();
    }

    @Override
    public void onBackPressed() {
        // If the nav drawer is open, close it instead of leaving
        if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
            mDrawerLayout.closeDrawer(leftDrawer);
        } else {
            // The back key only leaves the activity when the drawer is closed.
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys go to the Cast manager first, which changes the remote volume by
        // Constants.VOLUME_INCREMENT. Because of short-circuit evaluation, super handles the event
        // only when the Cast manager does not consume it.
        return (mCastManager.onDispatchVolumeKeyEvent(event, Constants.VOLUME_INCREMENT) || super.dispatchKeyEvent(event));
    }

    protected void onStopClicked() {
        // The remote stream is paused rather than stopped. Cast and state failures are printed and
        // otherwise ignored, so the caller gets no signal that the pause failed.
        try {
            mCastManager.pause();
        } catch (CastException e) {
            e.printStackTrace();
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses show the content for a nav position constant. It is called both from setupNav and
     * from the drawer listener.
     */
    public abstract void selectItem(int position);


    /**
     * Nav drawer item click listener
     */
    private class NavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            // Checks the tapped item before dispatching and always returns true, so the tap is
            // shown as the selection. An id outside the eight cases is still checked but calls no
            // selectItem.
            int id = menuItem.getItemId();
            menuItem.setChecked(true);//highlight selected item
            switch (id) {
                case R.id.navigation_item_1:
                    selectItem(Constants.NAV_ITEM_MUSIC);
                    break;
                case R.id.navigation_item_2:
                    selectItem(Constants.NAV_ITEM_NEWS);
                    break;
                case R.id.navigation_item_3:
                    selectItem(Constants.NAV_ITEM_SPORTS);
                    break;
                case R.id.navigation_item_4:
                    selectItem(Constants.NAV_ITEM_TALK);
                    break;
                case R.id.navigation_item_5:
                    selectItem(Constants.NAV_ITEM_STATIONS);
                    break;
                case R.id.navigation_item_6:
                    selectItem(Constants.NAV_ITEM_FAVORITES);
                    break;
                case R.id.navigation_item_7:
                    selectItem(Constants.NAV_ITEM_HISTORY);
                    break;
                case R.id.navigation_item_8:
                    selectItem(Constants.NAV_ITEM_SETTINGS);
                    break;
            }
            return true;
        }
    }

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata,
                                       String sessionId, boolean wasLaunched) {
        //if local player, stop it
        if (MultiPlayerService.getPlayerStarted()) {
            Intent i = new Intent(this, MultiPlayerService.class);
            i.setAction("intent_stop");
            startService(i);

            Intent stopIntent = new Intent("intent_stop");
            sendBroadcast(stopIntent);
        }

        // Set after every successful application connection, whether or not a local player was
        // stopped.
        sp.edit().putBoolean("sp_is_casting", true).apply();
    }

    @Override
    public void onApplicationConnectionFailed(int errorCode) {
        // Connection and stop failures are only logged; the casting flag is left as it was.
        Log.d(TAG, "onApplicationConnectionFailed.errorCode=" + errorCode);
    }

    @Override
    public void onApplicationStopFailed(int errorCode) {
        Log.d(TAG, "onApplicationStopFailed.errorCode=" + errorCode);
    }

    @Override
    public void onApplicationStatusChanged(String appStatus) {
        Log.d(TAG, "onApplicationStatusChanged.appStatus=" + appStatus);
    }

    /**
     * This empty body and the empty ones below exist only to implement VideoCastConsumer; those
     * events cause no action in this activity.
     */
    @Override
    public void onVolumeChanged(double value, boolean isMute) {

    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
        Log.d(TAG, "onApplicationDisconnected.errorCode=" + errorCode);
        // Clearing the flag here and in onDisconnected covers both the receiver app ending and the
        // device connection dropping.
        sp.edit().putBoolean("sp_is_casting", false).apply();
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {

    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {

    }

    @Override
    public void onNamespaceRemoved() {

    }

    @Override
    public void onDataMessageSendFailed(int errorCode) {

    }

    @Override
    public void onDataMessageReceived(String message) {

    }

    @Override
    public void onTextTrackStyleChanged(TextTrackStyle textTrackStyle) {

    }

    @Override
    public void onTextTrackEnabledChanged(boolean b) {

    }

    @Override
    public void onTextTrackLocaleChanged(Locale locale) {

    }

    @Override
    public void onMediaLoadResult(int statusCode) {
        Log.d(TAG, "onMediaLoadResult.statusCode=" + statusCode);
        // Any non-zero status counts as a failed load and broadcasts "intent_stop". A zero status
        // broadcasts "intent_udpate_play_state" with ExoPlayer.STATE_READY in "extra_int", so
        // listeners show a ready state while playback runs remotely.
        if (statusCode != 0) {
            Intent i = new Intent("intent_stop");
            this.sendBroadcast(i);
        } else {
            Intent updatePlayState = new Intent("intent_udpate_play_state");
            updatePlayState.putExtra("extra_int", ExoPlayer.STATE_READY);
            this.sendBroadcast(updatePlayState);
        }
    }

    @Override
    public void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode,
                                    boolean shuffle) {

    }

    @Override
    public void onRemoteMediaPreloadStatusUpdated(MediaQueueItem item) {

    }

    @Override
    public void onUpcomingPlayClicked(View view, MediaQueueItem upcomingItem) {

    }

    @Override
    public void onUpcomingStopClicked(View view, MediaQueueItem upcomingItem) {

    }

    @Override
    public void onMediaQueueOperationResult(int operationId, int statusCode) {

    }

    @Override
    public void onConnected() {
        Log.d(TAG, "onConnected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnected.cause=" + cause);

    }

    @Override
    public void onDisconnected() {
        Log.d(TAG, "onDisconnected");
        // The device connection ending clears the casting flag, so later screens treat playback as
        // local.
        sp.edit().putBoolean("sp_is_casting", false).apply();
    }

    @Override
    public void onDisconnectionReason(int reason) {
        Log.d(TAG, "onDisconnectionReason.reason=" + reason);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only the error message of the ConnectionResult is logged; no recovery is attempted here.
        Log.d(TAG, "onConnectionFailed.result=" + result.getErrorMessage());

    }

    @Override
    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {

    }

    @Override
    public void onCastAvailabilityChanged(boolean castPresent) {

    }

    @Override
    public void onConnectivityRecovered() {

    }

    @Override
    public void onUiVisibilityChanged(boolean visible) {

    }

    @Override
    public void onReconnectionStatusChanged(int status) {
        // Reconnection status is only logged; the casting flag is not changed while reconnecting.
        Log.d(TAG, "onReconnectionStatusChanged.status=" + status);

    }

    @Override
    public void onDeviceSelected(CastDevice device) {

    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
        // The failure text is resolved from resourceId, so getString throws
        // Resources.NotFoundException if the id does not name a string resource.
        Log.d(TAG, "onFailed.statusCode=" + statusCode + ":failedReason=" + getResources().getString(resourceId));
    }
}
