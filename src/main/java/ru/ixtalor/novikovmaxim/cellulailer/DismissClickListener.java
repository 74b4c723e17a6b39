/*
 * Negative button of the log name dialog; it dismisses the dialog without touching any list or
 * preference, so the typed text is dropped.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
    final LogEditDialog dialog;

    DismissClickListener(LogEditDialog dialog)
    {
	this.dialog = dialog;
    }

    public void onClick(DialogInterface dialogInterface, int which)
    {
	dialogInterface.dismiss();
    }
}
