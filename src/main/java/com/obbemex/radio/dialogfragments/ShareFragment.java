/*
 * Lets the user choose to share the current song, its artist or its station, then passes the
 * current song to the matching ShareUtils method. Three row layouts act as the choices: each click
 * sets mPos and sets all three radio buttons so exactly one is checked. The share button reads the
 * song from MultiPlayerService at click time. With no song playing it only dismisses. An analytics
 * screen view with this class name is sent each time the fragment starts.
 */
package com.obbemex.radio.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.utils.ShareUtils;
import com.obbemex.radio.utils.TextUtils;

public class ShareFragment extends DialogFragment implements View.OnClickListener {
    private RadioButton rbSong, rbArtist, rbStation;
    /**
     * Selected share target: 0 song, 1 artist, 2 station. It starts at 0 to match the song button
     * checked in onCreateDialog.
     */
    private int mPos = 0;
    /**
     * Tracker fetched in onCreate and used by onStart, which the fragment lifecycle calls later.
     */
    private Tracker t;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is available here because onCreate follows attach.
        t = ((MyApplication) getActivity().getApplication()).getTracker(
                MyApplication.TrackerName.APP_TRACKER);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_share, null);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
        TextUtils.setHelveticaFont(tvTitle, getActivity());
        LinearLayout btnShare = (LinearLayout) v.findViewById(R.id.btn_share);
        TextView tvDummy = (TextView) v.findViewById(R.id.tv_dummy);

        // The share button and the three rows all use this class's onClick, which tells them apart
        // by view id.
        btnShare.setOnClickListener(this);

        LinearLayout llSong = (LinearLayout) v.findViewById(R.id.ll_song);
        LinearLayout llArtist = (LinearLayout) v.findViewById(R.id.ll_artist);
        LinearLayout llStation = (LinearLayout) v.findViewById(R.id.ll_station);

        rbSong = (RadioButton) v.findViewById(R.id.radio_song);
        rbArtist = (RadioButton) v.findViewById(R.id.radio_artist);
        rbStation = (RadioButton) v.findViewById(R.id.radio_station);

        llSong.setOnClickListener(this);
        llArtist.setOnClickListener(this);
        llStation.setOnClickListener(this);

        // Preselecting the song matches the initial mPos of 0, so sharing without a tap shares the
        // song.
        rbSong.setChecked(true);

        TextUtils.setHelveticaFont(rbSong, getActivity());
        TextUtils.setHelveticaFont(rbArtist, getActivity());
        TextUtils.setHelveticaFont(rbStation, getActivity());
        TextUtils.setHelveticaBoldFont(tvDummy, getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a dialog that comes back after being stopped sends another
        // screen view.
        t.setScreenName(ShareFragment.class.getName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            // All three buttons are set on each pick, so the previously chosen one is unchecked
            // and only the new one stays on.
            case R.id.ll_song:
                mPos = 0;
                rbSong.setChecked(true);
                rbArtist.setChecked(false);
                rbStation.setChecked(false);
                break;

            case R.id.ll_artist:
                mPos = 1;
                rbSong.setChecked(false);
                rbArtist.setChecked(true);
                rbStation.setChecked(false);
                break;

            case R.id.ll_station:
                mPos = 2;
                rbSong.setChecked(false);
                rbArtist.setChecked(false);
                rbStation.setChecked(true);
                break;

            case R.id.btn_share:
                Song mSong = MultiPlayerService.getSong();
                // With no current song the share is skipped, but the dialog still closes below.
                if (mSong != null) {

                    // mPos picks the ShareUtils method; for example, tapping the artist row sets
                    // mPos to 1 and calls shareArtist.
                    switch (mPos) {
                        case 0:
                            ShareUtils.shareSong(getActivity(), mSong);
                            break;

                        case 1:
                            ShareUtils.shareArtist(getActivity(), mSong);
                            break;

                        case 2:
                            ShareUtils.shareStation(getActivity(), mSong);
                            break;

                        default:
                            break;
                    }
                }
                dismiss();
                break;

            default:
                break;
        }
    }

}
