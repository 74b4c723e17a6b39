/*
 * Long press takes a fresh record and opens a NoteDialog for it, passing a title, a hint, a base
 * station string and no photo path.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.os.Bundle;
import android.view.View;

class NoteDialogLongClickListener implements View.OnLongClickListener
{
    NoteDialogLongClickListener(Main_Activity activity)
    {
	super();
	this.activity = activity;
    }

    final Main_Activity activity;

    public boolean onLongClick(View v)
    {
	activity.collectRecord();
	NoteDialog dialog = new NoteDialog();
	Bundle infoSend = new Bundle();
	infoSend.putInt("Title", R.string.dialog_note_title_enter);
	infoSend.putInt("Hint", R.string.dialog_note_hint);
	String bsString = "";
	// Network mode 1 or 2 uses the decimal sector text and any other mode the hex one; whitespace
	// is stripped, so "12 34" becomes "1234".
	if (activity.networkMode == 1 || activity.networkMode == 2)
	{
	    bsString = activity.sectorDecText.replaceAll("\\s", "");
	}
	else
	{
	    bsString = activity.sectorHexText.replaceAll("\\s", "");
	}
	infoSend.putString("BS", bsString);
	infoSend.putString("PhotoPath", null);
	dialog.setArguments(infoSend);
	dialog.show(activity.getSupportFragmentManager(), null);
	return true;
    }
}
