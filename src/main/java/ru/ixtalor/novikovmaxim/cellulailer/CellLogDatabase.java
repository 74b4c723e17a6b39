/*
 * Wraps one SQLite database named netmon, which holds a logcells table of recorded cell readings
 * and a neighbours table linked to it through main_id. open must run before any other method,
 * because it creates the helper and the writable handle that every query, insert, update and
 * delete uses; close releases the helper. Rows are picked either by their _id or by the log number
 * they belong to. The mark column flags rows for bulk photo lookup and deletion. Single-value
 * readers return a fallback (empty text, an error message or -1) when no row matches.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CellLogDatabase {

    public final String tag = "CELLULAILER";

    private final Context context;

    private LogDbHelper helper;
    /**
     * Stays null until open runs, so every other method needs open first.
     */
    private SQLiteDatabase db;

    public CellLogDatabase(Context context) {
        this.context = context;
    }

    /**
     * Returns how many rows were changed; 0 means no logcells row has that _id.
     */
    public int updateMark(long id, int mark) {
        ContentValues values = new ContentValues();
        values.put("mark", mark);
        return db.update("logcells", values, "_id = " + id, null);
    }

    public int updateNote(long id, String note) {
        ContentValues values = new ContentValues();
        values.put("note", note);
        return db.update("logcells", values, "_id = " + id, null);
    }

    /**
     * Stores one reading with each parameter in the column of the same name, except photo, which
     * goes to photo_bs. Returns the new row id, or -1 if SQLite rejects the insert.
     */
    public long insertLog(int log,
                          int mark,
                          String date,
                          String time,
                          String nettype,
                          String mcc,
                          String mnc,
                          String lac_d,
                          String lac_h,
                          String lcid_d,
                          String lcid_h,
                          String rnc_d,
                          String rnc_h,
                          String cid_d,
                          String cid_h,
                          String asu,
                          String dbm,
                          String ta,
                          String tam,
                          String latit,
                          String longit,
                          String psc_d,
                          String psc_h,
                          String gps_latit,
                          String gps_latit_ns,
                          String gps_longit,
                          String gps_longit_ew,
                          String gps_altit,
                          int netmode,
                          String note,
                          String photo) {
        ContentValues values = new ContentValues();
        values.put("log", log);
        values.put("mark", mark);
        values.put("date", date);
        values.put("time", time);
        values.put("nettype", nettype);
        values.put("mcc", mcc);
        values.put("mnc", mnc);
        values.put("lac_d", lac_d);
        values.put("lac_h", lac_h);
        values.put("lcid_d", lcid_d);
        values.put("lcid_h", lcid_h);
        values.put("rnc_d", rnc_d);
        values.put("rnc_h", rnc_h);
        values.put("cid_d", cid_d);
        values.put("cid_h", cid_h);
        values.put("asu", asu);
        values.put("dbm", dbm);
        values.put("ta", ta);
        values.put("tam", tam);
        values.put("latit", latit);
        values.put("longit", longit);
        values.put("psc_d", psc_d);
        values.put("psc_h", psc_h);
        values.put("gps_latit", gps_latit);
        values.put("gps_latit_ns", gps_latit_ns);
        values.put("gps_longit", gps_longit);
        values.put("gps_longit_ew", gps_longit_ew);
        values.put("gps_altit", gps_altit);
        values.put("netmode", netmode);
        values.put("note", note);
        values.put("photo_bs", photo);
        return db.insert("logcells", null, values);
    }

    /**
     * Copies one neighbour reading into neighbours under the parent logcells id: keys lac, cid,
     * psc, nettype and dbm go to lac_n_h, cid_n_h, psc_n_d, nettype_n and asu_n. A key missing
     * from row is stored as null.
     */
    public long insertNeighbour(long logId, ContentValues row) {
        ContentValues values = new ContentValues();
        values.put("main_id", logId);
        values.put("lac_n_h", row.getAsString("lac"));
        values.put("cid_n_h", row.getAsString("cid"));
        values.put("psc_n_d", row.getAsString("psc"));
        values.put("nettype_n", row.getAsString("nettype"));
        values.put("asu_n", row.getAsString("dbm"));
        return db.insert("neighbours", null, values);
    }

    /**
     * Returns every column of the log's rows; the caller owns the cursor and must close it.
     */
    public Cursor queryLog(int log) {
        return db.query("logcells", null, "log = " + log, null, null, null, null);
    }

    public Cursor queryNeighbours(long mainId) {
        return db.query("neighbours", null, "main_id = " + mainId, null, null, null, null);
    }

    /**
     * Reads the decimal or hex cell id of one row, chosen by hex, and strips all whitespace, so a
     * stored "1A 2B" comes back as "1A2B". Returns empty text when no row has that _id.
     */
    public String getCellId(long id, boolean hex) {
        String text = "";
        Cursor cur = db.rawQuery("select _id, cid_d, cid_h from logcells where _id = " + id, null);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            if (hex) {
                text = cur.getString(cur.getColumnIndex("cid_h"));
            } else {
                text = cur.getString(cur.getColumnIndex("cid_d"));
            }
            text = text.replaceAll("\\s", "");
        }
        cur.close();
        return text;
    }

    public void open() {
        helper = new LogDbHelper(this, context, "netmon", null, 8);
        db = helper.getWritableDatabase();
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    public int deleteLogCell(long logcell_id) {
        return db.delete("logcells", "_id = " + logcell_id, null);
    }

    public int updatePhoto(long id, String photo_path) {
        ContentValues values = new ContentValues();
        values.put("photo_bs", photo_path);
        return db.update("logcells", values, "_id = " + id, null);
    }

    /**
     * Only the photo paths of rows flagged with mark = 1 in the given log, for example to remove
     * those files before deleteMarked.
     */
    public Cursor queryMarkedPhotos(int log) {
        String[] columns = new String[]{"photo_bs"};
        return db.query("logcells", columns, "mark = 1 AND log = " + log, null, null, null, null);
    }

    /**
     * Closing the helper also closes the handle it handed out; db keeps the old reference until
     * the next open.
     */
    public void close() {
        if (helper != null) helper.close();
    }

    /**
     * Lists the non-null photo paths of a log so that the files can be removed before the rows are
     * deleted.
     */
    public Cursor queryPhotosForLog(int log) {
        String[] columns = new String[]{"photo_bs"};
        return db.query("logcells", columns, "photo_bs IS NOT NULL AND log = " + log, null, null, null, null);
    }

    /**
     * Returns the stored note, which may be null, or an error message text containing the id when
     * no row matches.
     */
    public String getNote(long id) {
        String text;
        Cursor cur = db.rawQuery("select _id, note from logcells where _id = " + id, null);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            text = cur.getString(cur.getColumnIndex("note"));
        } else {
            text = "ОШИБКА! ЗАПИСИ " + id + " НЕ НАЙДЕНО!";
        }
        cur.close();
        return text;
    }

    public int deleteMarked(int log) {
        return db.delete("logcells", "mark = 1 AND log = " + log, null);
    }

    public String getPhotoPath(long id) {
        String text;
        Cursor cur = db.rawQuery("select _id, photo_bs from logcells where _id = " + id, null);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            text = cur.getString(cur.getColumnIndex("photo_bs"));
        } else {
            text = "ОШИБКА! ЗАПИСИ " + id + " НЕ НАЙДЕНО!";
        }
        cur.close();
        return text;
    }

    public int deleteLogCells(int log) {
        return db.delete("logcells", "log = " + log, null);
    }

    /**
     * Returns -1 when no row has that _id.
     */
    public int getNetMode(long id) {
        int netMode = -1;
        Cursor cur = db.rawQuery("select _id, netmode from logcells where _id = " + id, null);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            netMode = cur.getInt(cur.getColumnIndex("netmode"));
        }
        cur.close();
        return netMode;
    }

    /**
     * Unmarks every row of the log, so queryMarkedPhotos and deleteMarked, which match mark = 1,
     * no longer pick them up.
     */
    public int clearMarks(int log) {
        ContentValues values = new ContentValues();
        values.put("mark", false);
        return db.update("logcells", values, "log = " + log, null);
    }
}
