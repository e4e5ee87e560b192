/*
 * Shows the player screen for whatever MultiPlayerService currently holds and keeps it in step
 * through broadcasts. onCreate reads the song and show and, on first creation, adds the
 * now-playing fragment and the item's fragments through showItem. The receiver, registered only
 * between onResume and onPause, rereads the service on each change and calls showItem only when
 * the item switches between song and show. It then refreshes the title and, for a song, calls
 * searchVideo, which hands the current VideoFragment to a SearchYouTubeTask that is cancelled when
 * replaced or on destroy.
 */
package com.obbemex.radio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.android.exoplayer.ExoPlayer;
import com.obbemex.radio.R;
import com.obbemex.radio.fragments.AlbumsFragment;
import com.obbemex.radio.fragments.CategoryShowsFragment;
import com.obbemex.radio.fragments.NowPlayingFragment;
import com.obbemex.radio.fragments.RecoSongsFragment;
import com.obbemex.radio.fragments.VideoFragment;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.tasks.SearchYouTubeTask;


/**
 * The player screen. Its item is whatever MultiPlayerService holds, since every caller sets it
 * there and passes no extras: a song gets its video, the next songs of the play mode and its
 * artist's albums; a show gets the other shows of its category.
 */
public class PlaybackActivity extends BaseCastPlayerActivity {

    /**
     * Current video fragment, or null while a show is playing; searchVideo and the play-state
     * broadcast skip their work when it is null.
     */
    private VideoFragment videoFragment;
    /**
     * The running lookup, kept so that a newer lookup or onDestroy can cancel it.
     */
    private SearchYouTubeTask searchYouTubeTask;
    private MyReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Added before the content view is set, so the window starts with a translucent status
        // bar; the flag is only applied from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playback);

        setupToolbar();

        fm = getSupportFragmentManager();
        broadcastReceiver = new MyReceiver();

        mSong = MultiPlayerService.getSong();
        mShow = MultiPlayerService.getShow();

        // On recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            fm.beginTransaction().replace(R.id.fragmentNowPlaying, new NowPlayingFragment()).commit();
            showItem();
        } else {
            // The video fragment is looked up again because the field does not survive recreation,
            // and searchVideo needs it.
            videoFragment = (VideoFragment) fm.findFragmentById(R.id.fragmentVideo);
        }

        updateTitle();
        // Runs in both branches, so a recreated screen searches for the video again.
        searchVideo();

        setupNav();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("intent_update_current_song");
        intentFilter.addAction("intent_update_current_show");
        intentFilter.addAction("intent_udpate_play_state");
        // Registered only while in the foreground and unregistered in onPause, so each
        // registration has exactly one matching unregister.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        if (searchYouTubeTask != null) {
            // Cancelling means AsyncTask will not run onPostExecute for this search once the
            // screen is gone.
            searchYouTubeTask.cancel(true);
            searchYouTubeTask = null;
        }
        super.onDestroy();
    }

    /**
     * Puts the pieces of the current item into their containers, taking out those of the other
     * kind.
     */
    private void showItem() {
        FragmentTransaction ft = fm.beginTransaction();
        if (mSong != null) {
            // The field is set now, before the transaction actually runs after commit, so the
            // searchVideo call that follows can already hand this instance to the task.
            videoFragment = new VideoFragment();
            ft.replace(R.id.fragmentVideo, videoFragment);
            ft.replace(R.id.fragmentContainer, new RecoSongsFragment());
            ft.replace(R.id.fragmentAlbums, new AlbumsFragment());
        } else if (mShow != null) {
            // Switching from a song removes its video and albums fragments; the now-playing
            // fragment in its own container stays.
            if (videoFragment != null) {
                ft.remove(videoFragment);
                videoFragment = null;
            }
            Fragment albumsFragment = fm.findFragmentById(R.id.fragmentAlbums);
            if (albumsFragment != null) {
                ft.remove(albumsFragment);
            }
            ft.replace(R.id.fragmentContainer, new CategoryShowsFragment());
        }
        ft.commit();
    }

    private void updateTitle() {
        if (mSong != null) {
            getSupportActionBar().setTitle(mSong.getTitle());
        } else if (mShow != null) {
            getSupportActionBar().setTitle(mShow.getTitle());
        }
    }

    /**
     * Looks up the video of the current song; the task hands its id to the video fragment.
     */
    private void searchVideo() {
        if (mSong == null || videoFragment == null) {
            return;
        }
        if (searchYouTubeTask != null) {
            // The earlier lookup is cancelled so that only the search for the current song keeps
            // running.
            searchYouTubeTask.cancel(true);
        }
        searchYouTubeTask = new SearchYouTubeTask(videoFragment);
        // Runs on the thread pool, so the search does not queue behind other AsyncTasks on the
        // serial executor; the query is the artist and the title joined by a space, as in "Artist
        // Title".
        searchYouTubeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                mSong.getArtiste() + " " + mSong.getTitle());
    }

    @Override
    public void selectItem(int pos) {

        // go to main activity
        Intent startMainActivity = new Intent(this, MainActivity.class);
        startMainActivity.putExtra("go_to_tab", pos);
        // NEW_TASK together with CLEAR_TASK clears the task's current activities, this screen
        // included, so MainActivity becomes the root and opens on tab pos.
        startMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startMainActivity);

        // close drawer
        try {
            mDrawerLayout.closeDrawers();
        } catch (NullPointerException ne) {

        }
    }

    private void setupToolbar() {

        // toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_playback);

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cast, menu);

        // Set up the media route button
        mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:     // up button

                // Up goes back by finishing this screen instead of starting a parent activity.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "intent_update_current_song":
                    // Read before mSong is replaced. It is true when a show or nothing was
                    // showing, so the fragments have to be swapped; a song following a song only
                    // refreshes the title and the video.
                    boolean wasShow = mSong == null;
                    mSong = MultiPlayerService.getSong();
                    mShow = null;
                    if (mSong != null) {
                        if (wasShow) {
                            showItem();
                        }
                        updateTitle();
                        searchVideo();
                    }
                    break;

                case "intent_update_current_show":
                    // True when a song or nothing was showing, so the show's fragments are put in;
                    // a show following a show keeps them.
                    boolean wasSong = mShow == null;
                    mShow = MultiPlayerService.getShow();
                    mSong = null;
                    if (mShow != null) {
                        if (wasSong) {
                            showItem();
                        }
                        updateTitle();
                    }
                    break;

                case "intent_udpate_play_state":
                    // The radio is heard now, so the video stops.
                    if (intent.getIntExtra("extra_int", 0) == ExoPlayer.STATE_READY && videoFragment != null) {
                        // A missing extra falls back to 0, which is not STATE_READY, so it does
                        // not pause the video.
                        videoFragment.pause();
                    }
                    break;
            }
        }
    }
}
