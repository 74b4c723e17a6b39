/*
 * Clicking dials the code stored in the "edit_mmi" preference through the main activity, falling
 * back to "*#" when none is saved.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.view.View;

class EditMmiClickListener implements View.OnClickListener
{
    EditMmiClickListener(Main_Activity activity)
    {
	super();
	this.activity = activity;
    }

    final Main_Activity activity;

    @Override
    public void onClick(View v)
    {
	activity.dialNumber(activity.prefs.getString("edit_mmi", "*#"));
    }
}
