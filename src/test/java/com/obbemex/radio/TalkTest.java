/*
 * Drives the app through Robolectric from the drawer to playback: a drawer entry swaps the page in
 * fragmentContainer, a Talk category card starts CategoryActivity, and a show row starts
 * PlaybackActivity and a MultiPlayerService play intent. Robolectric only records started
 * activities and services, so each is taken from a shadow's queue and built or started by hand
 * with the intent it received. Both tests also destroy an activity, build a new one from its saved
 * Bundle alone, and check that the rebuilt screen still lists the shows. Screen content is read
 * through texts as the joined text of visible TextViews.
 */
package com.obbemex.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbemex.radio.activities.CategoryActivity;
import com.obbemex.radio.activities.MainActivity;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.stubserver.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The News and Talk drawer entries list the guide's shows, a category opens, a show plays. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {

    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
    }

    @Test
    public void newsAndTalkCategoriesListShowsFromTheGuideAndAShowPlays() throws Exception {
        // Written with commit, which stores synchronously, before the activity is built, so the
        // value is in place before any code of the activity runs; the second test leaves this
        // preference unset.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("sp_auto_play_upon_launch", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.settle(100);
        NavigationView drawer = (NavigationView) main.findViewById(R.id.left_drawer);

        // News: the show table is empty, so the guide is downloaded and filtered to the category
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_2, 0);
        Start.settle(100);
        // The whole page under fragmentContainer is read, so the show names are found wherever the
        // News fragment lays them out.
        String news = texts(main.findViewById(R.id.fragmentContainer));
        // The collected text is the assertion message, so a failure prints what the page did show.
        assertTrue(news, news.contains("Morning Report") && news.contains("World Tonight"));
        // A show that slipped past the category filter would show up here.
        assertFalse(news, news.contains("Full Count"));

        // Talk: the category cards count the stored shows
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_4, 0);
        Start.settle(50);
        RecyclerView categories = (RecyclerView) main.findViewById(R.id.rv_artist_songs);
        // Adapter position 2 is the third card; findViewHolderForAdapterPosition returns null for
        // a position that is not laid out, so at least three cards must be bound by now.
        View politics = categories.findViewHolderForAdapterPosition(2).itemView;
        // The expected string is the card's exact visible text in layout order, including its
        // stored show count of 2.
        assertEquals("Politics 2 shows in total", texts(politics));

        politics.performClick();
        // getNextStartedActivity removes the recorded intent from the queue, and the activity is
        // built below with that same intent, so its extras pick the category.
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        CategoryActivity categoryActivity = Robolectric.buildActivity(CategoryActivity.class, category).setup().get();
        Start.settle(50);
        RecyclerView shows = (RecyclerView) categoryActivity.findViewById(R.id.rv_artist_songs);
        String listed = texts(shows);
        assertTrue(listed, listed.contains("Capitol Hour") && listed.contains("The Ballot Box"));
        assertFalse(listed, listed.contains("Morning Report"));

        // rebuilt from its saved state alone, as when the system reclaimed it, the category lists them again
        Bundle saved = new Bundle();
        // A second instance from the same intent runs the full teardown order, so saved holds only
        // what the activity wrote in onSaveInstanceState before it was destroyed.
        Robolectric.buildActivity(CategoryActivity.class, category).setup().pause().stop().saveInstanceState(saved).destroy();
        // setup(saved) hands the bundle to the new activity's creation, so this list can come only
        // from the intent and that bundle.
        CategoryActivity rebuilt = Robolectric.buildActivity(CategoryActivity.class, category).setup(saved).get();
        Start.settle(50);
        // Compared with the earlier text as a whole, so the rebuilt list must show the same shows
        // in the same order.
        assertEquals(listed, texts(rebuilt.findViewById(R.id.rv_artist_songs)));

        // Play the first show: its stream URL is looked up and handed to the service
        shows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PlaybackActivity.class.getName(),
                shadowOf(categoryActivity).getNextStartedActivity().getComponent().getClassName());
        Start.settle(50);
        // The play request is recorded on the application's shadow, not the activity's.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("intent_play", play.getAction());
        Show show = play.getParcelableExtra("show");
        assertEquals("Capitol Hour", show.getTitle());

        // The recorded intent is delivered to the service by hand; its player state is then read
        // through static getters.
        Start.service(MultiPlayerService.class, play).startCommand(0, 1);
        Start.settle(50);
        assertTrue(MultiPlayerService.getPlayerStarted());
        // Only stream URLs are compared, so the check does not depend on the service keeping the
        // very Show object from the intent.
        assertEquals(show.getStreamUrl(), MultiPlayerService.getShow().getStreamUrl());
    }

    @Test
    public void newsAndTalkPagesRebuiltAfterTheProcessWasKilledLoadAgain() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Start.settle(100);
        // selectItem is called directly with the app's navigation constants instead of through the
        // drawer menu.
        main.get().selectItem(Constants.NAV_ITEM_NEWS);
        Start.settle(100);
        // rebuilt destroys main, so from here on only news is used.
        ActivityController<MainActivity> news = rebuilt(main);
        String shows = texts(news.get().findViewById(R.id.fragmentContainer));
        assertTrue(shows, shows.contains("Morning Report"));
        news.get().selectItem(Constants.NAV_ITEM_TALK);
        Start.settle(50);
        // contains is used because the whole category list's text is read, not one card.
        assertTrue(texts(rebuilt(news).get().findViewById(R.id.rv_artist_songs)).contains("Politics 2 shows in total"));
    }

    /** A new activity from the saved state alone, as after the process was killed in the background. */
    private static ActivityController<MainActivity> rebuilt(ActivityController<MainActivity> activity) throws Exception {
        // The old activity is paused, stopped, saved and destroyed before the new one is set up,
        // so nothing but the bundle carries state across.
        Bundle saved = new Bundle();
        activity.pause().stop().saveInstanceState(saved).destroy();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup(saved);
        Start.settle(50);
        return again;
    }

    /**
     * Walks the tree depth first and joins the text of visible, non-empty TextViews with single
     * spaces; trim drops the last space, and a hidden root gives an empty string.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // Only this view's own visibility flag is checked, and returning here skips the whole
        // subtree of an INVISIBLE or GONE view.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            // Children are visited by index, so text comes out in the group's child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
