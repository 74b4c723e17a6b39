/*
 * Stores the tapped log as current: its id goes to "log" and its name to "log_name", then a toast
 * names it.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

class LogSelectClickListener implements DialogInterface.OnClickListener {
	final LogListDialog dialog;
	final ArrayList<String[]> logList;

	LogSelectClickListener(LogListDialog dialog, ArrayList<String[]> logs) {
		this.dialog = dialog;
		logList = logs;
	}

	public void onClick(DialogInterface dialogInterface, int which) {
		String logSelectResult = logList.get(which)[1];
		// A null or empty id becomes -1; any other non-numeric id makes valueOf throw.
		if(logSelectResult == null || logSelectResult.equals(""))
		{
			logSelectResult = "-1";
		}
		android.content.SharedPreferences.Editor spe = dialog.prefs.edit();
		spe.putInt("log", Integer.valueOf(logSelectResult));
		spe.putString("log_name", logList.get(which)[0]);
		spe.apply();
		// The toast text is the select_log_is string followed directly by the name.
		Toast.makeText(dialog.getActivity(),
				dialog.getString(R.string.select_log_is).concat(logList.get(which)[0]),
				Toast.LENGTH_SHORT).show();
	}
}
