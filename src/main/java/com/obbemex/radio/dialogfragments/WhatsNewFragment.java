/*
 * Builds a plain alert dialog from string resources, with a title, a message and an OK button.
 */
package com.obbemex.radio.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obbemex.radio.R;

/**
 * Tells what the new version brings, shown once after an update.
 */
public class WhatsNewFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.whats_new_title);
		builder.setMessage(R.string.whats_new_text);
		// With a null listener the OK button only dismisses the dialog.
		builder.setPositiveButton(android.R.string.ok, null);

		return builder.create();
	}
}
