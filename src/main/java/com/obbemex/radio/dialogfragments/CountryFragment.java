/*
 * Shows the countries as a single-choice list in a dialog and marks the country stored in default
 * shared preferences. A tap saves the chosen country's value, broadcasts "intent_update_country"
 * and closes the dialog. The visible labels and the stored values come from two parallel string
 * arrays, and the tapped position indexes the values list. Both arrays must therefore keep the
 * same length and order.
 */
package com.obbemex.radio.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbemex.radio.R;
import com.obbemex.radio.adapters.SettingsAdapter;
import com.obbemex.radio.utils.TextUtils;

import java.util.Arrays;
import java.util.List;

public class CountryFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    private SharedPreferences sp;
    /**
     * Values parallel to the shown entries, kept as a field so onItemClick can map a tapped
     * position back to the value it stores.
     */
    private List<String> optionsValuesList;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_settings, null);
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        List<String> optionsList = Arrays.asList(getResources().getStringArray(R.array.pref_country_entries));
        optionsValuesList = Arrays.asList(getResources().getStringArray(R.array.pref_country_values));

        // "-" is the fallback when no country has been saved yet.
        String mCurrentCountry = sp.getString("sp_country", "-");

        // indexOf gives -1 when the stored value is not among the values, for example the "-"
        // fallback, and that -1 is passed to the adapter as the selected row.
        int currentOptionInt = optionsValuesList.indexOf(mCurrentCountry);

        TextView tvTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(getResources().getString(R.string.action_set_country));
        TextUtils.setHelveticaFont(tvTitle, getActivity());

        SettingsAdapter settingsAdapter = new SettingsAdapter(optionsList, getActivity(),
                currentOptionInt);

        ListView lvSettings = (ListView) v.findViewById(R.id.lv_settings);
        lvSettings.setOnItemClickListener(this);
        lvSettings.setAdapter(settingsAdapter);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // broadcast right after it already sees the new country.
        sp.edit().putString("sp_country", optionsValuesList.get(position)).apply();
        Intent intentUpdateCountry = new Intent("intent_update_country");
        getActivity().sendBroadcast(intentUpdateCountry);

        dismiss();
    }

}
