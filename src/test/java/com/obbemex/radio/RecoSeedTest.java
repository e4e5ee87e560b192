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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** The home page's recommendation rows are seeded from the songs in the history, not its shows. */
@RunWith(RobolectricTestRunner.class)
public class RecoSeedTest {

    private RecordingProxy proxy;

    /** Every http request of the app goes through a local proxy that records it and answers empty lists. */
    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
        proxy = new RecordingProxy("{\"result\":[]}");
    }

    @After
    public void tearDown() {
        proxy.stop();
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
        MainPageItem row = new MainPageItem("", MainPageItem.NATIVE_ADS, -1, -1);
        row.setPlacementId(activity.getString(R.string.fb_main_page_ad_id_1));
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new MainPageAdapter(activity, new ArrayList<>(Collections.singletonList(row)),
                new ArrayList<>(Collections.singletonList(row)), false, rv));
        activity.setContentView(rv);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 60 && !proxy.requests.toString().contains("reco2.php?artist=Adele"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(proxy.requests.toString(), proxy.requests.toString().contains("reco2.php?artist=Adele"));
        Start.settle(20); // the lookup ends within this test
    }
}
