/*
 * Splash screen that opens MainActivity once onLoad has run. onLoad resets some startup
 * preferences, compares the installed version code with the saved one, and starts a TopSongsTask
 * for the highest ranking genre. onComplete then sets extra_bool on the activity intent it
 * receives.
 */
package com.obbemex.radio.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.obbemex.houseads2.activities.ISplashScreenActivity;
import com.obbemex.radio.R;
import com.obbemex.radio.tasks.TopSongsTask;
import com.obbemex.radio.utils.CommonTaskUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashScreenActivity extends ISplashScreenActivity<String> {

    @Override
    public Class getActivityToStart() {
        return MainActivity.class;
    }

    @Override
    public boolean isLoading() {
        return true;
    }

    @Override
    public String onLoad() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // These three flags are reset on every launch. The version check below may then turn
        // sp_is_first_load_top_songs off again.
        sp.edit().putBoolean("sp_is_first_load_top_songs", true)
                .putBoolean("sp_is_first_launch", true)
                .putBoolean("sp_is_shows_updating", false).apply();
        List<String>genreList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.genre_list)));
        int genreType = CommonTaskUtils.getHighestRankingGenre(this);
        // Stays 0 if the package lookup fails. The saved value also defaults to 0, so 0 > 0 is
        // false and isPlay stays true.
        int currentVersionNumber = 0;
        int savedVersionNumber = sp.getInt("sp_version_num", 0);
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersionNumber = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean isPlay = true;
        // If the installed version is newer than the saved one, playback is turned off for the
        // top-songs task.
        if (currentVersionNumber > savedVersionNumber) {
            sp.edit().putBoolean("sp_is_first_load_top_songs", false).apply();
            isPlay = false;
        }

        try {
            // The task receives the genre index lowered by one when it is above 12, while the list
            // lookup uses the original index. For example, index 14 passes 13 to the task and
            // reads genreList item 14. Failures starting the task are only logged, so onLoad still
            // returns "success".
            new TopSongsTask(this, null, null, genreType - (genreType > 12 ? 1 : 0), isPlay, false, null, null)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, genreList.get(genreType));
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return "success";
    }

    @Override
    public void onComplete(String s, Intent activityIntent){
        super.onComplete(s, activityIntent);
        activityIntent.putExtra("extra_bool", true);
    }

    @Override
    public void onError(Throwable cause) {
        // Errors from loading are only logged.
        cause.printStackTrace();
    }
}
