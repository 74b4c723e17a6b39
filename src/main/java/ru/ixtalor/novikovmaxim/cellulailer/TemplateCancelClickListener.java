/*
 * Cancel button of the template edit dialog: closes it, leaving the template list unchanged and
 * the typed text unused.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.DialogInterface;

class TemplateCancelClickListener implements DialogInterface.OnClickListener
{
    TemplateCancelClickListener(TemplateEditDialog dialog)
    {
	this.dialog = dialog;
    }

    final TemplateEditDialog dialog;

    public void onClick(DialogInterface dialogInterface, int which)
    {
	dialogInterface.dismiss();
    }
}
