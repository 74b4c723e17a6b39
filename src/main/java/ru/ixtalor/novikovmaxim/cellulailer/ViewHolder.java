/*
 * Holds the label view found once when a row of LogsAdapter is inflated.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.widget.TextView;

class ViewHolder {

    TextView label;

    final LogsAdapter adapter;

    ViewHolder(LogsAdapter adapter) {
        this.adapter = adapter;
    }
}
