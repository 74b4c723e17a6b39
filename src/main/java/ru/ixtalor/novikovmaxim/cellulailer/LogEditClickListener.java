/*
 * OK button of the log name dialog: edits the activity's adapter, then saves the activity's logs
 * list and refreshes the view before closing.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Applies the typed name by mode. 0 replaces the row at position and, when that row is the current
 * "log", stores the name as "log_name", 1 appends, 2 inserts at position.
 */
class LogEditClickListener implements DialogInterface.OnClickListener
{
    final LogEditDialog dialog;
    final int mode;
    final int position;
    final EditText editText;
    final String templateId;

    LogEditClickListener(LogEditDialog dialog, int mode, int position, EditText editText, String templateId)
    {
	this.dialog = dialog;
	this.mode = mode;
	this.position = position;
	this.editText = editText;
	this.templateId = templateId;
    }

    public void onClick(DialogInterface dialogInterface, int which)
    {
	switch (mode)
	{
	case 0:
	    // remove is given the exact array from getItem, and arrays compare by identity, so only
	    // this row goes even if another row holds the same text.
	    dialog.activity.adapter.remove(dialog.activity.adapter
		    .getItem(position));
	    dialog.activity.adapter.insert(
		    new String[] { editText.getText().toString(),
			    templateId }, position);
	    // The stored "log" int is compared as text with the row id, so log 3 matches templateId
	    // "3". A missing "log" gives "-1", which matches the "-1" id the dialog uses when none was
	    // passed.
	    if (String.valueOf(dialog.activity.prefs.getInt("log", -1)).equals(templateId)) {
		android.content.SharedPreferences.Editor spe = dialog.activity.prefs
			.edit();
		spe.putString("log_name", editText.getText().toString());
		spe.apply();
	    }
	    break;
	case 1:
	    dialog.activity.adapter.add(new String[] {
		    editText.getText().toString(), templateId });
	    break;
	case 2:
	    dialog.activity.adapter.insert(new String[] {
		    editText.getText().toString(), templateId }, position);
	    break;
	default:
	    break;
	}
	// Runs for every mode, including an unknown one that changed nothing.
	dialog.activity.saveLogs(dialog.activity.logs, dialog.activity);
	dialog.activity.adapter.notifyDataSetChanged();
	dialogInterface.dismiss();
    }
}
