/*
 * Switches periodic refreshing on or off. The activity and the timer are kept in static fields
 * that RefreshTimerTask, RefreshUiRunnable and ResetPressedRunnable read.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.Context;

import java.util.Timer;

public class RefreshController {

	static Main_Activity activity;
	static Timer refreshTimer;

	public static void setRefreshing(Context context, boolean refreshing) {
		activity = (Main_Activity) context;
		if (refreshing) {
			if (activity.refreshButton != null) {
				activity.refreshButton.setText(activity
						.getString(R.string.ui_refreshing));
				activity.refreshButton.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.left16, 0, 0, 0);
			}
			refreshTimer = new Timer();
			// The first tick runs at once, then one follows every 1000 ms on the timer's own
			// thread.
			refreshTimer.schedule(new RefreshTimerTask(), 0, 1000);
		} else {
			if (activity.refreshButton != null) {
				activity.refreshButton.setText(activity
						.getString(R.string.ui_refresh));
				activity.refreshButton.setCompoundDrawablesWithIntrinsicBounds(
						0, 0, 0, 0);
			}
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
			}
			if (activity.refreshButton != null) {
				// A button left pressed by the blinking is released 1200 ms later.
				if (activity.refreshButton.isPressed())
					activity.refreshButton.postDelayed(
							new ResetPressedRunnable(), 1200);
			}
		}
	}

}
