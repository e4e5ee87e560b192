/*
 * Launches the splash screen until it starts the next activity, then launches the home screen with
 * that intent. The tests check what each step left behind: the started services, the top-songs
 * cache on the home screen's event bus, the drawer, the what's-new dialog and the home rows. Other
 * tests also use the static helpers: prefs to seed preferences, splash and home for the launch
 * path, cachedTopSongs to read the private bus by reflection, and rows, texts and serviceIntents
 * to read back the screen and started services.
 */
package com.obbemex.radio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obbemex.radio.activities.MainActivity;
import com.obbemex.radio.activities.SplashScreenActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.TopSongsEvent;
import com.obbemex.radio.stubserver.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The splash screen preloads, then the home screen with its drawer and the what's-new dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
    }

    static SharedPreferences prefs() {
        // The app's default SharedPreferences, where tests seed values before a launch.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the splash until it starts the next screen, lets its preload finish, and returns that intent. */
    static Intent splash() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        // Polls up to 300 rounds of 20 ms, about 6 seconds, idling the main looper before each
        // check; next stays null if the splash never starts an activity.
        for (int round = 0; round < 300 && next == null; round++) {
            shadowOf(getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(20);
        }
        // Runs even when the loop timed out, so a caller may receive null.
        Start.settle(100);
        return next;
    }

    static MainActivity home(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Start.settle(300);
        return main;
    }

    static List<Song> cachedTopSongs(Activity main, int genreType) throws Exception {
        // busProvider is private in MainActivity, so it is read by reflection; if the field is
        // renamed, this helper throws NoSuchFieldException.
        Field field = MainActivity.class.getDeclaredField("busProvider");
        field.setAccessible(true);
        BusProvider bus = (BusProvider) field.get(main);
        // The cached song lists are indexed by the home screen's genre index, as the last test
        // checks with 12 and 13.
        return ((TopSongsEvent) bus.getEvent(BusEvent.EventType.TOP_SONGS)).getData().get(genreType);
    }

    /** The home rows on screen, each as its title and the number of items it holds. */
    static List<String> rows(Activity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_fav);
        List<String> rows = new ArrayList<>();
        // Only rows laid out as children are read, so rows scrolled off screen are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.main_item_title);
            // Children without a title view are skipped, and one is subtracted for the row's
            // leading padding item, so an adapter count of 11 shows as "(10)".
            if (title != null) rows.add(title.getText() + " (" + (items(list.getChildAt(i)).getAdapter().getItemCount() - 1) + ")");
        }
        return rows;
    }

    static RecyclerView items(View row) {
        return (RecyclerView) row.findViewById(R.id.rv_main_item);
    }

    /** The texts of the items a horizontal row shows (after its leading padding item). */
    static List<String> texts(RecyclerView items) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = (TextView) items.getChildAt(i).findViewById(R.id.tv_artiste_and_song);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The MultiPlayerService intents the app has started, in order. */
    static List<Intent> serviceIntents() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        // Drains the shadow's started-service queue; intents for other services are removed and
        // dropped, so a later call sees neither kind again.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(MultiPlayerService.class.getName())) intents.add(intent);
        }
        return intents;
    }

    @Test
    public void firstLaunch() throws Exception {
        Intent next = splash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The intent to the home screen carries extra_bool true on this first launch.
        assertTrue(next.getBooleanExtra("extra_bool", false));
        // Nothing is ranked yet, so the top-ranked genre is the first, All Music; a new version loads without playing.
        assertTrue(serviceIntents().isEmpty());

        MainActivity main = home(next);
        // The first launch's preload is cached under genre index 0.
        assertFalse(cachedTopSongs(main, 0).isEmpty());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // A first launch opens with the navigation drawer open.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        DialogFragment whatsNew = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("whats_new_dialog");
        assertTrue(whatsNew.getDialog().isShowing());
        assertEquals(main.getString(R.string.whats_new_text),
                ((TextView) whatsNew.getDialog().findViewById(android.R.id.message)).getText().toString());
        // After this launch the stored version number is 1, the same value the other tests seed
        // for a returning launch.
        assertEquals(1, prefs().getInt("sp_version_num", 0));
        // The first home row is the Pop row even though the preload was All Music.
        assertTrue(rows(main).get(0).startsWith("Top Pop songs ("));
        // Launching the home screen must not start a playback service either.
        assertTrue(serviceIntents().isEmpty());
    }

    @Test
    public void laterLaunchPlaysThePreloadedTopGenre() throws Exception {
        // Pop's rank of 30 beats All Music's 2, so Pop is the genre that the splash preloads and
        // plays.
        prefs().edit().putInt("sp_version_num", 1).putBoolean("sp_app_first_launch", false)
                .putFloat("sp_song_all_music_rank", 2).putFloat("sp_song_pop_rank", 30).commit();
        PlaySongTest.moveClockUntil(() -> PlaySongTest.songWithTimeLeft("q=Brightsides", null)); // a Pop song with over 45 s to go
        Intent next = splash();
        List<Intent> started = serviceIntents();
        // Exactly one MultiPlayerService intent, the play action, carrying the song in its "song"
        // extra.
        assertEquals(1, started.size());
        assertEquals("intent_play", started.get(0).getAction());
        Song played = started.get(0).getParcelableExtra("song");

        MainActivity main = home(next);
        // On the home screen Pop's genre index is 11.
        List<Song> preloaded = cachedTopSongs(main, 11);
        // The song played is the first one in the preloaded list.
        assertEquals(preloaded.get(0).getTitle(), played.getTitle());
        assertEquals("Top Pop songs (" + preloaded.size() + ")", rows(main).get(0));
        View first = ((RecyclerView) main.findViewById(R.id.rv_fav)).getChildAt(0);
        assertEquals(played.getTitle(), texts(items(first)).get(0));
        // With the stored version current and first launch false, neither the drawer nor the
        // what's-new dialog appears.
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("whats_new_dialog"));
    }

    /** The preload is kept under the home screen's genre index (no Jazz row there): Latin Hits 13 -> 12, not Oldies' 13. */
    @Test
    public void preloadAfterJazzIsCachedForItsOwnHomeRow() throws Exception {
        // Latin Hits is the only genre given a rank, so it is the genre the splash preloads.
        prefs().edit().putInt("sp_version_num", 1).putBoolean("sp_app_first_launch", false)
                .putFloat("sp_song_latin_hits_rank", 30).commit();
        MainActivity main = home(splash());
        assertNotNull(cachedTopSongs(main, 12));
        assertNull(cachedTopSongs(main, 13));
    }
}
