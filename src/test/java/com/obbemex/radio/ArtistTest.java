/*
 * Robolectric tests of the artist screen against the stub host's data. One test opens the screen
 * by artist name and checks the songs page, the albums page, an album's tracks in ViewAllActivity
 * and the share link. Another opens it from a link, so the artist is stored while the page loads,
 * and checks that the heart saves it as a favourite. The last checks that a link naming no artist
 * closes the screen. The w360dp-h2000dp qualifier gives a very tall screen, so the RecyclerViews
 * bind more rows than a default screen would.
 */
package com.obbemex.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obbemex.radio.activities.ArtistActivity;
import com.obbemex.radio.activities.ViewAllActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.fragments.ArtistAlbumsFragment;
import com.obbemex.radio.fragments.ArtistSongsFragment;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.stubserver.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** An artist's songs, albums from MusicBrainz and an album's tracks; share; the heart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ArtistTest {

    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
    }

    @Test
    public void artistPageListsSongsAlbumsAndTracksAndIsShared() throws Exception {
        // The artist_name extra opens the page directly, without a link to parse.
        Intent open = new Intent().putExtra("artist_name", "Nora Vale");
        ArtistActivity activity = Robolectric.buildActivity(ArtistActivity.class, open).setup().get();
        Start.settle(80);

        // the songs on air now, then all the artist's songs
        String songs = TalkTest.texts(page(activity, ArtistSongsFragment.class));
        assertTrue(songs, songs.contains("Summer Static Nora Vale") && songs.contains("Satellite Hearts Nora Vale"));

        // albums only (the single is left out), from the MusicBrainz artist's release groups
        RecyclerView albums = (RecyclerView) page(activity, ArtistAlbumsFragment.class);
        String listed = TalkTest.texts(albums);
        assertTrue(listed, listed.contains("Paper Lanterns 2014") && listed.contains("Tidewater 2017"));
        // The single's title must not appear among the albums.
        assertFalse(listed, listed.contains("Summer Static"));

        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewAllActivity.class.getName(), album.getComponent().getClassName());
        // Robolectric records a started activity without launching it, so the recorded intent is
        // built into ViewAllActivity here.
        ViewAllActivity tracksScreen = Robolectric.buildActivity(ViewAllActivity.class, album).setup().get();
        Start.settle(50);
        String tracks = TalkTest.texts(tracksScreen.findViewById(R.id.rv_fav));
        // startsWith also checks the order: the album row first, then its tracks in sequence.
        assertTrue(tracks, tracks.startsWith("Paper Lanterns Nora Vale Northbound Nora Vale Glasshouse Nora Vale"));

        shadowOf(activity).clickMenuItem(R.id.action_share_artist);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real send intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The space in "Nora Vale" becomes a dot in the link.
        assertEquals("http://music-site.example/music/Nora.Vale", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void heartSavesAnArtistStoredAfterThePageOpened() throws Exception {
        // the link's autoplay finds no station for this artist; its "not playing" history row stores the artist
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://music-site.example/music/Quarry.Saints"));
        ArtistActivity activity = Robolectric.buildActivity(ArtistActivity.class, link).setup().get();
        Start.settle(80);
        // The dots of "Quarry.Saints" in the link become spaces in the stored name.
        Artist artist = DbAdapter.getSingleInstance().fetchArtistByName("Quarry Saints");
        assertNotNull(artist);

        activity.findViewById(R.id.cat_avatar).performClick();
        // One tap on the avatar adds the stored artist to the favourites and shows the add toast.
        assertNotNull(DbAdapter.getSingleInstance().fetchFavoriteArtistByArtistId(artist.getId()));
        assertEquals(activity.getString(R.string.add_fav_artist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkThatNamesNoArtistClosesThePage() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://music-site.example/Quarry.Saints"));
        // The path lacks the music segment, so the activity calls finish already in onCreate.
        assertTrue(Robolectric.buildActivity(ArtistActivity.class, link).create().get().isFinishing());
    }

    /**
     * Returns the list view of the first attached fragment of the given class, or fails the test
     * when none is attached.
     */
    private static View page(ArtistActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.rv_albums);
        }
        throw new AssertionError("no page " + tab.getSimpleName());
    }
}
