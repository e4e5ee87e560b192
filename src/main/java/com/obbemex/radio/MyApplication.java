/*
 * Sets up app-wide services when the process starts and exposes them through static accessors. The
 * constructor stores the instance, and onCreate then builds these in order: the store setup, the
 * app analytics tracker, the shared database helper, an app folder on external storage, the Dagger
 * object graph and the cast manager. The database accessors and inject read fields that onCreate
 * assigns, so they depend on it having run. Analytics trackers are created on first request and
 * cached per TrackerName.
 */
package com.obbemex.radio;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.musicbrainz.MusicBrainz;
import com.obbemex.musicbrainz.webservice.MusicBrainzWebClient;
import com.obbemex.radio.database.DatabaseHelper;
import com.obbemex.radio.services.modules.AppModule;

import dagger.ObjectGraph;

import java.io.File;
import java.util.HashMap;

public class MyApplication extends MultiDexApplication implements YouTubePlayer.OnInitializedListener, YouTubeThumbnailLoader.OnThumbnailLoadedListener {

    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }

    /**
     * getTracker fills this map lazily while holding the object's lock, so each name maps to a
     * single tracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    private ObjectGraph objectGraph;

    /**
     * Shared by the static database accessors. It stays null until onCreate assigns it, so those
     * accessors must not run before then.
     */
    private static DatabaseHelper DBHelper;

    @NonNull
    private static MyApplication instance;

    /**
     * Assigning the instance in the constructor makes get() return this object as soon as the
     * application is constructed.
     */
    public MyApplication() {
        instance = this;
    }

    @Override
    public void onCreate() {
        try {
            // Loading the class here runs AsyncTask's static initialiser on the main thread before
            // other code touches it. A failure to load is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }

        super.onCreate();

        StoreManager.init(StoreManager.VERSION.LITE, StoreManager.STORE.PLAY);

	    // Creates and caches the app tracker at startup, so later getTracker calls with this name
	    // return the same object.
	    getTracker(TrackerName.APP_TRACKER);

        DBHelper = new DatabaseHelper(this);

        // The folder is only created when external storage is mounted. Otherwise startup carries
        // on without it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File appFolder = new File(Environment.getExternalStorageDirectory() + "/RadioApp");

            if (!appFolder.exists()) {
                appFolder.mkdir();
            }

            if (!appFolder.isDirectory()) {
                appFolder.mkdirs();
            }
        }

        // The graph is built from AppModule and first injects this application. inject(Object)
        // later reuses the same graph for other objects.
        objectGraph = ObjectGraph.create(new AppModule(this));
        objectGraph.inject(this);

        // init cast
        VideoCastManager.initialize(this, "YOUR_CAST_APP_ID", null, null)
                .enableFeatures(33);

        // getInstance depends on the initialize call above, so these two steps must stay in this
        // order.
        VideoCastManager.getInstance().setVolumeStep(Constants.VOLUME_INCREMENT);
    }

    /**
     * Builds a new client on each call, identified by a user agent derived from the app version.
     */
    public static MusicBrainz getWebClient() {
        return new MusicBrainzWebClient(MyApplication.getUserAgent());
    }

    public static String getUserAgent() {
        // With a versionName of 2.1 this gives MBAndroid/2.1, and getClientId gives
        // musicbrainz.android-2.1.
        return "MBAndroid/" + getVersion();
    }

    public static String getClientId() {
        return "musicbrainz.android-" + getVersion();
    }

    /**
     * Reads versionName from the package manager through the stored instance. If the package is
     * not found, the string unknown is returned.
     */
    public static String getVersion() {
        String version = "unknown";
        try {
            PackageInfo packageInfo = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
         	// ignored
        }

        return version;
    }

    /** Returns this application's object graph. */
    public ObjectGraph getObjectGraph() {
        return objectGraph;
    }

    /** Inject members into the given object using this application's object graph. */
    public void inject(Object object) {
        objectGraph.inject(object);
    }

    @NonNull
    public static MyApplication get() {
        return instance;
    }

    public static SQLiteDatabase getWritableDatabase() {
        return DBHelper.getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDatabase() {
        return DBHelper.getReadableDatabase();
    }

    public static SQLiteDatabase close() {
        DBHelper.close();
        return null;
    }

    // YouTube listener implementations

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
    }

    @Override
    public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
    }

    @Override
    public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
    }


    /**
     * Gets the {@link Tracker} for the given tracker name, creating it on first use.
     * @return tracker
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        // On the first request for a name, a tracker is built and stored, and later calls return
        // the cached one. APP_TRACKER takes its tracking id from a string resource, GLOBAL_TRACKER
        // uses one XML config, and any other name uses the ecommerce XML config.
        if (!mTrackers.containsKey(trackerId)) {
	        Tracker t;

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

	        if (trackerId == TrackerName.APP_TRACKER) {
		        t = analytics.newTracker(getApplicationContext().getResources().getString(R.string.analytics_tracking_id));
	        } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
	            t = analytics.newTracker(R.xml.global_tracker);
	        } else {
	            t = analytics.newTracker(R.xml.ecommerce_tracker);
	        }

            mTrackers.put(trackerId, t);
        }

        return mTrackers.get(trackerId);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files right after the base context is attached, before
        // classes from them are loaded.
        MultiDex.install(this);
    }
}
