// Stand-in for the maker's library class com.obbemex.ads.AppRaterManager (not to be fetched): counts the app's
// launches in its own SharedPreferences and, from the LAUNCHES_UNTIL_PROMPT-th launch on, offers a rating prompt
// (an AlertDialog: rate, later, and "don't ask again" when setShownDonotload(true)). Rating or "don't ask again"
// stop the prompt for good; "later" starts the count again.
package com.obbemex.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRaterManager {

    private static final String PREFS_NAME = "app_rater";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_DO_NOT_SHOW = "do_not_show";
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public interface AppRaterCallback {
        void onStarted();

        void onCompleted();

        void onError(Throwable throwable);

        void onDebugMessage(String message);
    }

    private final Activity activity;
    private final SharedPreferences prefs;
    private String id;
    private String appName;
    private boolean shownDonotload;
    private AppRaterCallback callback;

    public AppRaterManager(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setShownDonotload(boolean shownDonotload) {
        this.shownDonotload = shownDonotload;
    }

    public void setCallback(AppRaterCallback callback) {
        this.callback = callback;
    }

    /**
     * Counts this launch, then reports completion.
     */
    public void load() {
        callback.onStarted();
        int launches = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_LAUNCH_COUNT, launches).apply();
        callback.onDebugMessage("launch " + launches + " of " + LAUNCHES_UNTIL_PROMPT);
        callback.onCompleted();
    }

    public boolean isDoNotShow() {
        return prefs.getBoolean(KEY_DO_NOT_SHOW, false);
    }

    public boolean shouldShow() {
        return prefs.getInt(KEY_LAUNCH_COUNT, 0) >= LAUNCHES_UNTIL_PROMPT;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy " + appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDoNotShow();
                        callback.onDebugMessage("rate");
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + id)));
                        } catch (ActivityNotFoundException e) {
                            callback.onError(e);
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt(KEY_LAUNCH_COUNT, 0).apply();
                        callback.onDebugMessage("later");
                    }
                });
        if (shownDonotload) {
            builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setDoNotShow();
                    callback.onDebugMessage("do not show");
                }
            });
        }
        builder.show();
    }

    private void setDoNotShow() {
        prefs.edit().putBoolean(KEY_DO_NOT_SHOW, true).apply();
    }
}
