/*
 * Lets the user choose how playback continues. It reads the current song, show and mode from
 * static state on MultiPlayerService and shows a song list or a show list depending on whether a
 * show is set. A tap sets the service mode and, for some modes, resets data held by the matching
 * bus event. It then broadcasts "intent_update_mode" and closes. A checkbox stores
 * "sp_is_playmode_default", and song-mode picks also save the chosen mode as
 * "sp_default_playmode".
 */
package com.obbemex.radio.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.ChangeModeAdapter;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.ArtistSongsEvent;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.FavSongsEvent;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.utils.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class PlayModeFragment extends DialogFragment implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Filled by the inject call in onCreateDialog, and it stays null until then; onItemClick
     * depends on it.
     */
    @Inject
    BusProvider busProvider;

    private SharedPreferences sp;
    private CheckBox cbDefault;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Injection right after inflation fills busProvider before any list tap can reach
        // onItemClick.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_settings, null);
        ((MyApplication) getActivity().getApplicationContext()).inject(this);
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        List<String> optionsList;
        List<String> optionsDetailsList;

        // The show list has fewer rows than the song list, and onItemClick gives its rows their
        // own meaning.
        if (MultiPlayerService.getShow() == null) {
            optionsList = Arrays.asList(getResources().getStringArray(R.array.play_mode_entries));
            optionsDetailsList = Arrays.asList(getResources().getStringArray(R.array.play_mode_descriptions));
        } else {
            optionsList = Arrays.asList(getResources().getStringArray(R.array.play_show_mode_entries));
            optionsDetailsList = Arrays.asList(getResources().getStringArray(R.array.play_show_mode_descriptions));
        }
        int currentOptionInt = MultiPlayerService.getMode();

        // In show mode the raw mode is turned into a row of the two-row list: MODE_FAVORITES
        // selects row 0 and any other mode selects row 1.
        if (MultiPlayerService.getShow() != null) {

            if (currentOptionInt == MultiPlayerService.MODE_FAVORITES) {
                currentOptionInt = 0;
            } else {
                currentOptionInt = 1;
            }
        }

        cbDefault = (CheckBox) v.findViewById(R.id.cb_set_as_default);
        cbDefault.setVisibility(View.VISIBLE);
        cbDefault.setOnCheckedChangeListener(this);
        // The listener is attached before setChecked, so restoring the stored state may call
        // onCheckedChanged, which writes the same value back.
        cbDefault.setChecked(sp.getBoolean("sp_is_playmode_default", false));

        View dividerBottom = v.findViewById(R.id.divider_bottom);
        dividerBottom.setVisibility(View.VISIBLE);

        ChangeModeAdapter changeModeAdapter = new ChangeModeAdapter(optionsList, optionsDetailsList,
                getActivity(), currentOptionInt);

        ListView lvSettings = (ListView) v.findViewById(R.id.lv_settings);
        lvSettings.setOnItemClickListener(this);
        lvSettings.setAdapter(changeModeAdapter);

        TextView tvTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(getResources().getString(R.string.action_select_play_mode));
        TextUtils.setHelveticaFont(tvTitle, getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Song mSong = MultiPlayerService.getSong();
        Show mShow = MultiPlayerService.getShow();

        Intent i = new Intent("intent_update_mode");

        // A current song is checked before a show; its rows 0 to 3 map to artist, favourites,
        // recommended and stay-on-station modes.
        if (mSong != null) {
            switch (position) {

                case 0:
                    MultiPlayerService.setMode(MultiPlayerService.MODE_ARTIST);

                    // The current artist's entry, keyed by the upper-cased artist name, is set to
                    // null in the shared event's map.
                    ArtistSongsEvent artistSongsEvent = (ArtistSongsEvent) busProvider.getEvent(BusEvent.EventType.ARTIST_SONGS);
                    HashMap<String, List<Song>> artistSongsMap = artistSongsEvent.getData();
                    artistSongsMap.put(mSong.getArtiste().toUpperCase(), null);

                    getActivity().sendBroadcast(i);
                    sp.edit().putInt("sp_default_playmode", MultiPlayerService.MODE_ARTIST).apply();
                    break;

                case 1:
                    // After the switch the favourites event's data is set to null; the recommended
                    // branch does the same with its own event.
                    MultiPlayerService.setMode(MultiPlayerService.MODE_FAVORITES);
                    ((FavSongsEvent)busProvider.getEvent(BusEvent.EventType.FAV_SONGS)).setData(null);

                    getActivity().sendBroadcast(i);
                    sp.edit().putInt("sp_default_playmode", MultiPlayerService.MODE_FAVORITES).apply();


                    break;

                case 2:
                    MultiPlayerService.setMode(MultiPlayerService.MODE_RECOMMENDED);
                    ((RecoSongsEvent)busProvider.getEvent(BusEvent.EventType.RECO_SONGS)).setData(null);

                    getActivity().sendBroadcast(i);
                    sp.edit().putInt("sp_default_playmode", MultiPlayerService.MODE_RECOMMENDED).apply();
                    break;

                case 3:
                    MultiPlayerService.setMode(MultiPlayerService.MODE_STAY_ON_STATION);
                    getActivity().sendBroadcast(i);
                    sp.edit().putInt("sp_default_playmode", MultiPlayerService.MODE_STAY_ON_STATION).apply();
                    break;

                default:
                    break;
            }
        } else if (mShow != null) {
            // Show rows only change the mode and broadcast; unlike the song branch, nothing is
            // saved as "sp_default_playmode".
            switch (position) {

                case 0:
                    MultiPlayerService.setMode(MultiPlayerService.MODE_FAVORITES);
                    getActivity().sendBroadcast(i);
                    break;

                case 1:

                    MultiPlayerService.setMode(MultiPlayerService.MODE_STAY_ON_STATION);
                    getActivity().sendBroadcast(i);
                    break;

                default:
                    break;
            }
        }
        // Runs for every tap, including when neither song nor show is set and nothing else
        // happened.
        dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle is saved at once, whether or not a mode is then picked.
        if (isChecked) {
            sp.edit().putBoolean("sp_is_playmode_default", true).apply();
        } else {
            sp.edit().putBoolean("sp_is_playmode_default", false).apply();
        }
    }

}
