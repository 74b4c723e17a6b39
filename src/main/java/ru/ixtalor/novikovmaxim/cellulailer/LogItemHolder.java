/*
 * Caches the row's radio button so LogListAdapter can reuse a recycled row view without another
 * findViewById.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.widget.RadioButton;

class LogItemHolder
{

    final LogListAdapter adapter;

    LogItemHolder(LogListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    RadioButton radioButton;
}
