package com.obbemex.radio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.obbemex.radio.dialogfragments.SharePromptFragment;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.stubserver.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** The share prompt for a station names the station. */
@RunWith(RobolectricTestRunner.class)
public class SharePromptTest {

    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
    }

    @Test
    public void stationPromptShowsCallSign() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Station station = new Station();
        station.setCallSign("KAAA");
        Bundle args = new Bundle();
        args.putInt("extra_int", SharePromptFragment.SHARE_STATION);
        args.putParcelable("station", station);
        SharePromptFragment prompt = new SharePromptFragment();
        prompt.setArguments(args);
        prompt.show(activity.getSupportFragmentManager(), "share");
        ShadowLooper.idleMainLooper();
        assertEquals("KAAA", ((TextView) prompt.getDialog().findViewById(R.id.tv_dialog_song)).getText().toString());
    }
}
