/*
 * Orders records by their "dbm" value, strongest first, so -60 sorts before -80. Both records must
 * hold an integer dbm, since a missing one fails on unboxing.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.ContentValues;

import java.util.Comparator;

class SignalComparator implements Comparator<ContentValues> {
	SignalComparator(Main_Activity activity) {
		super();
		this.activity = activity;
	}

	final Main_Activity activity;

	public int compare(ContentValues lhs, ContentValues rhs) {
		Integer lhsDbM = lhs.getAsInteger("dbm");
		Integer rhsDbM = rhs.getAsInteger("dbm");
		return -lhsDbM.compareTo(rhsDbM);
	}
}
