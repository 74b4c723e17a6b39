/*
 * Creates and upgrades the SQLite schema for cell records. Each logged reading is one row in
 * logcells, and the rows in neighbours each link to their logcells row by main_id. An upgrade
 * discards both tables and rebuilds them empty.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class LogDbHelper extends SQLiteOpenHelper
{
    public LogDbHelper(CellLogDatabase cellLogDatabase, Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
	super(context, name, factory, version);
	logDatabase = cellLogDatabase;
    }

    final CellLogDatabase logDatabase;

    @Override
    public void onCreate(SQLiteDatabase db)
    {
	db.execSQL("create table logcells("
		+ "_id integer primary key autoincrement, "
		+ "log integer not null default 0, "
		+ "mark integer not null default 0, "
		+ "date text, "
		+ "time text, "
		+ "nettype text, "
		+ "mcc text, "
		+ "mnc text, "
		+ "lac_d text, "
		+ "lac_h text, "
		+ "lcid_d text, "
		+ "lcid_h text, "
		+ "rnc_d text, "
		+ "rnc_h text, "
		+ "cid_d text, "
		+ "cid_h text, "
		+ "asu text, "
		+ "dbm text, "
		+ "ta text, "
		+ "tam text, "
		+ "latit text, "
		+ "longit text, "
		+ "psc_d text, "
		+ "psc_h text, "
		+ "gps_latit text, "
		+ "gps_latit_ns text, "
		+ "gps_longit text, "
		+ "gps_longit_ew text, "
		+ "gps_altit text, "
		+ "netmode integer, "
		+ "note text,"
		+ "photo_bs text" + ");");
	// Deleting a logcells row deletes its neighbours through the cascade, which SQLite applies
	// only while foreign key enforcement is on for the connection.
	db.execSQL("create table neighbours("
		+ "_id integer primary key autoincrement, "
		+ "main_id integer not null, "
		+ "lac_n_h text, "
		+ "cid_n_h text, "
		+ "psc_n_d text, "
		+ "nettype_n text, "
		+ "asu_n text, "
		+ "FOREIGN KEY(main_id) REFERENCES logcells (_id) ON DELETE CASCADE"
		+ ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
	Log.w("CELLDB", "Обновление базы данных с версии " + oldVersion
		+ " на " + newVersion);
	// Any version change drops all stored data; no rows are migrated.
	db.execSQL("DROP TABLE IF EXISTS logcells");
	db.execSQL("DROP TABLE IF EXISTS neighbours");
	onCreate(db);
    }

}
