/*
 * Robolectric tests of the search text the app sends to the playlist.php endpoint and of the key
 * the artist page caches songs under. Before each test the stub host is prepared and a
 * RecordingProxy records every request while answering a JSON body with empty result and songmatch
 * arrays, so no songs load. Each test then opens a screen or runs tasks, and reads the recorded
 * request URLs back, decoding the q or artist parameter. firstQuery and show poll that record, so
 * the proxy must be created before any screen starts its search.
 */
package com.obbemex.radio;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbemex.radio.adapters.FavArtistAdapter;
import com.obbemex.radio.fragments.ArtistSongsFragment;
import com.obbemex.radio.fragments.RecoSongsFragment;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.stubserver.Start;
import com.obbemex.radio.tasks.FavArtistsTask;
import com.obbemex.radio.tasks.FavSingleArtistTask;
import com.obbemex.radio.tasks.FavSingleSongTask;
import com.obbemex.radio.tasks.GetLatestURLTask;
import com.obbemex.radio.tasks.PlayNextSongTask;
import com.obbemex.radio.utils.CommonTaskUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Artist queries reach dar.fm as written, and the artist page caches its songs by artist name. */
@RunWith(RobolectricTestRunner.class)
public class ArtistQueryTest {

    /**
     * Replaced in setUp and stopped in tearDown, so each test sees only its own requests.
     */
    private RecordingProxy proxy;

    /** Every http request of the app goes through a local proxy that records the decoded q and answers no songs. */
    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
        proxy = new RecordingProxy("{\"result\":[],\"songmatch\":[]}");
    }

    @After
    public void tearDown() {
        proxy.stop();
    }

    /** The decoded q of the first playlist.php request, or null before one is made. */
    private String firstQuery() throws Exception {
        // Requests are checked in arrival order, so the earliest playlist.php request wins.
        for (String request : proxy.requests) {
            if (request.contains("playlist.php?")) {
                // Cuts everything up to "playlist.php?q=" and from the next '&', then decodes, so
                // q must be the first parameter; e.g.
                // "...playlist.php?q=%40artist+%5EAdele%24&x=1" gives "@artist ^Adele$".
                return URLDecoder.decode(request.replaceAll(".*playlist\\.php\\?q=", "").replaceAll("&.*", ""), "UTF-8");
            }
        }
        return null;
    }

    private Fragment show(Fragment fragment, Intent intent) throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class, intent).setup().get();
        // commitNow attaches the fragment synchronously, so its search starts before the polling
        // below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Polls at most 100 times at 50 ms, about five seconds of real time, for the first
        // playlist request to appear.
        for (int i = 0; i < 100 && firstQuery() == null; i++) {
            Thread.sleep(50);
        }
        Start.settle(20); // the search ends within this test
        return fragment;
    }

    @Test
    public void artistPageCachesSongsUnderArtistName() throws Exception {
        Fragment fragment = show(new ArtistSongsFragment(), new Intent().putExtra("artist_name", "Adele"));
        // The artist name is sent between ^ and $ after the @artist prefix.
        assertEquals("@artist ^Adele$", firstQuery());
        // busProvider is private, so it is read by reflection.
        Field f = ArtistSongsFragment.class.getDeclaredField("busProvider");
        f.setAccessible(true);
        // The event data is a map from artist name to that artist's songs.
        Map<String, List<Song>> cache = (Map<String, List<Song>>) ((BusProvider) f.get(fragment))
                .getEvent(BusEvent.EventType.ARTIST_SONGS).getData();
        // the player's artist mode (RecoSongsFragment) looks it up by the upper-cased artist name
        assertTrue(cache.keySet().toString(), cache.containsKey("ADELE"));
    }

    /** A name with '&' reaches dar.fm whole from each task that queries by artist or song. */
    @Test
    public void namesWithAmpersandStayWholeInTheQuery() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Song song = new Song();
        song.setArtiste("Simon & Garfunkel");
        song.setTitle("Cecilia");
        MultiPlayerService.setSong(song);
        Artist artist = new Artist();
        artist.setArtiste("Simon & Garfunkel");
        List<Artist> artists = new ArrayList<>(Collections.singletonList(artist));
        // Seven callers below each send a query or artist parameter holding the name, which
        // matches the count of seven checked at the end.
        new GetLatestURLTask(activity, song, false).execute("@artist Simon & Garfunkel@title Cecilia");
        new FavSingleArtistTask(activity, artist, new TextView(activity)).execute();
        new FavSingleSongTask(activity, song, new TextView(activity)).execute();
        new FavArtistsTask(activity, artists, new FavArtistAdapter(activity, artists), new ProgressBar(activity),
                new RecyclerView(activity)).execute();
        new PlayNextSongTask(activity, song, -1, MultiPlayerService.MODE_ARTIST).execute("@artist ^Simon & Garfunkel$");
        new PlayNextSongTask(activity, song, -1, MultiPlayerService.MODE_RECOMMENDED).execute("Simon & Garfunkel");
        CommonTaskUtils.getPlaylist(song, activity);
        Start.settle(40);
        List<String> whole = new ArrayList<>();
        for (String request : proxy.requests) {
            // [^&]* stops at the first raw '&', so a name sent unencoded would be cut to "Simon "
            // and fail the contains check; only an encoded %26 keeps it whole.
            Matcher m = Pattern.compile("[?&](q|artist)=([^&]*)").matcher(request);
            if (m.find() && URLDecoder.decode(m.group(2), "UTF-8").contains("Simon & Garfunkel")) whole.add(request);
        }
        // The full request list is the failure message, so a failing run shows which requests cut
        // the name.
        assertEquals(proxy.requests.toString(), 7, whole.size());
    }

    @Test
    public void playerArtistModeQueriesTheArtist() throws Exception {
        Song song = new Song();
        song.setArtiste("Adele");
        song.setTitle("Hello");
        // Song and mode are static player state, which RecoSongsFragment reads; the intent it is
        // shown with carries nothing.
        MultiPlayerService.setSong(song);
        MultiPlayerService.setMode(MultiPlayerService.MODE_ARTIST);
        show(new RecoSongsFragment(), new Intent());
        assertEquals("@artist ^Adele$", firstQuery());
    }
}
