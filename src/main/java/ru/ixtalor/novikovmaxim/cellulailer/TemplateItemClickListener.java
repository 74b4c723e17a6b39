/*
 * Tapping a template row opens the edit dialog for that row's position through showEditDialog.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.view.View;
import android.widget.AdapterView;

class TemplateItemClickListener implements AdapterView.OnItemClickListener {
	TemplateItemClickListener(TemplateStrings_Activity activity) {
		super();
		this.activity = activity;
	}

	final TemplateStrings_Activity activity;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.showEditDialog(position);
	}
}
