/*
 * On the UI thread, redraws only while the timer box is checked and signalAsu is positive. Each
 * time, it flips the button's pressed state, so the button blinks once per tick.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

class RefreshUiRunnable implements Runnable
{
    final RefreshTimerTask task;

    RefreshUiRunnable(RefreshTimerTask refreshTimerTask)
    {
	task = refreshTimerTask;
    }

    @Override
	public void run()
	{
		if(RefreshController.activity.timerBox.isChecked() && RefreshController.activity.signalAsu > 0)
		{
			RefreshController.activity.refreshDisplay();
			RefreshController.activity.refreshButton.setPressed(!RefreshController.activity.refreshButton.isPressed());
		}
	}

}
