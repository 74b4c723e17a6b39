/*
 * Each timer tick reads the cell location off the UI thread and posts the display update; the tick
 * is skipped while there is no refresh button.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask
{
    @Override
    public void run()
    {
	if(RefreshController.activity.refreshButton != null)
	{
	    RefreshController.activity.readCellLocation();
	    RefreshController.activity.runOnUiThread(new RefreshUiRunnable(this));
	}
    }

}
