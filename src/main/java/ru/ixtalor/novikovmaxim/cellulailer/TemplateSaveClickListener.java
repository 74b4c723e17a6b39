/*
 * OK button of the template dialog: replaces the template at position for mode 0, appends for mode
 * 1 and inserts at position for mode 2, then refreshes the list.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.DialogInterface;
import android.widget.EditText;

class TemplateSaveClickListener implements DialogInterface.OnClickListener
{
    TemplateSaveClickListener(TemplateEditDialog dialog, int mode,
	    int currentItem, EditText editTemplate)
    {
	this.mode = mode;
	this.dialog = dialog;
	position = currentItem;
	editText = editTemplate;
    }

    final TemplateEditDialog dialog;
    final int position;
    final EditText editText;
    final int mode;

    public void onClick(DialogInterface dialogInterface, int which)
    {
	switch (mode)
	{
	case 0:
	    // The old entry is removed from the templates list directly, and the new one goes in
	    // through the adapter at the same index.
	    dialog.activity.templates.remove(position);
	    dialog.activity.adapter.insert(editText.getText().toString(),
		    position);
	    break;
	case 1:
	    dialog.activity.adapter.add(editText.getText().toString());
	    break;
	case 2:
	    dialog.activity.adapter.insert(editText.getText().toString(),
		    position);
	    break;
	default:
	    break;
	}
	dialog.activity.adapter.notifyDataSetChanged();
	dialogInterface.dismiss();
    }
}
