// Stand-in for the maker's library class com.obbemex.promo.FacebookLinkDialog (not to be fetched): launch() counts
// the app's launches in its own SharedPreferences and on the given launch asks the user to follow the maker's page,
// answering through the activity's FacebookLinkCallback (onFollow or onLater); follow() opens the page and stops the
// prompt for good.
package com.obbemex.promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class FacebookLinkDialog {

    private static final String PREFS_NAME = "facebook_link";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FOLLOWED = "followed";

    public interface FacebookLinkCallback {
        void onFollow();

        void onLater();
    }

    /**
     * The activity must implement FacebookLinkCallback. The prompt comes on every launchesUntilPrompt-th launch
     * until the user follows.
     */
    public static void launch(Activity activity, int launchesUntilPrompt) {
        final FacebookLinkCallback callback = (FacebookLinkCallback) activity;
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_FOLLOWED, false)) {
            return;
        }
        int launches = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        if (launches < launchesUntilPrompt) {
            prefs.edit().putInt(KEY_LAUNCH_COUNT, launches).apply();
            return;
        }
        prefs.edit().putInt(KEY_LAUNCH_COUNT, 0).apply();
        new AlertDialog.Builder(activity)
                .setTitle("Follow us")
                .setMessage("Like what we do? Follow us on Facebook for news and updates.")
                .setPositiveButton("Follow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFollow();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onLater();
                    }
                })
                .show();
    }

    /**
     * Opens the page; requestCode is the one its result comes back with.
     */
    public static void follow(Activity activity, String pageUrl, int requestCode) {
        activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit()
                .putBoolean(KEY_FOLLOWED, true).apply();
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)), requestCode);
    }
}
