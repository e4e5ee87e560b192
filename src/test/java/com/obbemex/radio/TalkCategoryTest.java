package com.obbemex.radio;

import com.obbemex.radio.models.Show;
import com.obbemex.radio.tasks.GetUberGuideTask;
import com.obbemex.radio.stubserver.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The first (network) load of a talk category finds the same shows as later loads from the database. */
@RunWith(RobolectricTestRunner.class)
public class TalkCategoryTest {

    private RecordingProxy proxy;
    private List<Show> shown;

    /** The guide comes through a local proxy: one arts show, stored by dar.fm under its code ACE. */
    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
        proxy = new RecordingProxy("{\"stations\":[{\"showgenre\":\"ACE\",\"showid\":\"9011\",\"showname\":\"Curtain Call\",\"imageurl\":\"\"}]}");
    }

    @After
    public void tearDown() {
        proxy.stop();
    }

    @Test
    public void firstLoadOfArtsCategoryListsItsShows() throws Exception {
        // CategoryFragment.fetchNowPlayingShows for category 5 (Arts & Entertainment)
        GetUberGuideTask task = new GetUberGuideTask(RuntimeEnvironment.getApplication(), Constants.TALK_CATEGORY_ANE, null, null, null);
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
