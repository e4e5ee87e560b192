package com.obbemex.radio;

import com.obbemex.radio.models.Show;
import com.obbemex.radio.tasks.GetUberGuideTask;
import com.obbemex.radio.stubserver.Start;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The first (network) load of a talk category finds the same shows as later loads from the database. */
@RunWith(RobolectricTestRunner.class)
public class TalkCategoryTest {

    private HttpServer proxy;
    private ProxySelector oldSelector = ProxySelector.getDefault();
    private List<Show> shown;

    /** The guide comes through a local proxy: one arts show, stored by dar.fm under its code ACE. */
    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] body = "{\"stations\":[{\"showgenre\":\"ACE\",\"showid\":\"9011\",\"showname\":\"Curtain Call\",\"imageurl\":\"\"}]}".getBytes("UTF-8");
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

    @Test
    public void firstLoadOfArtsCategoryListsItsShows() throws Exception {
        // CategoryFragment.fetchNowPlayingShows for category 5 (Arts & Entertainment)
        GetUberGuideTask task = new GetUberGuideTask(RuntimeEnvironment.getApplication(), 5, null, null, null);
        task.setListener(new AsyncTaskListener<List<Show>>() {
            @Override public void onSuccess(List<Show> shows) { shown = shows; }
            @Override public void onError(Exception e) { }
            @Override public void onFinally() { }
        });
        task.execute();
        for (int i = 0; i < 100 && shown == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, shown.size());
    }
}
