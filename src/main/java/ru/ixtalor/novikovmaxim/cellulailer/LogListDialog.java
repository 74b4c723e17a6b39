/*
 * Lets the user pick the current log from the list saved in default preferences. Each entry is
 * shown through LogListAdapter, and a tap goes to LogSelectClickListener.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

public class LogListDialog extends DialogFragment {

	/**
	 * Reads "Loglist_size" entries as {"Loglist_i", "LoglistId_i"} pairs. prefs must already be
	 * assigned, as onCreateDialog does first. A missing key yields null in that slot, and a size
	 * of 0 adds nothing.
	 */
	public void loadLogList(ArrayList<String[]> logList,
			Context context) {
		int listSize = prefs.getInt("Loglist_size", 0);
		for (int i = 0; i < listSize; ++i) {
			logList.add(new String[] {
					prefs.getString("Loglist_" + i, null),
					prefs.getString("LoglistId_" + i, null) });
		}
	}

	SharedPreferences prefs;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		AlertDialog dialog = null;
		ArrayList<String[]> logList = new ArrayList<String[]>();
		loadLogList(logList, getActivity());
		// With no saved logs no dialog is built, and the fragment shows nothing.
		if (logList.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.select_cur_log);
			// The current "log" id, or -1 if none, decides which row is shown checked.
			builder.setAdapter(new LogListAdapter(getActivity(),
					R.layout.item__select_current_log, logList,prefs.getInt("log", -1)),
					new LogSelectClickListener(this, logList));
			dialog = builder.create();
		} else {
			setShowsDialog(false);
		}
		return dialog;
	}
}
