/*
 * Lets the user pick which navigation drawer section opens first. The entries are the drawer item
 * array without its last element. The choice is stored as a list position under "sp_landing_page",
 * then "intent_update_state" is broadcast and the dialog closes.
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
import android.widget.ListView;
import android.widget.TextView;

import com.obbemex.radio.R;
import com.obbemex.radio.adapters.SettingsAdapter;
import com.obbemex.radio.utils.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment to select the landing page
 */
public class LandingPageFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    private SharedPreferences sp;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_settings, null);
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        List<String> optionsList = new ArrayList<>();
        String[] landingPageArray = getResources().getStringArray(R.array.nav_drawer_items);
        // subList(0, length - 1) drops the final drawer item, so five drawer items offer four
        // choices; an empty array would give an end index of -1 and subList would throw.
        optionsList.addAll(Arrays.asList(landingPageArray).subList(0, landingPageArray.length - 1));

        // 0 selects the first entry when nothing has been stored.
        int currentOptionInt = sp.getInt("sp_landing_page", 0);

        SettingsAdapter settingsAdapter = new SettingsAdapter(optionsList, getActivity(),
                currentOptionInt);

        ListView lvSettings = (ListView) v.findViewById(R.id.lv_settings);
        lvSettings.setOnItemClickListener(this);
        lvSettings.setAdapter(settingsAdapter);

        TextView tvTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(getResources().getString(R.string.action_set_landing_page));
        TextUtils.setHelveticaFont(tvTitle, getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The stored int is a position, so reordering the drawer array changes what a saved value
        // means; commit() writes synchronously before the broadcast goes out.
        sp.edit().putInt("sp_landing_page", position).commit();
        Intent intentUpdateState = new Intent("intent_update_state");
        getActivity().sendBroadcast(intentUpdateState);
        dismiss();
    }

}
