/*
 * Checks that the heart button on the now-playing screen shows the empty outline after a
 * favourites broadcast when what plays is not a favourite. heartAfter hosts a NowPlayingFragment
 * in a bare activity, sends the given broadcast, runs the main looper and returns the resource id
 * that the heart's drawable was created from. Each test first sets the service's current song or
 * show, then compares that id with the outline drawable.
 */
package com.obbemex.radio;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageButton;

import com.obbemex.radio.fragments.NowPlayingFragment;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.stubserver.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The now-playing heart follows the favourite state of what plays after a favourites broadcast. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteHeartTest {

    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
    }

    private int heartAfter(Intent broadcast) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NowPlayingFragment()).commitNow();
        // Runs the work the fragment posted while starting, before the broadcast is sent.
        ShadowLooper.idleMainLooper();
        activity.sendBroadcast(broadcast);
        // Broadcasts reach receivers through the main looper, so the looper is idled again before
        // the heart is read.
        ShadowLooper.idleMainLooper();
        ImageButton heart = (ImageButton) activity.findViewById(R.id.btn_add_to_fav);
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sortingFavouriteSongsLeavesHeartOfNonFavouriteSongEmpty() {
        Song song = new Song();
        song.setTitle("Hello");
        song.setArtiste("Adele");
        song.setCallSign("KAAA");
        // The test stores no favourite for this song, so the heart must stay an outline.
        MultiPlayerService.setSong(song);
        // FavPlaylistAdapter's sort spinner sends this without extras
        assertEquals(R.drawable.ic_favorite_border_white_24dp, heartAfter(new Intent("intent_update_fav_songs")));
    }

    @Test
    public void removingPlayingShowFromFavouritesInHistoryEmptiesHeart() {
        Show show = new Show();
        show.setShowId("s1");
        show.setTitle("Morning Talk");
        show.setCallSign("KTLK");
        MultiPlayerService.setShow(show);
        // HistoryAdapter.addFavShow after deleting the favourite
        assertEquals(R.drawable.ic_favorite_border_white_24dp,
                heartAfter(new Intent("intent_update_fav_shows").putExtra("is_remove", true).putExtra("show", show)));
    }
}
