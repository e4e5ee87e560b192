/*
 * Plays a radio stream for the current song or show, keeps a foreground notification and a media
 * session in step with it, and reports progress to the rest of the app through broadcasts.
 * Commands arrive as intent actions in onStartCommand. A play command goes through initPlay to
 * preparePlayer, which builds a fresh DemoPlayer, and the player's state callbacks in
 * onStateChanged then drive the tuning sounds, playerStarted and the notification. Stream titles
 * arriving in playerMetadata rewrite the current song or show, record history in the database and,
 * outside the stay-on-station mode, trigger the next pick. The current item, previous item, mode
 * and playing flag are static, so other components read them through the static accessors, and
 * headset unplugs or focus loss set shouldResumePlayback so that a later plug-in or focus regain
 * can restart playback.
 */
package com.obbemex.radio.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;
import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.FavoriteSong;
import com.obbemex.radio.models.FavoriteStation;
import com.obbemex.radio.models.History;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.player.DemoPlayer;
import com.obbemex.radio.player.EventLogger;
import com.obbemex.radio.player.ExtractorRendererBuilder;
import com.obbemex.radio.receivers.PlayerReceiver;
import com.obbemex.radio.receivers.RefreshPlaylistReceiver;
import com.obbemex.radio.receivers.RemoteReceiver;
import com.obbemex.radio.tasks.GetRemainingSecondsTask;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ImageUtils;
import com.obbemex.radio.utils.TextUtils;
import com.spoledge.aacdecoder.PlayerCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Three callback interfaces meet here. Audio focus changes come to onAudioFocusChange, DemoPlayer
 * states and errors come to onStateChanged and onError, and stream metadata comes to
 * playerMetadata. The remaining PlayerCallback and listener methods have empty bodies.
 */
