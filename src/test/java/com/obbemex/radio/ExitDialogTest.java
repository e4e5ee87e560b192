/*
 * Tests the home screen's back handling: a back press on the home screen opens the dialog tagged
 * "exit_dialog", and each test clicks one of its buttons and checks the activity, the player
 * service and the notifications. setUp gives every test the same stored preferences.
 * backToExitDialog is the shared step: it presses back, runs the main looper and returns the
 * dialog only after asserting that it is on screen. The first test delivers the service intents to
 * a ServiceController itself, in the order StartTest.serviceIntents returns them.
 */
package com.obbemex.radio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.obbemex.radio.activities.MainActivity;
import com.obbemex.radio.fragments.MusicFragment;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.stubserver.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** The exit dialog that back opens on the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExitDialogTest {

    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
        // Pop's rank of 30 is above All Music's 2, so Pop is the top genre that the splash
        // preloads.
        StartTest.prefs().edit().putInt("sp_version_num", 1).putBoolean("sp_app_first_launch", false)
                .putFloat("sp_song_all_music_rank", 2).putFloat("sp_song_pop_rank", 30).commit();
    }

    private static DialogFragment backToExitDialog(MainActivity main) {
        main.onBackPressed();
        // DialogFragment shows through a fragment transaction posted to the main looper, so the
        // looper must be idled before findFragmentByTag can see the dialog.
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("exit_dialog");
        // Failing here, rather than in the caller, reports a back press that did not open the
        // dialog; a missing fragment fails as a null dereference.
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void exitCompletelyStopsPlaybackAndClearsTheNotification() throws Exception {
        // The splash preloads the top genre and plays its first song; the system starts the service with it.
        PlaySongTest.moveClockUntil(() -> PlaySongTest.songWithTimeLeft("q=Brightsides", null)); // a Pop song with over 45 s to go
        Intent next = StartTest.splash();
        List<Intent> play = StartTest.serviceIntents();
        // The first queued intent starts the service with start id 1; the exit intents later reuse
        // this controller with ids from 2 up.
        ServiceController<MultiPlayerService> service = Start.service(MultiPlayerService.class, play.get(0)).startCommand(0, 1);
        Start.settle(50);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(MultiPlayerService.getSong());
        // One active notification shows that the player is running before the exit is tried.
        assertEquals(1, shadowOf(notifications).getActiveNotifications().length);

        MainActivity main = StartTest.home(next);
        assertNotNull(StartTest.cachedTopSongs(main, 11));
        // The result is discarded so that the call after the click returns only the intents the
        // exit button sent.
        StartTest.serviceIntents();
        backToExitDialog(main).getDialog().findViewById(R.id.btn_exit_completely).performClick();
        assertTrue(main.isFinishing());
        assertNull(StartTest.cachedTopSongs(main, 11));
        List<Intent> exit = StartTest.serviceIntents();
        // Exit must send the stop intent before the clear intent, and the loop below delivers them
        // in that same order.
        assertEquals("intent_stop_completely", exit.get(0).getAction());
        assertEquals("intent_clear", exit.get(1).getAction());
        for (int i = 0; i < exit.size(); i++) service.withIntent(exit.get(i)).startCommand(0, 2 + i);
        shadowOf(getMainLooper()).idle();

        assertNull(MultiPlayerService.getSong());
        assertFalse(MultiPlayerService.getPlayerStarted());
        assertEquals(0, shadowOf(notifications).getActiveNotifications().length);
        // The service must have ended itself in response to those intents; the controller never
        // destroyed it.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void exitAndKeepPlayingLeavesThePlayerAlone() throws Exception {
        MainActivity main = StartTest.home(new Intent());
        Song song = new Song();
        MultiPlayerService.setSong(song);
        // Discarded so that the emptiness check below sees only what the click sent.
        StartTest.serviceIntents();
        backToExitDialog(main).getDialog().findViewById(R.id.btn_exit_and_play).performClick();
        assertTrue(main.isFinishing());
        assertTrue(StartTest.serviceIntents().isEmpty());
        // The very same Song object must still be current: exiting while keeping playback leaves
        // the service state untouched.
        assertSame(song, MultiPlayerService.getSong());
    }

    @Test
    public void backClosesTheDrawerThenLeavesOtherScreensThenAsks() throws Exception {
        MainActivity main = StartTest.home(new Intent());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // The drawer slides shut as frames are drawn.
        for (int frame = 0; frame < 100; frame++) {
            // Each pass advances the clock by one 16 ms frame and lets computeScroll step the
            // slide; 100 frames give 1.6 s for the drawer to finish closing.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back only closes it and no exit dialog appears.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("exit_dialog"));

        main.selectItem(Constants.NAV_ITEM_HISTORY);
        shadowOf(getMainLooper()).idle();
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // Back from another screen returns to the music screen instead of asking.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MusicFragment);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("exit_dialog"));

        DialogFragment dialog = backToExitDialog(main);
        dialog.getDialog().findViewById(R.id.btn_stay).performClick();
        shadowOf(getMainLooper()).idle();
        // Stay dismisses the dialog, so the fragment no longer holds one, and the activity keeps
        // running.
        assertNull(dialog.getDialog());
        assertFalse(main.isFinishing());
    }
}
