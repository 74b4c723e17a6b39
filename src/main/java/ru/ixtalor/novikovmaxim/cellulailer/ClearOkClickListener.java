/*
 * OK button of the clear confirmation: reaches the template activity through the confirm listener
 * and empties its adapter, removing every row.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.DialogInterface;

class ClearOkClickListener implements DialogInterface.OnClickListener {

	final ClearConfirmClickListener listener;

	ClearOkClickListener(ClearConfirmClickListener clearConfirmClickListener) {
		listener = clearConfirmClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		listener.activity.adapter.clear();
	}
}
