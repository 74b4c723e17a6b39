/*
 * Robolectric tests for the app's main screen, driven through its real controls and menu items
 * against a faked telephony service, location manager, package manager and preferences. Each test
 * builds the activity through start(), which records the controller in started so tearDown can
 * destroy it and cancel the static refresh timer. The helpers serve() and the gsm/wcdma/lte/cdma
 * builders prime the telephony shadow, and a refresh click then fills views and the neighbour
 * table. Log writes are read back through a fresh CellLogDatabase. Work the activity posts to the
 * main looper only shows up after idle(), so every click drains the looper before asserting.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.*;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.*;
import android.widget.*;

import com.androidplot.xy.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

/** Main screen: what each control and menu item does, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Shared by the helpers and reassigned in setUp before every test.
     */
    Application app;
    SharedPreferences prefs;
    ShadowTelephonyManager tel;
    /**
     * Every controller built by start(), kept so tearDown can destroy activities a test left
     * running and so tests can drive a lifecycle by index.
     */
    List<ActivityController<Main_Activity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Forces the auto-refresh timer off, so a new activity starts with no background ticks
        // unless a test checks the timer box itself.
        prefs.edit().putBoolean("Timer", false).commit();
        tel = shadowOf(app.getSystemService(TelephonyManager.class));
    }

    @After
    public void tearDown() {
        // Skips controllers a test already destroyed, since destroying twice would fail.
        for (ActivityController<Main_Activity> c : started) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // The refresh timer is a static field and outlives the activity, so it is cancelled here
        // or its ticks would run into later tests.
        if (RefreshController.refreshTimer != null) RefreshController.refreshTimer.cancel();
        new LogsManagementTest().resetStatics();
    }

    /**
     * Permissions are granted before setup(), so onCreate already sees them; with grant false the
     * activity is left to ask for them itself.
     */
    Main_Activity start(boolean grant) {
        if (grant) shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        ActivityController<Main_Activity> c = Robolectric.buildActivity(Main_Activity.class).setup();
        started.add(c);
        return c.get();
    }

    /**
     * Sets everything a refresh test varies: network type, operator code, legacy cell location and
     * the cell list. A null location stands for no serving cell, and an empty cells array for no
     * neighbours.
     */
    void serve(int type, String op, CellLocation loc, CellInfo... cells) {
        tel.setNetworkType(type);
        tel.setNetworkOperator(op);
        tel.setCellLocation(loc);
        tel.setAllCellInfo(Arrays.asList(cells));
    }

    /**
     * The PSC is passed as -1 for GSM cells and as a real code for UMTS ones.
     */
    static GsmCellLocation gsmLoc(int lac, int cid, int psc) {
        GsmCellLocation l = new GsmCellLocation();
        l.setLacAndCid(lac, cid);
        l.setPsc(psc);
        return l;
    }

    /**
     * Each builder marks its record as registered; the level is passed in dBm through the
     * builder's RSSI field.
     */
    static CellInfo gsm(int lac, int cid, int dbm) {
        return CellInfoGsmBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(lac).setCid(cid).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(dbm).build()).build();
    }

    static CellInfo wcdma(int lac, int cid, int psc, int rscp) {
        return CellInfoWcdmaBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setLac(lac).setCid(cid).setPsc(psc).build())
                .setCellSignalStrength(CellSignalStrengthWcdmaBuilder.newBuilder().setRscp(rscp).build()).build();
    }

    static CellInfo lte(int tac, int ci, int pci, int rsrp, int ta) {
        return CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setTac(tac).setCi(ci).setPci(pci).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setTimingAdvance(ta).build())
                .build();
    }

    /**
     * Built with the platform constructors rather than a builder. The identity takes nid, sid and
     * bid with zero coordinates. The strength takes the CDMA dBm, its Ec/Io, an EVDO dBm 10
     * higher, the EVDO Ec/Io and SNR.
     */
    static CellInfo cdma(int nid, int sid, int bid, int dbm) {
        return new CellInfoCdma(0, true, 0, new CellIdentityCdma(nid, sid, bid, 0, 0, "", ""),
                new CellSignalStrengthCdma(dbm, -10, dbm + 10, -10, 5));
    }

    static String text(Main_Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Row 0 of the neighbour table is its header, so callers pass 1 and up. Every cell is followed
     * by '|', so a five-column row reads like "4660|12345|-|GSM (2G)|-75 RSSI|".
     */
    static String row(Main_Activity a, int r) {
        ViewGroup tr = (ViewGroup) a.neighbourTable.getChildAt(r);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tr.getChildCount(); i++) s.append(((TextView) tr.getChildAt(i)).getText()).append('|');
        return s.toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Main_Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Waits (at most 5 s) for work another thread posts to the main looper. */
    static boolean await(Main_Activity a, int id, String expected) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (text(a, id).equals(expected)) return true;
            Thread.sleep(10);
        }
        return false;
    }

    int count(int log) {
        // A new database connection per call, so the count includes every record committed before
        // it.
        CellLogDatabase db = new CellLogDatabase(app);
        db.open();
        Cursor c = db.queryLog(log);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    /** Columns of the log's last record, then its neighbour count. */
    String[] lastRecord(int log, String... cols) {
        // Fails if the log has no records. The extra last element is the number of neighbour rows
        // stored under that record's _id, as a string.
        CellLogDatabase db = new CellLogDatabase(app);
        db.open();
        Cursor c = db.queryLog(log);
        assertTrue(c.moveToLast());
        String[] out = new String[cols.length + 1];
        for (int i = 0; i < cols.length; i++) out[i] = c.getString(c.getColumnIndexOrThrow(cols[i]));
        Cursor n = db.queryNeighbours(c.getLong(c.getColumnIndexOrThrow("_id")));
        out[cols.length] = String.valueOf(n.getCount());
        n.close();
        c.close();
        db.close();
        return out;
    }

    static NoteDialog noteDialog(Main_Activity a) {
        // Idles first so a pending fragment transaction that shows the dialog has been committed.
        idle();
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof NoteDialog) return (NoteDialog) f;
        }
        fail("no note dialog");
        return null;
    }

    void mapsApp() {
        // Registers a fake activity that handles ACTION_VIEW for the geo scheme, so intents aimed
        // at a map app resolve; before this call, map requests have no handler.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName maps = new ComponentName("maps", "maps.Map");
        pm.addActivityIfNotPresent(maps);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addDataScheme("geo");
        pm.addIntentFilterForActivity(maps, f);
    }

    Intent menu(Main_Activity a, int id) {
        // Asserts the item was handled, then returns the next started activity, or null when the
        // item only showed a dialog or toast.
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(id)));
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    void nmea(String lat, String ns, String lon, String ew, String fix) {
        // A GGA sentence with fix quality taken from fix, 08 satellites in use and an altitude of
        // 545.4 M. The latitude is ddmm.mmm and the longitude dddmm.mmm, for example 4807.500 is
        // 48° 7.5'.
        GpsTracker.listener.onNmeaMessage("$GPGGA,123519," + lat + "," + ns + "," + lon + "," + ew + "," + fix
                + ",08,0.9,545.4,M,46.9,M,,*47", 0);
    }

    /**
     * Without granted location permissions, start() shows the request with code 1. GPS tracking
     * and the signal listener start only once the result grants them.
     */
    @Test
    public void startAsksPermissionsShowsNotificationAndSeedsDefaults() {
        Main_Activity a = start(false);
        assertNull(GpsTracker.listener);
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, req.requestCode);
        assertEquals(Arrays.asList(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION), Arrays.asList(req.requestedPermissions));
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        Notification n = nm.getNotification(0);
        assertEquals(app.getString(R.string.cellul_is_run), n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertEquals(app.getString(R.string.CoordBS), prefs.getString("Template_0", null));
        assertEquals("Основной", prefs.getString("Loglist_0", null));
        assertEquals("0", prefs.getString("LoglistId_0", null));
        assertEquals(0, prefs.getInt("log", -1));
        assertEquals("Основной", prefs.getString("log_name", null));
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        int ok = PackageManager.PERMISSION_GRANTED;
        a.onRequestPermissionsResult(1, req.requestedPermissions, new int[]{ok, ok});
        assertSame(a.signalListener, tel.getListener());
        assertNotNull(GpsTracker.listener);
        // Destroying the activity removes its ongoing notification, so none is left.
        started.get(0).pause().stop().destroy();
        assertEquals(0, nm.size());
        // Back after a refused location request neither asks again nor starts GPS.
        shadowOf(app).denyPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        Main_Activity refused = start(false);
        int no = PackageManager.PERMISSION_DENIED;
        refused.onRequestPermissionsResult(1, req.requestedPermissions, new int[]{no, no});
        started.get(1).pause().stop().destroy();
        // The only request is still the one with code 1 from startup, so a denied result does not
        // trigger a second request.
        assertEquals(1, shadowOf(refused).getLastRequestedPermission().requestCode);
        assertNull(GpsTracker.listener);
    }

    /**
     * One refresh click per network case. Each case lists: network type, operator code, cell
     * location, cell list, view ids with their expected texts, neighbour rows, and the visibility
     * pattern of the PSC, UCID, RNC, latitude and TA rows.
     */
    @Test
    public void refreshShowsServingCellAndNeighboursPerNetwork() {
        Main_Activity a = start(true);
        CdmaCellLocation cdmaLoc = new CdmaCellLocation();
        cdmaLoc.setCellLocationData(0x1234, 100, 200, 7, 9);
        // Worked values: GSM CID 12345 is hex 3039. UMTS CID 0x12345 is 74565 as a whole, its low
        // 16 bits 0x2345 are 9029, shown split as "902 9", and 0x12345 shifted right by 16 gives
        // the RNC 1. PSC 300 is hex 12C. LTE CI 1715004 is 0x1A2B3C, shown as "1A2B 3C", and
        // 0x1A2B is 6699. The LTE timing advance 3 becomes 3×547 to 4×547, which is "1641-2188 м".
        Object[][] cases = {
                {NETWORK_TYPE_EDGE, "25001", gsmLoc(4660, 12345, -1),
                        new CellInfo[]{gsm(4660, 12345, -75), gsm(4661, 22222, -90)},
                        new int[]{R.id.idNetType, R.id.idMCC, R.id.idMNC, R.id.idTitleCID, R.id.idLACh, R.id.idLACd,
                                R.id.idCIDh, R.id.idCIDd, R.id.idTitleSector},
                        new String[]{"EDGE (2.75G)", "2 50 Россия", "01 МТС", "CID:", "1234", "4660",
                                "3039", "1234 5", "Сектор 5:"},
                        new String[]{"4660|12345|-|GSM (2G)|-75 RSSI|", "4661|22222|-|GSM (2G)|-90 RSSI|"}, "-----"},
                {NETWORK_TYPE_UMTS, "25002", gsmLoc(100, 0x12345, 300),
                        new CellInfo[]{wcdma(100, 0x12345, 300, -85)},
                        new int[]{R.id.idNetType, R.id.idTitleCID, R.id.idCIDd, R.id.idLCIDd, R.id.idRNCd,
                                R.id.idPSCh, R.id.idPSCd},
                        new String[]{"UMTS (3G)", "SAC:", "902 9", "74565", "1", "12C", "300"},
                        new String[]{"100|9029|300|UMTS (3G)|-85 RSCP|"}, "+++--"},
                {NETWORK_TYPE_LTE, "25020", null,
                        new CellInfo[]{lte(12345, 1715004, 77, -95, 3)},
                        new int[]{R.id.idNetType, R.id.idTitleLAC, R.id.idLACd, R.id.idCIDh, R.id.idCIDd, R.id.idLCIDd,
                                R.id.idPSCd, R.id.idTA, R.id.idTAm, R.id.idSectA, R.id.idSectD, R.id.idTitleSector},
                        new String[]{"LTE (4G)", "TAC:", "12345", "1A2B 3C", "1715004", "6699", "77", "3",
                                "1641-2188 м", "45 asu", "-95 дБм", "Сектор 3Ch:"},
                        new String[]{"3039|1A2B3C|77|LTE (4G)|-95 RSRP|"}, "++--+"},
                {NETWORK_TYPE_CDMA, "31000", cdmaLoc,
                        new CellInfo[]{cdma(9, 7, 0x1234, -80)},
                        new int[]{R.id.idNetType, R.id.idTitleMNC, R.id.idMNC, R.id.idLACd, R.id.idTitleCID,
                                R.id.idCIDh, R.id.idCIDd, R.id.idLatit, R.id.idLongit, R.id.idTitleSector},
                        new String[]{"CDMA (2G)", "SID:", "7", "9", "BID:",
                                "123 4", "4660", "100", "200", "Сектор 4:"},
                        // the area column is headed NID in CDMA mode
                        new String[]{"9|4660|-|CDMA (2G)|-80 RSSI|"}, "---+-"},
                {NETWORK_TYPE_UNKNOWN, "25001", null, new CellInfo[0],
                        new int[]{R.id.idNetType, R.id.idTitleMNC, R.id.idTitleLAC, R.id.idLACd, R.id.idCIDd},
                        new String[]{"UNKNOWN", "???:", "???:", "-", "-"}, new String[]{"-|-|-|-|- -|"}, "-----"},
                // a first cell of a type the app does not read
                {NETWORK_TYPE_NR, "25001", null, new CellInfo[]{CellInfoNrBuilder.newBuilder().build()},
                        new int[0], new String[0], new String[]{"-|-|-|UNKNOWN|- RSSI|"}, "-----"},
        };
        for (Object[] k : cases) {
            // The activity persists across cases, so each refresh must fully replace the previous
            // case's views and table rows.
            serve((Integer) k[0], (String) k[1], (CellLocation) k[2], (CellInfo[]) k[3]);
            click(a, R.id.idButRefresh);
            int[] ids = (int[]) k[4];
            String[] want = (String[]) k[5];
            for (int i = 0; i < ids.length; i++) assertEquals(k[1] + " " + i, want[i], text(a, ids[i]));
            String[] rows = (String[]) k[6];
            // The child count is the header plus one row per cell, which checks that no rows are
            // left over from the previous case.
            assertEquals(rows.length + 1, a.neighbourTable.getChildCount());
            for (int i = 0; i < rows.length; i++) assertEquals(rows[i], row(a, i + 1));
            String shown = "";
            // Order of the pattern characters: PSC, UCID, RNC, latitude, TA. For example, UMTS
            // "+++--" shows the first three rows and hides latitude and TA.
            for (View v : new View[]{a.pscRow, a.ucidRow, a.rncRow, a.latitudeRow, a.taRow}) {
                shown += v.getVisibility() == View.VISIBLE ? "+" : "-";
            }
            assertEquals(k[7], shown);
        }
        // the LTE level (-95 dBm) went into the graph
        List<Number> points = new ArrayList<>();
        // The graph gets one value per refresh across all its series; only the LTE case reports
        // -95, so finding it proves the RSRP level is plotted.
        for (XYSeries s : ((XYPlot) a.findViewById(R.id.graphicsWindow)).getSeriesSet()) {
            for (int i = 0; i < s.size(); i++) points.add(s.getY(i));
        }
        assertTrue(points.toString(), points.contains(-95));
        // the neighbour table sorted by level
        prefs.edit().putBoolean("checkbox_neighbours", true).commit();
        // With sorting on, the -60 cell comes before the -100 cell even though it is listed
        // second.
        serve(NETWORK_TYPE_EDGE, "25001", gsmLoc(1, 11, -1), gsm(1, 11, -100), gsm(1, 12, -60));
        click(a, R.id.idButRefresh);
        assertEquals("1|12|-|GSM (2G)|-60 RSSI|", row(a, 1));
    }

    /**
     * Returns fixed per-network readings, so the network type set on the shadow alone decides
     * which of them the listener uses.
     */
    static SignalStrength signal() {
        return new SignalStrength() {
            public int getGsmSignalStrength() { return 20; }
            public int getCdmaDbm() { return -80; }
            public int getEvdoDbm() { return -70; }
            // the text form of older Android: LTE signal strength is its ninth token
            public String toString() { return "SignalStrength: 20 0 -80 -10 -70 -10 5 25 -95 -10 5 2147483647"; }
        };
    }

    @Test
    public void signalReportsSetLevelPerNetworkAndFirstOneRefreshesOnce() throws Exception {
        Main_Activity a = start(true);
        serve(NETWORK_TYPE_EDGE, "25001", gsmLoc(4660, 12345, -1), gsm(4660, 12345, -75));
        assertTrue(a.firstRun);
        assertSame(a.signalListener, tel.getListener());
        a.signalListener.onSignalStrengthsChanged(signal());
        assertFalse(a.firstRun);
        assertTrue(await(a, R.id.idSectD, "-73 дБм"));
        assertEquals("20 asu", text(a, R.id.idSectA));
        assertEquals("1234 5", text(a, R.id.idCIDd));
        // {network type, asu, dBm}
        int[][] cases = {{NETWORK_TYPE_GPRS, 20, -73}, {NETWORK_TYPE_HSPA, 20, -73}, {NETWORK_TYPE_HSPAP, 20, -73},
                {NETWORK_TYPE_CDMA, 99, -80}, {NETWORK_TYPE_1xRTT, 99, -80}, {NETWORK_TYPE_EVDO_A, 99, -70},
                {NETWORK_TYPE_UNKNOWN, 99, -1}, {NETWORK_TYPE_GSM, 20, -73}};
        // GSM-family types report 20 asu and -73 dBm. CDMA and 1xRTT take getCdmaDbm, EVDO_A takes
        // getEvdoDbm, and both set asu to 99. An unknown type gives 99 and -1. The final GSM case
        // restores -73 for the LTE step below.
        for (int[] k : cases) {
            tel.setNetworkType(k[0]);
            a.signalListener.onSignalStrengthsChanged(signal());
            assertEquals("asu " + k[0], k[1], a.signalAsu);
            assertEquals("dbm " + k[0], k[2], a.signalDbm);
        }
        // LTE keeps asu/dBm and only takes the reported asu
        tel.setNetworkType(NETWORK_TYPE_LTE);
        a.signalListener.onSignalStrengthsChanged(signal());
        assertEquals(25, a.reportedAsu);
        assertEquals(-73, a.signalDbm);
    }

    /**
     * Checking the box saves Timer, creates the static timer and relabels the refresh button. The
     * first tick refreshes from a background thread, so the network type is polled. Unchecking
     * cancels the timer, nulls it and restores the label.
     */
    @Test
    public void timerBoxSavesTimerAndStartsStopsTicks() throws Exception {
        Main_Activity a = start(true);
        serve(NETWORK_TYPE_EDGE, "25001", gsmLoc(4660, 12345, -1), gsm(4660, 12345, -75));
        assertNull(RefreshController.refreshTimer);
        assertEquals(app.getString(R.string.ui_refresh), a.refreshButton.getText().toString());
        click(a, R.id.idCheckTimer);
        assertTrue(prefs.getBoolean("Timer", false));
        assertNotNull(RefreshController.refreshTimer);
        assertEquals(app.getString(R.string.ui_refreshing), a.refreshButton.getText().toString());
        assertTrue(await(a, R.id.idNetType, "EDGE (2.75G)"));
        click(a, R.id.idCheckTimer);
        assertFalse(prefs.getBoolean("Timer", true));
        assertNull(RefreshController.refreshTimer);
        assertEquals(app.getString(R.string.ui_refresh), a.refreshButton.getText().toString());
    }

    @Test
    public void toLogWritesRecordAndNeighboursIntoCurrentLog() {
        // Selects log 3 before startup, so the activity writes into that log rather than the
        // default 0.
        prefs.edit().putInt("log", 3).commit();
        Main_Activity a = start(true);
        serve(NETWORK_TYPE_EDGE, "25001", gsmLoc(4660, 12345, -1), gsm(4660, 12345, -75), gsm(4661, 2, -90));
        click(a, R.id.idButRefresh);
        click(a, R.id.idInLog);
        // A plain click vibrates for 20 ms and saves at once: the record holds the shown texts, a
        // null note and 2 neighbour rows.
        assertEquals(20, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertArrayEquals(new String[]{"EDGE (2.75G)", "4660", "1234 5", "3039", "01 МТС", null, "2"},
                lastRecord(3, "nettype", "lac_d", "cid_d", "cid_h", "mnc", "note"));
        // With note-on-click on, the same click only opens the note dialog. The count stays at 1
        // until the positive button saves a second record carrying the typed note.
        prefs.edit().putBoolean("checkbox_noteclick", true).commit();
        click(a, R.id.idInLog);
        NoteDialog d = noteDialog(a);
        assertEquals(1, count(3));
        d.noteText.setText("tower on the roof");
        ((AlertDialog) d.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, count(3));
        assertArrayEquals(new String[]{"1234 5", "tower on the roof", "2"}, lastRecord(3, "cid_d", "note"));
    }

    @Test
    public void longPressOnToLogOpensNoteWithTemplatesPhotoAndMap() {
        // A long press opens the note dialog without writing anything, so log 0 is still empty
        // until the positive button.
        Main_Activity a = start(true);
        serve(NETWORK_TYPE_EDGE, "25001", gsmLoc(4660, 12345, -1), gsm(4660, 12345, -75));
        click(a, R.id.idButRefresh);
        assertTrue(a.findViewById(R.id.idInLog).performLongClick());
        NoteDialog d = noteDialog(a);
        assertEquals(0, count(0));
        ListView templates = d.getDialog().findViewById(R.id.idNoteTemplates);
        // The single entry is Template_0, seeded at startup. Clicking it puts its text into the
        // note, and the coordinates are then appended after it.
        assertEquals(1, templates.getAdapter().getCount());
        templates.performItemClick(null, 0, 0);
        d.noteText.append("55.75,37.62");
        // The photo button resolves its output Uri through this provider, so it is registered at
        // the media authority before the click.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        d.getDialog().findViewById(R.id.idNotePhoto).performClick();
        Intent photo = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        Uri out = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo file name starts with the decimal CID 12345 followed by an underscore.
        assertTrue(out.toString(), out.getLastPathSegment().startsWith("12345_"));
        mapsApp();
        d.getDialog().findViewById(R.id.idNoteMap).performClick();
        // The map button reads coordinates from the note text and opens them at zoom 18, once a
        // geo handler exists.
        assertEquals("geo:55.75,37.62?z=18", shadowOf(a).getNextStartedActivity().getData().toString());
        ((AlertDialog) d.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The saved note is template plus coordinates, photo_bs holds the path of the capture
        // target, and the 1 is one neighbour row.
        assertArrayEquals(new String[]{app.getString(R.string.CoordBS) + "55.75,37.62", out.getPath(), "1"},
                lastRecord(0, "note", "photo_bs"));
    }

    /** The phone's media scanner: Android turns a file: photo target into the Uri it returns. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Echoes the path passed in arg back as a file: Uri under EXTRA_STREAM, so the path stored
         * in the log equals the capture target's path. The remaining overrides are inert and
         * return null or 0.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * With autolog on, a refresh writes a record only when the serving cell differs from the last
     * one auto-logged.
     */
    @Test
    public void autologBoxSavesAutoLogAndLogsOncePerNewCell() {
        Main_Activity a = start(true);
        serve(NETWORK_TYPE_EDGE, "25001", gsmLoc(1, 11, -1), gsm(1, 11, -75));
        click(a, R.id.idButRefresh);
        assertEquals(0, count(0));
        click(a, R.id.idAutoLog);
        assertTrue(prefs.getBoolean("AutoLog", false));
        // {cell id (-1: no cell), records after the refresh}
        int[][] steps = {{11, 1}, {11, 1}, {12, 2}, {12, 2}, {11, 3}, {-1, 3}, {11, 3}, {12, 4}};
        // Trace: 11 logs (1), repeated 11 does not, 12 logs (2), 11 logs again (3). A refresh with
        // no cell writes nothing and does not clear the remembered cell, so the next 11 is still a
        // repeat, and 12 then logs (4).
        for (int[] s : steps) {
            serve(NETWORK_TYPE_EDGE, "25001", s[0] < 0 ? null : gsmLoc(1, s[0], -1), gsm(1, 11, -75));
            click(a, R.id.idButRefresh);
            assertEquals("cell " + s[0], s[1], count(0));
        }
        click(a, R.id.idAutoLog);
        assertFalse(prefs.getBoolean("AutoLog", true));
        // After unchecking, a new cell 13 adds nothing, so the count stays 4.
        serve(NETWORK_TYPE_EDGE, "25001", gsmLoc(1, 13, -1), gsm(1, 13, -75));
        click(a, R.id.idButRefresh);
        assertEquals(4, count(0));
    }

    @Test
    public void gpsButtonShowsFixNoFixAndOffAndLongPressOpensMap() {
        Main_Activity a = start(true);
        assertNotNull(GpsTracker.listener);
        assertEquals(View.VISIBLE, a.gpsRow.getVisibility());
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A fix at 4807.500 N, 01130.000 E gives 48 + 7.5/60 = 48.125 and 11 + 30/60 = 11.5. Next
        // to it, a GSV sentence reports 11 satellites in view.
        nmea("4807.500", "N", "01130.000", "E", "1");
        GpsTracker.listener.onNmeaMessage("$GPGSV,3,1,11,03,03,111,00,04,15,270,00,06,01,010,00,13,06,292,00*74", 0);
        click(a, R.id.idGPS);
        assertEquals("545.4 M над ур. моря", text(a, R.id.idGpsAltit));
        // The button shows satellites used over satellites in view, both from the last sentences
        // received.
        assertEquals("GPS (08/11)", text(a, R.id.idGPS));
        assertTrue(a.gpsButton.performLongClick());
        // With no app for geo Uris, the long press opens a market Uri instead of a map.
        assertEquals("market", shadowOf(a).getNextStartedActivity().getData().getScheme());
        mapsApp();
        a.gpsButton.performLongClick();
        assertEquals("geo:48.125,11.5?z=18", shadowOf(a).getNextStartedActivity().getData().toString());
        // Fix quality 0 with empty fields counts as no link.
        nmea("", "", "", "", "0");
        click(a, R.id.idGPS);
        assertEquals(app.getString(R.string.gps_nolink), text(a, R.id.idGpsLongit));
        prefs.edit().putBoolean("checkbox_rowgps", false).commit();
        // The GPS-row preference is read on restart: turned off, it removes the NMEA listener and
        // hides the row, and a GPS click then reports GPS as off.
        started.get(0).pause().stop().restart().start().resume();
        assertNull(GpsTracker.listener);
        assertEquals(View.GONE, a.gpsRow.getVisibility());
        click(a, R.id.idGPS);
        assertEquals(app.getString(R.string.gps_off), text(a, R.id.idGpsLongit));
        assertEquals("GPS", text(a, R.id.idGPS));
    }

    @Test
    public void taButtonAsksCallPermissionThenDialsMmiWithHashEncoded() {
        prefs.edit().putString("edit_mmi", "*100#").commit();
        Main_Activity a = start(true);
        click(a, R.id.button_ta);
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(5, req.requestCode);
        assertEquals(CALL_PHONE, req.requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(CALL_PHONE);
        a.onRequestPermissionsResult(5, new String[]{CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:*100%23", call.getData().toString());
    }

    // Menu: screens and the current log
    @Test
    public void menuOpensScreensAndChoosesCurrentLog() {
        // Two saved logs whose ids differ from their positions, so choosing the second proves the
        // id 7, not index 1, becomes the current log.
        prefs.edit().putInt("Loglist_size", 2).putString("Loglist_0", "Основной").putString("LoglistId_0", "0")
                .putString("Loglist_1", "Второй").putString("LoglistId_1", "7").commit();
        Main_Activity a = start(true);
        Intent log = menu(a, R.id.action_log);
        assertEquals(Log_Activity.class.getName(), log.getComponent().getClassName());
        assertEquals(0, log.getIntExtra("Log", -1));
        assertEquals("Основной", log.getStringExtra("LogName"));
        // No GPS fix exists yet, so the map coordinates passed to the log screen are "0,0".
        assertEquals("0,0", log.getStringExtra("CoordForMap"));
        assertEquals(SettingsLog_Activity.class.getName(), menu(a, R.id.action_settings_log).getComponent().getClassName());
        assertEquals(LogsManagement_Activity.class.getName(), menu(a, R.id.action_settings_logs).getComponent().getClassName());
        assertEquals("function.html", menu(a, R.id.action_help).getStringExtra("file"));
        Intent about = menu(a, R.id.action_about);
        assertEquals(Help_Activity.class.getName(), about.getComponent().getClassName());
        assertEquals("about.html", about.getStringExtra("file"));
        // Choosing the current log shows a dialog rather than starting an activity, so no intent
        // is returned.
        assertNull(menu(a, R.id.action_current_log));
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = choose.getListView();
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals(7, prefs.getInt("log", -1));
        assertEquals("Второй", prefs.getString("log_name", null));
        // with no saved logs nothing is shown
        prefs.edit().putInt("Loglist_size", 0).commit();
        // With an empty log list no new dialog appears, so the latest dialog is still the earlier
        // chooser.
        assertNull(menu(a, R.id.action_current_log));
        assertSame(choose, ShadowDialog.getLatestDialog());
    }

    // Menu: orientation kept across restarts, network settings with fallbacks
    @Test
    public void menuTogglesOrientationAndOpensNetworkSettingsWithFallbacks() {
        // Toggling orientation writes mState on destroy, and a new activity restores landscape
        // from it before the second toggle returns to portrait.
        Main_Activity a = start(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        menu(a, R.id.action_orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        started.get(0).pause().stop().destroy();
        assertTrue(prefs.getBoolean("mState", false));
        a = start(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        menu(a, R.id.action_orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

        // Fallback order: data roaming settings first. Once Robolectric checks that targets
        // resolve, it falls back to the phone app's network settings. When neither resolves,
        // nothing starts and a toast is shown.
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, menu(a, R.id.action_netsettings).getAction());
        shadowOf(app).checkActivities(true);
        ComponentName phone = new ComponentName("com.android.phone", "com.android.phone.MobileNetworkSettings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(phone);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(phone, main);
        assertEquals(phone, menu(a, R.id.action_netsettings).getComponent());
        shadowOf(app.getPackageManager()).removeActivity(phone);
        assertNull(menu(a, R.id.action_netsettings));
        assertEquals(app.getString(R.string.ui_none_systemsettings), ShadowToast.getTextOfLatestToast());
    }

    // Rule: sector split by sect_gsm / sect_cdma and for LTE
    @Test
    public void sectorSplits() {
        // Network modes here are 1 GSM, 2 UMTS, 3 CDMA and 4 LTE, as locationKind returns. In the
        // pattern, digit 1 marks sector digits and 4 marks the rest, and a space goes where they
        // switch. For example "11444" on 12345 gives "12 345" and sector 12, while CDMA applies it
        // to hex 1234.
        Main_Activity a = start(false);
        // {network mode, preference, value, code, hex, dec, label}
        Object[][] cases = {
                {1, "sect_gsm", "44441", 12345, "3039", "1234 5", "Сектор 5:"},
                {2, "sect_gsm", "11444", 12345, "3039", "12 345", "Сектор 12:"},
                {1, "sect_gsm", "14444", 12345, "3039", "1 2345", "Сектор 1:"},
                {2, "sect_gsm", "44411", 12345, "3039", "123 45", "Сектор 45:"},
                {3, "sect_cdma", "4441", 0x1234, "123 4", "4660", "Сектор 4:"},
                {3, "sect_cdma", "4414", 0x1234, "12 3 4", "4660", "Сектор 3:"},
                {3, "sect_cdma", "1444", 0x1234, "1 234", "4660", "Сектор 1:"},
                {3, "sect_cdma", "4144", 0x1234, "1 2 34", "4660", "Сектор 2:"},
                {4, "sect_cdma", "4144", 6700, "1A 2C", "6700", "Сектор 2Ch:"},
                {1, "sect_gsm", "44441", -1, "-", "-", "-"},
        };
        // In LTE mode the hex of 6700 is 0x1A2C: it is split before its last byte and the label
        // shows that byte plus "h". A code of -1 clears all three texts to "-".
        for (Object[] k : cases) {
            prefs.edit().putString((String) k[1], (String) k[2]).commit();
            a.networkMode = (Integer) k[0];
            a.formatSector((Integer) k[3]);
            assertEquals(k[2] + " " + k[3], Arrays.asList(k[4], k[5], k[6]),
                    Arrays.asList(a.sectorHexText, a.sectorDecText, a.sectorLabelText));
        }
    }

    // Rule: country and operator from the operator code
    @Test
    public void countryAndOperatorNamesFromCode() {
        // The first MCC digit picks the region word after the split MCC, for example "250" becomes
        // "2 50" plus its name, and zero has none. The MNC is the rest of the code, with names
        // only for some codes under 250; a six-digit code such as 310260 leaves a three-digit MNC
        // "260".
        Main_Activity a = start(false);
        String[][] cases = {
                {"25001", "2 50 Россия", "01 МТС"}, {"25099", "2 50 Россия", "99 Билайн"},
                {"26201", "2 62 Европа", "01"},
                {"310260", "3 10 Сев. Америка", "260"}, {"40445", "4 04 Азия", "45"},
                {"50501", "5 05 Океания", "01"}, {"60201", "6 02 Африка", "01"},
                {"72405", "7 24 Юж. Америка", "05"}, {"90101", "9 01 Международная", "01"}, {"00101", "0 01", "01"},
        };
        for (String[] k : cases) {
            assertEquals(k[1], a.countryName(k[0]));
            assertEquals(k[2], a.operatorName(k[0]));
        }
    }

    // Rule: network mode
    @Test
    public void networkModeFromTypeAndLocation() {
        Main_Activity a = start(true);
        // Results: 4 for LTE and EHRPD, 1 for GPRS and EDGE, 2 for UMTS and HSPA, 3 for CDMA and
        // 1xRTT. A GSM-family type with no location gives 0.
        CellLocation g = gsmLoc(1, 1, -1), c = new CdmaCellLocation();
        Object[][] cases = {{NETWORK_TYPE_LTE, null, 4}, {NETWORK_TYPE_EHRPD, c, 4}, {NETWORK_TYPE_GPRS, g, 1},
                {NETWORK_TYPE_EDGE, g, 1}, {NETWORK_TYPE_UMTS, g, 2}, {NETWORK_TYPE_HSPA, g, 2},
                {NETWORK_TYPE_CDMA, c, 3}, {NETWORK_TYPE_1xRTT, c, 3},
                {NETWORK_TYPE_UMTS, null, 0}};
        for (Object[] k : cases) {
            tel.setCellLocation((CellLocation) k[1]);
            assertEquals("type " + k[0], k[2], a.locationKind((Integer) k[0]));
        }
    }

    // Rule: LTE level from the reported asu (0..31) or else from the first record
    @Test
    public void lteSignalChoice() {
        Main_Activity a = start(true);
        tel.setNetworkType(NETWORK_TYPE_LTE);
        tel.setAllCellInfo(Arrays.asList(lte(1, 300, 5, -95, 2), lte(1, 301, 6, -110, 4)));
        // {reported asu, asu, dBm, RSRP mode}
        int[][] cases = {{0, 0, -113, 0}, {31, 31, -51, 0}, {32, 45, -95, 1}, {99, 45, -95, 1},
                {-1, 45, -95, 1}};
        // A reported asu in 0..31 is used directly, with dBm = -113 + 2·asu, for example 31 gives
        // -51. Anything outside falls back to the first record's RSRP, -95, with asu -95 + 140 =
        // 45 and RSRP mode on. The timing advance always comes from the first record.
        for (int[] k : cases) {
            a.reportedAsu = k[0];
            a.readCellInfo();
            assertEquals("reported " + k[0], Arrays.asList(k[1], k[2], k[3] == 1),
                    Arrays.asList(a.signalAsu, a.signalDbm, a.rsrpMode));
            assertEquals(2, a.timingAdvance);
        }
        // When the first record is GSM, the fallback finds no LTE level and leaves 99 and -1, even
        // though an LTE record follows.
        tel.setAllCellInfo(Arrays.asList(gsm(1, 2, -70), lte(1, 300, 5, -95, 2)));
        a.readCellInfo();
        assertEquals(Arrays.asList(99, -1), Arrays.asList(a.signalAsu, a.signalDbm));
    }

    // Rule: NMEA coordinates, formats and hemispheres
    @Test
    public void nmeaCoordinateParsing() {
        Main_Activity a = start(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // {format, lat, N/S, long, E/W, latitude view, longitude view, coordinates}
        String[][] cases = {
                {"D", "4807.500", "N", "01130.000", "E", "48.12500000° с.ш.", "11.50000000° в.д.", "48.125,11.5"},
                {"D", "4807.500", "S", "01130.000", "W", "48.12500000° ю.ш.", "11.50000000° з.д.", "-48.125,-11.5"},
                {"DM", "4807.500", "S", "12130.000", "E", "48°7.500000' ю.ш.", "121°30.000000' в.д.", "-48.125,121.5"},
                {"DMS", "0507.500", "N", "00130.000", "W", "5°07'30.00000\" с.ш.", "1°30'0.00000\" з.д.", "5.125,-1.5"},
        };
        // The format preference is read on each GPS click, so one activity covers all formats. S
        // and W make both views and the coordinate text negative, for example "0507.500" N is
        // 5°07'30" and 5.125.
        for (String[] k : cases) {
            prefs.edit().putString("list_formatGPS", k[0]).commit();
            nmea(k[1], k[2], k[3], k[4], "1");
            click(a, R.id.idGPS);
            assertEquals(Arrays.asList(k[5], k[6], k[7]),
                    Arrays.asList(text(a, R.id.idGpsLatit), text(a, R.id.idGpsLongit), a.coordText));
        }
    }
}
