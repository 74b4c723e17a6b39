/*
 * Long press opens a map app at the main activity's coordText; returning true consumes the event,
 * so no ordinary click follows.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.view.View;

class MainLongClickListener implements View.OnLongClickListener
{
    MainLongClickListener(Main_Activity activity)
    {
	super();
	this.activity = activity;
    }

    final Main_Activity activity;

    public boolean onLongClick(View v)
    {
	activity.openMapApp(activity.coordText);
	return true;
    }

}
