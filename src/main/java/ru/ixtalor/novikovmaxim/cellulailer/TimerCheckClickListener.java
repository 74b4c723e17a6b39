/*
 * Saves the timer check box as the "Timer" preference and starts or stops periodic refreshing to
 * match; appContext must be a Main_Activity, because RefreshController casts it.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.view.View;
import android.widget.CheckBox;

class TimerCheckClickListener implements View.OnClickListener {
	final Main_Activity activity;

	TimerCheckClickListener(Main_Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		android.content.SharedPreferences.Editor spe = activity.prefs.edit();
		spe.putBoolean("Timer", ((CheckBox) v).isChecked());
		spe.apply();
		RefreshController.setRefreshing(activity.appContext,
				activity.timerBox.isChecked());
	}
}
