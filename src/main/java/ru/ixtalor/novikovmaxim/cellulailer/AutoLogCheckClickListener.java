/*
 * Saves the check box state as the boolean preference "AutoLog" on each click, read after the
 * click has already toggled the box.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.view.View;
import android.widget.CheckBox;

class AutoLogCheckClickListener implements View.OnClickListener {
	final Main_Activity activity;

	AutoLogCheckClickListener(Main_Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		android.content.SharedPreferences.Editor spe = activity.prefs.edit();
		spe.putBoolean("AutoLog", ((CheckBox) v).isChecked());
		spe.apply();
	}
}
