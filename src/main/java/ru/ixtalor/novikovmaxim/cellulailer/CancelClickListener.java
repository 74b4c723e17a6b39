/*
 * Dialog button handler whose click does nothing, so pressing it only lets the dialog close and
 * deletes nothing.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final LogsManagement_Activity activity;

    CancelClickListener(LogsManagement_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {}

}
