/*
 * Robolectric tests of LogsManagement_Activity, which keeps the log list in default
 * SharedPreferences as numbered name and id entries plus the current log id. They also cover the
 * template save and load rules. Tests seed the preferences with store and drive the list through
 * dialogs, context items built by ctxItem, and the options menu. They read the results back
 * through stored, bold and the database. The current log is the one drawn bold, and neither a
 * delete nor a delete-all removes it.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogsManagementTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

    @After
    public void resetStatics() {
        // These statics outlive the activities, so they are cleared after each test.
        RefreshController.activity = null;
        RefreshController.refreshTimer = null;
        GpsTracker.listener = null;
        GpsTracker.locationManager = null;
        GpsTracker.fixFields = GpsTracker.emptyFields();
        GpsTracker.satelliteFields = GpsTracker.emptyFields();
    }

    /** Stores the logs as name, id pairs and makes cur the current log. */
    void store(int cur, String... p) {
        // Loglist_size bounds how many entries are read back. Ids are stored as strings, while
        // "log" holds an int.
        SharedPreferences.Editor e = prefs.edit().putInt("log", cur).putInt("Loglist_size", p.length / 2);
        for (int i = 0; i < p.length / 2; i++) {
            e.putString("Loglist_" + i, p[2 * i]).putString("LoglistId_" + i, p[2 * i + 1]);
        }
        e.commit();
    }

    /**
     * Renders the stored list as "name:id" pairs in stored order, e.g. "Main:0 Trip:1".
     */
    String stored() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < prefs.getInt("Loglist_size", 0); i++) {
            s.append(prefs.getString("Loglist_" + i, null)).append(':').append(prefs.getString("LoglistId_" + i, null)).append(' ');
        }
        return s.toString().trim();
    }

    static MenuItem ctxItem(int id, int pos) {
        // The anonymous item supplies an AdapterContextMenuInfo whose position and id are both
        // pos, with a null view.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, pos, pos);
            }
        };
    }

    /** Types text (when not null) into the dialog on screen and presses the button. */
    static AlertDialog answer(String text, int button) {
        // 300 ms of fake time lets the dialog appear before it is looked up. idEditTempl is the
        // text field both for renaming and for new logs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) d.findViewById(R.id.idEditTempl)).setText(text);
        }
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    static int n(Cursor c) {
        int k = c.getCount();
        c.close();
        return k;
    }

    static boolean bold(ListView list, int pos) {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the first StyleSpan of the row text; the current log's row is expected to carry
        // BOLD.
        Spanned t = (Spanned) ((TextView) list.getAdapter().getView(pos, null, list)).getText();
        return t.getSpans(0, t.length(), StyleSpan.class)[0].getStyle() == Typeface.BOLD;
    }

    @Test
    public void openedFromMainMenu_addInsertRenameMoveMakeCurrent() {
        prefs.edit().putBoolean("Timer", false).commit();
        ActivityController<Main_Activity> main = Robolectric.buildActivity(Main_Activity.class).setup();
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings_logs));
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        ActivityController<LogsManagement_Activity> c = Robolectric.buildActivity(LogsManagement_Activity.class, open).setup();
        LogsManagement_Activity a = c.get();
        ListView list = a.findViewById(R.id.templlist);
        // With no stored list, the activity creates one entry with id 0 for the current log and
        // draws it bold.
        assertEquals("Основной:0", stored());
        assertTrue(bold(list, 0));

        a.findViewById(R.id.buttonAdd).performClick();
        // The first added log takes the next free id, 1, and goes to the end.
        answer("Trip", DialogInterface.BUTTON_POSITIVE);
        a.onContextItemSelected(ctxItem(101, 0));
        // The context item on row 0 puts First, id 2, in front. The bold mark stays with id 0, now
        // on row 1.
        answer("First", DialogInterface.BUTTON_POSITIVE);
        assertEquals("First:2 Основной:0 Trip:1", stored());
        assertFalse(bold(list, 0));
        assertTrue(bold(list, 1));

        list.performItemClick(null, 1, 1);
        // Renaming the current log also updates log_name; renaming another row, below, leaves it
        // alone.
        answer("Main", DialogInterface.BUTTON_POSITIVE);
        assertEquals("First:2 Main:0 Trip:1", stored());
        assertEquals("Main", prefs.getString("log_name", null));
        list.performItemClick(null, 0, 0);
        answer("Start", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Start:2 Main:0 Trip:1", stored());
        assertEquals("Main", prefs.getString("log_name", null));

        a.onContextItemSelected(ctxItem(106, 0));
        a.onContextItemSelected(ctxItem(105, 2));
        // The two moves turn Start, Main, Trip into Main, Trip, Start on screen. The preferences
        // are checked for that order only after pause.
        assertEquals("Main", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        c.pause().stop();
        assertEquals("Main:0 Trip:1 Start:2", stored());
        c.restart().resume();
        // Picking row 1, Trip, makes id 1 current and its name log_name, and the bold mark moves
        // with it.
        a.onContextItemSelected(ctxItem(107, 1));
        assertEquals(1, prefs.getInt("log", -1));
        assertEquals("Trip", prefs.getString("log_name", null));
        assertTrue(bold(list, 1));
        assertFalse(bold(list, 0));
        c.pause().stop().destroy();
    }

    @Test
    public void deleteOneAndAll_keepCurrent_menu() throws Exception {
        // Log 0 is current. Log 1 owns a record with a photo and a neighbour; log 0 owns one plain
        // record.
        store(0, "Main", "0", "Old", "1", "Spare", "2", "More", "3");
        File photo = new File(ctx.getFilesDir(), "IMG_1.jpg");
        assertTrue(photo.createNewFile());
        CellLogDatabase db = new CellLogDatabase(ctx);
        db.open();
        long old = db.insertLog(1, 0, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, 1, null,
                new File(ctx.getFilesDir(), "IMG_1").getPath());
        db.insertNeighbour(old, new android.content.ContentValues());
        db.insertLog(0, 0, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, 1, null, null);
        ActivityController<LogsManagement_Activity> c = Robolectric.buildActivity(LogsManagement_Activity.class).setup();
        LogsManagement_Activity a = c.get();

        a.onContextItemSelected(ctxItem(103, 0));
        // The current log on row 0 is refused with a toast and nothing is removed.
        assertEquals(ctx.getString(R.string.cur_log_not_del), ShadowToast.getTextOfLatestToast());
        a.onContextItemSelected(ctxItem(103, 1));
        assertEquals("Main:0 Spare:2 More:3", stored());
        // Deleting log 1 removes its records, their neighbours and photos, and leaves log 0's
        // record.
        assertEquals(0, n(db.queryLog(1)));
        assertEquals(0, n(db.queryNeighbours(old)));
        assertFalse(photo.exists());
        assertEquals(1, n(db.queryLog(0)));

        a.findViewById(R.id.buttonDelAll).performClick();
        // Cancelling the confirmation leaves the list as it was.
        AlertDialog ask = answer(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ctx.getString(R.string.you_sure), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Main:0 Spare:2 More:3", stored());

        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onOptionsItemSelected(menu.findItem(R.id.action_del_all));
        answer(null, DialogInterface.BUTTON_POSITIVE);
        // A confirmed delete-all keeps only the current log.
        assertEquals("Main:0", stored());
        assertEquals(1, a.<ListView>findViewById(R.id.templlist).getAdapter().getCount());
        a.onOptionsItemSelected(menu.findItem(R.id.action_add));
        answer("New", DialogInterface.BUTTON_POSITIVE);
        // After delete-all, the smallest unused id, 1, is taken again.
        assertEquals("Main:0 New:1", stored());

        a.onOptionsItemSelected(menu.findItem(R.id.action_settings_log));
        assertEquals(SettingsLog_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onOptionsItemSelected(menu.findItem(R.id.action_help));
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(Help_Activity.class.getName(), help.getComponent().getClassName());
        assertEquals("logs.html", help.getStringExtra("file"));
        db.close();
        c.pause().stop().destroy();
    }

    @Test
    public void rules_nextFreeId_deleteAllKeepsCurrent_roundTrips() {
        store(5, "A", "0", "B", "1", "D", "3");
        ActivityController<LogsManagement_Activity> c = Robolectric.buildActivity(LogsManagement_Activity.class).setup();
        LogsManagement_Activity a = c.get();
        // Ids 0, 1 and 3 are taken, so the smallest unused one is 2; current id 5 is not in the
        // list here.
        assertEquals("2", a.nextFreeId());
        store(5, "A", "1", "Cur", "5", "B", "2", "C", "0");
        a.loadLogs(a.logs, a);
        // confirmDeleteAll keeps only the row whose id equals the current id, here on the second
        // row.
        a.confirmDeleteAll(false);
        assertEquals("Cur:5", stored());

        ArrayList<String[]> l = new ArrayList<>(Arrays.asList(new String[]{"X", "7"}, new String[]{"Y", "8"}));
        a.saveLogs(l, a);
        l.remove(0);
        a.saveLogs(l, a);
        // The second save writes one entry, so loading returns only Y:8 and entries beyond the new
        // size are not read back.
        a.loadLogs(l, a);
        assertEquals(1, l.size());
        assertArrayEquals(new String[]{"Y", "8"}, l.get(0));
        c.pause().stop().destroy();

        ActivityController<TemplateStrings_Activity> t = Robolectric.buildActivity(TemplateStrings_Activity.class).setup();
        ArrayList<String> s = new ArrayList<>(Arrays.asList("a", "b", "c"));
        assertTrue(t.get().saveTemplates(s, ctx));
        s.subList(0, 2).clear();
        t.get().saveTemplates(s, ctx);
        // Loading into s, which already holds "c", yields one element, so loadTemplates replaces
        // the contents. The shorter save also hides the two older templates.
        TemplateStrings_Activity.loadTemplates(s, ctx);
        assertEquals(Arrays.asList("c"), s);
        t.pause().stop().destroy();
    }

    /** Make current acts on the row picked in the shown list, also after a move. */
    @Test
    public void currentLogFollowsThePickedRow() {
        store(0, "A", "0", "B", "1");
        prefs.edit().putString("log_name", "A").commit();
        ActivityController<LogsManagement_Activity> c = Robolectric.buildActivity(LogsManagement_Activity.class).setup();
        LogsManagement_Activity a = c.get();

        a.onContextItemSelected(ctxItem(105, 1));
        // After the move B is on row 0, so picking row 0 makes id 1 current.
        a.onContextItemSelected(ctxItem(107, 0));
        assertEquals(1, prefs.getInt("log", -1));
        assertEquals("B", prefs.getString("log_name", null));

        c.pause().stop().destroy();
    }
}
