/*
 * Delete-all button handler that asks the activity to show a confirmation dialog instead of
 * deleting at once.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.view.View;

class DeleteAllClickListener implements View.OnClickListener {

    final LogsManagement_Activity activity;

    DeleteAllClickListener(LogsManagement_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View buttonDelAll) {
        activity.confirmDeleteAll(true);
    }

}
