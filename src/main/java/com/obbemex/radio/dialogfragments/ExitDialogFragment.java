/*
 * Offers three choices on leaving: stay, exit while playback goes on, or exit completely. The
 * hosting context must implement ExitDialogInterface, and onAttach checks this with a cast. Button
 * clicks then go through a single onClick. "Stay" only dismisses the dialog, and the two exit
 * choices are handed to the host.
 */
package com.obbemex.radio.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbemex.radio.R;
import com.obbemex.radio.utils.TextUtils;

public class ExitDialogFragment extends DialogFragment implements View.OnClickListener {


    /**
     * Host callback set in onAttach, which runs before onCreateDialog, so it is in place before
     * any button can be clicked.
     */
    private ExitDialogInterface mListener;

    /**
     * Contract the host implements to act on the two exit choices; staying needs no callback.
     */
    public interface ExitDialogInterface {
        void onExitAndPlaySelected();

        void onExitCompletelySelected();
    }


    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Rethrows with a message naming the context, so a host without the interface fails on
        // attach rather than on the first exit click.
        try {
            mListener = (ExitDialogInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ExitDialogInterface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.custom_exit_dialog, null);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_exit_dialog_title);

        Button btnStay = (Button) v.findViewById(R.id.btn_stay);
        Button btnExitAndPlay = (Button) v.findViewById(R.id.btn_exit_and_play);
        Button btnExitCompletely = (Button) v.findViewById(R.id.btn_exit_completely);

        TextUtils.setHelveticaFont(tvTitle, getActivity());
        btnStay.setOnClickListener(this);
        btnExitAndPlay.setOnClickListener(this);
        btnExitCompletely.setOnClickListener(this);
        TextUtils.setHelveticaBoldFont(btnStay, getActivity());
        TextUtils.setHelveticaBoldFont(btnExitAndPlay, getActivity());
        TextUtils.setHelveticaBoldFont(btnExitCompletely, getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // All three buttons share this listener, and the view id picks the action.
        int id = v.getId();
        switch (id) {
            case R.id.btn_stay:
                dismiss();
                break;

            // The dialog is not dismissed on this path or the next; closing it is left to the
            // host's callback.
            case R.id.btn_exit_and_play:
                mListener.onExitAndPlaySelected();
                break;

            case R.id.btn_exit_completely:
                mListener.onExitCompletelySelected();
                break;
            default:
                break;
        }
    }
}
