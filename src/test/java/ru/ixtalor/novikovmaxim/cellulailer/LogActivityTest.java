/*
 * Robolectric tests of Log_Activity over a real CellLogDatabase and a photo folder in the app's
 * files directory. Each test inserts records with rec and neighbour, then opens the screen through
 * open, which waits for list rows. It then drives rows, the note dialog, the context menu and the
 * options menu, and checks the list text, the database and the files left on disk. Lists and
 * thumbnails fill asynchronously, so every check after an action goes through await. tearDown
 * clears the GpsTracker and RefreshController statics that the screens set.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

/** Log screen: listing, marks, record actions and sending, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {
    /**
     * Suffixes of the checkbox_ preference keys that choose which fields a record's text shows;
     * rule_fieldLinePerSettingsAndNetworkMode turns them all on, then all off.
     */
    static final String[] FIELDS = {"mcc", "mnc", "nettype", "lac_d", "lac_h", "cid_d", "cid_h", "asu", "dbm", "ta", "tam",
            "psc_d", "psc_h", "lcid_d", "lcid_h", "rnc_d", "rnc_h", "gps", "latlong"};
    final Context ctx = RuntimeEnvironment.getApplication();
    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
    /**
     * Opened in setUp and closed in tearDown, so helpers can insert and query at any point in a
     * test.
     */
    CellLogDatabase db = new CellLogDatabase(ctx);
    ActivityController<Log_Activity> ctl;
    Log_Activity act;
    File dir;

    @Before
    public void setUp() {
        db.open();
        // All photos and scaled copies live in this one folder, so the prefix deletion checks can
        // place look-alike names side by side.
        dir = new File(ctx.getFilesDir(), "pics");
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        // ctl is null in tests that never opened the screen.
        if (ctl != null) ctl.pause().stop().destroy();
        db.close();
        // These statics outlive the activities, so they are cleared here for the next test.
        GpsTracker.listener = null;
        GpsTracker.locationManager = null;
        GpsTracker.fixFields = GpsTracker.emptyFields();
        GpsTracker.satelliteFields = GpsTracker.emptyFields();
        RefreshController.activity = null;
        RefreshController.refreshTimer = null;
    }

    // A record as Main_Activity.toLog writes it.
    long rec(int log, int mode, String note, String photo) {
        // Arguments in insertLog's order are log id, a zero, date, time, network, MCC, MNC, LAC,
        // LAC hex, UC-ID, UC-ID hex, RNC, RNC hex, CID and CID hex. Next come four values shown
        // unlabelled (31, -51, 2, 1100), the other latitude and longitude, PSC, PSC hex, GPS
        // latitude and longitude with hemispheres, and altitude. Mode, note and photo close the
        // list. Mode picks the cell labels: 4 gives TAC/ECI, 3 SID/NID/BID, 2 SAC, 0 question
        // marks.
        return db.insertLog(log, 0, "01.02.2024", "10:00", "GSM", "250", "01", "4660", "1234", "7001", "1B59", "12", "C",
                "1001", "3E9", "31", "-51", "2", "1100", "55.1", "37.2", "301", "12D", "55.7", "N", "37.6", "E", "150",
                mode, note, photo);
    }

    // A neighbour as Main_Activity.addCellRecord keeps it.
    void neighbour(long id, int lac, int cid, int psc, String type, int dbm) {
        // Only lac, cid, psc, nettype and dbm are stored; -1 in cid or psc prints as "-" or drops
        // the PSC part, as rule_neighbourLinesPerType shows.
        ContentValues cv = new ContentValues();
        cv.put("lac", lac);
        cv.put("cid", cid);
        cv.put("psc", psc);
        cv.put("nettype", type);
        cv.put("dbm", dbm);
        db.insertNeighbour(id, cv);
    }

    String jpg(String name, int w, int h) throws Exception {
        File f = new File(dir, name);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // The pattern is not uniform, so JPEG quality visibly changes the encoded size that
        // sendsAsTextAndByMailWithScaledPhotos compares.
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, (x * 7919) ^ (y * 104729) ^ (x * y));
        ImageIO.write(img, "jpg", f);
        return f.getPath();
    }

    File file(String name) throws Exception {
        File f = new File(dir, name);
        // Fails the test if the name already exists, so each call needs a fresh name.
        assertTrue(f.createNewFile());
        return f;
    }

    static void await(BooleanSupplier ok) throws InterruptedException {
        // Polls up to 100 times. Each step advances the main looper by 250 ms of fake time and
        // sleeps 20 ms of real time, so background loaders can post their results. That allows at
        // most about 25 s fake and 2 s real. It never fails by itself; after one final idle, the
        // caller's next assertion does.
        for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Opened with the extras of Main_Activity's log menu item.
    void open(Intent intent) throws Exception {
        // setup() runs create, start and resume; rows appear only once the asynchronous load is
        // delivered.
        ctl = Robolectric.buildActivity(Log_Activity.class, intent).setup();
        act = ctl.get();
        await(() -> act.lv.getChildCount() > 0);
    }

    void open(int log) throws Exception {
        // The screen width arrives as a String; 800 makes thumbnails a quarter of it, 200 px.
        open(new Intent(ctx, Log_Activity.class).putExtra("CoordForMap", "55.7,37.6")
                .putExtra("WidthPixScreen", "800").putExtra("Log", log).putExtra("LogName", "Main"));
    }

    View row(int i) {
        // A child index among the visible rows, not an adapter position; after scrolling, row(0)
        // is the first visible record.
        return act.lv.getChildAt(i);
    }

    String text(int i) {
        // Built fresh from the adapter, so it follows preference changes without reopening the
        // screen and also works for rows scrolled out of view.
        return ((TextView) act.adapter.getView(i, null, act.lv).findViewById(R.id.idCommon)).getText().toString();
    }

    String note(int i) {
        return ((TextView) row(i).findViewById(R.id.idNote)).getText().toString();
    }

    CheckBox mark(int i) {
        return row(i).findViewById(R.id.idMark);
    }

    Intent menu(int id) {
        // Returns the activity the item started, or null when it started none.
        act.onOptionsItemSelected(new RoboMenuItem(id));
        return shadowOf(act).getNextStartedActivity();
    }

    void contextMenu(int pos, String title) {
        // Robolectric shows the context menu as a list dialog. The item is picked by its visible
        // title, so a changed string fails the test here.
        assertTrue(act.lv.showContextMenuForChild(row(pos)));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = d.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getTitle().toString().equals(title)) {
                shadowOf(d).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no context item " + title);
    }

    // Note dialog: type the note, optionally take a photo, OK. Returns the camera's output path.
    String noteDialog(String expectNote, String newNote, boolean photo) {
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the note dialog opened by the caller's tap or context item.
        Dialog d = ShadowDialog.getLatestDialog();
        EditText et = d.findViewById(R.id.idNoteText);
        assertEquals(expectNote, et.getText().toString());
        et.setText(newNote);
        String out = null;
        if (photo) {
            // Keeps the file: Uri; for target SDK < 30 the framework would have MediaStore convert
            // it, and Robolectric has no media provider.
            act.getApplicationInfo().targetSdkVersion = 30;
            d.findViewById(R.id.idNotePhoto).performClick();
            Intent cam = shadowOf(act).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
            // The path the camera was told to write, which the dialog also reports as the photo
            // path on OK.
            out = ((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        }
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return out;
    }

    static int count(android.database.Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    int marked() {
        // Counts marked records of log 0 whether or not they have a photo: in
        // marksPersistAndMenuDeletesUnmarksOpensFileManager, row c has none and is still counted.
        return count(db.queryMarkedPhotos(0));
    }

    @Test
    public void listsCurrentLogFromMenuWithNeighboursAndThumbnails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        sp.edit().putBoolean("Timer", false).putBoolean("checkbox_neighbour", true).putBoolean("checkbox_mcc", true).commit();
        long a = rec(0, 1, "first", jpg("L11.jpg", 400, 300));
        neighbour(a, 5, 6, -1, "GSM (2G)", -70);
        rec(0, 4, null, null);
        rec(1, 1, "other log", null);
        // Four more records of log 0 make the list long enough to scroll. Log 1's record stays
        // out, which leaves six rows.
        for (int i = 0; i < 4; i++) rec(0, 2, null, null);
        // The Log_Activity intent comes from Main_Activity's own menu item, so the extras used are
        // the ones it really sends.
        ActivityController<Main_Activity> main = Robolectric.buildActivity(Main_Activity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_log);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        open(intent);

        assertEquals("Лог: Основной", act.getTitle().toString());
        assertEquals(6, act.lv.getCount());
        assertTrue(text(0).startsWith("01.02.2024, 10:00\nMCC: 250, MNC: 01, GSM, LAC(h): 1234, CID: 1001,"));
        assertTrue(text(0).contains("Соседние БС (1 шт.):\n● LAC: 5, CID: 6, Сеть: GSM (2G), RSSI: -70 дБм"));
        assertTrue(text(1).contains("TAC(h): 1234, ECI: 1001"));
        assertEquals("first", note(0));
        ImageView photo = row(0).findViewById(R.id.idPhoto);
        ImageView none = row(1).findViewById(R.id.idPhoto);
        await(() -> photo.getDrawable() != null && none.getDrawable() != null);
        // 800 / 4 = 200, so the 400x300 photo is scaled and turned upright to 150x200.
        int quarter = Integer.parseInt(intent.getStringExtra("WidthPixScreen")) / 4;
        Bitmap thumb = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(quarter * 3 / 4 + "x" + quarter, thumb.getWidth() + "x" + thumb.getHeight());
        // A record without a photo gets a CENTER placeholder and no tag.
        assertEquals(ImageView.ScaleType.CENTER, none.getScaleType());
        assertNull(none.getTag());
        // Scrolled down, rows without a note show none, whatever their recycled views showed.
        for (int i = 0; i < 20 && act.lv.getFirstVisiblePosition() < 2; i++) act.lv.scrollListBy(act.lv.getHeight() / 2);
        assertTrue(act.lv.getFirstVisiblePosition() >= 2);
        for (int i = 0; i < act.lv.getChildCount(); i++) assertEquals("", note(i));
    }

    @Test
    public void marksPersistAndMenuDeletesUnmarksOpensFileManager() throws Exception {
        // Files named like scaled copies sit beside the photos, and each deletion is checked to
        // remove them as well.
        String pa = jpg("A12.jpg", 40, 30), pb = jpg("B12.jpg", 40, 30), pz = jpg("Z12.jpg", 40, 30);
        File aCopy = file("A12.jpg__scale4.jpg"), bCopy = file("B12.jpg__scale4.jpg");
        rec(0, 1, "a", pa);
        rec(0, 1, "b", pb);
        rec(0, 1, "c", null);
        // A record of log 1 whose photo must survive every deletion made on the log 0 screen.
        rec(1, 1, "z", pz);
        open(0);

        mark(1).performClick();
        mark(2).performClick();
        assertEquals(2, marked());
        // Leaving the screen (e.g. for settings) and coming back shows the marks from the database.
        ctl.pause().stop().restart().start().resume();
        await(() -> act.lv.getChildCount() == 3);
        assertTrue(mark(1).isChecked() && mark(2).isChecked() && !mark(0).isChecked());

        // Unmarking clears the marks in the database as well as on screen.
        menu(R.id.action_no_checked);
        await(() -> !mark(1).isChecked());
        assertEquals(0, marked());

        mark(1).performClick();
        menu(R.id.action_del_checked);
        await(() -> act.lv.getCount() == 2);
        // Only the marked row b goes, with its photo and copy; the row with note c moves up to
        // index 1.
        assertFalse(new File(pb).exists() || bCopy.exists());
        assertTrue(new File(pa).exists() && aCopy.exists());
        assertEquals("c", note(1));

        // Deleting all affects only the shown log; log 1's photo and record remain.
        menu(R.id.action_del_all);
        await(() -> act.lv.getCount() == 0);
        assertFalse(new File(pa).exists() || aCopy.exists());
        assertTrue(new File(pz).exists());
        assertEquals(1, count(db.queryLog(1)));

        Intent chooser = menu(R.id.action_filemanager);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " file/*", get.getAction() + " " + get.getType());
    }

    @Test
    public void noteDialogGalleryDeleteAndPhotoTap() throws Exception {
        String pa = jpg("A13.jpg", 40, 30);
        File copy = file("A13.jpg__scale4.jpg"), other = file("X13.jpg");
        long a = rec(0, 1, "old", pa);
        neighbour(a, 1, 2, 3, "GSM (2G)", -70);
        long b = rec(0, 1, null, null);
        open(0);

        // Row 1 has no photo, so the tap shows a toast and starts nothing.
        row(1).findViewById(R.id.idPhoto).performClick();
        assertEquals("Нет изображения для просмотра", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
        row(0).findViewById(R.id.idPhoto).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + Uri.fromFile(new File(pa)) + " image/jpeg",
                view.getAction() + " " + view.getData() + " " + view.getType());

        // A plain tap on the row opens the note dialog for record b by its id.
        act.lv.performItemClick(row(1), 1, b);
        String shot = noteDialog("", "tapped", true);
        await(() -> note(1).equals("tapped"));
        assertEquals(shot, db.getPhotoPath(b));
        // The photo name begins with the record's CID, 1001, followed by an underscore.
        assertTrue(shot, new File(shot).getName().startsWith("1001_"));

        contextMenu(0, "Изменить заметку");
        noteDialog("old", "edited", false);
        await(() -> note(0).equals("edited"));
        // Editing without the camera keeps the stored photo path.
        assertEquals(pa, db.getPhotoPath(a));

        contextMenu(0, "Открыть в галерее");
        Intent gallery = shadowOf(act).getNextStartedActivity();
        // The gallery item starts the same viewing intent as tapping the photo.
        assertEquals(view.toUri(0), gallery.toUri(0));

        contextMenu(0, "Удалить запись");
        await(() -> act.lv.getCount() == 1);
        // Deleting a record removes its photo, its scaled copy and its neighbours, but leaves
        // unrelated files.
        assertFalse(new File(pa).exists() || copy.exists());
        assertTrue(other.exists());
        assertEquals(0, count(db.queryNeighbours(a)));
        // The remaining row is record b, whose note came from the first dialog.
        assertEquals("tapped", note(0));
    }

    @Test
    public void sendsAsTextAndByMailWithScaledPhotos() throws Exception {
        // Scale 4 and quality 50 govern the copies attached to the mail.
        sp.edit().putString("scale", "4").putString("quality", "50").commit();
        String pa = jpg("A14.jpg", 400, 300);
        long a = rec(0, 1, "note A", pa);
        rec(0, 1, "note B", null);
        db.updateMark(a, 1);  // as MarkClickListener does
        open(0);

        Intent chooser = menu(R.id.action_send_all);
        assertEquals("Передать весь лог", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        String all = send.getStringExtra(Intent.EXTRA_TEXT);
        // Each record contributes its text, its note and only the file name of its photo, after a
        // heading line, with an empty line between records. Record B has no photo line.
        assertEquals("Записи лога:\n" + text(0) + "\nnote A\nA14.jpg\n\n" + text(1) + "\nnote B\n", all);

        String marked = "Записи лога:\n" + text(0) + "\nnote A\nA14.jpg\n";
        send = menu(R.id.action_send_checked).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(marked, send.getStringExtra(Intent.EXTRA_TEXT));

        chooser = menu(R.id.action_sendmail_all);
        assertEquals("Отправить весь лог", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(all, mail.getStringExtra(Intent.EXTRA_TEXT));
        java.util.List<?> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        File copy = new File(dir, "A14.jpg__scale4.jpg");
        assertEquals(1, streams.size());
        // The mail attaches the scaled copy, not the original; records without a photo add no
        // stream.
        assertEquals(Uri.fromFile(copy), streams.get(0));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copy.getPath(), o);
        // 400x300 divided by scale 4 gives 100x75.
        assertEquals("100x75", o.outWidth + "x" + o.outHeight);

        long q50 = copy.length();
        sp.edit().putString("quality", "100").commit();
        mail = menu(R.id.action_sendmail_checked).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(marked, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // The copy is rewritten on every send, so raising quality to 100 makes it larger than at
        // 50.
        assertTrue(copy.length() > q50);

        Intent help = menu(R.id.action_help);
        assertEquals(Help_Activity.class.getName(), help.getComponent().getClassName());
        assertEquals("logs.html", help.getStringExtra("file"));
        assertEquals(SettingsLog_Activity.class.getName(), menu(R.id.action_settings_log).getComponent().getClassName());
    }

    @Test
    public void rule_fieldLinePerSettingsAndNetworkMode() throws Exception {
        // One record for each mode from 0 to 4, so text(mode) reads the record of that mode.
        for (int mode = 0; mode <= 4; mode++) rec(0, mode, null, null);
        SharedPreferences.Editor e = sp.edit();
        for (String f : FIELDS) e.putBoolean("checkbox_" + f, true);
        e.commit();
        open(0);
        assertEquals("01.02.2024, 10:00\nMCC: 250, MNC: 01, GSM, LAC: 4660, LAC(h): 1234, CID: 1001, CID(h): 3E9, 31, -51, 2, "
                + "1100, PSC: 301, PSC(h): 12D, UC-ID: 7001, UC-ID(h): 1B59, RNC: 12, RNC(h): C, GPS: 55.7 N, 37.6 E, 150 м, "
                + "Широта: 55.1, Долгота: 37.2.\n", text(1));
        String[] labels = {"?: 01, GSM, ?: 4660, ?(h): 1234, ?: 1001, ?(h)", "",
                "MNC: 01, GSM, LAC: 4660, LAC(h): 1234, SAC: 1001, SAC(h)", "SID: 01, GSM, NID: 4660, NID(h): 1234, BID: 1001, BID(h)",
                "MNC: 01, GSM, TAC: 4660, TAC(h): 1234, ECI: 1001, ECI(h)"};
        for (int mode = 0; mode <= 4; mode++) assertTrue(text(mode), text(mode).contains(labels[mode]));
        for (String f : FIELDS) e.putBoolean("checkbox_" + f, false);
        e.commit();
        // With all fields off, only the date line and an empty field line remain.
        assertEquals("01.02.2024, 10:00\n\n", text(1));
        e.clear().commit();
        // With the keys removed the defaults apply: MNC, network, LAC(h), CID, two of the
        // unlabelled values and GPS. MCC, decimal LAC, hex CID, PSC, UC-ID, RNC and the other
        // latitude and longitude stay hidden.
        assertEquals("01.02.2024, 10:00\nMNC: 01, GSM, LAC(h): 1234, CID: 1001, 31, 2, GPS: 55.7 N, 37.6 E, 150 м.\n", text(1));
    }

    @Test
    public void rule_neighbourLinesPerType() throws Exception {
        long id = rec(0, 1, null, null);
        // One neighbour per network type; the IWLAN one counts in the total of five but gets no
        // line of its own.
        neighbour(id, 4660, 1001, -1, "GSM (2G)", -70);
        neighbour(id, 4660, 1001, 301, "UMTS (3G)", -80);
        neighbour(id, 7, 8, -1, "CDMA (2G)", -90);
        neighbour(id, 12345, -1, 55, "LTE (4G)", -100);
        neighbour(id, 1, 2, 3, "IWLAN (4G)", -60);
        rec(0, 1, null, null);
        sp.edit().putBoolean("checkbox_neighbour", true).commit();
        open(0);
        String t = text(0);
        // LTE shows LAC 12345 as hex 3039 and CID -1 as "-". CDMA shows PSC -1 as "-", and GSM
        // omits PSC. UMTS reports RSCP and LTE RSRP, while the others report RSSI.
        assertEquals("Соседние БС (5 шт.):\n● LAC: 4660, CID: 1001, Сеть: GSM (2G), RSSI: -70 дБм"
                + "\n● LAC: 4660, SAC: 1001, PSC: 301, Сеть: UMTS (3G), RSCP: -80 дБм"
                + "\n● NID: 7, BID: 8, PSC: -, Сеть: CDMA (2G), RSSI: -90 дБм"
                + "\n● TAC(h): 3039, ECI(h): -, PSC: 55, Сеть: LTE (4G), RSRP: -100 дБм\n", t.substring(t.indexOf("Соседние")));
        // A record without neighbours still gets the heading, with a count of zero and no lines.
        assertTrue(text(1).endsWith("м.\n\nСоседние БС (0 шт.)\n"));
        sp.edit().putBoolean("checkbox_neighbour", false).commit();
        assertFalse(text(0).contains("Соседние"));
    }

    Object stream() {
        // The first attachment of a send-all mail, built under the current scale setting.
        Intent mail = menu(R.id.action_sendmail_all).getParcelableExtra(Intent.EXTRA_INTENT);
        return mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
    }

    @Test
    public void rule_photoResizeScaledCopyAndPrefixDeletion() throws Exception {
        String pa = jpg("A.jpg", 400, 300);
        File copy = file("A.jpg__scale4.jpg"), bak = file("A.jpg.bak"), keep1 = file("B.jpg"), keep2 = file("old_A.jpg");
        rec(0, 1, null, pa);
        open(0);
        // A quarter of the 800 px screen width; landscape turned upright.
        com.squareup.picasso.Transformation t = act.adapter.transformation;
        // Both bitmaps are first scaled so their own width becomes 200. Portrait 300x600 becomes
        // 200x400. Landscape 400x300 becomes 200x150 and is then turned to 150x200.
        Bitmap portrait = t.transform(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888));
        Bitmap landscape = t.transform(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        assertEquals("200x400 150x200", portrait.getWidth() + "x" + portrait.getHeight() + " "
                + landscape.getWidth() + "x" + landscape.getHeight());

        sp.edit().putString("scale", "1").commit();
        // Scale 1 attaches the original photo and makes no copy.
        assertEquals(Uri.fromFile(new File(pa)), stream());
        sp.edit().putString("scale", "3").commit();
        File copy3 = new File(dir, "A.jpg__scale3.jpg");
        assertEquals(Uri.fromFile(copy3), stream());
        // The scale-3 copy is made on demand, and no scale-1 copy is ever written.
        assertFalse(new File(dir, "A.jpg__scale1.jpg").exists());

        // Null, an empty string and a path in a missing folder all return without throwing.
        act.deletePhotos(null);
        act.deletePhotos("");
        act.deletePhotos(new File(dir, "none/A.jpg").getPath());
        act.deletePhotos(pa);
        // Every file whose name starts with "A.jpg" goes. B.jpg and old_A.jpg, which only contain
        // it, remain.
        assertFalse(new File(pa).exists() || copy.exists() || copy3.exists() || bak.exists());
        assertTrue(keep1.exists() && keep2.exists());
    }
}
