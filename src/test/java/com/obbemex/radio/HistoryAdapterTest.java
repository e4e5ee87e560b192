/*
 * Checks that a history entry added for a song no station played can be removed through the
 * history list's own menu. The test opens MainActivity on the history tab through the "go_to_tab"
 * extra and clicks the first row's more-actions button. findList then locates the ListView inside
 * the latest popup window, and the test clicks the item whose id is remove_from_history; the
 * history table must then be empty.
 */
package com.obbemex.radio;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.activities.MainActivity;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.stubserver.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** History rows of songs that no station played are handled as songs. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAdapterTest {

    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
    }

    /**
     * Depth-first search that returns the first ListView at or under v, or null when there is
     * none; the loop condition ends at once for views that are not groups.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) v).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void removingNotPlayingSongRemovesItFromHistory() {
        Song song = new Song();
        song.setTitle("Hello");
        song.setArtiste("Adele");
        CommonTaskUtils.addNotPlayingSongToHistory(song);

        // the drawer's History entry
        AppCompatActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("go_to_tab", Constants.NAV_ITEM_HISTORY)).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_fav);
        View more = null;
        // Takes the first laid-out row that has a more-actions button.
        for (int i = 0; more == null && i < rv.getChildCount(); i++) {
            more = rv.getChildAt(i).findViewById(R.id.iv_more_actions);
        }
        assertNotNull(more);
        more.performClick();

        ShadowLooper.idleMainLooper();
        // the menu that opened: pick its "remove from history" item
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == R.id.remove_from_history) {
                // Clicks every item with that id, since the loop does not stop after a match.
                list.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        // The single history entry added above must be gone.
        assertEquals(0, DbAdapter.getSingleInstance().fetchHistoryList(-1).size());
    }
}
