/*
 * On click, asks the user to confirm clearing. The OK button hands off to ClearOkClickListener,
 * which empties the activity's adapter, and Cancel just closes the dialog.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.support.v7.app.AlertDialog;
import android.view.View;

class ClearConfirmClickListener implements View.OnClickListener {
	ClearConfirmClickListener(TemplateStrings_Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Both button listeners read this back reference.
	 */
	final TemplateStrings_Activity activity;

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		builder.setMessage(R.string.you_sure);
		builder.setPositiveButton(R.string.dialog_note_ok, new ClearOkClickListener(this));
		builder.setNegativeButton(R.string.dialog_note_cancel, new ClearCancelClickListener(
				this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
