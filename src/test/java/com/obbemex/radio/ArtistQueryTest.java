package com.obbemex.radio;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.obbemex.radio.fragments.ArtistSongsFragment;
import com.obbemex.radio.fragments.RecoSongsFragment;
import com.obbemex.radio.fragments.SearchArtistsFragment;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.stubserver.Start;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Artist queries reach dar.fm as written, and the artist page caches its songs by artist name. */
@RunWith(RobolectricTestRunner.class)
public class ArtistQueryTest {

    private final List<String> queries = new CopyOnWriteArrayList<>();
    private HttpServer proxy;
    private ProxySelector oldSelector = ProxySelector.getDefault();

    /** Every http request of the app goes through a local proxy that records the decoded q and answers no songs. */
    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            if (uri.getPath().endsWith("playlist.php")) {
                queries.add(URLDecoder.decode(uri.getRawQuery().replaceAll("&.*", "").replaceFirst("^q=", ""), "UTF-8"));
            }
            byte[] body = "{\"result\":[],\"songmatch\":[]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        final Proxy p = new Proxy(Proxy.Type.HTTP, proxy.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) { return Collections.singletonList(p); }
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(oldSelector);
        proxy.stop(0);
    }

    private Fragment show(Fragment fragment, Intent intent) throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class, intent).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        for (int i = 0; i < 100 && queries.isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    @Test
    public void artistPageCachesSongsUnderArtistName() throws Exception {
        Fragment fragment = show(new ArtistSongsFragment(), new Intent().putExtra("artist_name", "Adele"));
        assertEquals("@artist ^Adele$", queries.get(0));
        Field f = ArtistSongsFragment.class.getDeclaredField("busProvider");
        f.setAccessible(true);
        Map<String, List<Song>> cache = (Map<String, List<Song>>) ((BusProvider) f.get(fragment))
                .getEvent(BusEvent.EventType.ARTIST_SONGS).getData();
        // the player's artist mode (RecoSongsFragment) looks it up by the upper-cased artist name
        assertTrue(cache.keySet().toString(), cache.containsKey("ADELE"));
    }

    @Test
    public void playerArtistModeQueriesTheArtist() throws Exception {
        Song song = new Song();
        song.setArtiste("Adele");
        song.setTitle("Hello");
        MultiPlayerService.setSong(song);
        MultiPlayerService.setMode(MultiPlayerService.MODE_ARTIST);
        show(new RecoSongsFragment(), new Intent());
        assertEquals("@artist ^Adele$", queries.get(0));
    }

    @Test
    public void artistSearchQueriesTheTypedText() throws Exception {
        SearchArtistsFragment fragment = (SearchArtistsFragment) show(new SearchArtistsFragment(), new Intent());
        fragment.doSearch("daft punk");
        for (int i = 0; i < 100 && queries.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("@artist daft punk*", queries.get(0));
    }
}
