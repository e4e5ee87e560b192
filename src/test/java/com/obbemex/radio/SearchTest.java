/*
 * Drives SearchActivity through its four pager tabs (songs, artists, stations and shows) and
 * through ACTION_VIEW links, typing into the search field and reading each tab's results back.
 * page finds a tab by fragment class among the child fragments of the fragment in
 * fragmentContainer, and results takes that page's result list. PlaySongTest.moveClockUntil moves
 * the clock until the needed song is on air with enough time left, and TalkTest.texts reads the
 * shown texts. Each search waits with Start.settle before its results are read.
 */
package com.obbemex.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.activities.SearchActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.fragments.SearchArtistsFragment;
import com.obbemex.radio.fragments.SearchShowsFragment;
import com.obbemex.radio.fragments.SearchSongsFragment;
import com.obbemex.radio.fragments.SearchStationsFragment;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.stubserver.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search screen's four tabs, the empty query, and the links it opens for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
    }

    @Test
    public void tabsSearchSongsArtistsStationsAndShowsAndAnEmptyQueryShowsTheGenres() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
        EditText field = (EditText) activity.findViewById(R.id.et_search);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_music);

        // while the tabs search, KNVA-FM airs Nora Vale (an artist) with over 45 s to go (a K station)
        PlaySongTest.moveClockUntil(() -> PlaySongTest.songWithTimeLeft("station_id=5101", "Nora Vale"));
        field.setText("Nora");
        Start.settle(50);
        // For the typed query the songs tab must list both a title and the artist.
        String songs = TalkTest.texts(results(activity, SearchSongsFragment.class));
        assertTrue(songs, songs.contains("Paper Lanterns") && songs.contains("Nora Vale"));

        // No new text is typed here, so the artists tab's results answer the query already in the
        // field.
        pager.setCurrentItem(1);
        Start.settle(50);
        assertTrue(TalkTest.texts(results(activity, SearchArtistsFragment.class)).startsWith("Nora Vale"));

        // Stations by call sign; a station is listed while its song has more than 45 s to go
        pager.setCurrentItem(2);
        field.setText("K");
        Start.settle(50);
        String stations = TalkTest.texts(results(activity, SearchStationsFragment.class));
        // Matches a whole word of K followed by exactly three capitals or digits, the shape of a K
        // call sign.
        assertTrue(stations, stations.matches(".*\\bK[A-Z0-9]{3}\\b.*"));
        // These two names must be absent from the results for the single-letter query.
        assertFalse(stations, stations.contains("WBRT") || stations.contains("Radio Thames"));

        // Shows: the first search with an empty show table loads the guide, the next one finds
        pager.setCurrentItem(3);
        field.setText("Hour");
        Start.settle(50);
        // The trailing space changes the field's text so that a second search runs for the same
        // word.
        field.setText("Hour ");
        Start.settle(50);
        String shows = TalkTest.texts(results(activity, SearchShowsFragment.class));
        assertTrue(shows, shows.contains("Capitol Hour") && shows.contains("Home Fix Hour"));
        // Only shows whose names contain the query may be listed.
        assertFalse(shows, shows.contains("Morning Report"));

        field.setText("Hour"); // an edit cleared within 500 ms searches nothing after the clear
        field.setText("");
        Start.settle(10);
        for (Class<? extends Fragment> tab : new Class[] {SearchSongsFragment.class, SearchArtistsFragment.class,
                SearchStationsFragment.class, SearchShowsFragment.class}) {
            // With the field cleared, each tab must hide its result list and show its genre list
            // instead.
            assertEquals(View.GONE, results(activity, tab).getVisibility());
            assertEquals(View.VISIBLE, page(activity, tab).findViewById(R.id.rv_song_genre).getVisibility());
        }
    }

    @Test
    public void songLinkSearchesTheArtistAndTitleAndPlaysTheFirstHit() throws Exception {
        // The dots and the hyphen in the link's last path segment become spaces in the search
        // field.
        SearchActivity activity = open("http://music-site.example/song/Nora.Vale-Northbound");
        assertEquals("Nora Vale Northbound", ((EditText) activity.findViewById(R.id.et_search)).getText().toString());
        Start.settle(80);
        // After the search settles, the first hit plays: PlaybackActivity is started and the
        // service's song is by the linked artist.
        assertEquals(PlaybackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Nora Vale", MultiPlayerService.getSong().getArtiste());

        // a new search typed next finds the typed artist's songs, not the link's artist's
        PlaySongTest.moveClockUntil(() -> PlaySongTest.songWithTimeLeft("q=Granite+Sky", "Granite Sky"));
        ((EditText) activity.findViewById(R.id.et_search)).setText("Granite Sky");
        Start.settle(80);
        String songs = TalkTest.texts(results(activity, SearchSongsFragment.class));
        // The typed query replaces the link's search, so the linked artist must not appear among
        // the new results.
        assertTrue(songs, songs.contains("Granite Sky") && !songs.contains("Nora Vale"));
    }

    @Test
    public void stationAndShowLinksOpenTheirTabWithTheNameLookedUp() throws Exception {
        // A station link carries only an id; the checks below require its call sign in the field
        // and the pager on the stations tab, index 2.
        SearchActivity station = open("http://music-site.example/station/5103");
        Start.settle(50);
        assertEquals("KROK", ((EditText) station.findViewById(R.id.et_search)).getText().toString());
        assertEquals(2, ((ViewPager) station.findViewById(R.id.viewpager_music)).getCurrentItem());

        // The show is stored before its link opens, and the field must then show that stored name
        // with the pager on the shows tab, index 3.
        DbAdapter.getSingleInstance().insertShow("9003", "Capitol Hour", "Politics", "null", "Dana Reyes", "WNWS", 1);
        SearchActivity show = open("http://music-site.example/show/9003");
        assertEquals("Capitol Hour", ((EditText) show.findViewById(R.id.et_search)).getText().toString());
        assertEquals(3, ((ViewPager) show.findViewById(R.id.viewpager_music)).getCurrentItem());
        // an unknown show leaves the field empty
        SearchActivity unknown = open("http://music-site.example/show/404");
        // An id with no stored show leaves the field as the empty string.
        assertEquals("", ((EditText) unknown.findViewById(R.id.et_search)).getText().toString());
    }

    private static SearchActivity open(String link) {
        return Robolectric.buildActivity(SearchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    private static View page(SearchActivity activity, Class<? extends Fragment> tab) {
        // The tabs are child fragments of the fragment held in fragmentContainer, so they are
        // looked up through its child manager, not the activity's.
        Fragment search = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        for (Fragment f : search.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView();
        }
        // Fails the test if no fragment of that class is attached.
        throw new AssertionError("no page " + tab.getSimpleName());
    }

    private static View results(SearchActivity activity, Class<? extends Fragment> tab) {
        return page(activity, tab).findViewById(R.id.rv_search_results);
    }
}
