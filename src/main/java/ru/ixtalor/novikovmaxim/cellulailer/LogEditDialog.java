/*
 * Builds the dialog for typing a log name, prefilled from the fragment arguments. It wires OK to
 * LogEditClickListener and Cancel to DismissClickListener. The host activity must be a
 * LogsManagement_Activity, because the listeners reach its adapter and preferences through the
 * activity field.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class LogEditDialog extends DialogFragment
{

    LogsManagement_Activity activity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
	String currentTemplate = "";
	String id = null;
	int mode = -1;
	int title = R.string.empty_string;
	int currentItem = -1;
	int hint = R.string.empty_string;
	Bundle args = getArguments();
	activity = (LogsManagement_Activity) getActivity();
	if (args != null)
	{
	    // With arguments but no "Mode" key, getInt gives 0, so the dialog replaces the row.
	    // Without arguments, mode stays -1 and OK edits nothing.
	    mode = args.getInt("Mode");
	    currentItem = args.getInt("CurrentItem");
	    currentTemplate = args.getString("Templ");
	    if (currentTemplate == null)
		currentTemplate = "";
	    id = args.getString("TemplId");
	    if (id == null)
		id = "-1";
	    title = args.getInt("Title", R.string.empty_string);
	    hint = args.getInt("Hint", R.string.empty_string);
	}
	LayoutInflater inflater = getActivity().getLayoutInflater();
	View theView = inflater.inflate(
		R.layout.dialog__template_string_edit, null);
	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	builder.setView(theView);
	builder.setTitle(title);
	EditText editTemplate = theView
		.findViewById(R.id.idEditTempl);
	editTemplate.setHint(hint);
	editTemplate.setText(currentTemplate);
	editTemplate.setSelection(editTemplate.getText().length());
	// The keyboard is requested 200 ms later rather than now; ShowKeyboardTask skips it if the
	// fragment has detached by then.
	editTemplate.postDelayed(new ShowKeyboardTask(this, editTemplate), 200);
	builder.setPositiveButton(
		R.string.dialog_note_ok,
		new LogEditClickListener(this, mode, currentItem,
			editTemplate, id));
	builder.setNegativeButton(R.string.dialog_note_cancel, new DismissClickListener(this));
	builder.setCancelable(true);
	return builder.create();
    }

}