public class MultiPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener,
        DemoPlayer.Listener, PlayerCallback {
    private final static String TAG = "MultiPlayerService";
    private final static int NOTIFICATION_ID = 100;
    /**
     * Play modes held in mMode. Of these, the code here tests only for MODE_STAY_ON_STATION; any
     * other value turns on history filtering and automatic advancing in playerMetadata.
     */
    public static final int MODE_ARTIST = 0;
    public static final int MODE_FAVORITES = 1;
    public static final int MODE_RECOMMENDED = 2;
    public static final int MODE_STAY_ON_STATION = 3;
    /**
     * These are static, so the values are shared by every instance and by callers of the static
     * accessors, and they stay set after onDestroy while the process lives. The
     * intent_stop_completely action is where all four item slots are cleared together.
     */
    private static String mStationTagline;
    private static String mStationImageUrl;
    /**
     * Wherever both could be consulted, the code checks mSong first, so a song takes precedence
     * over a show.
     */
    private static Song mSong;
    private static Song mPrevSong;
    private static Show mShow;
    private static Show mPrevShow;
    private static int mMode = MODE_STAY_ON_STATION;
    private static int mShowGenre = Constants.TALK_CATEGORY_POLITICS;
    /**
     * Stays -1 until a caller sets it. It is passed unchanged in extra_int of every next-item
     * broadcast to RefreshPlaylistReceiver.
     */
    private static int mCurrentIndex = -1;
    /**
     * True from the READY state (via playerStarted()) until stop(), idle, end or error clears it.
     * The headset and focus handlers read it to tell whether there was audio to resume.
     */
    private static boolean playerStarted = false;
    private AudioManager mAudioManger;
    private DemoPlayer player;
    private EventLogger eventLogger;
    private NotificationCompat.Builder notificationBuilder;
    private RemoteViews mBigContentView;
    private MediaMetadataCompat.Builder metadataBuilder;
    private MediaSessionCompat mediaSessionCompat;
    private PendingIntent pendingIntentClear;
    private PendingIntent pendingIntentPause;
    private PendingIntent pendingIntentResume;
    private WifiManager.WifiLock wifiLock;
    private MediaPlayer mMediaPlayer1;
    private MediaPlayer mMediaPlayer2;
    private MediaPlayer mMediaPlayer3;
    /**
     * Set when playback is interrupted in a way that should be undone: an unplug while playing, a
     * transient focus loss, or a new play request. It is cleared by explicit stops, permanent
     * focus loss, idle and end. A plug-in or focus gain restarts the player only while it is true.
     */
    private boolean shouldResumePlayback;
    private HeadsetStateBroadcastReceiver headsetStateReceiver;
    /**
     * Picks which of the three tuning loops plays next via mCounter % 3. It advances only when a
     * loop actually starts.
     */
    private int mCounter = 0;
    /**
     * False right after preparePlayer and true once the first stream title has been handled, so
     * playerMetadata can tell the station's first title from a later track change.
     */
    private boolean isGoToNextSong = false;
    /**
     * Chooses the onError path. It becomes true once a track change is handled in a mode other
     * than stay-on-station, and is reset when a title arrives in stay-on-station mode.
     */
    private boolean isAutoPlay = false;
    /**
     * Whether a tuning loop may play while the stream prepares. It is taken from the play intent's
     * extra_bool, which defaults to true.
     */
    private boolean isPlayTransition = true;
    /**
     * Set once a title has been written to history and cleared by each play action. While it is
     * set, a repeated identical title is ignored.
     */
    private boolean isAddedToHist = false;
    private SharedPreferences sp;
    /**
     * Set with each new player so that prepare() runs once per player instance.
     */
    private boolean playerNeedsPrepare;

    public MultiPlayerService() {
    }

    public static Song getSong() {
        return mSong;
    }

    /**
     * Shifts the current song into mPrevSong before replacing it and clears both show slots, so
     * intent_stop_and_play_prev can later bring back the song set before this one.
     */
    public static void setSong(Song mSong) {
        MultiPlayerService.mPrevSong = MultiPlayerService.mSong;
        MultiPlayerService.mPrevShow = null;
        MultiPlayerService.mSong = mSong;
        MultiPlayerService.mShow = null;
    }

    public static Show getShow() {
        return mShow;
    }

    /**
     * Mirror of setSong for shows: the current show becomes mPrevShow and both song slots are
     * cleared.
     */
    public static void setShow(Show mShow) {
        MultiPlayerService.mPrevShow = MultiPlayerService.mShow;
        MultiPlayerService.mPrevSong = null;
        MultiPlayerService.mShow = mShow;
        MultiPlayerService.mSong = null;
    }

    public static void setCurrentIndex(int mCurrentIndex) {
        MultiPlayerService.mCurrentIndex = mCurrentIndex;
    }

    public static int getCurrentIndex() {
        return mCurrentIndex;
    }

    public static String getStationImageUrl() {
        return mStationImageUrl;
    }

    public static void setStationImageUrl(String mStationImageUrl) {
        MultiPlayerService.mStationImageUrl = mStationImageUrl;
    }

    public static String getStationTagline() {
        return mStationTagline;
    }

    public static void setStationTagline(String stationTagline) {
        MultiPlayerService.mStationTagline = stationTagline;
    }

    public static boolean getPlayerStarted() {
        return playerStarted;
    }

    public static int getMode() {
        return mMode;
    }

    public static void setMode(int mode) {
        MultiPlayerService.mMode = mode;
    }

    public static int getShowGenre() {
        return mShowGenre;
    }

    public static void setShowGenre(int showGenre) {
        MultiPlayerService.mShowGenre = showGenre;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The receiver listens for wired plugs and two Bluetooth headset actions. It stays
        // registered until onDestroy unregisters it.
        headsetStateReceiver = new HeadsetStateBroadcastReceiver();
        IntentFilter filter = new IntentFilter(
                Intent.ACTION_HEADSET_PLUG);
        filter.addAction("android.bluetooth.headset.action.STATE_CHANGED");
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        this.registerReceiver(headsetStateReceiver, filter);

        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // When the user chose a default play mode, that mode replaces the static mode each time
        // the service is created. Otherwise the mode left by setMode, or the initial value, stays.
        if (sp.getBoolean("sp_is_playmode_default", false)) {
            mMode = sp.getInt("sp_default_playmode", MODE_STAY_ON_STATION);
        }

        // The media session and the shared pending intents are made once here, so later
        // notifications and commands can use them without creating them again.
        initMediaSession();
        createPendingIntents();
    }

    /**
     * Turns headset connection changes into stop and resume. A state of 0 stops playback and
     * remembers to resume if it was running; a state of 1 restarts playback only if that resume
     * flag is still set.
     */
    private class HeadsetStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "HeadsetStateBroadcastReceiver|action:" + intent.getAction());
            // The sticky state delivered on registration is no plug or unplug.
            if (isInitialStickyBroadcast()) {
                return;
            }
            // state stays 0 unless one of the three registered actions supplies an extra, and each
            // action reads a different extra key. Values other than 0 and 1 are only logged.
            int state = 0;
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                state = intent.getIntExtra("state", 0);
            }

            if (intent.getAction().equals("android.bluetooth.headset.action.STATE_CHANGED")) {
                state = intent.getIntExtra("android.bluetooth.headset.extra.STATE", 0);
            }

            if (intent.getAction().equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
            }

            // Example: unplugging wired headphones mid-stream gives state 0. shouldResumePlayback
            // becomes true, the UI gets intent_stop, the player is released and the notification
            // switches to a play button. Plugging back in gives state 1, which calls
            // preparePlayer(true).
            if (state == 0) {
                if (player != null && playerStarted) {
                    shouldResumePlayback = true;
                }

                sendStopBroadcast();
                stop();
                updateNotification();
            } else if (state == 1) {
                if (shouldResumePlayback && (player == null || !playerStarted)) {
                    preparePlayer(true);
                }
            }

            Log.i(TAG, "HeadsetStateBroadcastReceiver|state:" + state);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // A null intent does nothing. In every case the command returns START_NOT_STICKY, so the
        // system does not recreate the service on its own after killing it.
        if (intent != null) {

            // The session is set to playing before the stream is even prepared. A song extra wins
            // over a show extra, and with neither extra the current item is played again. Unlike
            // setSong and setShow, this leaves the previous slot of the same kind untouched.
            if (intent.getAction().equals("intent_play")) {
                isAddedToHist = false;
                mediaSessionCompat.setPlaybackState(new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_PLAYING, 0, 0)
                        .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                        .build());

                if (intent.getParcelableExtra("song") != null) {
                    mSong = intent.getParcelableExtra("song");
                    mShow = null;
                    mPrevShow = null;
                } else if (intent.getParcelableExtra("show") != null) {
                    mShow = intent.getParcelableExtra("show");
                    mSong = null;
                    mPrevSong = null;
                }

                isPlayTransition = intent.getBooleanExtra("extra_bool", true);

                initPlay();
            } else if (intent.getAction().equalsIgnoreCase("intent_stop")) {
                // Clearing the resume flag first keeps a later focus gain or headset plug from
                // undoing this stop. The tuning loops are silenced as well, since one may still be
                // playing during preparation.
                shouldResumePlayback = false;
                pauseMediaPlayer();
                mediaSessionPause();
                stop();
                updateNotification();
            } else if (intent.getAction().equalsIgnoreCase("intent_stop_and_play_prev")) {
                // Makes the item set before the last setSong or setShow current again, then stops
                // exactly as intent_stop does. Nothing here starts playback.
                mSong = mPrevSong;
                mShow = mPrevShow;
                shouldResumePlayback = false;
                pauseMediaPlayer();
                mediaSessionPause();
                stop();
                updateNotification();
            } else if (intent.getAction().equalsIgnoreCase("intent_clear")) {
                // Removes the notification and ends the service but keeps the static items, so a
                // later start command can replay them.
                stopForeground(true);
                shouldResumePlayback = false;

                mediaSessionPause();
                stop();
                stopSelf();
            } else if (intent.getAction().equalsIgnoreCase("intent_stop_completely")) {
                // Clears every item slot and drops notificationBuilder. This makes
                // updateNotification and updateNotificationFav no-ops until the next create call.
                mPrevSong = null;
                mPrevShow = null;
                mSong = null;
                mShow = null;
                shouldResumePlayback = false;

                mediaSessionPause();
                stop();
                stopForeground(true);
                notificationBuilder = null;
                stopSelf();

            } else if (intent.getAction().equalsIgnoreCase("intent_favorite")) {
                // Only redraws the favourite button; the database is not touched here.
                updateNotificationFav(intent);
            } else if (intent.getAction().equalsIgnoreCase("intent_play_cast")) {
                createCastNotification();
            } else if (intent.getAction().equalsIgnoreCase("intent_stop_cast")) {
                // Marks the session paused and shows the play button. The local player is left as
                // it is.
                mediaSessionPause();
                updateNotification();
            }
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * Starts playback only when at least 3500 ms have passed since the last recorded play request.
     * The time is stored either way, so each quick tap restarts the wait. Example: requests at
     * 10000, 12000 and 14000 ms play only the first, since each later gap of 2000 ms is under the
     * limit; a fourth request at 17500 ms plays.
     */
    private void initPlay() {
        CommonTaskUtils.initProtocol(TAG);

        // Focus is requested and the tuning loops are created before the player exists. This is
        // because onStateChanged starts a loop as soon as the preparing state is reported.
        initAudioManager();
        initMediaPlayer();

        long now = (new Date()).getTime();
        long lastClickPlay = sp.getLong("sp_last_song_selected", 0);
        long timeDiff = now - lastClickPlay;

        try {
            if (timeDiff >= 3500) {
                shouldResumePlayback = true;
                playerStarted = false;
                preparePlayer(true);

                // The lock is created once and then re-acquired on every accepted play. An acquire
                // that throws UnsupportedOperationException is ignored and playback goes on.
                if (wifiLock == null) {
                    this.wifiLock = ((WifiManager) this.getSystemService(WIFI_SERVICE))
                            .createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
                    // Held once however many plays acquire it, so onDestroy's one release frees it.
                    this.wifiLock.setReferenceCounted(false);
                }
                try {
                    this.wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                }
            }
            sp.edit().putLong("sp_last_song_selected", now).apply();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player and its event logger together. Both are assigned together in
     * preparePlayer, so eventLogger is non-null whenever player is. With no player, this only
     * clears playerStarted.
     */
    public void stop() {
        playerStarted = false;
        if (player != null) {
            player.release();
            player = null;
            eventLogger.endSession();
            eventLogger = null;
        }
    }

    /**
     * Tells listening components that playback stopped; it does not stop anything itself.
     */
    private void sendStopBroadcast() {
        Intent intentStop = new Intent("intent_stop");
        sendBroadcast(intentStop);
    }

    /**
     * Reports paused at position 0 with the same play/pause and skip actions. A missing session is
     * skipped.
     */
    private void mediaSessionPause() {
        if (mediaSessionCompat != null) {
            mediaSessionCompat.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_PAUSED, 0, 0)
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                    .build());
        }
    }

    /**
     * Redraws only the favourite button of the expanded view from extra_bool. True shows the
     * outline icon and makes the next tap send false; false shows the solid icon and makes the
     * next tap send true. The id copied is the first present of song id, show id and station id,
     * and nothing happens until a create method has made a builder.
     */
    private void updateNotificationFav(Intent intent) {
        boolean isFav = intent.getBooleanExtra("extra_bool", false);
        long stationId = intent.getLongExtra("extra_long", 0);
        int songId = intent.getIntExtra("extra_int", 0);
        String showId = intent.getStringExtra("extra_string");

        if (notificationBuilder != null) {
            Intent favIntent = new Intent(getApplicationContext(), PlayerReceiver.class);

            if (songId != 0) {
                favIntent.putExtra("extra_int", songId);
            } else if (showId != null) {
                favIntent.putExtra("extra_string", showId);
            } else if (stationId != 0) {
                favIntent.putExtra("extra_long", stationId);
            }

            favIntent.setAction("intent_notification_favorite");
            favIntent.putExtra("extra_bool", !isFav);
            // Request code 33333 is shared with the favourite intents of both create methods.
            // Because the action and component match, FLAG_UPDATE_CURRENT replaces the extras on
            // that single PendingIntent with the newest ones.
            PendingIntent pendingIntentFav = PendingIntent.getBroadcast(this, 33333, favIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mBigContentView.setImageViewResource(R.id.iv_favorite, isFav ? R.drawable.ic_favorite_border_white_24dp : R.drawable.favourite_solid_pink_100);
            mBigContentView.setOnClickPendingIntent(R.id.iv_favorite, pendingIntentFav);

            Notification myNotification = notificationBuilder.build();
            myNotification.bigContentView = mBigContentView;
            startForeground(NOTIFICATION_ID, myNotification);
        }
    }

    /**
     * Switches the expanded view to a play button wired to pendingIntentResume and republishes the
     * notification. It is a no-op before the first create call and after intent_stop_completely.
     */
    private void updateNotification() {
        if (notificationBuilder != null) {
            // update notification
            notificationBuilder.build().contentView.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_play_arrow_white_36dp);
            notificationBuilder.build().contentView.setOnClickPendingIntent(R.id.iv_play_pause, pendingIntentResume);

            mBigContentView.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_play_arrow_white_36dp);
            mBigContentView.setOnClickPendingIntent(R.id.iv_play_pause, pendingIntentResume);

            Notification myNotification = notificationBuilder.build();
            myNotification.bigContentView = mBigContentView;
            startForeground(NOTIFICATION_ID, myNotification);
        }
    }

    /**
     * Builds the playing notification and the media-session metadata from the current song, or
     * from the show when no song is set. The expanded view is created once and reused, while the
     * compact view is new on each call. Both get the pause button, because this runs when playback
     * becomes ready and when a new title arrives. The picture is loaded later on the main thread
     * when an image URL exists; otherwise the bundled logo is used at once.
     */
    public void createNotification() {
        String strTicker = "";
        String strTitle = "";
        String strTimeStamp = "";
        String url = "";

        // Example: a song with artist A and title B gives the text "A - B", with the station call
        // sign as the session title. A show uses its own title and call sign.
        if (mSong != null) {
            strTitle = mSong.getArtiste() + " - " + mSong.getTitle();
            strTicker = mSong.getCallSign();
        } else if (mShow != null) {
            strTitle = mShow.getTitle();
            strTicker = mShow.getCallSign();
        }

        if (mSong != null && !TextUtils.checkNull(mSong.getImageUrl())) {
            url = mSong.getImageUrl();
        } else if (mShow != null && !TextUtils.checkNull(mShow.getImageUrl())) {
            url = mShow.getImageUrl();
        }

        Intent i = new Intent(getApplicationContext(), PlaybackActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(PlaybackActivity.class);
        stackBuilder.addNextIntent(i);

        PendingIntent pi = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // For a song, addSongToDb also inserts the song if it is new and sets its id, so the
        // favourite intent carries the database id. For a show, the favourites are only queried.
        boolean isFav = false;
        Intent favIntent = new Intent(getApplicationContext(), PlayerReceiver.class);

        if (mSong != null) {
            isFav = addSongToDb();
            favIntent.putExtra("extra_int", mSong.getId());
        } else if (mShow != null) {
            favIntent.putExtra("extra_string", mShow.getShowId());
            if (DbAdapter.getSingleInstance().fetchFavoriteShowByShowId(mShow.getShowId()) != null) {
                isFav = true;
            }
        }

        favIntent.setAction("intent_notification_favorite");
        favIntent.putExtra("extra_bool", isFav);
        PendingIntent pendingIntentFav = PendingIntent.getBroadcast(this, 33333, favIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The skip-next intent carries the current song and index, and a show leaves the song
        // extra null. Request code 44444 is shared with createCastNotification, so the latest
        // extras win.
        Intent nextIntent = new Intent(this, RefreshPlaylistReceiver.class);
        nextIntent.putExtra("song", mSong);
        nextIntent.putExtra("extra_int", mCurrentIndex);

        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(this, 44444, nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The time is formatted as 24-hour hours and minutes in device time, for example 14:05.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        strTimeStamp = simpleDateFormat.format(new Date());

        RemoteViews mContentView = new RemoteViews(getPackageName(),
                R.layout.playback_custom_notif);
        mContentView.setTextViewText(R.id.notification_text, strTitle);
        mContentView.setTextViewText(R.id.notification_timestamp, strTimeStamp);
        mContentView.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_pause_white_36dp);
        mContentView.setImageViewResource(R.id.iv_favorite, isFav ? R.drawable.favourite_solid_pink_100 : R.drawable.ic_favorite_border_white_24dp);
        mContentView.setOnClickPendingIntent(R.id.iv_close, pendingIntentClear);
        mContentView.setOnClickPendingIntent(R.id.iv_play_pause, pendingIntentPause);

        if (mBigContentView == null) {
            mBigContentView = new RemoteViews(getPackageName(),
                    R.layout.playback_custom_notif_expanded);
        }

        mBigContentView.setTextViewText(R.id.notification_text, strTitle);
        mBigContentView.setTextViewText(R.id.notification_timestamp, strTimeStamp);
        mBigContentView.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_pause_white_36dp);
        mBigContentView.setImageViewResource(R.id.iv_favorite, isFav ? R.drawable.favourite_solid_pink_100 : R.drawable.ic_favorite_border_white_24dp);
        mBigContentView.setOnClickPendingIntent(R.id.iv_close, pendingIntentClear);
        mBigContentView.setOnClickPendingIntent(R.id.iv_play_pause, pendingIntentPause);
        mBigContentView.setOnClickPendingIntent(R.id.iv_favorite, pendingIntentFav);
        mBigContentView.setOnClickPendingIntent(R.id.iv_skip_next, pendingIntentNext);

        // A fresh builder is made on each call. updateNotification and updateNotificationFav
        // rebuild from whichever builder was made last.
        notificationBuilder = new NotificationCompat.Builder(this);

        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.mipmap.notification_icon)
                .setAutoCancel(false)
                .setContentIntent(pi)
                .setOngoing(true)
                .setTicker(strTitle)
                .setContent(mContentView);

        // metadata
        metadataBuilder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, (TextUtils.checkNull(strTicker)) ? "" : strTicker)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, strTitle)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 10000);

        // With an image URL, the notification is published only from onResourceReady. That
        // callback sets the picture on both views, restarts the foreground notification and adds
        // the art to the session metadata. Glide is started on the main looper, and the bitmap is
        // requested at 200 by 100 pixels.
        if (!TextUtils.checkNull(url)) {
            final String finalUrl = url;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.with(getApplicationContext())
                                .load(finalUrl)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>(200, 100) {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                        // A NullPointerException here, such as one from a builder
                                        // cleared by intent_stop_completely in the meantime, is
                                        // printed and that update is dropped.
                                        try {
                                            Bitmap bitmapCopy = Bitmap.createBitmap(bitmap);
                                            mContentView.setImageViewBitmap(R.id.notification_image, bitmap);

                                            mBigContentView.setImageViewBitmap(R.id.notification_image, bitmap);
                                            Notification myNotification = notificationBuilder.build();

                                            myNotification.bigContentView = mBigContentView;
                                            startForeground(NOTIFICATION_ID, myNotification);

                                            // set image
                                            metadataBuilder.putBitmap(
                                                    MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                                                    bitmapCopy);
                                            mediaSessionCompat.setMetadata(metadataBuilder.build());
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } catch (IllegalArgumentException e) {
                        Log.d(TAG, "error showing big image: " + finalUrl);
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Without an image URL, the vertical logo fills both views and the session display
            // icon, and a sampled splash background becomes the album art. The notification is
            // published right away.
            Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    R.drawable.radio_logo_vertical);

            Bitmap splashback = ImageUtils.decodeSampledBitmapFromResource(
                    getApplicationContext().getResources(),
                    R.drawable.splashback);

            mContentView.setImageViewBitmap(R.id.notification_image, icon);
            mBigContentView.setImageViewBitmap(R.id.notification_image, icon);

            Notification myNotification = notificationBuilder.build();
            myNotification.bigContentView = mBigContentView;
            startForeground(NOTIFICATION_ID, myNotification);

            // metadata
            metadataBuilder
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, splashback)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, icon);
            mediaSessionCompat.setMetadata(metadataBuilder.build());
        }
    }

    /**
     * Works like createNotification but for casting. The text is the call sign, the image comes
     * from mStationImageUrl, and the favourite button targets the current song's station instead
     * of the song. The session is also set to playing here, since no local player state drives it.
     */
    public void createCastNotification() {
        String strTicker = "";
        String strTimeStamp;
        String url = mStationImageUrl;

        if (mSong != null) {
            strTicker = mSong.getCallSign();
        } else if (mShow != null) {
            strTicker = mShow.getCallSign();
        }

        Intent i = new Intent(getApplicationContext(), PlaybackActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(PlaybackActivity.class);
        stackBuilder.addNextIntent(i);

        PendingIntent pi = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent nextIntent = new Intent(this, RefreshPlaylistReceiver.class);
        nextIntent.putExtra("song", mSong);
        nextIntent.putExtra("extra_int", mCurrentIndex);

        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(this, 44444, nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent favIntent = new Intent(getApplicationContext(), PlayerReceiver.class);

        boolean isFav = false;
        if (mSong != null) {
            // addStationToDb only reads: it reports whether the station is a favourite and inserts
            // nothing. The favourite extra is the station id as a long.
            isFav = addStationToDb();
            favIntent.putExtra("extra_long", mSong.getStationId());
        } else if (mShow != null) {
            favIntent.putExtra("extra_string", mShow.getShowId());
            if (DbAdapter.getSingleInstance().fetchFavoriteShowByShowId(mShow.getShowId()) != null) {
                isFav = true;
            }
        }

        favIntent.setAction("intent_notification_favorite");
        favIntent.putExtra("extra_bool", isFav);

        PendingIntent pendingIntentFav = PendingIntent.getBroadcast(this, 33333, favIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        strTimeStamp = simpleDateFormat.format(new Date());

        RemoteViews mContentView = new RemoteViews(getPackageName(),
                R.layout.playback_custom_notif);
        mContentView.setTextViewText(R.id.notification_text, strTicker);
        mContentView.setTextViewText(R.id.notification_timestamp, strTimeStamp);
        mContentView.setOnClickPendingIntent(R.id.iv_close, pendingIntentClear);
        mContentView.setOnClickPendingIntent(R.id.iv_play_pause, pendingIntentPause);

        if (mBigContentView == null) {
            mBigContentView = new RemoteViews(getPackageName(),
                    R.layout.playback_custom_notif_expanded);
        }

        mBigContentView.setTextViewText(R.id.notification_text, strTicker);
        mBigContentView.setTextViewText(R.id.notification_timestamp, strTimeStamp);
        mBigContentView.setOnClickPendingIntent(R.id.iv_close, pendingIntentClear);
        mBigContentView.setOnClickPendingIntent(R.id.iv_play_pause, pendingIntentPause);
        mBigContentView.setOnClickPendingIntent(R.id.iv_favorite, pendingIntentFav);
        mBigContentView.setOnClickPendingIntent(R.id.iv_skip_next, pendingIntentNext);

        notificationBuilder = new NotificationCompat.Builder(this);

        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.mipmap.notification_icon)
                .setAutoCancel(false)
                .setContentIntent(pi)
                .setOngoing(true)
                .setTicker(strTicker)
                .setContent(mContentView);

        // metadata
        metadataBuilder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, (TextUtils.checkNull(strTicker)) ? "" : strTicker)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "")
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 10000);

        if (!TextUtils.checkNull(url)) {
            final String finalUrl = url;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.with(getApplicationContext())
                                .load(finalUrl)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>(200, 100) {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                        // The notification is built before the null check, so it
                                        // is published even when the callback brings no bitmap. In
                                        // that case the session metadata is not changed.
                                        Notification myNotification = notificationBuilder.build();

                                        if (bitmap != null) {
                                            Bitmap bitmapCopy = Bitmap.createBitmap(bitmap);
                                            mContentView.setImageViewBitmap(R.id.notification_image, bitmap);

                                            mBigContentView.setImageViewBitmap(R.id.notification_image, bitmap);
                                            myNotification.bigContentView = mBigContentView;

                                            // set image
                                            metadataBuilder.putBitmap(
                                                    MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                                                    bitmapCopy);
                                            mediaSessionCompat.setMetadata(metadataBuilder.build());
                                        }

                                        startForeground(NOTIFICATION_ID, myNotification);
                                    }
                                });
                    } catch (IllegalArgumentException e) {
                        Log.d(TAG, "error showing big image: " + finalUrl);
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    R.drawable.radio_logo_vertical);
            Bitmap splashback = ImageUtils.decodeSampledBitmapFromResource(
                    getApplicationContext().getResources(),
                    R.drawable.splashback);

            mContentView.setImageViewBitmap(R.id.notification_image, icon);
            mBigContentView.setImageViewBitmap(R.id.notification_image, icon);

            Notification myNotification = notificationBuilder.build();
            startForeground(NOTIFICATION_ID, myNotification);

            //metadata
            metadataBuilder
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, splashback)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, icon);
            mediaSessionCompat.setMetadata(metadataBuilder.build());
        }

        // update state
        mediaSessionCompat.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PLAYING, 0, 0)
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Releases any running player through stop() and builds a new one for the stream URL of the
     * current song, or else the show; with neither, an empty URI is parsed. Each new player gets
     * this service and a fresh EventLogger as listeners and is prepared once, and playWhenReady
     * decides whether audio starts when ready. isGoToNextSong is reset so that the next stream
     * title counts as the first one for this stream.
     */
    private void preparePlayer(boolean playWhenReady) {
        String userAgent = Util.getUserAgent(this, "Radio");
        String uriString = "";
        if (mSong != null && mSong.getStreamUrl() != null) {
            uriString = mSong.getStreamUrl();
        } else if (mShow != null && mShow.getStreamUrl() != null) {
            uriString = mShow.getStreamUrl();
        }

        if (player != null) {
            stop();
        }

        // After the stop() above, player is always null here, so every call makes a new instance.
        if (player == null) {
            player = new DemoPlayer(new ExtractorRendererBuilder(this, userAgent,
                    Uri.parse(uriString), this));
            player.addListener(this);

            playerNeedsPrepare = true;
            eventLogger = new EventLogger();
            eventLogger.startSession();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);
        }
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        player.setPlayWhenReady(playWhenReady);
        isGoToNextSong = false;
    }

    /**
     * Creates the session once, with RemoteReceiver as the media-button receiver. The transport
     * callbacks do not touch the player directly. Play and pause are sent to PlayerReceiver with
     * the same actions the notification buttons use, and skip goes to RefreshPlaylistReceiver with
     * the current song and index, so media buttons and notification buttons follow one path.
     */
    private void initMediaSession() {
        if (mediaSessionCompat == null) {
            //------Media session compat----------------
            ComponentName receiver = new ComponentName(getPackageName(), RemoteReceiver.class.getName());

            mediaSessionCompat = new MediaSessionCompat(this, TAG, receiver, null);
            mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            mediaSessionCompat.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    super.onPlay();
                    Log.i(TAG, "onPlay");
                    Intent resumeIntent = new Intent(getApplicationContext(), PlayerReceiver.class);
                    resumeIntent.setAction("intent_notification_play");
                    sendBroadcast(resumeIntent);
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                    Log.i(TAG, "onSkipToNext");
                    Intent nextIntent = new Intent(getApplicationContext(), RefreshPlaylistReceiver.class);
                    nextIntent.putExtra("song", mSong);
                    nextIntent.putExtra("extra_int", mCurrentIndex);
                    sendBroadcast(nextIntent);
                }

                @Override
                public void onPause() {
                    super.onPause();
                    Log.i(TAG, "onPause");
                    Intent pauseIntent = new Intent(getApplicationContext(), PlayerReceiver.class);
                    pauseIntent.setAction("intent_notification_stop");
                    sendBroadcast(pauseIntent);
                }

                @Override
                public void onStop() {
                    super.onStop();
                    // Only logs; no stop broadcast is sent from here.
                    Log.i(TAG, "onStop");
                }
            });

            // The session starts out active in the stopped state. onStartCommand switches it to
            // playing, and mediaSessionPause switches it to paused.
            mediaSessionCompat.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_STOPPED, 0, 0)
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                    .build());

            mediaSessionCompat.setActive(true);
        }
    }

    /**
     * Builds three broadcast PendingIntents to PlayerReceiver with distinct request codes, once
     * for the service's lifetime. Both notification builders and updateNotification share them.
     * Clear and pause go on the close and pause buttons, and resume takes the pause button's place
     * after a stop.
     */
    private void createPendingIntents() {
        Intent clearIntent = new Intent(getApplicationContext(), PlayerReceiver.class);
        clearIntent.setAction("intent_notification_clear");
        pendingIntentClear = PendingIntent.getBroadcast(this, 54321, clearIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent pauseIntent = new Intent(getApplicationContext(), PlayerReceiver.class);
        pauseIntent.setAction("intent_notification_stop");
        pendingIntentPause = PendingIntent.getBroadcast(this, 12345, pauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent resumeIntent = new Intent(getApplicationContext(), PlayerReceiver.class);
        resumeIntent.setAction("intent_notification_play");
        pendingIntentResume = PendingIntent.getBroadcast(this, 12121, resumeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Focus is requested only on the first play of this service instance, because the manager is
     * cached afterwards. Focus changes after that arrive in onAudioFocusChange.
     */
    private void initAudioManager() {
        if (mAudioManger == null) {
            mAudioManger = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            mAudioManger.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Creates each of the three tuning loops once, looping at one eighth volume on both channels.
     * MediaPlayer.create returns null on failure, which leaves that slot null so the next initPlay
     * tries again. onStateChanged plays no loop unless all three exist.
     */
    private void initMediaPlayer() {
        if (mMediaPlayer1 == null) {
            mMediaPlayer1 = MediaPlayer.create(this, R.raw.radio_tuning_loop_01);
            if (mMediaPlayer1 != null) {
                mMediaPlayer1.setLooping(true);
                mMediaPlayer1.setVolume(0.125F, 0.125F);
            }
        }
        if (mMediaPlayer2 == null) {
            mMediaPlayer2 = MediaPlayer.create(this, R.raw.radio_tuning_loop_02);
            if (mMediaPlayer2 != null) {
                mMediaPlayer2.setLooping(true);
                mMediaPlayer2.setVolume(0.125F, 0.125F);
            }
        }
        if (mMediaPlayer3 == null) {
            mMediaPlayer3 = MediaPlayer.create(this, R.raw.radio_tuning_loop_03);
            if (mMediaPlayer3 != null) {
                mMediaPlayer3.setLooping(true);
                mMediaPlayer3.setVolume(0.125F, 0.125F);
            }
        }
    }

    /**
     * Pauses whichever loops are playing and rewinds them to 0, so the next start begins at the
     * top of the loop. It runs when the stream becomes ready, ends, goes idle or hits another
     * state, and on user stops.
     */
    private void pauseMediaPlayer() {
        if (mMediaPlayer1 != null && mMediaPlayer1.isPlaying()) {
            mMediaPlayer1.pause();
            mMediaPlayer1.seekTo(0);
        }

        if (mMediaPlayer2 != null && mMediaPlayer2.isPlaying()) {
            mMediaPlayer2.pause();
            mMediaPlayer2.seekTo(0);
        }

        if (mMediaPlayer3 != null && mMediaPlayer3.isPlaying()) {
            mMediaPlayer3.pause();
            mMediaPlayer3.seekTo(0);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Regaining focus restarts the stream only if an interruption left
                // shouldResumePlayback set and nothing is playing.
                if (shouldResumePlayback && (player == null || !playerStarted)) {
                    preparePlayer(true);
                }

                break;
            // On permanent loss, a playing stream is stopped without resume and the UI is told.
            // The notification is removed whenever a player existed, even one that had not
            // started.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (player != null) {
                    if (playerStarted) {
                        shouldResumePlayback = false;
                        stop();
                        sendStopBroadcast();
                    }
                    stopForeground(true);
                }
                break;

            // A transient loss keeps the resume flag set so AUDIOFOCUS_GAIN restarts the stream,
            // and the play button is shown meanwhile.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (player != null && playerStarted) {
                    shouldResumePlayback = true;
                    stop();
                    updateNotification();
                }

                break;

            // Ducking changes nothing here; the player is left running.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    }

    /**
     * Frees the player, the Wi-Fi lock, the media session and the three loops, then drops the
     * notification and unregisters the headset receiver registered in onCreate. The static items
     * remain set.
     */
    @Override
    public void onDestroy() {
        stop();

        if (wifiLock != null) {
            wifiLock.release();
        }
        if (mediaSessionCompat != null) {
            mediaSessionCompat.release();
        }

        if (mMediaPlayer1 != null) {
            mMediaPlayer1.release();
        }
        if (mMediaPlayer2 != null) {
            mMediaPlayer2.release();
        }
        if (mMediaPlayer3 != null) {
            mMediaPlayer3.release();
        }

        stopForeground(true);
        unregisterReceiver(headsetStateReceiver);
    }

    /**
     * Called from onStateChanged when the player is ready. It marks playback as running, shows the
     * playing notification and broadcasts intent_play with the current item. A show is added to
     * history on every ready state, while songs reach history through playerMetadata and the idle
     * state.
     */
    @Override
    public void playerStarted() {
        playerStarted = true;
        createNotification();
        Intent intentSongSelected = new Intent("intent_play");

        if (mSong != null) {
            intentSongSelected.putExtra("song", mSong);

            Intent intentUpdateShow = new Intent("intent_update_current_song");
            sendBroadcast(intentUpdateShow);
        } else if (mShow != null) {
            CommonTaskUtils.addShowToHistory(mShow);
            intentSongSelected.putExtra("show", mShow);

            Intent intentUpdateShow = new Intent("intent_update_current_show");
            sendBroadcast(intentUpdateShow);
        }
        sendBroadcast(intentSongSelected);
    }

    /**
     * Handles ICY metadata. StreamTitle updates the current item's artist and title and drives
     * history and autoplay, while icy-genre sets the genre.
     */
    @Override
    public void playerMetadata(String key, String value) {
        // called when stream metadata arrives, e.g. when the song changes
        if ("StreamTitle".equals(key)) {
            try {
                Log.d(TAG, "value=" + value);

                // If song title not available
                if (value.toUpperCase().contains("COMMERCIAL BREAK")
                        || value.toUpperCase().contains("STATION BREAK")
                        || value.toUpperCase().contains("UNAVAILABLE")
                        || value.toUpperCase().contains("HTTP://")) {

                    return;
                }

                // Keeps a snapshot of the song before this title overwrites it, and autoplay
                // passes it to RefreshPlaylistReceiver. With no current song, it stays an empty
                // Song.
                Song prevSong = new Song();

                if (mSong != null) {
                    prevSong.setArtiste(mSong.getArtiste());
                    prevSong.setTitle(mSong.getTitle());
                }

                String strArtiste;
                String strTitle;
                // The separators are tried in order: "~", then "|", then "-". The first two parts
                // become artist and title, so "Artist ~ Track" gives Artist and Track. A title
                // with no separator splits into one part, values[1] throws
                // IndexOutOfBoundsException, and the catch below ends the update with nothing
                // changed.
                if (value.contains("~")) {
                    String[] values = value.split("~");
                    strArtiste = values[0].trim();
                    strTitle = values[1].trim();
                } else if (value.contains("|")) {
                    String[] values = value.split("\\|");
                    strArtiste = values[0].trim();
                    strTitle = values[1].trim();
                } else {
                    String[] values = value.split("-");
                    strArtiste = values[0].trim();
                    strTitle = values[1].trim();
                }

                // A title equal to the current one is ignored once that title is in history. This
                // way, repeated metadata adds no duplicate rows and repeats no broadcasts.
                if (mSong != null) {
                    if (isAddedToHist && mSong.getArtiste()
                            .equals(strArtiste) && mSong.getTitle().equals(strTitle)) {
                        return;
                    }
                    mSong.setArtiste(strArtiste);
                    mSong.setTitle(strTitle);

                    // The stored image for this title is used when one exists. Otherwise the URL
                    // is cleared, so the notification falls back to the bundled logo rather than
                    // the previous track's picture.
                    Song tempSong = DbAdapter.getSingleInstance().fetchSongByNameAndArtist(strTitle,
                            strArtiste);

                    if (tempSong != null && !TextUtils.checkNull(tempSong.getImageUrl())) {
                        mSong.setImageUrl(tempSong.getImageUrl());
                    } else {
                        mSong.setImageUrl(null);
                    }

                } else if (mShow != null) {
                    // For a show, the parsed title is stored as its call sign, which
                    // createNotification then uses as the session title.
                    mShow.setArtiste(strArtiste);
                    mShow.setCallSign(strTitle);
                }

                if (mSong != null) {
                    // History is written for a non-empty title in stay-on-station mode. In other
                    // modes, only the first title after preparePlayer is written; later titles
                    // there lead to the next pick below instead.
                    if ((!mSong.getTitle().equals("")) && (mMode == MODE_STAY_ON_STATION || !isGoToNextSong)) {
                        isAddedToHist = true;
                        addSongToHistory(strTitle, strArtiste);
                    }

                    Intent intentUpdateSong = new Intent("intent_update_current_song");
                    sendBroadcast(intentUpdateSong);

                    // Runs GetRemainingSecondsTask on the thread pool, with the station id as a
                    // string argument.
                    GetRemainingSecondsTask task = new GetRemainingSecondsTask(MultiPlayerService.this, mSong);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(mSong.getStationId()));

                } else if (mShow != null) {
                    Intent intentUpdateShow = new Intent("intent_update_current_show");
                    sendBroadcast(intentUpdateShow);
                }

                createNotification();

                // Update history
                Intent intentUpdateHistory = new Intent("intent_update_history");
                sendBroadcast(intentUpdateHistory);

                // Outside stay-on-station mode, a second title since preparation counts as the
                // track ending. isAutoPlay is set, and RefreshPlaylistReceiver gets the previous
                // song, the index and 10 in extra_sec. This broadcast goes out only when at least
                // Constants.HALF_A_MIN_MILLISECONDS have passed since sp_last_autoplay_time, which
                // is then set to now with sp_num_retries reset to 0.
                if (mMode != MODE_STAY_ON_STATION) {
                    if (isGoToNextSong) {
                        isAutoPlay = true;
                        long now = (new Date()).getTime();
                        long lastClickAutoplay = sp.getLong("sp_last_autoplay_time", 0);
                        long timeDiff = now - lastClickAutoplay;
                        if (timeDiff >= Constants.HALF_A_MIN_MILLISECONDS) {
                            Intent refreshPlaylistIntent = new Intent(this, RefreshPlaylistReceiver.class);
                            refreshPlaylistIntent.putExtra("song", prevSong);
                            refreshPlaylistIntent.putExtra("extra_int", mCurrentIndex);
                            refreshPlaylistIntent.putExtra("extra_sec", 10);
                            sendBroadcast(refreshPlaylistIntent);

                            sp.edit()
                                    .putLong("sp_last_autoplay_time", (new Date()).getTime())
                                    .putInt("sp_num_retries", 0)
                                    .apply();
                        }
                    }
                }else{
                    isAutoPlay = false;
                }
                // Set after every handled title, so only the first title after preparePlayer sees
                // it as false.
                isGoToNextSong = true;
            } catch (IndexOutOfBoundsException e) {
            }
        } else if ("icy-genre".equals(key)) {
            // The genre is stored on the current item. For songs, addSongToHistory passes it on
            // when it inserts a new song row.
            if (mSong != null) {
                mSong.setGenre(value);
            } else if (mShow != null) {
                mShow.setGenre(value);
            }
        }
    }

    @Override
    public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
        // unimplemented
    }

    @Override
    public void playerStopped(int perf) {
        // unimplemented
    }

    @Override
    public void playerException(Throwable throwable) {
        // unimplemented
    }

    @Override
    public void playerAudioTrackCreated(AudioTrack audioTrack) {
        // unimplemented
    }

    /**
     * Writes one history row for the current song's station. Runs of whitespace are collapsed
     * first, so "Foo  \tBar" becomes "Foo Bar". Then the artist and song are looked up or
     * inserted, the station is inserted if missing, and the row links the song, station and artist
     * ids. mSong must be non-null, and its id and image URL are updated from the song row as a
     * side effect.
     */
    private void addSongToHistory(String strTitle, String strArtiste) {

        Pattern pattern = Pattern.compile("\\s+");
        Matcher tmatcher = pattern.matcher(strTitle);
        strTitle = tmatcher.replaceAll(" ");

        Matcher amatcher = pattern.matcher(strArtiste);
        strArtiste = amatcher.replaceAll(" ");

        long stationId = mSong.getStationId();
        long createdAt = (new Date()).getTime();

        int artistId;
        Artist tempArtist = DbAdapter.getSingleInstance().fetchArtistByName(strArtiste);
        if (tempArtist == null) {
            // The insert results are cast from long to int for use as ids.
            artistId = (int) DbAdapter.getSingleInstance().insertArtist(strArtiste, "");
        } else {
            artistId = tempArtist.getId();
        }

        int songId;
        Song tempSong = DbAdapter.getSingleInstance().fetchSongByNameAndArtist(strTitle, strArtiste);
        if (tempSong == null) {
            songId = (int) DbAdapter.getSingleInstance().insertSong(strTitle, strArtiste, mSong.getGenre(), "");
            mSong.setImageUrl(null);
            mSong.setId(songId);
        } else {
            songId = tempSong.getId();
            mSong.setImageUrl(tempSong.getImageUrl());
        }

        //---add station to station db---
        Station tempStation = DbAdapter.getSingleInstance().fetchStationById((int) stationId);
        if (tempStation == null) {
            Station station = new Station();
            station.setStationId(stationId);
            station.setCallSign(mSong.getCallSign());
            // The stream URL comes from the streaming_url string resource, formatted with the
            // station id.
            station.setStreamUrl(String.format(getString(R.string.streaming_url), Long.toString(stationId)));
            station.insert();
        }

        //---add to history---
        History history = new History(songId, stationId, artistId, null, createdAt);
        // createdAt is the current time in epoch milliseconds, and the fourth History argument is
        // left null.
        history.insert();
    }

    /**
     * Returns whether the current song is a favourite and makes sure it has a song row. An
     * existing row supplies the id; otherwise the song is inserted with its image URL and the new
     * id is stored on mSong. A newly inserted song is never reported as a favourite, and mSong
     * must be non-null.
     */
    private boolean addSongToDb() {
        FavoriteSong favoriteSong = null;
        Song tempSong = DbAdapter.getSingleInstance().fetchSongByNameAndArtist(mSong.getTitle(),
                mSong.getArtiste());
        if (tempSong != null) {
            favoriteSong = DbAdapter.getSingleInstance()
                    .fetchFavoriteSongBySongId(tempSong.getId());
            mSong.setId(tempSong.getId());
        }
        boolean isFav = (favoriteSong != null);

        // if song is not in db, add the song
        if (tempSong == null) {
            int songId = (int) DbAdapter.getSingleInstance().insertSong(mSong.getTitle(),
                    mSong.getArtiste(), mSong.getGenre(),
                    mSong.getImageUrl());
            mSong.setId(songId);
        }

        return isFav;
    }

    /**
     * Only reads. It reports whether the current song's station is a favourite, and a station
     * missing from the station table counts as not a favourite without querying favourites.
     */
    private boolean addStationToDb() {
        FavoriteStation favoriteStation = null;
        Station tempStation = DbAdapter.getSingleInstance().fetchStationById(
                (int) mSong.getStationId());

        if (tempStation != null) {
            favoriteStation = DbAdapter.getSingleInstance()
                    .fetchFavoriteStationByStationId(mSong.getStationId());
        }
        return favoriteStation != null;
    }

    /**
     * Maps each DemoPlayer state to its side effects, then broadcasts intent_udpate_play_state
     * with the state in extra_int on every call.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Intent updatePlayState = new Intent("intent_udpate_play_state");
        boolean isEndProgress = true;

        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                // Idle records the current item in history once more and clears the running and
                // resume flags, so focus and headset events will not restart it.
                if (mSong != null) {
                    addSongToHistory(mSong.getTitle(), mSong.getArtiste());
                } else if (mShow != null) {
                    CommonTaskUtils.addShowToHistory(mShow);
                }
                shouldResumePlayback = false;
                playerStarted = false;
                pauseMediaPlayer();

                Log.i(TAG, "idle");
                break;
            case ExoPlayer.STATE_PREPARING:
                boolean isSoundPlayed = false;
                isEndProgress = false;

                // Starts one tuning loop while preparing, with the counter choosing which one.
                // Nothing starts if any loop is missing, one is already playing, or the play
                // intent turned transitions off. Example: mCounter 4 gives 4 % 3 = 1, so loop 2
                // plays and the counter becomes 5.
                switch (mCounter % 3) {
                    case 0:
                        if (mMediaPlayer1 != null && mMediaPlayer2 != null && mMediaPlayer3 != null) {
                            if (!mMediaPlayer1.isPlaying() && !mMediaPlayer2.isPlaying() && !mMediaPlayer3.isPlaying() && isPlayTransition) {
                                isSoundPlayed = true;
                                mMediaPlayer1.start();
                            }
                        }
                        break;
                    case 1:
                        if (mMediaPlayer1 != null && mMediaPlayer2 != null && mMediaPlayer3 != null) {
                            if (!mMediaPlayer1.isPlaying() && !mMediaPlayer2.isPlaying() && !mMediaPlayer3.isPlaying() && isPlayTransition) {
                                isSoundPlayed = true;
                                mMediaPlayer2.start();
                            }
                        }
                        break;
                    case 2:
                        if (mMediaPlayer1 != null && mMediaPlayer2 != null && mMediaPlayer3 != null) {
                            if (!mMediaPlayer1.isPlaying() && !mMediaPlayer2.isPlaying() && !mMediaPlayer3.isPlaying() && isPlayTransition) {
                                isSoundPlayed = true;
                                mMediaPlayer3.start();
                            }
                        }
                        break;
                }

                if (isSoundPlayed) {
                    mCounter++;
                }

                updatePlayState.putExtra("extra_int", ExoPlayer.STATE_PREPARING);
                Log.i(TAG, "preparing");
                break;
            case ExoPlayer.STATE_BUFFERING:
                isEndProgress = false;
                updatePlayState.putExtra("extra_int", ExoPlayer.STATE_BUFFERING);
                Log.i(TAG, "buffering");
                break;
            case ExoPlayer.STATE_READY:
                // Ready silences the tuning loop before the stream is reported as started.
                pauseMediaPlayer();
                Log.i(TAG, "ready");
                playerStarted();
                break;
            case ExoPlayer.STATE_ENDED:
                // End of stream stops without resume and shows the play button. The player itself
                // is not released here.
                shouldResumePlayback = false;
                playerStarted = false;
                pauseMediaPlayer();
                sendStopBroadcast();
                updateNotification();
                Log.i(TAG, "ended");
                break;
            default:
                pauseMediaPlayer();
        }

        // Preparing and buffering set extra_int inside their own case, and every other state,
        // including unlisted ones, gets it here.
        if (isEndProgress) {
            updatePlayState.putExtra("extra_int", playbackState);
        }

        sendBroadcast(updatePlayState);
    }

    /**
     * On a player error, the session is paused, the notification removed and the UI told to stop;
     * the player is not released. Without autoplay, the UI is asked for the next station via
     * intent_try_next_station. Once autoplay is active, RefreshPlaylistReceiver gets the current
     * song and index instead.
     */
    @Override
    public void onError(Exception e) {
        playerStarted = false;
        mediaSessionPause();
        stopForeground(true);
        sendStopBroadcast();

        if (!isAutoPlay) {
            Intent intentTryNextSong = new Intent("intent_try_next_station");
            sendBroadcast(intentTryNextSong);
        } else {
            Intent refreshPlaylistIntent = new Intent(this, RefreshPlaylistReceiver.class);
            refreshPlaylistIntent.putExtra("song", mSong);
            refreshPlaylistIntent.putExtra("extra_int", mCurrentIndex);
            sendBroadcast(refreshPlaylistIntent);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // unimplemented
    }
}
