package com.obbemex.radio;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obbemex.radio.adapters.MainPageAdapter;
import com.obbemex.radio.models.MainPageItem;
import com.obbemex.radio.models.History;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.utils.CommonTaskUtils;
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
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;

/** The home page's recommendation rows are seeded from the songs in the history, not its shows. */
@RunWith(RobolectricTestRunner.class)
public class RecoSeedTest {

    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer proxy;
    private ProxySelector oldSelector = ProxySelector.getDefault();

    /** Every http request of the app goes through a local proxy that records it and answers empty lists. */
    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = "{\"result\":[]}".getBytes("UTF-8");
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
    public void latestShowInHistoryDoesNotStopSongRecommendations() throws Exception {
        Song song = new Song();
        song.setTitle("Hello");
        song.setArtiste("Adele");
        CommonTaskUtils.addNotPlayingSongToHistory(song);
        new History(0, 0L, 0, "show1", System.currentTimeMillis() + 1000).insert();

        // the home page's first ad row, which recommends from the latest history song
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MainPageItem row = new MainPageItem("", 5, -1, -1);
        row.setPlacementId(activity.getString(R.string.fb_main_page_ad_id_1));
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new MainPageAdapter(activity, new ArrayList<>(Collections.singletonList(row)),
                new ArrayList<>(Collections.singletonList(row)), false, rv));
        activity.setContentView(rv);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 60 && !requests.toString().contains("reco2.php?artist=Adele"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(requests.toString(), requests.toString().contains("reco2.php?artist=Adele"));
    }
}
