/*
 * Button click handler that opens the activity's add-log dialog; it only holds the activity it was
 * built with.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.view.View;

class AddClickListener implements View.OnClickListener {

    final LogsManagement_Activity activity;

    AddClickListener(LogsManagement_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showAddDialog();
    }
}
