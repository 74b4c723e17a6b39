/*
 * Robolectric tests drive three screens through their real lifecycles: the settings list and the
 * template editor it opens, the settings defaults with the GSM sector format that the main
 * activity uses, and the help web view. All of them share the app's default SharedPreferences.
 * Templates persist there as "Templates_size" plus "Template_0" onward. Static state is reset
 * after every test so that no test leaks into the next.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Tests seed this store before an activity starts and read it back after the activity stops.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

    @After
    public void resetStatics() {
        // Reuses the reset from LogsManagementTest, so both test classes clear the same statics.
        new LogsManagementTest().resetStatics();
    }

    /**
     * Answers the latest dialog with its positive button; null is passed where the dialog, like
     * the delete-all confirmation, takes no text.
     */
    static void ok(String text) {
        LogsManagementTest.answer(text, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Builds a context-menu item carrying the given id and list position and hands it to the
     * activity as if it had been picked.
     */
    void ctx(TemplateStrings_Activity a, int id, int pos) {
        a.onContextItemSelected(LogsManagementTest.ctxItem(id, pos));
    }

    /**
     * A missing size reads as -1, so the loop is skipped and "" is returned; with size 2 holding
     * "C" and "B" the result is "C B".
     */
    String stored() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < prefs.getInt("Templates_size", -1); i++) {
            s.append(prefs.getString("Template_" + i, null)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void templatesFromSettingsEntry_editAndKeep() {
        prefs.edit().putInt("Templates_size", 1).putString("Template_0", "T1").commit();
        ActivityController<SettingsLog_Activity> s = Robolectric.buildActivity(SettingsLog_Activity.class).setup();
        PreferenceScreen screen = s.get().getPreferenceScreen();
        // The templates entry is expected to be the screen's last preference.
        Preference entry = screen.getPreference(screen.getPreferenceCount() - 1);
        assertEquals(ctx.getString(R.string.pref_templates), entry.getTitle().toString());
        Intent open = entry.getIntent();
        assertEquals(TemplateStrings_Activity.class.getName(), open.getComponent().getClassName());
        s.pause().stop().destroy();

        // The editor is started from the intent taken off the settings entry, not from a fresh
        // one.
        ActivityController<TemplateStrings_Activity> c = Robolectric.buildActivity(TemplateStrings_Activity.class, open).setup();
        TemplateStrings_Activity a = c.get();
        ListView list = a.findViewById(R.id.templlist);
        assertEquals("T1", list.getAdapter().getItem(0));
        ctx(a, 104, 0);
        a.findViewById(R.id.buttonAdd).performClick();
        ok("A");
        ctx(a, 102, 0);
        ok("C");
        ctx(a, 101, 1);
        ok("B");
        list.performItemClick(null, 0, 0);
        ok("Z");
        // The previous steps must leave exactly Z, B, C, in that order.
        assertEquals(Arrays.asList("Z", "B", "C"), a.templates);
        // a text that also stands in an earlier row: the tapped row is the one edited or deleted
        ctx(a, 101, 3);
        ok("Z");
        list.performItemClick(null, 3, 3);
        ok("Y");
        ctx(a, 101, 1);
        ok("Y");
        ctx(a, 103, 4);
        assertEquals(Arrays.asList("Z", "Y", "B", "C"), a.templates);
        ctx(a, 103, 1);
        // the dialog closed before its keyboard is called up
        a.findViewById(R.id.buttonAdd).performClick();
        // Idling shows the add dialog before its cancel button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The 300 ms idle lets any work posted with a delay run after the dialog is already gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ctx(a, 105, 2);
        ctx(a, 106, 0);
        ctx(a, 103, 1);
        assertEquals("C", list.getAdapter().getItem(0));
        c.pause().stop();
        // Pausing and stopping is enough for the list to reach preferences; destroy is not needed.
        assertEquals("C B", stored());

        // The same activity instance resumes, so `a` and `list` stay valid.
        c.restart().resume();
        a.findViewById(R.id.buttonDelAll).performClick();
        // The first delete-all is refused: the confirmation shows you_sure and both rows remain.
        AlertDialog ask = LogsManagementTest.answer(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ctx.getString(R.string.you_sure), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        a.findViewById(R.id.buttonDelAll).performClick();
        ok(null);
        assertEquals(0, list.getAdapter().getCount());
        c.pause().stop().destroy();
        // Once all rows are cleared, nothing is read back.
        assertEquals("", stored());
    }

    @Test
    public void settingsHoldEveryReadPreference_andSectGsmTakesEffect() {
        prefs.edit().putBoolean("Timer", false).commit();
        ActivityController<SettingsLog_Activity> s = Robolectric.buildActivity(SettingsLog_Activity.class).setup();
        // Each token names a checkbox key; a bare name expects true, and "=false" marks a default
        // of false.
        String defaults = "mcc=false mnc nettype lac_d=false lac_h cid_d cid_h=false asu dbm=false ta tam=false"
                + " psc_d=false psc_h=false lcid_d=false lcid_h=false rnc_d=false rnc_h=false gps latlong=false"
                + " neighbour=false neighbours=false noteclick=false orientation=false rowgps rowgraph rscp rssi";
        for (String kv : defaults.split(" ")) {
            // Appending "=true" gives "mcc=false" → [mcc, false, true] and "mnc" → [mnc, true], so
            // p[1] is always the expected value.
            String[] p = (kv + "=true").split("=");
            assertNotNull(p[0], s.get().findPreference("checkbox_" + p[0]));
            // String.valueOf turns an absent key into "null", so the assertion fails and names the
            // key.
            assertEquals(p[0], p[1], String.valueOf(prefs.getAll().get("checkbox_" + p[0])));
        }
        // These defaults are stored as strings, so numbers such as quality are compared as "80".
        for (String kv : "edit_graphheight=120 edit_mmi=*# list_formatGPS=D list_graphsec=120 quality=80 scale=4 sect_cdma=4441 sect_gsm=44441".split(" ")) {
            String[] p = kv.split("=");
            assertNotNull(p[0], s.get().findPreference(p[0]));
            assertEquals(p[0], p[1], prefs.getString(p[0], null));
        }
        ListPreference gsm = (ListPreference) s.get().findPreference("sect_gsm");
        assertTrue(Arrays.asList(gsm.getEntryValues()).containsAll(Arrays.asList("44441", "11444", "14444", "44411")));
        // ListPreference.setValue persists the value, so the main activity started next reads
        // 11444.
        gsm.setValue("11444");
        s.pause().stop().destroy();

        ActivityController<Main_Activity> m = Robolectric.buildActivity(Main_Activity.class).setup();
        m.get().networkMode = 1;
        // With networkMode 1 and the 11444 pattern, 12345 must display as "12 345" and the label
        // must end in " 12:".
        m.get().formatSector(12345);
        assertEquals("12 345", m.get().sectorDecText);
        assertEquals(ctx.getString(R.string.ui_sect) + " 12:", m.get().sectorLabelText);
        m.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "en")
    public void helpLoadsRuAssetAndBackWalksHistory() {
        String base = "file:///android_asset/ru/";
        Intent i = new Intent(ctx, Help_Activity.class).putExtra("file", "logs.html");
        ActivityController<Help_Activity> c = Robolectric.buildActivity(Help_Activity.class, i).setup();
        Help_Activity a = c.get();
        ShadowWebView web = shadowOf(a.webView);
        assertEquals(base + "logs.html", web.getLastLoadedUrl());
        // The shadow keeps no history by itself: each page the view loads is pushed, as the engine does.
        web.pushEntryToHistory(web.getLastLoadedUrl());
        assertTrue(a.assetExists("ru/about.html") && a.assetExists("ru/function.html"));
        assertFalse(a.assetExists("en/logs.html"));

        // The client handles the link itself by loading it, returning true.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(a.webView, base + "about.html"));
        assertEquals(base + "about.html", web.getLastLoadedUrl());
        web.pushEntryToHistory(web.getLastLoadedUrl());
        // The first back goes to the previous history entry and keeps the activity open; the
        // second, with no history left, finishes it.
        a.onBackPressed();
        assertEquals(base + "logs.html", a.webView.getUrl());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
    }
}
