/*
 * Writes a row's mark checkbox state to the database, then forces loader 0 of the hosting
 * Log_Activity to reload so the list shows the new value.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.view.View;
import android.widget.CheckBox;

/**
 * Класс для переопределения обработчика события отметки записи из лога
 */
class MarkClickListener implements View.OnClickListener {

    final LogCursorAdapter adapter;

    MarkClickListener(LogCursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is the row _id set as a Long by LogCursorAdapter.bindView; a checkbox without a
        // tag is ignored.
        if (v.getTag() != null) {
            long id = (long) v.getTag();

            CellLogDatabase DB = new CellLogDatabase(adapter.context);
            DB.open();
            if (((CheckBox) v).isChecked())
                DB.updateMark(id, 1);
            else
                DB.updateMark(id, 0);

            // Обновляем курсор адаптера
            ((Log_Activity) adapter.context).getSupportLoaderManager().getLoader(0).forceLoad();
            DB.close();
        }
    }
}
