/*
 * Builds the template text dialog from the fragment arguments and wires OK to
 * TemplateSaveClickListener with the mode, position and edit field. The host must be a
 * TemplateStrings_Activity, since the save listener edits its templates and adapter.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class TemplateEditDialog extends DialogFragment
{

    TemplateStrings_Activity activity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
	String currentTemplate = "";
	int mode = -1;
	int title = R.string.empty_string;
	int currentItem = -1;
	int hint = R.string.empty_string;
	Bundle args = getArguments();
	activity = (TemplateStrings_Activity) getActivity();
	if (args != null)
	{
	    // Arguments without a "Mode" key give 0, which replaces the row; with no arguments at all,
	    // mode stays -1 and OK changes nothing.
	    mode = args.getInt("Mode");
	    currentItem = args.getInt("CurrentItem");
	    currentTemplate = args.getString("Templ");
	    if (currentTemplate == null)
		currentTemplate = "";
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
	// The cursor goes after the prefilled text, so typing appends.
	editTemplate.setSelection(editTemplate.getText().length());
	// The keyboard is requested 200 ms later; ShowTemplateKeyboardTask skips it if the fragment
	// has detached by then.
	editTemplate.postDelayed(new ShowTemplateKeyboardTask(this, editTemplate), 200);
	builder.setPositiveButton(R.string.dialog_note_ok, new TemplateSaveClickListener(this,
		mode, currentItem, editTemplate));
	builder.setNegativeButton(R.string.dialog_note_cancel, new TemplateCancelClickListener(this));
	builder.setCancelable(true);
	return builder.create();
    }
}
