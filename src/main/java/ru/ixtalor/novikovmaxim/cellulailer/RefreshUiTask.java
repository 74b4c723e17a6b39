/*
 * Redraws the main activity's display; RefreshTask posts it to the UI thread.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

class RefreshUiTask implements Runnable
{
    RefreshUiTask(RefreshTask refreshTask) {
	super();
	this.task = refreshTask;
    }

    final RefreshTask task;

    @Override
    public void run()
    {
	task.listener.activity.refreshDisplay();
    }
}
