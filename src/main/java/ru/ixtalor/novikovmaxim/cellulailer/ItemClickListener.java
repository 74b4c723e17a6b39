/*
 * Connects the log list's item clicks to Log_Activity, passing the adapter's row id rather than
 * the position.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a log record opens that record's note dialog.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final Log_Activity activity;

    ItemClickListener(Log_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is the record's database id; LogActivityTest clicks with the id that insertLog
        // returned. Scrolling therefore does not change which note opens.
        activity.showNoteDialog(id);
    }
}
