/*
 * Positive-button handler of the delete-all confirmation; a click calls deleteAllLogs on the
 * activity.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final LogsManagement_Activity activity;

    ConfirmClickListener(LogsManagement_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.deleteAllLogs();
    }
}
