/*
 * Shows a frameless notice dialog with an OK button and a do-not-show checkbox whose state is
 * saved to the default shared preferences under sp_do_not_show_song_na. onCreateDialog fetches the
 * preferences object and also attaches the checkbox listener there. OK closes the dialog only
 * while it is still on screen.
 */
package com.obbemex.radio.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obbemex.radio.R;
import com.obbemex.radio.utils.TextUtils;

public class SongNAFragment extends DialogFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Assigned in onCreateDialog before the dialog is returned, so it is set by the time the
	 * checkbox listener can fire.
	 */
	private SharedPreferences sp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_Panel);
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_song_na,
				null);
		
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
		TextView tvShareText = (TextView) v.findViewById(R.id.tv_dialog_text);
		
		TextUtils.setHelveticaBoldFont(tvTitle, getActivity());
		TextUtils.setHelveticaFont(tvShareText, getActivity());
		
		Button btnOk = (Button) v.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		
		CheckBox cbDoNotShow = (CheckBox) v.findViewById(R.id.cb_do_not_show);
		cbDoNotShow.setOnCheckedChangeListener(this);
		TextUtils.setHelveticaFont(cbDoNotShow, getActivity());
		
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(v);

		AlertDialog dialog = builder.create();

		return dialog;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_ok:
			// Dismisses only while the dialog is showing and the fragment is resumed, so a
			// repeated tap, or a tap after the activity has paused, does not call dismiss. An
			// IllegalArgumentException from dismiss is logged and otherwise ignored.
			if (getDialog() != null && getDialog().isShowing() && isResumed()) {
				try {
					dismiss();
				} catch (IllegalArgumentException e) {
					Log.e(SongNAFragment.class.getName(), "Error dismissing");
				}
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.cb_do_not_show) {
			// Both branches write the checkbox value. commit is synchronous, so the value is
			// stored when the call returns.
			if (isChecked) {
				sp.edit().putBoolean("sp_do_not_show_song_na", true).commit();
			} else {
				sp.edit().putBoolean("sp_do_not_show_song_na", false).commit();
			}
		}
	}
}
