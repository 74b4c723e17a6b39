/*
 * Click opens the template activity's add dialog through showAddDialog.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.view.View;

class TemplateAddClickListener implements View.OnClickListener {
	TemplateAddClickListener(TemplateStrings_Activity activity) {
		super();
		this.activity = activity;
	}

	final TemplateStrings_Activity activity;

	@Override
	public void onClick(View v) {
		activity.showAddDialog();
	}
}
