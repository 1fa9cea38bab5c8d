/*
 * Builds a two-button confirmation dialog and forwards each button press to the host activity,
 * which onAttach stores as the listener. Both click handlers call through mListener, so the
 * fragment must be attached before a button is pressed. Each callback receives the fragment
 * itself.
 */
package de.milanix.ts3viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Dialog that asks whether to delete the selected server and tells the host activity, which must
 * implement DeleteServerDialogListener.
 */
public class DeleteServerDialogFragment extends DialogFragment {

    public interface DeleteServerDialogListener {
        public void onDeleteServerDialogPositiveClick(DeleteServerDialogFragment dialog);
        public void onDeleteServerDialogNegativeClick(DeleteServerDialogFragment dialog);
    }

    /**
     * Set in onAttach to the host activity and read only by the two button handlers.
     */
    DeleteServerDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host activity doesn't implement the interface
        mListener = (DeleteServerDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.delete_server_question)
               .setPositiveButton(R.string.delete_server, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // Passes this fragment rather than the DialogInterface, so the host gets
                       // back the object it showed.
                       mListener.onDeleteServerDialogPositiveClick(DeleteServerDialogFragment.this);
                   }
               })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       mListener.onDeleteServerDialogNegativeClick(DeleteServerDialogFragment.this);
                   }
               });
        // The fragment shows and manages the built dialog, and calls this method again whenever it
        // recreates the dialog.
        return builder.create();
    }
}
