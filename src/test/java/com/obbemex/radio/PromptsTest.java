/*
 * Launches the home screen nine times in a row and checks, launch by launch, which alert dialogs
 * each one newly showed and what their buttons do. setUp seeds the default preferences before any
 * launch. launch builds MainActivity, collects only the dialogs shown after it started, and
 * appends their titles to prompts. The test clicks a button on the prompts of the third, fifth and
 * sixth launches before launching again, so the expected sequence depends on that order.
 */
package com.obbemex.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obbemex.radio.activities.MainActivity;
import com.obbemex.radio.stubserver.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The rating prompt and the follow prompt that MainActivity offers on its launches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PromptsTest {

    /**
     * One entry per launch call, each the string form of that launch's title list, such as "[]" or
     * "[Follow us]"; the whole list is compared once at the end.
     */
    private final List<String> prompts = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
        // Version 1 with first-launch false marks the app as already past its first launch at this
        // version, and auto-play off keeps playback out of the launches.
        StartTest.prefs().edit().putInt("sp_version_num", 1).putBoolean("sp_app_first_launch", false)
                .putBoolean("sp_auto_play_upon_launch", false).commit();
    }

    /** One launch of the home screen; returns the prompts it shows, by title. */
    private List<AlertDialog> launch() throws Exception {
        // ShadowDialog keeps every dialog shown during the test, so this count marks where this
        // launch's own dialogs begin in that list.
        int before = ShadowDialog.getShownDialogs().size();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.settle(50);
        List<AlertDialog> dialogs = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            dialogs.add((AlertDialog) dialog);
            // Every newly shown dialog is cast to AlertDialog, so a dialog of any other kind fails
            // the test with ClassCastException.
            titles.add(shadowOf((AlertDialog) dialog).getTitle().toString());
        }
        prompts.add(titles.toString());
        return dialogs;
    }

    @Test
    public void followPromptEveryThirdLaunchAndRatingPromptFromTheFifth() throws Exception {
        launch();
        launch();
        // On the third launch the single prompt is Follow us; its negative button must start no
        // activity.
        launch().get(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        launch();
        // The fifth launch shows the rating prompt, and declining it must also start nothing.
        AlertDialog rate = launch().get(0);
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The sixth launch shows Follow us again, three launches after the third, and its positive
        // button must open the page with an ACTION_VIEW intent.
        launch().get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://social.example/page/"), page.getData());
        launch();
        launch();
        launch();
        // Nine entries, one per launch: Follow us at the third and sixth, the rating prompt at the
        // fifth, and nothing at the seventh to ninth.
        assertEquals("[[], [], [Follow us], [], [Rate Radio], [Follow us], [], [], []]", prompts.toString());
    }
}
