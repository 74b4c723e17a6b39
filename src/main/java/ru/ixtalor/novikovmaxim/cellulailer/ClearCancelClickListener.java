/*
 * Negative button of the clear confirmation; it does nothing itself, since the alert dialog closes
 * on its own after any button press.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.DialogInterface;

class ClearCancelClickListener implements DialogInterface.OnClickListener {
	final ClearConfirmClickListener listener;

	ClearCancelClickListener(ClearConfirmClickListener clearConfirmClickListener) {
		listener = clearConfirmClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
