/*
 * Reads the cell location on the calling thread, then posts RefreshUiTask so the display is
 * redrawn on the UI thread.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

class RefreshTask implements Runnable
{

    SignalListener listener;

    RefreshTask(SignalListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.readCellLocation();
        listener.activity.runOnUiThread(new RefreshUiTask(this));
    }
}
