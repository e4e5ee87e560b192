/*
 * Hosts the main screen: a toolbar with a logo, a navigation drawer, a content container that
 * swaps section fragments, and a now-playing pane. onCreate runs a fixed sequence of launch tasks
 * backed by the default SharedPreferences before it builds the toolbar, logo and drawer, so sp
 * must be assigned before those helpers run. The launch tasks are launch bookkeeping, a what's-new
 * dialog, alarms, history pruning and genre rank seeding. Every navigation path (drawer selection,
 * the favorites, settings and recents shortcuts, and back press) replaces the container fragment.
 * It then syncs the logo, toolbar shadow, checked drawer item and title. From the music section an
 * exit dialog chooses between leaving with playback running and stopping the player service, cast
 * session and cached top songs.
 */
package com.obbemex.radio.activities;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.transition.ChangeBounds;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.google.android.libraries.cast.companionlibrary.cast.BaseCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.obbemex.ads.AppRaterManager;
import com.obbemex.promo.FacebookLinkDialog;
import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.dialogfragments.ExitDialogFragment;
import com.obbemex.radio.dialogfragments.WhatsNewFragment;
import com.obbemex.radio.fragments.FavContainerFragment;
import com.obbemex.radio.fragments.HistorySongsFragment;
import com.obbemex.radio.fragments.MusicFragment;
import com.obbemex.radio.fragments.NowPlayingFragment;
import com.obbemex.radio.fragments.SettingsFragment;
import com.obbemex.radio.fragments.SportsFragment;
import com.obbemex.radio.fragments.StationsFragment;
import com.obbemex.radio.fragments.TalkFragment;
import com.obbemex.radio.models.History;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.receivers.SendNotificationReceiver;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.MyAlarmManager;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.TopSongsEvent;
import com.obbemex.radio.utils.CommonTaskUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class MainActivity extends BaseActivity
        implements ExitDialogFragment.ExitDialogInterface, MusicFragment.MusicFragmentInterface, FacebookLinkDialog.FacebookLinkCallback{
    /**
     * This is the Bundle key used to read the drawer item titles back in onCreate; the other two
     * constants are fragment-manager tags for the dialogs shown here.
     */
    private static final String NAV_DRAWER_ITEMS = "nav_drawer_items";
    private static final String WHATS_NEW_DIALOG = "whats_new_dialog";
    private static final String EXIT_DIALOG = "exit_dialog";

    private Toolbar mToolbar;
    private ImageView ivLogo;
    private AppBarLayout appbar;

    @Inject
    BusProvider busProvider;

    /**
     * Created in initializeAppRater and kept in this field so the load callback can query the
     * manager and show it.
     */
    private AppRaterManager mAppRaterManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these calls run ahead of
        // super.onCreate and setContentView; the transition APIs and translucent status flag used
        // here exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementExitTransition(new ChangeBounds());
            getWindow().requestFeature(android.view.Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((MyApplication) getApplicationContext()).inject(this);

        BaseCastManager.checkGooglePlayServices(this);


        // LruResourceCache takes its size in bytes, so this builder is configured with a memory
        // cache of about one megabyte.
        GlideBuilder builder = new GlideBuilder(this);
        builder.setMemoryCache(new LruResourceCache(1000000));

        // On a fresh start both containers get new fragments, each tagged with its class name.
        // After recreation the fragment manager restores the fragments itself, so only the drawer
        // titles have to be read back.
        if (savedInstanceState == null) {
            FragmentTransaction mFragmentTrans = fm.beginTransaction();
            mFragmentTrans.replace(R.id.fragmentContainer, new MusicFragment(), MusicFragment.class.getName());
            mFragmentTrans.replace(R.id.fragmentNowPlaying, new NowPlayingFragment(), NowPlayingFragment.class.getName());
            mFragmentTrans.commit();
        } else {
            navDrawerItems = savedInstanceState.getStringArray(NAV_DRAWER_ITEMS);
        }

        // Assigned before the launch helpers below, which read and write through this field;
        // checkFirstLaunch reads the same default preferences through its own local variable.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        checkFirstLaunch();
        registerAppLaunch();
        whatsNewDialog();
        setAlarm();
        cleanupHistory();
        setupToolbar();
        setupGenreRanks();
        setupLogo();
        setupNavigationView();

        initializeAppRater();

        ObbeMexFbPromo();
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public boolean isShowHamburger() {
        return true;
    }

    @Override
    public void selectItem(int position) {
        // Logo and shadow are first reset to the common case, and the music and favorites branches
        // then post the opposite call. Each helper posts a runnable to the same queue, so the
        // later post wins. For example, music posts hide and then show, so the logo ends up
        // visible.
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
        Fragment fragment = null;

        hideLogo();
        showShadow();

        switch (position) {
            case Constants.NAV_ITEM_MUSIC:
                showLogo();
                fragment = new MusicFragment();
                break;
            case Constants.NAV_ITEM_NEWS:
                fragment = SportsFragment.newInstance(Constants.TALK_CATEGORY_NEWS);
                break;
            case Constants.NAV_ITEM_SPORTS:
                fragment = SportsFragment.newInstance(Constants.TALK_CATEGORY_SPORTS);
                break;
            case Constants.NAV_ITEM_TALK:
                fragment = new TalkFragment();
                break;
            case Constants.NAV_ITEM_STATIONS:
                fragment = new StationsFragment();
                break;
            case Constants.NAV_ITEM_FAVORITES:
                fragment = new FavContainerFragment();
                hideShadow();
                break;
            case Constants.NAV_ITEM_HISTORY:
                fragment = new HistorySongsFragment();
                break;
            case Constants.NAV_ITEM_SETTINGS:
                fragment = new SettingsFragment();
                break;
            default:
                break;
        }

        // A position that matches no case leaves fragment null, so only the drawer check and close
        // below run. The title lookup indexes navDrawerItems by position, so every handled
        // position must be a valid index into that array.
        if (fragment != null) {
            // commit throws IllegalStateException when it is called after the activity state has
            // been saved; the trace is printed and the title stays unchanged.
            try {
                ft.replace(R.id.fragmentContainer, fragment).commit();
                setTitle(navDrawerItems[position]);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        leftDrawer.setCheckedItem(getMenuItemId(position));
        try {
            mDrawerLayout.closeDrawers();
        } catch (NullPointerException e) {
        }
    }

    /**
     * The callback is attached before load, so onCompleted can decide on the rating prompt. The
     * prompt is shown only when the user has not opted out and the manager reports that it is due.
     */
    private void initializeAppRater() {
        mAppRaterManager = new AppRaterManager(this);
        mAppRaterManager.setId(getString(R.string.app_package_name));
        mAppRaterManager.setAppName(getString(R.string.app_name));
        mAppRaterManager.setShownDonotload(true);
        mAppRaterManager.setCallback(new AppRaterManager.AppRaterCallback() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onCompleted() {
                if (!mAppRaterManager.isDoNotShow() && mAppRaterManager.shouldShow()) {
                    mAppRaterManager.show();
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onDebugMessage(String message) {
                Log.d(MainActivity.class.getSimpleName(), message);
            }
        });
        mAppRaterManager.load();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Read again on every resume because the boolean resource can differ between
        // configurations.
        isDualPane = getResources().getBoolean(R.bool.isDualPane);

        // Matches logo and shadow to whatever fragment is in the container, which matters after
        // recreation because no navigation call has run then. The logo shows only for
        // MusicFragment, and the shadow is dropped only for FavContainerFragment.
        Fragment currFrag = fm.findFragmentById(R.id.fragmentContainer);
        if ((currFrag instanceof MusicFragment) == false) {
            hideLogo();
        } else {
            showLogo();
        }

        if ((currFrag instanceof FavContainerFragment) == false) {
            showShadow();
        } else {
            hideShadow();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Records the launch time, schedules a one-off notification broadcast and counts launches up
     * to three.
     */
    private void registerAppLaunch() {
        sp.edit().putLong("sp_last_app_launch", new Date().getTime()).apply();

        //create "Send Notification Alarm"
        Calendar now = Calendar.getInstance();
        // The broadcast target is 23h45m from now and is scheduled only if its hour falls in
        // 8..21. For example, a launch at 10:00 gives 09:45 the next day, hour 9, so the alarm is
        // set. A launch at 23:30 gives 23:15, hour 23, so it is skipped.
        now.add(Calendar.HOUR_OF_DAY, 23);
        now.add(Calendar.MINUTE, 45);

        if (now.get(Calendar.HOUR_OF_DAY) >= 8 && now.get(Calendar.HOUR_OF_DAY) < 22) {
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(this, SendNotificationReceiver.class);
            // FLAG_UPDATE_CURRENT with a fixed request code yields the same PendingIntent each
            // time, so AlarmManager.set replaces the earlier alarm instead of adding a second one.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, MyAlarmManager.REQUEST_CODE_ADHOC_PENDING_INTENT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), alarmIntent);
        }

        // The counter stops at 3, so it only shows whether the app has been launched fewer than
        // three times.
        int numLaunches = sp.getInt("sp_app_launch_count", 0);
        if (numLaunches < 3) {
            numLaunches++;
            sp.edit().putInt("sp_app_launch_count", numLaunches).apply();
        }
    }


    /**
     * Shows WhatsNewFragment once for each new versionCode. On a fresh install the stored value
     * defaults to 0, so any positive versionCode shows the dialog. If the package lookup fails,
     * the current value stays 0 and nothing is shown or stored.
     */
    private void whatsNewDialog() {
        int savedVersionNumber = sp.getInt("sp_version_num", 0);

        int currentVersionNumber = 0;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersionNumber = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (currentVersionNumber > savedVersionNumber) {
            WhatsNewFragment dialogFragment = new WhatsNewFragment();
            dialogFragment.show(getSupportFragmentManager(), WHATS_NEW_DIALOG);
            sp.edit().putInt("sp_version_num", currentVersionNumber).apply();
        }
    }


    private void setAlarm() {
        // These two flags are only read here, so each alarm is requested again on every launch
        // until its flag is set to true.
        Boolean isFirstAlarmDone = sp.getBoolean("sp_is_first_alarm_done", false);
        if (isFirstAlarmDone == false) {
            MyAlarmManager mAlarm = new MyAlarmManager(this);
            mAlarm.setUpdateShowsAlarm();
        }

        boolean isFirstNotifAlarmDone = sp.getBoolean("sp_is_first_notif_alarm_done", false);
        if (isFirstNotifAlarmDone == false) {
            MyAlarmManager mAlarm = new MyAlarmManager(this);
            mAlarm.setSendNotifAlarm();
        }

        // The first launch time is written once, when the -1 default shows it has never been
        // stored.
        long firstLaunch = sp.getLong("sp_first_launch_time", -1);
        if (firstLaunch == -1) {
            sp.edit().putLong("sp_first_launch_time", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Deletes history entries older than 24 hours before now, at most once per
     * Constants.THREE_DAYS_MILLIS interval.
     */
    private void cleanupHistory() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        long olderThanMillis = cal.getTime().getTime();

        long currentTimeInMillis = new Date().getTime();

        // On the very first run the default equals the current time and is stored. The gap below
        // is then 0, so no cleanup happens until the full interval has passed from that first run.
        long lastCleanUp = sp.getLong("sp_last_history_clean_up", currentTimeInMillis);
        if (lastCleanUp == currentTimeInMillis) {
            sp.edit().putLong("sp_last_history_clean_up", currentTimeInMillis).apply();
        }

        // clean up at most every three days
        if (currentTimeInMillis - lastCleanUp >= Constants.THREE_DAYS_MILLIS) {
            // The timestamp moves forward only when deleteOlderThan reports success, so a failed
            // cleanup is retried on the next launch.
            History history = new History();
            boolean isSuccess = history.deleteOlderThan(olderThanMillis);
            if (isSuccess) {
                sp.edit().putLong("sp_last_history_clean_up", currentTimeInMillis).apply();
            }
        }
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        appbar = (AppBarLayout) findViewById(R.id.appbar_main);
        setSupportActionBar(mToolbar);
        // Title display starts off because the logo is shown in its place; hideLogo turns the
        // title back on.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Seeds the per-genre song and artist rank values only while the all-music song rank is unset
     * (the -1 default), so values already stored are not overwritten on later launches.
     */
    private void setupGenreRanks() {
        float rank = sp.getFloat("sp_song_all_music_rank", -1);
        if (rank == -1) {
            sp.edit()
                    .putFloat("sp_song_all_music_rank", 2)
                    .putFloat("sp_artist_all_music_rank", 2)
                    .putFloat("sp_song_70s_rank", 8)
                    .putFloat("sp_artist_70s_rank", 8)
                    .putFloat("sp_song_80s_rank", 8)
                    .putFloat("sp_artist_80s_rank", 8)
                    .putFloat("sp_song_90s_rank", 8)
                    .putFloat("sp_artist_90s_rank", 8)
                    .putFloat("sp_song_adult_contemp_rank", 1)
                    .putFloat("sp_artist_adult_contemp_rank", 1)
                    .putFloat("sp_song_alternative_rank", 3)
                    .putFloat("sp_artist_alternative_rank", 3)
                    .putFloat("sp_song_christian_rank", 1)
                    .putFloat("sp_artist_christian_rank", 1)
                    .putFloat("sp_song_classical_rank", 1)
                    .putFloat("sp_artist_classical_rank", 1)
                    .putFloat("sp_song_country_rank", 14)
                    .putFloat("sp_artist_country_rank", 14)
                    .putFloat("sp_song_electronic_rank", 1)
                    .putFloat("sp_artist_electronic_rank", 1)
                    .putFloat("sp_song_hip_hop_rank", 11)
                    .putFloat("sp_artist_hip_hop_rank", 11)
                    .putFloat("sp_song_pop_rank", 19)
                    .putFloat("sp_artist_pop_rank", 19)
                    .putFloat("sp_song_jazz_rank", 10)
                    .putFloat("sp_artist_jazz_rank", 10)
                    .putFloat("sp_song_latin_hits_rank", 1)
                    .putFloat("sp_artist_latin_hits_rank", 1)
                    .putFloat("sp_song_oldies_rank", 8)
                    .putFloat("sp_artist_oldies_rank", 8)
                    .putFloat("sp_song_rap_rank", 11)
                    .putFloat("sp_artist_rap_rank", 11)
                    .putFloat("sp_song_rock_rank", 18)
                    .putFloat("sp_artist_rock_rank", 18)
                    .putFloat("sp_song_roots_rank", 1)
                    .putFloat("sp_artist_roots_rank", 1)
                    .putFloat("sp_song_soul_rank", 1)
                    .putFloat("sp_artist_soul_rank", 1)
                    .putFloat("sp_song_world_rank", 1)
                    .putFloat("sp_artist_world_rank", 1)
                    .putFloat("sp_local_stations_rank", 17)
                    .apply();

            // If a music spinner position was saved, the key mapped from it is set to 22. That is
            // above every seeded value, the highest of which is 19, so that genre holds the
            // largest rank value.
            int lastIndex = sp.getInt("sp_spinner_music_position", -1);
            if (lastIndex != -1) {
                String where = CommonTaskUtils.getSharedPrefMapping(lastIndex);
                sp.edit().putFloat(where, 22).apply();
            }
        }
    }

    private void setupLogo() {
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        ivLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the drawer on the first launch. The open is posted so it runs after the rest of
     * onCreate, including setupNavigationView, has finished. commit writes the flag synchronously,
     * unlike the apply calls used elsewhere.
     */
    private void checkFirstLaunch() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isFirstLaunch = sp.getBoolean("sp_app_first_launch", true);
        if (isFirstLaunch) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.openDrawer(leftDrawer);
                }
            });
            sp.edit().putBoolean("sp_app_first_launch", false).commit();
        }
    }

    /**
     * Chooses the starting section, and a go_to_tab intent extra takes priority. Without that
     * extra, the saved landing page is used only on the first launch tracked by
     * sp_is_first_launch, a key separate from the one checkFirstLaunch uses. Later launches
     * without the extra leave the container as onCreate set it.
     */
    private void setupNavigationView() {
        setupNav();

        int index = -1;
        if (getIntent() != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Whenever an intent is present, notification 101 is cancelled before the extra is
            // read.
            notificationManager.cancel(101);
            index = getIntent().getIntExtra("go_to_tab", -1);
        }

        if (index == -1
                && sp.getBoolean("sp_is_first_launch", true)) {
            int pos = sp.getInt("sp_landing_page", Constants.NAV_ITEM_MUSIC);
            selectItem(pos);
            sp.edit().putBoolean("sp_is_first_launch", false).apply();
        } else if (index != -1) {
            selectItem(index);
        }
    }

    @Override
    public void hideLogo() {
        // Posted to the handler so calls made during onCreate or from fragments take effect after
        // the current work, in posting order. The null checks skip the change while the logo view
        // or action bar is not available.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (ivLogo != null && getSupportActionBar() != null) {
                    ivLogo.setVisibility(View.GONE);
                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                }
            }
        });
    }

    @Override
    public void showLogo() {
        // Inverse of hideLogo: the title is hidden and the logo made visible.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (ivLogo != null && getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                    ivLogo.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void hideShadow() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Elevation and status bar colour change only on API 21 and up; below that this
                // runnable does nothing. The flat app bar with the accent status bar colour goes
                // with the favorites screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (appbar != null) {
                        appbar.setElevation(0);
                        mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.dark_accent_color));
                    }
                }
            }
        });
    }

    @Override
    public void showShadow() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (appbar != null) {
                        // Restores the toolbar_shadow_height elevation and the primary status bar
                        // colour.
                        appbar.setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_shadow_height));
                        mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.dark_primary_color));
                    }
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first, so a tap on the hamburger icon opens or closes
        // the drawer and is consumed.
        if (mActionBarDrawerToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes the same steps as selectItem for favorites, except that the requested favType is
     * passed to FavContainerFragment as the extra_int argument.
     */
    @Override
    public void onFavShortcutClicked(int favType) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);

        hideLogo();
        hideShadow();

        Bundle bundle = new Bundle();
        bundle.putInt("extra_int", favType);
        Fragment fragment = new FavContainerFragment();
        fragment.setArguments(bundle);
        ft.replace(R.id.fragmentContainer, fragment).commit();

        leftDrawer.setCheckedItem(getMenuItemId(Constants.NAV_ITEM_FAVORITES));
        setTitle(navDrawerItems[Constants.NAV_ITEM_FAVORITES]);
        try {
            mDrawerLayout.closeDrawer(leftDrawer);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Opens settings the same way the settings drawer item does, including its checked state and
     * title.
     */
    @Override
    public void onSetLocationClicked() {
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);

        hideLogo();
        showShadow();

        Fragment fragment = new SettingsFragment();
        ft.replace(R.id.fragmentContainer, fragment).commit();

        leftDrawer.setCheckedItem(getMenuItemId(Constants.NAV_ITEM_SETTINGS));
        setTitle(navDrawerItems[Constants.NAV_ITEM_SETTINGS]);
        try {
            mDrawerLayout.closeDrawer(leftDrawer);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Opens history the same way the history drawer item does, including its checked state and
     * title.
     */
    @Override
    public void onRecentsClicked() {
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);

        hideLogo();
        showShadow();

        Fragment fragment = new HistorySongsFragment();
        ft.replace(R.id.fragmentContainer, fragment).commit();

        leftDrawer.setCheckedItem(getMenuItemId(Constants.NAV_ITEM_HISTORY));
        setTitle(navDrawerItems[Constants.NAV_ITEM_HISTORY]);
        try {
            mDrawerLayout.closeDrawer(leftDrawer);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Stores the title in mTitle and pushes it to the action bar; it is visible only once hideLogo
     * has enabled title display.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }


    /**
     * Back closes an open drawer first. From any section except music it returns to music, and
     * only from music does it offer the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
            mDrawerLayout.closeDrawer(leftDrawer);
        } else {
            Fragment currFrag = fm.findFragmentById(R.id.fragmentContainer);
            if (currFrag instanceof MusicFragment) {
                ExitDialogFragment dialogFragment = new ExitDialogFragment();
                dialogFragment.show(getSupportFragmentManager(), EXIT_DIALOG);
            } else {
                selectItem(Constants.NAV_ITEM_MUSIC);
            }
        }
    }

    /**
     * super.onBackPressed finishes the activity the default way and sends nothing to the player
     * service, so playback keeps running.
     */
    @Override
    public void onExitAndPlaySelected() {
        super.onBackPressed();
    }

    @Override
    public void onExitCompletelySelected() {
        // The stop intent is sent only when the service reports a current song or show; any cast
        // connection is then ended and the casting flag cleared.
        if (MultiPlayerService.getSong() != null || MultiPlayerService.getShow() != null) {
            Intent i = new Intent(this, MultiPlayerService.class);
            i.setAction("intent_stop_completely");
            startService(i);
        }

        if (VideoCastManager.getInstance().isConnected()) {
            VideoCastManager.getInstance().disconnect();
            sp.edit().putBoolean("sp_is_casting", false).apply();
        }

        // The prompt flag is reset and the clear intent is sent even when nothing was playing.
        sp.edit().putBoolean("sp_is_prompt_shown", false).apply();

        Intent intentClearNotification = new Intent(this, MultiPlayerService.class);
        intentClearNotification.setAction("intent_clear");
        startService(intentClearNotification);

        // Empties the cached top songs held by the bus event, so none carry over once the activity
        // finishes. getEvent must return a TopSongsEvent for this type or the cast throws.
        TopSongsEvent topSongsEvent = (TopSongsEvent) busProvider.getEvent(BusEvent.EventType.TOP_SONGS);
        topSongsEvent.setData(new HashMap<Integer, List<Song>>());
        super.onBackPressed();
    }


    private void ObbeMexFbPromo() {
        // Passes this activity, which implements FacebookLinkCallback, to the promo dialog;
        // onFollow and onLater below receive its result.
        FacebookLinkDialog.launch(this, 3);
    }

    @Override
    public void onFollow() {
        // Runs when the promo dialog reports a follow choice and opens the page through
        // FacebookLinkDialog.follow.
        FacebookLinkDialog.follow(this, "https://social.example/page/", 10);
    }

    /**
     * A later choice from the promo dialog needs no action here.
     */
    @Override
    public void onLater() {

    }
}
