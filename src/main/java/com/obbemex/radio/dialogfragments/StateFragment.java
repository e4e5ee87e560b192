/*
 * Lets the user pick a US state from a list dialog and stores the chosen value in the default
 * shared preferences under sp_state. The display entries and the stored values come from two
 * parallel string arrays that are matched by index. The list shows the entries, and a tap saves
 * the value at the same position, sends the intent_update_state broadcast and dismisses the
 * dialog.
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

import java.util.Arrays;
import java.util.List;

public class StateFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	/**
	 * Kept from onCreateDialog so that onItemClick can map a tapped position to its stored value.
	 * This relies on the values array lining up with the entries array by index.
	 */
	private List<String> optionsValuesList;

	private SharedPreferences sp;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_settings, null);

		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		List<String> optionsList = Arrays.asList(getResources().getStringArray(R.array.pref_us_state_entries));
		optionsValuesList = Arrays.asList(getResources().getStringArray(R.array.pref_us_state_values));
		// With no saved state, the "-" default is used. If that value or the saved value matches
		// no entry, the highlighted row stays at index 0.
		String mCurrentState = sp.getString("sp_state",
				"-");
		int currentOptionInt = 0;
		for (int i = 0; i < optionsValuesList.size(); i++) {
			// Matching ignores letter case, and the first matching value wins.
			if (mCurrentState.equalsIgnoreCase(optionsValuesList.get(i))) {
				currentOptionInt = i;
				break;
			}
		}

		SettingsAdapter settingsAdapter = new SettingsAdapter(optionsList,
				getActivity(), currentOptionInt);

		ListView lvSettings = (ListView) v.findViewById(R.id.lv_settings);
		lvSettings.setOnItemClickListener(this);
		lvSettings.setAdapter(settingsAdapter);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
		tvTitle.setText(getResources().getString(R.string.action_set_state));
		TextUtils.setHelveticaFont(tvTitle, getActivity());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(v);

		AlertDialog dialog = builder.create();

		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// commit writes synchronously, so the new value is stored before the broadcast below is
		// sent.
		sp.edit().putString("sp_state", optionsValuesList.get(position)).commit();

		// Notify listeners that the state changed
		Intent intentUpdateState = new Intent(
				"intent_update_state");
		// The broadcast carries no extras, so receivers have to read sp_state from preferences to
		// learn the new state.
		getActivity().sendBroadcast(intentUpdateState);

		dismiss();
	}

}
