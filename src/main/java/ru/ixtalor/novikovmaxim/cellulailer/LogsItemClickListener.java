package ru.ixtalor.novikovmaxim.cellulailer;

import android.view.View;
import android.widget.AdapterView;

/**
 * Обработчик нажатия на элемент списка логов
 */
class LogsItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * The list position is passed on, not the row id, so the dialog must look the item up by
     * position.
     */
    final LogsManagement_Activity activity;

    LogsItemClickListener(LogsManagement_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Передаём позицию нажатого элемента в активность
        activity.showEditDialog(position);
    }
}
