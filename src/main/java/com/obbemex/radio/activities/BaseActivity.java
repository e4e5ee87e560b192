/*
 * Abstract base for the app's screens that wires a navigation drawer to the subclass's selectItem,
 * reports activity start and stop to Google Analytics, and listens to the shared VideoCastManager.
 * The default SharedPreferences flag "sp_is_casting" is the shared state: it is set true when a
 * cast connection exists at creation or an app connects, and false on either disconnect callback.
 * When casting takes over, local playback in MultiPlayerService is stopped with an "intent_stop"
 * action. setupNav reads sp and looks up views, so it needs onCreate to have run and the content
 * view to be set first.
 */
package com.obbemex.radio.activities;

import android.app.NotificationManager;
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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.services.MultiPlayerService;

import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply the toolbar, whether a hamburger icon is shown, the shadow and logo toggles,
 * and selectItem, which receives Constants.NAV_ITEM_* positions from both the drawer listener and
 * setupNav.
 */
public abstract class BaseActivity extends AppCompatActivity implements VideoCastConsumer {
	private static final String TAG = "BaseActivity";

	protected CharSequence mTitle;
	protected boolean isDualPane;
	protected FragmentManager fm;
	protected String[] navDrawerItems;
	protected DrawerLayout mDrawerLayout;
	protected ActionBarDrawerToggle mActionBarDrawerToggle;
	protected NavigationView leftDrawer;
	protected Tracker t;
	protected VideoCastManager mCastManager;
	protected SharedPreferences sp;

	public abstract Toolbar getToolbar();
	
	public abstract boolean isShowHamburger();
	
	public abstract void showShadow();
	
	public abstract void hideShadow();
	
	public abstract void showLogo();
	
	public abstract void hideLogo();
	
	public abstract void selectItem(int position);

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// Read from a boolean resource, so its value follows the resource qualifiers of the
		// current configuration.
		isDualPane = getResources().getBoolean(R.bool.isDualPane);
		fm = getSupportFragmentManager();
		t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		mCastManager = VideoCastManager.getInstance();
		
