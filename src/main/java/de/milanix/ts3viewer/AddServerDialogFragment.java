/*
 * Shows a modal dialog with alias, host, port and query port fields and reports what was typed to
 * the hosting activity. onAttach must run before any button is clicked, because it stores the
 * activity as the listener both buttons call. The Save button finds the fields in the dialog's
 * inflated view, parses both ports as integers and hands all four values to the listener. If
 * anything in that path throws, a toast is shown and the outcome is reported as a cancel. The
 * fragment itself checks only that the ports parse, and the listener does the rest of the
 * checking.
 */
package de.milanix.ts3viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.Toast;

public class AddServerDialogFragment extends DialogFragment {
    
    /**
     * Contract the host activity must implement; note that the positive callback receives the
     * server port before the query port.
     */
    public interface AddServerDialogListener {
        public void onAddServerDialogPositiveClick(AddServerDialogFragment dialog, String alias, String host, int serverPort, int queryPort);
        public void onAddServerDialogNegativeClick(AddServerDialogFragment dialog);
    }
    
    /**
     * Assigned in onAttach and null before it, so the click handlers depend on the fragment being
     * attached.
     */
    AddServerDialogListener mListener;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the AddServerDialogListener so we can send events to the host
            mListener = (AddServerDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AddServerDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        // The layout is inflated with a null parent because AlertDialog places it in its own
        // container; the lookups in the Save handler search this view through the dialog.
        builder.setTitle(R.string.add_server)
               .setView(inflater.inflate(R.layout.layout_add_server, null))
               
               .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                	   // The DialogInterface given to the click listener is the AlertDialog built
                	   // here, so it can be cast to Dialog to reach the inflated fields.
                	   Dialog f = (Dialog) dialog;
                	   
                	   EditText aliasTextEdit = (EditText) f.findViewById(R.id.aliasEditText);
                	   EditText hostTextEdit = (EditText) f.findViewById(R.id.hostEditText);
                	   EditText portTextEdit = (EditText) f.findViewById(R.id.portEditText);
                	   EditText queryPortTextEdit = (EditText) f.findViewById(R.id.queryPortEditText);
                	   
                	   // Integer.parseInt throws on empty or non-numeric text such as "" or "abc"
                	   // and on values outside the int range; any of those, or an exception raised
                	   // inside the listener, ends up in the catch.
                	   try {
                		   mListener.onAddServerDialogPositiveClick(AddServerDialogFragment.this, aliasTextEdit.getText().toString(), hostTextEdit.getText().toString(), Integer.parseInt(portTextEdit.getText().toString()), Integer.parseInt(queryPortTextEdit.getText().toString()));
                	   } catch (Exception e) {
                	        Context context = getActivity().getApplicationContext();
                	        CharSequence text = getString(R.string.add_server_error_wrong_input);
                	        int duration = Toast.LENGTH_SHORT;
                	        Toast toast = Toast.makeText(context, text, duration);
                	        toast.show();
                	        
                	        // After the error toast the failure is sent as a negative click, so
                	        // the host sees the same result as pressing Cancel.
                	        mListener.onAddServerDialogNegativeClick(AddServerDialogFragment.this);
                	    }
                   }
               })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       mListener.onAddServerDialogNegativeClick(AddServerDialogFragment.this);
                   }
               });
               
        return builder.create();
    }
	
}