		// If a cast session is already live when the screen is created, any local player is
		// stopped first and the flag is written with commit, so it is on disk before onCreate
		// returns.
		if (mCastManager.isConnected()) {
			if (MultiPlayerService.getPlayerStarted()) {
				Intent i = new Intent(this, MultiPlayerService.class);
				i.setAction("intent_stop");
				startService(i);
			}
			sp.edit().putBoolean("sp_is_casting", true).commit();
		}
	}

	protected void setupNav() {
		navDrawerItems = getResources().getStringArray(R.array.nav_drawer_items);
		mTitle = getTitle();
		leftDrawer = (NavigationView) findViewById(R.id.left_drawer);
		leftDrawer.setNavigationItemSelectedListener(new NavigationItemSelectedListener());
        
		// When the layout has no drawer_layout, mDrawerLayout is null and setDrawerShadow throws;
		// the catch leaves mDrawerLayout null and no toggle set, which is why onBackPressed checks
		// for null. The left_drawer lookup sits outside this try, so a missing left_drawer is not
		// caught.
		try {
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
			
			// The constructor that takes the toolbar draws the drawer indicator in it, and
			// syncState matches that indicator to the drawer's current open state; the other
			// branch has no toolbar indicator, so it skips syncState.
			if(isShowHamburger()){
		        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, 
		        	mDrawerLayout, getToolbar(), R.string.drawer_open, R.string.drawer_close) {
		        	
					@Override
					public void onDrawerClosed(View drawerView) {
						super.onDrawerClosed(drawerView);						
					}
		
					@Override
					public void onDrawerOpened(View drawerView) {
						super.onDrawerOpened(drawerView);
					}
				};
				mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
		        mActionBarDrawerToggle.syncState();
			}else{
				mActionBarDrawerToggle = new ActionBarDrawerToggle(this, 
			        mDrawerLayout,  R.string.drawer_open, R.string.drawer_close) {
								
					@Override
					public void onDrawerClosed(View drawerView) {
						super.onDrawerClosed(drawerView);						
					}
		
					@Override
					public void onDrawerOpened(View drawerView) {
						super.onDrawerOpened(drawerView);
					}
				};
				mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);		            
			}
		} catch (NullPointerException e) {
			
		}   
			
		// -1 means no tab was requested. Notification 101 is cancelled whenever the activity has
		// an intent, before the tab extra is read.
		int index = -1;			
		if (getIntent() != null) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.cancel(101);
			index = getIntent().getIntExtra("go_to_tab", -1);
		}

		// Example: with no "go_to_tab" extra and "sp_is_first_launch" absent, the page stored in
		// "sp_landing_page" (default NAV_ITEM_MUSIC) is selected and the flag is cleared. Later
		// launches without the extra select nothing here. An explicit tab is always honoured and
		// leaves the flag unchanged.
		if (index == -1 && sp.getBoolean("sp_is_first_launch", true)) {
			int pos = sp.getInt("sp_landing_page", Constants.NAV_ITEM_MUSIC);
			selectItem(pos);
			sp.edit().putBoolean("sp_is_first_launch", false).apply();

		} else if (index != -1) {
			selectItem(index);
		}
	}
	
	/**
	 * Maps a NAV_ITEM_* position to its drawer menu id, for example NAV_ITEM_HISTORY to
	 * navigation_item_7. Any unknown position falls back to navigation_item_1.
	 */
	protected int getMenuItemId(int position){
		switch (position) {
			case Constants.NAV_ITEM_MUSIC:
				return R.id.navigation_item_1;
			case Constants.NAV_ITEM_NEWS:
				return R.id.navigation_item_2;
			case Constants.NAV_ITEM_SPORTS:
				return R.id.navigation_item_3;
			case Constants.NAV_ITEM_TALK:
				return R.id.navigation_item_4;
			case Constants.NAV_ITEM_STATIONS:
				return R.id.navigation_item_5;
			case Constants.NAV_ITEM_FAVORITES:
				return R.id.navigation_item_6;
			case Constants.NAV_ITEM_HISTORY:
				return R.id.navigation_item_7;			
			case Constants.NAV_ITEM_SETTINGS:
				return R.id.navigation_item_8;
			default:
				return R.id.navigation_item_1;
		}	
	}
	
	 @Override
	 public void onBackPressed() {   
		 // An open drawer is closed first, so back only leaves the screen when no drawer is
		 // showing or none exists.
		 if(mDrawerLayout != null && mDrawerLayout.isDrawerOpen(leftDrawer)){
		     mDrawerLayout.closeDrawer(leftDrawer);
		 }else{
			 super.onBackPressed();   
		 } 
	 }
	
	/**
	 * Inverse of getMenuItemId: turns a drawer menu id back into a NAV_ITEM_* position for
	 * selectItem.
	 */
	private class NavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener{
		
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            // Handle navigation view item clicks here.
            int id = menuItem.getItemId();
            
            // The item is checked before dispatch. Because the default case also returns true, an
            // unknown item still stays highlighted.
            menuItem.setChecked(true); 
            
            switch (id) {
      			case R.id.navigation_item_1:
      				selectItem(Constants.NAV_ITEM_MUSIC);
      				return true;
      			case R.id.navigation_item_2:
      				selectItem(Constants.NAV_ITEM_NEWS);
      				return true;
      			case R.id.navigation_item_3:
      				selectItem(Constants.NAV_ITEM_SPORTS);
      				return true;
      			case R.id.navigation_item_4:
      				selectItem(Constants.NAV_ITEM_TALK);
      				return true;
      			case R.id.navigation_item_5:
      				selectItem(Constants.NAV_ITEM_STATIONS);
      				return true;
      			case R.id.navigation_item_6:
      				selectItem(Constants.NAV_ITEM_FAVORITES);
      				return true;
      			case R.id.navigation_item_7:
      				selectItem(Constants.NAV_ITEM_HISTORY);
      				return true;
      			case R.id.navigation_item_8:
      				selectItem(Constants.NAV_ITEM_SETTINGS);
      				return true;
      			default:
      				return true;
            }	
        }
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so Analytics counts the screen as visible only
		// between these two calls.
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
		// Registration and the UI counter are paired with onPause, so the cast manager sees this
		// screen as a consumer only while it is in the foreground.
		mCastManager.addVideoCastConsumer(this);    
		mCastManager.incrementUiCounter();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCastManager.removeVideoCastConsumer(this);
		mCastManager.decrementUiCounter();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The cast manager handles volume keys itself, stepping by Constants.VOLUME_INCREMENT,
		// when it reports true. Otherwise the key goes through normal dispatch.
		return VideoCastManager.getInstance().onDispatchVolumeKeyEvent(event, Constants.VOLUME_INCREMENT) ? 
				true : super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_cast, menu);
		
		// Set up the media route button
		VideoCastManager.getInstance().addMediaRouterButton(menu, R.id.media_route_menu_item);
		
		return true;
	}

	@Override
	public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
		if (MultiPlayerService.getPlayerStarted()) {
			Intent i = new Intent(this, MultiPlayerService.class);
			i.setAction("intent_stop");
			startService(i);
			
			Intent stopIntent = new Intent("intent_stop");
			sendBroadcast(stopIntent);
		}
		sp.edit().putBoolean("sp_is_casting", true).apply();
		
	}

	@Override
	public void onApplicationConnectionFailed(int errorCode) {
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

	@Override
	public void onVolumeChanged(double value, boolean isMute) {

	}

	@Override
	public void onApplicationDisconnected(int errorCode) {
		Log.d(TAG, "onApplicationDisconnected.errorCode=" + errorCode);
		// Clearing the flag here and in onDisconnected means either disconnect path marks casting
		// as ended.
		sp.edit().putBoolean("sp_is_casting", false).commit();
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
	public void onTextTrackStyleChanged(TextTrackStyle style) {

	}

	@Override
	public void onTextTrackEnabledChanged(boolean isEnabled) {

	}

	@Override
	public void onTextTrackLocaleChanged(Locale locale) {

	}

	@Override
	public void onMediaLoadResult(int statusCode) {
		Log.d(TAG, "onMediaLoadResult.statusCode=" + statusCode);
		// A non-zero status is a failed remote load, for example a status of 0 does nothing while
		// any other value broadcasts "intent_stop" so listeners can stop playback.
		if(statusCode != 0){
			Intent i = new Intent("intent_stop");
			sendBroadcast(i);
		}
	}

	@Override
	public void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode, boolean shuffle) {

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
		Log.d(TAG, "onConnected" );
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnected.cause=" + cause);
	}

	@Override
	public void onDisconnected() {
		Log.d(TAG, "onDisconnected");
		// Written with commit, so the cleared flag is on disk before this callback returns.
		sp.edit().putBoolean("sp_is_casting", false).commit();
	}

	@Override
	public void onDisconnectionReason(int reason) {
		Log.d(TAG, "onDisconnectionReason.reason=" + reason);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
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
		Log.d(TAG, "onReconnectionStatusChanged.status=" + status);
	}

	@Override
	public void onDeviceSelected(CastDevice device) {

	}

	@Override
	public void onFailed(int resourceId, int statusCode) {
		Log.d(TAG, "onFailed.statusCode=" + statusCode);
	}
}
