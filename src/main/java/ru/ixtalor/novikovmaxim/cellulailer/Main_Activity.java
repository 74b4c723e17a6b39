/*
 * Runs a cell-monitor screen on Android. readCellLocation polls TelephonyManager into plain fields
 * and the cellRecords list, and refreshDisplay turns those fields into text, the neighbour table
 * and two graph series. Polls start from the refresh button through onClickgetInfo, and the
 * activity also passes itself to RefreshController and to several listener classes. The network
 * mode from locationKind (0 to 4) decides which rows applyNetworkLayout shows and how formatSector
 * splits the cell id. Logging has two steps: collectRecord copies the displayed texts and the cell
 * list, and toLog later writes that copy, with an optional note, through CellLogDatabase.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.Manifest.permission;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Main screen. It polls the phone for the serving cell and its neighbours, fills the views, feeds
 * the signal graph and writes snapshots to CellLogDatabase. cellRecords holds the current poll;
 * snapshotRecords and logFields hold the last snapshot taken for the log, and a new poll does not
 * change them.
 */
public class Main_Activity extends AppCompatActivity implements NoteDialogListener { // главное окно читалки

    //создание полей для каждого ui элемента
    CellLogDatabase logDatabase;                  //экземпляр класса базы данных

    /**
     * Shows countryText, which countryName builds from the first three digits of the operator
     * code.
     */
    TextView mccView;                         // код страны
    /**
     * Shows operatorText, which is the MNC with an operator label, or the SID on CDMA.
     */
    TextView mncView;                         // код оператора

    TextView netTypeView;                     // вид сети
    //шапка
    TextView lacHexView;                      // lac лок.обл. hex
    TextView lacDecView;                      // lac лок.обл. dec
    /**
     * Both LCID views print lcidValue with no -1 check, so an unknown value appears as FFFFFFFF in
     * hex and -1 in decimal.
     */
    TextView lcidHexView;                     // длинный cid (LCID) или eNB id hex
    TextView lcidDecView;                     // длинный cid (LCID) или eNB id dec
    TextView rncHexView;                      // rnc лок.обл. hex
    TextView rncDecView;                      // rnc лок.обл. dec
    TextView sectorHexView;                   // cid сектор hex
    TextView sectorDecView;                   // cid сектор dec
    TextView sectorTitleView;                 // заголовок сектора
    /**
     * The asu and dBm labels show signalAsu and signalDbm only when a mobile network is available
     * and signalAsu is not 99. Otherwise both show "-".
     */
    TextView sectorAsuLabel;                  // уровень сигнала в asu
    TextView sectorDbmLabel;                  // уровень сигнала в dbm
    TextView pscHexView;                      // Primary Scrambling Code hex
    TextView pscDecView;                      // то же в dec
    TextView gpsLatitudeView;                 // координаты GPS latitude
    TextView gpsLongitudeView;                // координаты GPS longitude
    TextView gpsAltitudeView;                 // высота над уровнем моря
    TextView latitudeView;                    // Latitude - широта базовой станции (CDMA)
    TextView longitudeView;                   // Longitude - долгота базовой станции (CDMA)
    TextView taView;                          // Timing advance - ТА
    TextView taMetersView;                    // Timing advance в метрах
    //--
    TextView titleMncView;                    // заголовок: mnc/SID
    TextView titleLacView;                    // заголовок: lac/TAC/NID
    TextView titleCidView;                    // заголовок: cid/Eci/BID
    TextView titleUcidView;                   // заголовок: UCID или eNB id
    TextView titlePscView;                    // заголовок: PSC или PCI (physical cell id)
    TextView descMncView;                     // расшифровка: mnc/SID
    TextView descLacView;                     // расшифровка: lac/TAC/NID
    TextView descCidView;                     // расшифровка: cid/Eci/BID
    TextView descSectorView;                  // расшифровка: sector
    TextView descPscView;                     // расшифровка: PSC или PCI (physical cell id)
    TextView descUcidView;                    // расшифровка: UCID или eNB id
    TextView descRncView;                     // расшифровка: RNC
    TextView descLatLongView;                 // расшифровка: lat/long
    TextView descTaView;                      // расшифровка: TA
    //соседи
    TableLayout neighbourTable;               // таблица с вышками соседей
    //--
    CheckBox timerBox;                        // чекбокс для запуска/остановки таймера
    CheckBox autoLogBox;                      // чекбокс для автологирования
    public Button refreshButton;              // кнопка "Получить!"
    public Button gpsButton;                  // кнопка GPS
    public Button taButton;                   // кнопка TA

    /**
     * Styled once in onCreate by styleSignalPlot. onStart hides it when checkbox_rowgraph is off,
     * and refreshDisplay then adds no points.
     */
    private XYPlot signalPlot;                //экземпляр этого графика
    /**
     * Both series use implicit x values, so a point's x is its index. refreshDisplay appends to
     * both in each accepted poll, using a null where a value is off, which keeps their indexes in
     * step.
     */
    private SimpleXYSeries rssiSeries;        //элементы графика
    private SimpleXYSeries rscpSeries;        //элементы графика

    //лейауты
    TableRow pscRow;                          // строка PSC
    TableRow ucidRow;                         // строка UCID
    TableRow rncRow;                          // строка RNC
    TableRow latitudeRow;                     // строка широты
    TableRow longitudeRow;                    // строка долготы
    TableRow gpsRow;                          // строка координат GPS
    TableRow taRow;                           // строка ТА
    View gpsDivider;                          // разделитель для строки координат
    LinearLayout mainLayout;                  // главный лейаут

    //надписи в таблице соседей:
    String areaLabel;                         // надпись лок.обл./nid
    /**
     * The five header labels are set only by applyNetworkLayout. refreshNeighbourTable passes them
     * to addNeighbourRow, which calls equals on them, so applyNetworkLayout must run before the
     * first table refresh.
     */
    String sectLabel;                         // надпись сектора/bid
    String neighbourPrimaryLabel;             // надпись PSC/PCI
    String neighbourNetLabel;                 // надпись вида сети
    String dbmLabel;                          // уровень сигнала в дБм

    TelephonyManager telephony;               // для получения иформации телефона о соте
    SignalListener signalListener;            // для получения иформации об уровне сигнала
    boolean firstRun = true;                  //признак запуска
    public final String logTag = "ALEX";
    /**
     * Index 0 is the first cell the platform reported in the last poll. readCellInfo and
     * readCellLocation read the serving cell from there, and the list itself is never sorted.
     */
    ArrayList<ContentValues> cellRecords;     //список туплов с информацией о базовых станциях в зоне
    ArrayList<ContentValues> snapshotRecords; // список туплов с информацией о базовых станциях в зоне для записи в лог (актуальна во время записи, но не обновления).
    Map<String, String> logFields;            // данные записи в лог (актуальна во время записи, но не обновления).
    /**
     * 99 means no reading, the same marker the 3GPP asu scale uses. refreshDisplay then shows
     * dashes instead of a level.
     */
    int signalAsu = 99;                       // уровень сигнала в asu
    /**
     * Set by readCellInfo only on LTE, and -1 means no value. refreshDisplay graphs it only when
     * it lies inside -140..-40.
     */
    int signalDbm = -1;                       // уровень сигнала в dbm (RSSI/RSRP)
    int lacValue = -1;                        // локальная область
    int lcidValue = -1;                       // длинный cid (LCID) или eNB id
    int rncValue = -1;                        // сеть rnc
    /**
     * Passed to formatSector and compared with the AutoLog_LastCID preference. On LTE it holds the
     * whole ECI, on GSM/UMTS only the low 16 bits of the cell id, and on CDMA the base station id.
     */
    int cidValue = -1;                        // номер вышки
    int pscValue = -1;                        // PSC/PCI
    /**
     * Copied from CdmaCellLocation without conversion and shown as the raw integer.
     */
    int baseLatitude = -1;                    // широта базовой станции (CDMA)
    int baseLongitude = -1;                   // долгота базовой станции (CDMA)
    String dateStamp;                         // время и дата, на которое были получены данные о вышке
    String timeStamp;                         // - -
    int networkType;                          // вид сети
    /**
     * Filled only on the LTE path of readCellInfo, from the "ta" value of the first record.
     */
    int timingAdvance = -1;                   // параметр Timing Advance
    /**
     * Recomputed only when timingAdvance is 0 or more, so it can keep an older value while
     * timingAdvance is -1. refreshDisplay does not show it in that case.
     */
    int taMeters = -1;                        // Timing advance в метрах
    int reportedAsu = 99;                     // уровень сигнала в asu (0..31, 99 - нет данных)
    int rscpFlag = -1;
    /**
     * Assigned in addNeighbourRow from the level column of the row flagged as first, and drawn as
     * the second graph series.
     */
    int rscpValue = -1;                       // уровень RSCP (для 3G дополнительно к RSSI), дБм
    /**
     * Chosen in readCellInfo. It is false when reportedAsu holds a valid 0..31 value and true when
     * the level comes from the first LTE record. applyNetworkLayout uses it to pick the sector
     * description.
     */
    boolean rsrpMode;                         // true - уровень сигнала RSRP, false - RSSI
    /**
     * Saved as "mState" in onDestroy and read back in onCreate, so the orientation chosen from the
     * menu outlives the activity.
     */
    boolean landscapeMode;                    //состояние: true - ландшафт, false - портрет
    /**
     * Written by formatSector, which makes sure it contains a colon.
     */
    String sectorLabelText;                   // метка сектора
    String sectorHexText = "?";               // сектор текстом ввиде hex
    String sectorDecText = "?";               // сектор текстом ввиде dec
    /**
     * Starts at 0, so applyNetworkLayout shows the undefined layout until the first poll sets a
     * real mode.
     */
    int networkMode;                          // режим сети: 0 - не определён, 1 - GPRS/EDGE, 2 - UMTS, 3 - CDMA, 4 - LTE
    SharedPreferences prefs;                  //экземпляр класса переменных приложения
    NotificationManager notificationManager;  //экз. класса уведомления
    Context appContext;                       //контекст нашего приложения
    String countryText = "?";                 //страна из кода
    String operatorText = "?";                //оператор из кода
    double gpsLatitudeValue;                  //широта из GPS
    double gpsLongitudeValue;                 //долгота из GPS
    double gpsAltitudeValue;                  //высота из GPS
    String latitudeHemisphere = "";           //полушарие N or S
    String longitudeHemisphere = "";          //полушарие E or W
    /**
     * Passed to Log_Activity as CoordForMap. openMapApp treats "0,0" as having no position.
     */
    String coordText = "0,0";                 //координаты текстом latitude,longitude или 0,0, если GPS не фиксирует
    /**
     * Stays null until the first note. updateNote sets it for one log write and then resets it to
     * "".
     */
    String noteText;                          //текст заметки к записи
    String noteTitle;                         //заголовок заметки к записи
    /**
     * The value 120 holds only until styleSignalPlot reads list_graphsec. The same number caps the
     * length of each graph series.
     */
    private Integer graphSeconds = 120;       //для растягивания графика от, сек назад до 0 (сейчас)

    /**
     * Maps a TelephonyManager network type to a display label with its generation. The label is
     * stored as "nettype" in cell records, so readCellInfo compares a record with
     * networkTypeName(LTE) rather than with the numeric type. Unlisted values give "UNDEFINED".
     */
    public static String networkTypeName(Integer networkTypeId) {
        String s;
        switch (networkTypeId) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                s = "1xRTT (2.5G)";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                s = "CDMA (2G)";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                s = "EDGE (2.75G)";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                s = "EHRPD (3.75G)";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                s = "EVDO_0 (3G)";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                s = "EVDO_A (3G)";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                s = "EVDO_B (3.5G)";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                s = "GPRS (2.5G)";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                s = "HSDPA (3.5G)";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                s = "HSPA (3.5G)";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                s = "HSPAP (3.75G)";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                s = "HSUPA (3.5G)";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                s = "IDEN (2G)";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                s = "LTE (4G)";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                s = "UMTS (3G)";
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                s = "TD SCDMA (3G)";
                break;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                s = "IWLAN (4G)";
                break;
            case TelephonyManager.NETWORK_TYPE_GSM:
                s = "GSM (2G)";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                s = "UNKNOWN";
                break;
            case 100:
                s = "WCDMA (3G)";
                break;
            default:
                s = "UNDEFINED";
                break;
        }
        return s;
    }

    /**
     * Stores one cell under the keys that refreshNeighbourTable and CellLogDatabase.insertNeighbour read.
     * "dbm" holds the level, and "firststr" marks the first reported cell.
     */
    public void addCellRecord(int lac, int cellId, int pscOrCi, int networkType, int asu, int level, String rsxx,
                              int timingAdvance, boolean fresh) {
        // добавляет запись в таблицу сот этой области
        ContentValues cv = new ContentValues();

        cv.put("lac", lac);
        cv.put("cid", cellId);
        cv.put("psc", pscOrCi);
        cv.put("nettype", networkTypeName(networkType));
        cv.put("asu", asu);
        cv.put("dbm", level);
        cv.put("rsxx", rsxx);
        cv.put("ta", timingAdvance);
        // The Boolean is read back later through toString() and Boolean.valueOf, so it must stay a
        // Boolean for refreshNeighbourTable to find the first row.
        cv.put("firststr", fresh);

        // Appends, so records keep the order of the platform list. readCellInfo clears the list
        // before each poll.
        cellRecords.add(cv);
    }

    //обработчик сигнала закрытия диалога с описанием
    @Override
    public void updateNote(long Id, String Title, String Text) {
        // Called when the note dialog closes. onClick_toLog has already taken the snapshot, so
        // toLog writes the data of the click moment with this note. The note is then cleared, so
        // later writes, including autolog, carry an empty note.
        noteText = Text;
        noteTitle = Title;
        toLog(null);
        noteTitle = "";
        noteText = "";
    }

    /**
     * Takes every column as a string. The header row comes through here too, with gray text and
     * the labels from applyNetworkLayout. A string "-1" in any of the first five columns becomes
     * "-".
     */
    public void addNeighbourRow(TableLayout tl, int fontStyle, int fontColor, String lac, String cid, String psc,
                                String networkType, String asu, String rsxx, boolean isFirstStr) {
        //добавляет строку в таблицу соседних сот.
        TextView tv;

        if (lac.equals("-1")) {
            lac = "-";
        }
        if (cid.equals("-1")) {
            cid = "-";
        }
        if (psc.equals("-1")) {
            psc = "-";
        }
        if (networkType.equals("-1")) {
            networkType = "-";
        }
        if (asu.equals("-1")) {
            asu = "-";
        }
        // On RSRP rows the TAC and ECI are shown in hex, so ECI 65793 becomes 10101. The check
        // runs after the "-" substitution, so a missing value is never parsed.
        if (rsxx.equals("RSRP")) { // если LTE - то покажем в hex
            if (!lac.equals("-")) {
                lac = Integer.toHexString(Integer.valueOf(lac)).toUpperCase();
            }
            if (!cid.equals("-")) {
                cid = Integer.toHexString(Integer.valueOf(cid)).toUpperCase();
            }
        }
        // The row flagged first sets rscpValue from its level column, which refreshNeighbourTable
        // fills with the record's "dbm". The graph's second series therefore follows the first
        // reported cell, whatever the sort order. The header row passes false and never touches
        // rscpValue.
        if (isFirstStr) {
            rscpValue = asu.equals("-") ? -1 : Integer.valueOf(asu);
        }

        TableRow tr = new TableRow(this);

        // Each of the five cells is red for the first reported cell and uses fontColor otherwise.
        tv = new TextView(this);
        if (!isFirstStr) {
            tv.setTextColor(fontColor);
        } else {
            tv.setTextColor(Color.RED);
        }
        tv.setTypeface(null, fontStyle);
        TextView tv2 = new TextView(this);
        if (!isFirstStr) {
            tv2.setTextColor(fontColor);
        } else {
            tv2.setTextColor(Color.RED);
        }
        tv2.setTypeface(null, fontStyle);
        TextView tv3 = new TextView(this);
        if (!isFirstStr) {
            tv3.setTextColor(fontColor);
        } else {
            tv3.setTextColor(Color.RED);
        }
        tv3.setTypeface(null, fontStyle);
        TextView tv4 = new TextView(this);
        if (!isFirstStr) {
            tv4.setTextColor(fontColor);
        } else {
            tv4.setTextColor(Color.RED);
        }
        tv4.setTypeface(null, fontStyle);
        TextView tv5 = new TextView(this);
        if (!isFirstStr) {
            tv5.setTextColor(fontColor);
        } else {
            tv5.setTextColor(Color.RED);
        }
        tv5.setTypeface(null, fontStyle);

        tv.setText(lac);
        tv2.setText(cid);
        tv3.setText(psc);
        tv4.setText(networkType);
        // The level cell joins the value and its kind, for example "-95 RSCP". The header passes
        // "" as rsxx, so it shows the dBm label followed by a space.
        tv5.setText(asu.concat(" ").concat(rsxx));

        tr.addView(tv);
        tr.addView(tv2);
        tr.addView(tv3);
        tr.addView(tv4);
        tr.addView(tv5);

        tl.addView(tr);
    }

    /**
     * Removes the legend, the axis titles and the plot title, sets colours and margins, fixes both
     * axes and adds the two empty series. The range is fixed at -140..-40 dBm, the same window
     * refreshDisplay uses to accept a value. The domain runs from 0 to graphSeconds.
     */
    public void styleSignalPlot(XYPlot iPlot) {
        //удаляет лишнее, настраивает и добавляет на график ось времени, графики уровня сигнала
        iPlot.getLayoutManager().remove(iPlot.getLegendWidget());
        iPlot.getLayoutManager().remove(iPlot.getDomainLabelWidget());
        iPlot.getLayoutManager().remove(iPlot.getRangeLabelWidget());
        iPlot.getLayoutManager().remove(iPlot.getTitleWidget());
        iPlot.getBorderPaint().setStrokeWidth(0);
        iPlot.getBorderPaint().setColor(Color.argb(255, 255, 255, 204));
        iPlot.getBackgroundPaint().setColor(Color.argb(255, 255, 255, 204));
        iPlot.getGraphWidget().getBackgroundPaint().setColor(Color.argb(255, 255, 255, 204));
        iPlot.getGraphWidget().getGridBackgroundPaint().setColor(Color.WHITE);
        iPlot.getGraphWidget().position(PixelUtils.dpToPix(0), XLayoutStyle.ABSOLUTE_FROM_LEFT, 0, YLayoutStyle.ABSOLUTE_FROM_TOP, AnchorPosition.LEFT_TOP);
        iPlot.setPlotPadding(0, 0, 0, 0);
        iPlot.setPlotMargins(0, 0, 0, PixelUtils.dpToPix(-20));
        iPlot.getGraphWidget().setPadding(0, 0, 0, 0);
        iPlot.getGraphWidget().setMargins(PixelUtils.dpToPix(0), PixelUtils.dpToPix(10), PixelUtils.dpToPix(10), PixelUtils.dpToPix(0));
        iPlot.getGraphWidget().setWidth(iPlot.getWidth());
        iPlot.getGraphWidget().getDomainGridLinePaint().setColor(Color.GRAY);
        iPlot.getGraphWidget().getDomainGridLinePaint().setStrokeWidth(2);
        iPlot.getGraphWidget().getDomainSubGridLinePaint().setColor(Color.GRAY);
        iPlot.getGraphWidget().getRangeGridLinePaint().setColor(Color.GRAY);
        iPlot.getGraphWidget().getRangeGridLinePaint().setStrokeWidth(2);
        iPlot.getGraphWidget().getRangeSubGridLinePaint().setColor(Color.GRAY);
        iPlot.getGraphWidget().getDomainOriginLinePaint().setStrokeWidth(2);
        iPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.GRAY);
        iPlot.getGraphWidget().getRangeOriginLinePaint().setStrokeWidth(2);
        iPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.GRAY);

        iPlot.getGraphWidget().setRangeLabelWidth(PixelUtils.dpToPix(30));
        iPlot.getGraphWidget().setDomainLabelWidth(PixelUtils.dpToPix(20));
        iPlot.getGraphWidget().setRangeLabelVerticalOffset(PixelUtils.dpToPix(-4));
        iPlot.getGraphWidget().setRangeLabelHorizontalOffset(PixelUtils.dpToPix(2));
        iPlot.getGraphWidget().setDomainLabelVerticalOffset(PixelUtils.dpToPix(-2));


        iPlot.getGraphWidget().getDomainLabelPaint().setTextSize(PixelUtils.dpToPix(12));
        iPlot.getGraphWidget().getDomainLabelPaint().setColor(Color.BLACK);
        iPlot.getGraphWidget().getDomainOriginLabelPaint().setTextSize(PixelUtils.dpToPix(12));
        iPlot.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.BLACK);

        iPlot.getGraphWidget().getRangeLabelPaint().setTextSize(PixelUtils.dpToPix(12));
        iPlot.getGraphWidget().getRangeLabelPaint().setColor(Color.BLACK);
        iPlot.getGraphWidget().getRangeOriginLabelPaint().setTextSize(PixelUtils.dpToPix(12));
        iPlot.getGraphWidget().getRangeOriginLabelPaint().setColor(Color.BLACK);
        iPlot.setRangeBoundaries(-140, -40, BoundaryMode.FIXED);      //пределы оси уровня сигнала
        iPlot.setDomainBoundaries(0, graphSeconds, BoundaryMode.FIXED); //пределы оси времени
        iPlot.setRangeStepValue(11);                   //меток на оси уровня сигнала
        iPlot.setDomainStepValue(25);                  //меток на оси времени
        iPlot.setTicksPerRangeLabel(2);                //период повтора меток на оси уровня сигнала
        iPlot.setTicksPerDomainLabel(4);               //период повтора меток на оси времени
        iPlot.setDomainValueFormat(new DecimalFormat("#")); //формат числа на оси времени
        iPlot.setRangeValueFormat(new DecimalFormat("#"));  // формат числа на оси уровня сигнала
        //длина оси времени и высота графика из настроек
        graphSeconds = Integer.valueOf(prefs.getString("list_graphsec", "120"));
        iPlot.setDomainBoundaries(0, graphSeconds, BoundaryMode.FIXED);
        // edit_graphheight is read in dp and converted to pixels, with a default of 120 dp.
        iPlot.getLayoutParams().height = (int) PixelUtils.dpToPix(Integer.valueOf(prefs.getString("edit_graphheight", "120")));
        //область серии RSRP/RSCP
        rscpSeries = new SimpleXYSeries("");
        rscpSeries.useImplicitXVals();
        iPlot.addSeries(rscpSeries, new LineAndPointFormatter(Color.rgb(200, 100, 100), 0, 0, null));
        //область серии RSSI
        rssiSeries = new SimpleXYSeries("");
        rssiSeries.useImplicitXVals();
        iPlot.addSeries(rssiSeries, new LineAndPointFormatter(Color.rgb(100, 100, 200), 0, 0, null));
    }

    /**
     * Entry point through NoteDialogListener. It opens the map at the given "lat,long" text.
     */
    @Override
    public void showMap(String coordinates) {
        //вызов через интерфейс NoteDialogListener
        openMapApp(coordinates);
    }

    /**
     * Returns true if any network of type TYPE_MOBILE reports isAvailable, whether connected or
     * not. An empty array gives false. refreshDisplay calls it twice per refresh, once for the
     * network type text and once for the level labels.
     */
    public boolean hasMobileData(Context iAppContext) {
        ConnectivityManager connectManager = (ConnectivityManager) iAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectManager.getAllNetworkInfo();
        boolean flag = false;
        for (NetworkInfo anInfo : info) {
            if ((anInfo.getType() == ConnectivityManager.TYPE_MOBILE) && (anInfo.isAvailable())) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Without CALL_PHONE it only asks for the permission and does not keep the number. After a
     * grant, onRequestPermissionsResult dials the edit_mmi preference again.
     */
    public void dialNumber(String iNumber) {
        // набирает номер (USSD/MMI), если есть разрешение, иначе запрашивает его
        if (ContextCompat.checkSelfPermission(this, permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            // The '#' is percent-encoded because in a tel: URI it would start the fragment and cut
            // the code short. The default "*#" becomes "tel:*%23".
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + iNumber.replaceAll("#", "%23")));
            startActivity(intent);
        }
    }

    /**
     * Integer.MAX_VALUE is the platform's "unavailable" value in cell identity and signal classes.
     * 0 is mapped to -1 as well, so a real 0 is also shown as "-".
     */
    public int nullIfInvalid(int iValue) {
        if ((iValue == Integer.MAX_VALUE) || (iValue == 0)) {
            iValue = -1;
        }
        return iValue;
    }

    /**
     * "0,0" is the no-fix value of coordText, so the map then opens with only a zoom level.
     * Otherwise "55.75,37.62" gives "geo:55.75,37.62?z=18". If no activity resolves the geo
     * intent, a store page for a map app is opened instead.
     */
    public void openMapApp(String iCoord) {
        Uri mapURI;
        if (!iCoord.equals("0,0")) {
            mapURI = Uri.parse("geo:" + iCoord + "?z=18");
        } else {
            mapURI = Uri.parse("geo:" + "?z=18");
        }
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapURI);
        PackageManager packageManager = getPackageManager();
        List activities = packageManager.queryIntentActivities(mapIntent, 0);
        if (activities.size() > 0) {
            startActivity(mapIntent);
        } else {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=ru.yandex.yandexmaps"));
            startActivity(marketIntent);
        }
    }

    /**
     * The result becomes networkMode. For types other than LTE and EHRPD, the class of
     * getCellLocation decides. GsmCellLocation gives 1 for GPRS and EDGE and 2 for any other type,
     * plain GSM included. CdmaCellLocation gives 3, and null or any other class gives 0.
     */
    public int locationKind(int networkType) {
        int kind;                           // 0 - не определено, 1 - GPRS/EDGE, 2 - (e)UMTS, 3 - CDMA, 4 - LTE
        // LTE and EHRPD give mode 4 without calling getCellLocation.
        if ((networkType != TelephonyManager.NETWORK_TYPE_LTE) && (networkType != TelephonyManager.NETWORK_TYPE_EHRPD)) {
            CellLocation location = telephony.getCellLocation();
            if (location != null) {
                if (location instanceof GsmCellLocation) {
                    switch (networkType) {
                        case (TelephonyManager.NETWORK_TYPE_GPRS):
                            kind = 1;
                            break;
                        case (TelephonyManager.NETWORK_TYPE_EDGE):
                            kind = 1;
                            break;
                        default:
                            kind = 2;
                            break;
                    }
                } else if (location instanceof CdmaCellLocation) {
                    kind = 3;
                } else {
                    kind = 0;
                }
            } else {
                kind = 0;
            }
        } else {
            kind = 4;
        }
        return kind;
    }

    /**
     * Needs a full MCC+MNC string of at least 5 characters, which readCellLocation checks. It
     * returns the part after the third character and adds a label for a fixed set of codes with
     * MCC 250. "25001" gives "01", a space and a label, while an unlisted "31026" gives just
     * "026".
     */
    public String operatorName(String netOperator) {
        //расшифровка оператора из голого кода
        String operatorString;
        operatorString = netOperator.substring(3, netOperator.length());

        switch (netOperator) {
            case "25001":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_mts));
                break; //mts
            case "25002":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_megafon));
                break; //mega
            case "25003":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_rostelecom));
                break; //rtk
            case "25005":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_etk));
                break; //etk
            case "25007":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_smarts));
                break; //smarts
            case "25011":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_yota));
                break; //yota
            case "25012":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_dalsvyaz));
                break;
            case "25016":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_ntk));
                break; //NTK
            case "25018":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_osnovatelecom));
                break;
            case "25020":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_tele2));
                break; //tele2
            case "25032":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_winmobile));
                break;
            case "25035":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_motiv));
                break; //motiv
            case "25037":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_skylink));
                break;
            case "25039":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_rostelecom));
                break;
            case "25043":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_sprint));
                break;
            case "25061":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_intertelecom));
                break;
            case "25092":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_primtelecom));
                break; //primtele
            case "25099":
                operatorString = operatorString.concat(" ").concat(getString(R.string.op_beelinentk));
                break; //beeline
            default:
                break;
        }
        return operatorString;
    }

    /**
     * Splits the MCC into its first digit and the next two. "25001" gives "2 50" plus its own
     * country label. For other codes the first digit picks a regional label, so "31026" gives "3
     * 10" plus a label. First digits with no branch (0, 1 and 8) return only the digits.
     */
    public String countryName(String netOperator) {
        String countryStr = netOperator.substring(0, 1); //1-я цифра mcc
        countryStr = countryStr.concat(" ").concat(netOperator.substring(1, 3));    // 2&3rd
        if (countryStr.equals("2 50")) {
            countryStr = countryStr.concat(" ").concat(getString(R.string.co_russia));
        } else if (countryStr.substring(0, 1).equals("2")) {
            countryStr = countryStr.concat(" ").concat(getString(R.string.co_europa));
        } else if (countryStr.substring(0, 1).equals("3")) {
            countryStr = countryStr.concat(" ").concat(getString(R.string.co_sevamerika));
        } else if (countryStr.substring(0, 1).equals("4")) {
            countryStr = countryStr.concat(" ").concat(getString(R.string.co_asia));
        } else if (countryStr.substring(0, 1).equals("5")) {
            countryStr = countryStr.concat(" ").concat(getString(R.string.co_okeania));
        } else if (countryStr.substring(0, 1).equals("6")) {
            countryStr = countryStr.concat(" ").concat(getString(R.string.co_afrika));
        } else if (countryStr.substring(0, 1).equals("7")) {
            countryStr = countryStr.concat(" ").concat(getString(R.string.co_yuzhamerika));
        } else if (countryStr.substring(0, 1).equals("9")) {
            countryStr = countryStr.concat(" ").concat(getString(R.string.co_mezhdunarodnaya));
        }
        return countryStr;
    }

    /**
     * Writes the three sector texts from one id. networkMode and, for GSM/UMTS and CDMA, a layout
     * preference decide how integer division and remainder split the id into groups. With mode 0
     * and a known id, no branch runs and the previous texts stay.
     */
    public void formatSector(int sectorCode) {
        // присваиваем полученный сектор в разных формах текстовым полям в зависимости от типа сети.
        if (sectorCode == -1) {
            sectorHexText = "-";
            sectorDecText = "-";
            sectorLabelText = "-";
        } else {
            if ((networkMode == 1) || (networkMode == 2)) {
                // sect_gsm picks where the decimal id is split, shown here with id 23456. 11444
                // gives "23 456" and sector 23; 14444 gives "2 3456" and sector 2; 44411 gives
                // "234 56" and sector 56. Any other value gives "2345 6" and sector 6. The hex
                // text is always the whole id with at least four digits, "5BA0".
                int secSwitch = Integer.parseInt(prefs.getString("sect_gsm", "44441")); //секторы gsm
                switch (secSwitch) {
                    case 11444:
                        sectorHexText = String.format("%04X", sectorCode);
                        sectorDecText = String.format("%d %d", sectorCode / 1000, sectorCode - (sectorCode / 1000) * 1000);
                        sectorLabelText = getString(R.string.ui_sect) + " " + String.format("%d", sectorCode / 1000);
                        break;
                    case 14444:
                        sectorHexText = String.format("%04X", sectorCode);
                        sectorDecText = String.format("%d %d", sectorCode / 10000, sectorCode - (sectorCode / 10000) * 10000);
                        sectorLabelText = getString(R.string.ui_sect) + " " + String.format("%d", sectorCode / 10000);
                        break;
                    case 44411:
                        sectorHexText = String.format("%04X", sectorCode);
                        sectorDecText = String.format("%d %d", sectorCode / 100, sectorCode - (sectorCode / 100) * 100);
                        sectorLabelText = getString(R.string.ui_sect) + " " + String.format("%d", sectorCode - (sectorCode / 100) * 100);
                        break;
                    default:
                        sectorHexText = String.format("%04X", sectorCode);
                        sectorDecText = String.format("%d %d", sectorCode / 10, sectorCode - (sectorCode / 10) * 10);
                        sectorLabelText = getString(R.string.ui_sect) + " " + String.format("%d", sectorCode - (sectorCode / 10) * 10);
                }
            } else if (networkMode == 3) {
                // sect_cdma splits the hex id, shown here with 6699 (0x1A2B). The default gives
                // "1A2 B" and sector B; 4414 gives "1A 2 B" and sector 2; 1444 gives "1 A2B" and
                // sector 1; 4144 gives "1 A 2B" and sector A. The decimal text is always the whole
                // "6699".
                int secSwitch = Integer.parseInt(prefs.getString("sect_cdma", "4441")); //секторы cdma
                switch (secSwitch) {
                    case 4414:
                        sectorHexText = String.format("%02X %01X %01X", sectorCode / 256, sectorCode / 16 - (sectorCode / 16 / 16) * 16, sectorCode - (sectorCode / 16) * 16);
                        sectorDecText = String.format("%d", sectorCode);
                        sectorLabelText = getString(R.string.ui_sect) + " " + String.format("%01X", sectorCode / 16 - (sectorCode / 16 / 16) * 16);
                        break;
                    case 1444:
                        sectorHexText = String.format("%01X %03X", sectorCode / 4096, sectorCode - (sectorCode / 4096) * 4096);
                        sectorDecText = String.format("%d", sectorCode);
                        sectorLabelText = getString(R.string.ui_sect) + " " + String.format("%01X", sectorCode / 4096);
                        break;
                    case 4144:
                        sectorHexText = String.format("%01X %01X %02X", sectorCode / 4096, sectorCode / 256 - (sectorCode / 256 / 16) * 16, sectorCode - (sectorCode / 256) * 256);
                        sectorDecText = String.format("%d", sectorCode);
                        sectorLabelText = getString(R.string.ui_sect) + " " + String.format("%01X", sectorCode / 256 - (sectorCode / 256 / 16) * 16);
                        break;
                    default:
                        sectorHexText = String.format("%03X %01X", sectorCode / 16, sectorCode - (sectorCode / 16) * 16);
                        sectorDecText = String.format("%d", sectorCode);
                        sectorLabelText = getString(R.string.ui_sect) + " " + String.format("%01X", sectorCode - (sectorCode / 16) * 16);
                }
            } else if (networkMode == 4) {
                // On LTE the id is the ECI, split into the part above the low byte and the low
                // byte. For example, 65793 gives hex "101 01" and the label "01h".
                sectorHexText = String.format("%02X %02X", sectorCode / 256, sectorCode - (sectorCode / 256) * 256);
                sectorDecText = String.format("%d", sectorCode);
                sectorLabelText = getString(R.string.ui_sect) + " " + String.format("%02X", sectorCode - (sectorCode / 256) * 256) + "h";
            }
            // Adds a colon unless the text already has one. In mode 0 this applies to the label
            // left over from the previous call.
            if (!sectorLabelText.contains(":")) {
                sectorLabelText = sectorLabelText.concat(":");
            }
        }
    }

    /**
     * Switches between portrait and the landscape kind chosen by checkbox_orientation. The flag
     * flips after the request, so it describes the orientation just asked for. The new value is
     * stored only in onDestroy.
     */
    public void toggleOrientation() {
        if (landscapeMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //явно
        } else {
            if (prefs.getBoolean("checkbox_orientation", false)) {
                //ландшафт реверс
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else {
                //ландшафт
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        landscapeMode = !landscapeMode;
    }

    /**
     * Called from onStart when both location permissions are granted, and from
     * onRequestPermissionsResult after the joint request is granted.
     */
    public void startLocationTracking() {
        //запускает слушателя сигнала и, если разрешено, GPS

        telephony.listen(signalListener, //start
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                        | PhoneStateListener.LISTEN_CELL_LOCATION);

        // GpsTracker.toggle is called only when the preference is on and no listener exists, or
        // when it is off and one exists. If the state already matches the preference, nothing is
        // toggled.
        if (prefs.getBoolean("checkbox_rowgps", true)) {
            if (GpsTracker.listener == null) {
                GpsTracker.toggle(this);
            }
            gpsRow.setVisibility(View.VISIBLE);           // строка GPS появляется
            gpsDivider.setVisibility(View.VISIBLE);
        } else {
            if (null != GpsTracker.listener) {
                GpsTracker.toggle(appContext);
            }
            gpsRow.setVisibility(View.GONE);                 //  без строки GPS
            gpsDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the texts on screen rather than the raw fields, so it must run after refreshDisplay
     * has filled the views for the poll being logged. The logFields keys are the ones toLog reads
     * back.
     */
    public void collectRecord() {
        //запихиваем снимок в записываемую ассоциативную таблицу
        if (!prefs.getBoolean("checkbox_rowgps", true)) {
            gpsLatitudeValue = 0;
            gpsLongitudeValue = 0;
            gpsAltitudeValue = 0;
        }
        logFields.clear();
        logFields.put("DateStamp", dateStamp);
        logFields.put("TimeStamp", timeStamp);
        logFields.put("tvNetType", netTypeView.getText().toString());
        logFields.put("tvMCC", mccView.getText().toString());
        logFields.put("tvMNC", mncView.getText().toString());
        logFields.put("tvLACd", lacDecView.getText().toString());
        logFields.put("tvLACh", lacHexView.getText().toString());
        logFields.put("tvLCIDd", lcidDecView.getText().toString());
        logFields.put("tvLCIDh", lcidHexView.getText().toString());
        logFields.put("tvRNCd", rncDecView.getText().toString());
        logFields.put("tvRNCh", rncHexView.getText().toString());
        logFields.put("tvCIDd", sectorDecView.getText().toString());
        logFields.put("tvCIDh", sectorHexView.getText().toString());
        logFields.put("tvSectA", sectorAsuLabel.getText().toString());
        logFields.put("tvSectD", sectorDbmLabel.getText().toString());
        logFields.put("tvTA", taView.getText().toString());
        logFields.put("tvTAm", taMetersView.getText().toString());
        logFields.put("tvLatit", latitudeView.getText().toString());
        logFields.put("tvLongit", longitudeView.getText().toString());
        logFields.put("tvPSCd", pscDecView.getText().toString());
        logFields.put("tvPSCh", pscHexView.getText().toString());
        // "%02.08f" gives eight decimals in the default locale, so 55.7520576 becomes
        // "55.75205760", with a comma in locales that use one.
        logFields.put("GPSlatitude", String.format(Locale.getDefault(), "%02.08f", gpsLatitudeValue));
        logFields.put("latitNS", latitudeHemisphere);                         // для записи в базу N или S
        logFields.put("GPSlongitude", String.format(Locale.getDefault(), "%02.08f", gpsLongitudeValue));
        logFields.put("longitEW", longitudeHemisphere);                 // для записи в базу E или W
        logFields.put("GPSaltitude", String.valueOf(gpsAltitudeValue));
        logFields.put("NetMode", String.valueOf(networkMode));

        @SuppressWarnings("unchecked")             //зачем: cast for Object.clone()
        ArrayList<ContentValues> copy = (ArrayList<ContentValues>) cellRecords.clone();
        snapshotRecords = copy;
        Vibrator vibro = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);      //вибра только здесь
        vibro.vibrate(20);
    }

    /**
     * From API 17 it fills cellRecords from getAllCellInfo, one record per cell in platform order,
     * with the first flagged. Older versions fall through to readNeighbourCells. On LTE networks
     * it also sets the serving level, rsrpMode and timing advance from the first record.
     */
    public void readCellInfo() {

        int id;                                     //обслуживающая сота
        int networkType;
        String rsxx = null;
        int pci;
        int lac;
        int dbm;
        int asu;
        int timingAdvance;
        List<CellInfo> cellInfos = null;            // Для Build.VERSION.SDK_INT >= 17
        int i = 0;
        boolean firstStr = true;                      //признак активной строки списка

        // Cleared first so records from the previous poll never mix in. If every read below
        // returns null or empty, the list stays empty.
        cellRecords.clear(); //очистим сначала, чтобы не накладывалось

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            cellInfos = telephony.getAllCellInfo();

            // An empty list is retried up to 10 more times, 11 calls in all, with no pause between
            // them. A null result ends the loop at once.
            while ((cellInfos != null) && (cellInfos.isEmpty()) && (i < 10)) {   // до 10 повторных попыток, пока список пуст
                cellInfos = telephony.getAllCellInfo();
                i++;
            }

            if ((cellInfos != null) && (!cellInfos.isEmpty())) {
                for (CellInfo cellInfo : cellInfos) {
                    // pci, networkType and asu are reset for each cell because the GSM and CDMA
                    // branches set no pci. An unknown CellInfo class, or WCDMA below API 18, ends
                    // with networkType 0 and every other value at -1 or 99.
                    pci = -1;
                    networkType=0;
                    asu=99;
                    if (cellInfo instanceof CellInfoLte) {
                        lac = ((CellInfoLte) cellInfo).getCellIdentity().getTac();
                        id = ((CellInfoLte) cellInfo).getCellIdentity().getCi();
                        pci = ((CellInfoLte) cellInfo).getCellIdentity().getPci();
                        networkType = TelephonyManager.NETWORK_TYPE_LTE;
                        rsxx = "RSRP";
                        asu = ((CellInfoLte) cellInfo).getCellSignalStrength().getAsuLevel();
                        dbm = ((CellInfoLte) cellInfo).getCellSignalStrength().getDbm();
                        timingAdvance = ((CellInfoLte) cellInfo).getCellSignalStrength().getTimingAdvance();
                    } else if (cellInfo instanceof CellInfoCdma) {
                        lac = ((CellInfoCdma) cellInfo).getCellIdentity().getNetworkId();
                        id = ((CellInfoCdma) cellInfo).getCellIdentity().getBasestationId();
                        networkType = TelephonyManager.NETWORK_TYPE_CDMA;
                        rsxx = "RSSI";
                        asu = ((CellInfoCdma) cellInfo).getCellSignalStrength().getAsuLevel();
                        dbm = ((CellInfoCdma) cellInfo).getCellSignalStrength().getDbm();
                        timingAdvance = -1;
                    } else if ((cellInfo instanceof CellInfoGsm)) {
                        lac = ((CellInfoGsm) cellInfo).getCellIdentity().getLac();
                        id = ((CellInfoGsm) cellInfo).getCellIdentity().getCid();
                        // Keeps the low 16 bits of the cell id, so 74565 gives 9029.
                        // Integer.MAX_VALUE is left unchanged so that nullIfInvalid turns it into
                        // -1; the WCDMA branch below does the same.
                        if (id != Integer.MAX_VALUE) {
                            id = id - (id / 65536) * 65536;
                        }
                        networkType = TelephonyManager.NETWORK_TYPE_GSM;
                        rsxx = "RSSI";
                        asu = ((CellInfoGsm) cellInfo).getCellSignalStrength().getAsuLevel();
                        dbm = ((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm();
                        timingAdvance = -1;
                    } else if ((cellInfo instanceof CellInfoWcdma)  && (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                        lac = ((CellInfoWcdma) cellInfo).getCellIdentity().getLac();
                        id = ((CellInfoWcdma) cellInfo).getCellIdentity().getCid();
                        if (id != Integer.MAX_VALUE) {
                            id = id - (id / 65536) * 65536;
                        }
                        pci = ((CellInfoWcdma) cellInfo).getCellIdentity().getPsc();
                        networkType = TelephonyManager.NETWORK_TYPE_UMTS;
                        rsxx = "RSCP";
                        asu = ((CellInfoWcdma) cellInfo).getCellSignalStrength().getAsuLevel();
                        dbm = ((CellInfoWcdma) cellInfo).getCellSignalStrength().getDbm();
                        timingAdvance = -1;
                    } else {
                        lac = -1;
                        id = -1;
                        pci = -1;
                        asu = 99;
                        dbm = -1;
                        timingAdvance=-1;
                        rsxx = "RSSI";
                    }
                    // Every value except asu passes through nullIfInvalid, so MAX_VALUE and 0
                    // arrive as -1. asu keeps 99 or its raw value.
                    addCellRecord(nullIfInvalid(lac), nullIfInvalid(id), nullIfInvalid(pci), networkType,
                            asu, nullIfInvalid(dbm), rsxx, nullIfInvalid(timingAdvance), firstStr);
                    firstStr = false;
                }
            }
            // Serving-cell values are taken only when the phone reports LTE and at least one cell
            // was read. On other networks signalAsu, signalDbm and timingAdvance are not changed
            // here.
            if ((!cellRecords.isEmpty()) && (telephony.getNetworkType()==TelephonyManager.NETWORK_TYPE_LTE)) {
                if ((reportedAsu> -1)&&(reportedAsu<32)){
                    // A valid reportedAsu is turned into dBm with the GSM RSSI formula, so asu 20
                    // gives -113 + 40 = -73 dBm, and the level counts as RSSI.
                    signalAsu = reportedAsu;                                            //по 3gpp asu - 0..31, 99 - unknown
                    signalDbm = -113 + 2 * signalAsu;
                    rsrpMode = false;
                } else {
                    // Otherwise the first record is used only if its label is the LTE one, and its
                    // dbm becomes the RSRP level. Any value above -40, such as -1, leaves
                    // signalDbm at -1, so the graph skips it.
                    if (cellRecords.get(0).getAsString("nettype").equals(networkTypeName(TelephonyManager.NETWORK_TYPE_LTE))) {
                        signalAsu = cellRecords.get(0).getAsInteger("asu");
                    } else {
                        signalAsu = 99;
                    }
                    if (signalAsu!=99){
                        signalDbm = cellRecords.get(0).getAsInteger("dbm");
                    } else {
                        signalDbm=-1;
                    }
                    if (signalDbm>-40){
                        signalDbm=-1; //защита от неверных значений
                    }
                    rsrpMode =true;
                }
                // A missing TA arrives here as -1, and then taMeters is left alone. A TA of 2
                // gives 2 * 547 = 1094 m.
                this.timingAdvance = cellRecords.get(0).getAsInteger("ta");                  //TA
                if (this.timingAdvance>-1) {
                    taMeters = this.timingAdvance * 547;
                }
            }
        } else {
            readNeighbourCells();
        }
    }

    /**
     * Used only below API 17. Every record gets fresh=false and TA -1, so no row is drawn red and
     * rscpValue is not updated on this path. The local signalAsu and signalDbm hide the fields of
     * the same name, so the serving level is left alone.
     */
    public void readNeighbourCells() {      // для SDK < 17: соседние соты через getNeighboringCellInfo
        int lac;
        int id;
        int psc;
        int networkType;
        int signalAsu;
        int signalDbm;
        String rsxx = null;

        List<NeighboringCellInfo> neighbouringCells = telephony.getNeighboringCellInfo();

        if ((neighbouringCells != null) && (!neighbouringCells.isEmpty())) {
            for (NeighboringCellInfo neighbouringCell : neighbouringCells) {
                lac = neighbouringCell.getLac();
                id = neighbouringCell.getCid();

                psc = neighbouringCell.getPsc();
                networkType = neighbouringCell.getNetworkType();
                // getRssi is treated as either an asu or a dBm value: the branches below take
                // anything at or below -40 as dBm already.
                signalAsu = neighbouringCell.getRssi(); // asu
                switch (networkType) {
                    //сигнал может быть уже в dbm
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        rsxx = "RSSI";
                        // CDMA values 1, 2, 4, 8 and 16 map to fixed dBm steps from -100 to -75.
                        // Any other value above -40 gives -1.
                        if (signalAsu > -40) {
                            switch (signalAsu) {
                                case 1:
                                    signalDbm = -100;
                                    break;
                                case 2:
                                    signalDbm = -95;
                                    break;
                                case 4:
                                    signalDbm = -90;
                                    break;
                                case 8:
                                    signalDbm = -82;
                                    break;
                                case 16:
                                    signalDbm = -75;
                                    break;
                                default:
                                    signalDbm = -1;
                            }
                        } else {
                            signalDbm = signalAsu;
                        }
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        rsxx = "RSRP";
                        if (signalAsu <= -40) {
                            signalDbm = signalAsu;
                        } else {
                            // LTE values are converted as asu - 140, so 50 gives -90 dBm.
                            signalDbm = signalAsu - 140;      //LTE - RSRP
                        }
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        rsxx = "RSSI";
                        signalDbm = -1;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        rsxx = "RSCP";
                        if (signalAsu <= -40) {
                            signalDbm = signalAsu;
                        } else {
                            // For UMTS types the value is stored unchanged in both branches.
                            signalDbm = signalAsu; //3G
                        }
                        break;
                    default:
                        rsxx = "RSSI";
                        if (signalAsu <= -40) {
                            signalDbm = signalAsu;
                        } else {
                            // Other types use the GSM formula, so asu 15 gives -113 + 30 = -83
                            // dBm.
                            signalDbm = -113 + 2 * signalAsu;
                        }
                }
                // Unlike readCellInfo, these values do not pass through nullIfInvalid.
                addCellRecord(lac, id, psc, networkType, signalAsu, signalDbm, rsxx, -1, false);
            }
        }
    }

    /**
     * Reads the GPS state from GpsTracker's arrays and fills the three GPS views and the button
     * caption. It also updates the coordinate, altitude and hemisphere fields that collectRecord
     * logs. refreshDisplay calls it with null on every refresh.
     */
    public void onClick_GPS(View arg0) {
        // Both arrays are cloned, so the fields read below come from one copy even if GpsTracker
        // replaces its array elements meanwhile.
        String[] mapData = GpsTracker.fixFields.clone();
        String[] SatData = GpsTracker.satelliteFields.clone();

        // Empty fields get defaults before parsing: 0 satellites, fix status "0", zero coordinates
        // in degree-minute layout, 0 altitude and "M" as the unit.
        String SatsInUseStr = (mapData[7].equals("")) ? "0" : mapData[7];
        SatsInUseStr = SatsInUseStr.trim();
        String SatsInViewStr = (SatData[3].equals("")) ? "0" : SatData[3];
        SatsInViewStr = SatsInViewStr.trim();

        String FixStatusStr = (mapData[6].equals("")) ? "0" : mapData[6];
        FixStatusStr = FixStatusStr.trim();
        String LatitudeStr = (mapData[2].equals("")) ? "0000.000000" : mapData[2];
        LatitudeStr = LatitudeStr.trim();
        // Any latitude letter other than S counts as N. For longitude any letter other than E
        // counts as W.
        switch (mapData[3].trim()) {
            case "N":
                latitudeHemisphere = getString(R.string.gps_n);
                break;
            case "S":
                latitudeHemisphere = getString(R.string.gps_s);
                break;
            default:
                latitudeHemisphere = getString(R.string.gps_n);
                break;
        }
        String LongitudeStr = (mapData[4].equals("")) ? "00000.000000" : mapData[4];
        LongitudeStr = LongitudeStr.trim();
        switch (mapData[5].trim()) {
            case "W":
                longitudeHemisphere = getString(R.string.gps_w);  // by default
                break;
            case "E":
                longitudeHemisphere = getString(R.string.gps_e);
                break;
            default:
                longitudeHemisphere = getString(R.string.gps_w);
                break;
        }
        gpsAltitudeValue = Double.valueOf(((mapData[9].equals("")) ? "0" : mapData[9]).trim());
        String AltitudeStr = (mapData[10].equals("")) ? "M" : mapData[10];
        AltitudeStr = AltitudeStr.trim();

        if (null != GpsTracker.locationManager) {

            if (GpsTracker.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Fix status "0" means no fix. The views show the "no link" text, and the
                // coordinate fields keep their last values.
                if (FixStatusStr.equals("0")) {
                    gpsLatitudeView.setText("");
                    gpsLongitudeView.setText(getString(R.string.gps_nolink));
                    gpsAltitudeView.setText("");

                } else {
                    // Latitude is read as ddmm.mmmm: two degree digits, then minutes divided by
                    // 60. "5545.123456" gives 55 + 45.123456/60 = 55.7520576, and S makes it
                    // negative. Longitude uses three degree digits.
                    int int_D = Integer.valueOf(LatitudeStr.substring(0, 2));
                    gpsLatitudeValue = (Double.valueOf(LatitudeStr.substring(2))) / 60 + int_D;
                    if (mapData[3].trim().equals("S")) {
                        gpsLatitudeValue = -gpsLatitudeValue;
                    }
                    int_D = Integer.valueOf(LongitudeStr.substring(0, 3));
                    gpsLongitudeValue = (Double.valueOf(LongitudeStr.substring(3))) / 60 + int_D;
                    if (mapData[5].trim().equals("W")) {
                        gpsLongitudeValue = -gpsLongitudeValue;
                    }
                    // coordText joins the signed values, for example "55.7520576,-37.5". It is
                    // what the map and the log screen receive.
                    coordText = String.valueOf(gpsLatitudeValue).concat(",").concat(String.valueOf(gpsLongitudeValue));

                    String listFormat = prefs.getString("list_formatGPS", "D");
                    switch (listFormat) {
                        case "D": {
                            int_D = Integer.valueOf(LatitudeStr.substring(0, 2));
                            gpsLatitudeValue = (Double.valueOf(LatitudeStr.substring(2))) / 60 + int_D;
                            String NorthSouth = String.format("%s° %s", String.format(Locale.getDefault(), "%02.08f", gpsLatitudeValue), latitudeHemisphere);
                            gpsLatitudeView.setText(NorthSouth);

                            int_D = Integer.valueOf(LongitudeStr.substring(0, 3));
                            gpsLongitudeValue = (Double.valueOf(LongitudeStr.substring(3))) / 60 + int_D;
                            String EastWest = String.format("%s° %s", String.format(Locale.getDefault(), "%02.08f", gpsLongitudeValue), longitudeHemisphere);
                            gpsLongitudeView.setText(EastWest);
                            break;
                        }
                        case "DM": {
                            // DM shows the whole degrees and the minutes as given, so
                            // "5545.123456" reads 55°45.123456' with the locale's decimal
                            // separator.
                            String LatitDeg = Integer.valueOf(LatitudeStr.substring(0, 2)).toString();
                            String LatitMin = String.format(Locale.getDefault(), "%02.06f", Double.valueOf(LatitudeStr.substring(2)));
                            gpsLatitudeView.setText(String.format("%s %s", LatitDeg.concat("°").concat(LatitMin).concat("'"), latitudeHemisphere));

                            String LongitDeg = Integer.valueOf(LongitudeStr.substring(0, 3)).toString();
                            String LongitMin = String.format(Locale.getDefault(), "%02.06f", Double.valueOf(LongitudeStr.substring(3)));
                            gpsLongitudeView.setText(String.format("%s %s", LongitDeg.concat("°").concat(LongitMin).concat("'"), longitudeHemisphere));
                            break;
                        }
                        case "DMS": {

                            // DMS takes two minute digits and multiplies the remaining fraction by
                            // 60, so "5545.123456" reads 55°45'7.40736" with the locale's
                            // separator.
                            String LatitDeg = Integer.valueOf(LatitudeStr.substring(0, 2)).toString();
                            String LatitMin = LatitudeStr.substring(2, 4);
                            String LatitSec = String.format(Locale.getDefault(), "%02.05f", Double.valueOf(LatitudeStr.substring(4)) * 60);
                            gpsLatitudeView.setText(String.format("%s %s", LatitDeg.concat("°").concat(LatitMin).concat("'").concat(LatitSec).concat("\""), latitudeHemisphere));

                            String LongitDeg = Integer.valueOf(LongitudeStr.substring(0, 3)).toString();
                            String LongitMin = LongitudeStr.substring(3, 5);
                            String LongitSec = String.format(Locale.getDefault(), "%02.05f", Double.valueOf(LongitudeStr.substring(5)) * 60);
                            gpsLongitudeView.setText(String.format("%s %s", LongitDeg.concat("°").concat(LongitMin).concat("'").concat(LongitSec).concat("\""), longitudeHemisphere));
                            break;
                        }
                        default:
                            break;
                    }
                    // The sign of the altitude picks the label for above or below sea level. The
                    // value is shown as parsed, followed by the unit field.
                    String altitVal = gpsAltitudeValue >= 0 ? getString(R.string.gps_nad_ur_morya) : getString(R.string.gps_nizhe_ur_morya);
                    gpsAltitudeView.setText(String.format("%s %s %s", gpsAltitudeValue, AltitudeStr, altitVal));
                }
                // The caption reads like "GPS (5/9)", satellites used over satellites in view.
                // While the GPS provider is disabled, neither the views nor this caption change.
                gpsButton.setText(String.format("%s (%s/%s)", getString(R.string.ui_GPS), SatsInUseStr, SatsInViewStr));
            }
        } else {                               //если GPS не инициализирован
            gpsLatitudeView.setText("");
            gpsLongitudeView.setText(getString(R.string.gps_off));
            gpsAltitudeView.setText("");
            gpsButton.setText(getString(R.string.ui_GPS));
        }
    }

    /**
     * The snapshot is taken before the note dialog opens, so the logged data belong to the click
     * even if typing takes a while. updateNote writes the entry when the dialog closes.
     */
    public void onClick_toLog(View arg0) {
        // делает снимок и пишет его в базу (сразу или после диалога заметки)
        collectRecord();           //запихиваем снимок в записываемую ассоциативную таблицу
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("checkbox_noteclick", false)) {
            //создание диалога создания новой записи в лог
            NoteDialog noteDialog = new NoteDialog();
            Bundle args = new Bundle();
            args.putInt("Title", R.string.dialog_note_title_enter);
            args.putInt("Hint", R.string.dialog_note_hint);
            noteDialog.setArguments(args);
            noteDialog.show(getSupportFragmentManager(), null);
        } else {
            toLog(null);
        }
    }

    /**
     * Reads first, then displays, because refreshDisplay only shows the fields that
     * readCellLocation fills. Without coarse location permission, the read does nothing and the
     * old values are shown again.
     */
    public void onClickgetInfo(View view) {
        readCellLocation();
        refreshDisplay();
    }

    /**
     * Binds the views, restores the orientation, sets up telephony, the listener objects and the
     * database, creates the collections, writes first-run defaults, styles the graph and posts a
     * persistent notification.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        setContentView(R.layout.activity__main);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // mState holds the orientation that onDestroy saved. The landscape kind again depends on
        // checkbox_orientation.
        landscapeMode = prefs.getBoolean("mState", false);
        if (landscapeMode) {
            if (prefs.getBoolean("checkbox_orientation", false)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);                    //по дефаулту вертикальный
        }
        // Starts with "?" until formatSector writes a real label.
        sectorLabelText = getString(R.string.ui_sect) + " ?";

        mainLayout = findViewById(R.id.idMainLayout);

        descTaView = findViewById(R.id.idDescriptionTA);
        taRow = findViewById(R.id.idTArow);

        taView = findViewById(R.id.idTA);
        taMetersView = findViewById(R.id.idTAm);
        netTypeView = findViewById(R.id.idNetType);
        mccView = findViewById(R.id.idMCC);
        mncView = findViewById(R.id.idMNC);
        lacHexView = findViewById(R.id.idLACh);
        lacDecView = findViewById(R.id.idLACd);
        lcidHexView = findViewById(R.id.idLCIDh);
        lcidDecView = findViewById(R.id.idLCIDd);
        rncHexView = findViewById(R.id.idRNCh);
        rncDecView = findViewById(R.id.idRNCd);
        sectorHexView = findViewById(R.id.idCIDh);
        sectorDecView = findViewById(R.id.idCIDd);
        sectorTitleView = findViewById(R.id.idTitleSector);
        sectorAsuLabel = findViewById(R.id.idSectA);
        sectorDbmLabel = findViewById(R.id.idSectD);
        pscHexView = findViewById(R.id.idPSCh);
        pscDecView = findViewById(R.id.idPSCd);
        gpsLatitudeView = findViewById(R.id.idGpsLatit);
        gpsLongitudeView = findViewById(R.id.idGpsLongit);
        gpsAltitudeView = findViewById(R.id.idGpsAltit);
        latitudeView = findViewById(R.id.idLatit);
        longitudeView = findViewById(R.id.idLongit);
        taButton = findViewById(R.id.button_ta);
        titleMncView = findViewById(R.id.idTitleMNC);
        titleLacView = findViewById(R.id.idTitleLAC);
        titleCidView = findViewById(R.id.idTitleCID);
        titleUcidView = findViewById(R.id.idTitleUCID);
        titlePscView = findViewById(R.id.idTitlePSC);
        descMncView = findViewById(R.id.idDescriptionMNC);
        descLacView = findViewById(R.id.idDescriptionLAC);
        descCidView = findViewById(R.id.idDescriptionCID);
        descSectorView = findViewById(R.id.idDescriptionSector);
        descUcidView = findViewById(R.id.idDescriptionUCID);
        neighbourTable = findViewById(R.id.idTableNeighbour);
        timerBox = findViewById(R.id.idCheckTimer);
        autoLogBox = findViewById(R.id.idAutoLog);
        refreshButton = findViewById(R.id.idButRefresh);
        pscRow = findViewById(R.id.idRowPSC);
        ucidRow = findViewById(R.id.idRowUCID);
        rncRow = findViewById(R.id.idRowRNC);

        gpsRow = findViewById(R.id.idRowGps);
        gpsDivider = findViewById(R.id.idRowGpsDiv);

        descPscView = findViewById(R.id.idDescriptionPSC);
        descUcidView = findViewById(R.id.idDescriptionUCID);
        descRncView = findViewById(R.id.idDescriptionRNC);

        latitudeRow = findViewById(R.id.idRowLatit);
        longitudeRow = findViewById(R.id.idRowLongit);
        descLatLongView = findViewById(R.id.idDescriptionLatLong);
        // заведу экземпляр класса для работы с количественными показателями уровня сигнала
        telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        //слушатель уровня сигнала
        signalListener = new SignalListener(this);

        //инициализация БД
        logDatabase = new CellLogDatabase(this);

        gpsButton = findViewById(R.id.idGPS);
        gpsButton.setOnLongClickListener(new MainLongClickListener(this));

        taButton.setOnClickListener(new EditMmiClickListener(this));

        Button inLogButton = findViewById(R.id.idInLog);
        assert inLogButton != null;
        inLogButton.setOnLongClickListener(new NoteDialogLongClickListener(this));

        //обработчик чекбокса таймера
        timerBox.setOnClickListener(new TimerCheckClickListener(this));

        //обработчик чекбокса автологирования
        autoLogBox.setOnClickListener(new AutoLogCheckClickListener(this));

        timerBox.setChecked(prefs.getBoolean("Timer", true));
        autoLogBox.setChecked(prefs.getBoolean("AutoLog", false));
        //проинициализирнём массив лога
        cellRecords = new ArrayList<>();            //пока пустой
        snapshotRecords = new ArrayList<>();
        logFields = new HashMap<>();

        // RefreshController.setRefreshing is told whether the Timer preference is on, with a
        // default of on.
        if (prefs.getBoolean("Timer", true)) {
            RefreshController.setRefreshing(this, true);
        } else {
            RefreshController.setRefreshing(this, false);
        }

        // настройки по умолчанию при первом запуске
        if (prefs.getInt("Templates_size", 0) == 0) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("Templates_size", 1);
            ed.putString("Template_0", getString(R.string.CoordBS));
            ed.apply();
        }
        if (prefs.getInt("Loglist_size", 0) == 0) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("Loglist_size", 1);
            ed.putString("Loglist_" + String.valueOf(0), "Основной");
            ed.putString("LoglistId_" + String.valueOf(0), "0");
            ed.apply();
        }

        if (prefs.getInt("log", -1) == -1) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("log", 0);
            ed.apply();
        }
        // "Error" marks a missing log_name. onOptionsItemSelected uses a similar fallback text
        // when passing the name.
        if (prefs.getString("log_name", "Error").equals("Error")) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("log_name", getString(R.string.main_logname));
            ed.apply();
        }

        // styleSignalPlot reads prefs, so prefs must already be set here.
        signalPlot = findViewById(R.id.graphicsWindow);
        styleSignalPlot(signalPlot);                //инит

        //постоянное уведомление о работе приложения
        Context context = getApplicationContext();
        // CLEAR_TOP with SINGLE_TOP brings back the running activity when the notification is
        // tapped, instead of stacking a new one.
        Intent notificationIntent = new Intent(context, Main_Activity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Resources res = context.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentIntent(intent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setContentTitle(getString(R.string.cellul_is_run))
                .setContentText(getString(R.string.exit_button_back));

        Notification n = builder.build();
        // FLAG_NO_CLEAR keeps the notification from being swiped away. onDestroy cancels it by the
        // same id, 0.
        n.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, n);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu__main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The orientation is saved under mState for the next onCreate.
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("mState", landscapeMode);
        ed.apply();

        // Listening stops before GPS and the timer are shut down. GPS is toggled only when its
        // preference is on and it runs, so a refused location request starts nothing here.
        telephony.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        if (prefs.getBoolean("checkbox_rowgps", true) && null != GpsTracker.listener) {
            GpsTracker.toggle(appContext); //стоп
        }
        RefreshController.setRefreshing(appContext, false);
        notificationManager.cancel(0);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The log screen gets coordText for its map, the screen width as a string, and the current
        // log id and name.
        if (id == R.id.action_log) {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            String WidthPixScreen = String.valueOf(outMetrics.widthPixels);
            Intent intent = new Intent(this, Log_Activity.class);
            intent.putExtra("CoordForMap", coordText);
            intent.putExtra("WidthPixScreen", WidthPixScreen);
            intent.putExtra("Log", prefs.getInt("log", -1));
            intent.putExtra("LogName", prefs.getString("log_name", "Error (idLog: " + String.valueOf(prefs.getInt("log", -1)) + ")"));
            startActivity(intent);
        } else if (id == R.id.action_settings_log) {
            Intent intent = new Intent(this, SettingsLog_Activity.class);
            startActivity(intent);
        } else if (id == R.id.action_orientation) {
            //переключение ориентации
            toggleOrientation();
        } else if (id == R.id.action_settings_logs) {
            Intent intent = new Intent(this, LogsManagement_Activity.class);
            startActivity(intent);
        } else if (id == R.id.action_current_log) {
            FragmentManager fm = getSupportFragmentManager(); //откроет диалог выбора текущего лога
            LogListDialog currentLogDialog = new LogListDialog();
            currentLogDialog.show(fm, "dialog");
        } else if (id == R.id.action_netsettings) {
            // system_config works as a "try the next screen" flag: 1 while no activity was found,
            // 0 once one opened or an error toast was shown. Up to three screens are tried: data
            // roaming settings, then two activities of the phone package by class name.
            int system_config = 1;
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);// сетевые параметры телефона
            try {
                startActivity(intent);
                system_config = 0;
            } catch (ActivityNotFoundException ignore) {
                // пробуем следующий вариант
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.ui_error) + ": " + e.toString(), Toast.LENGTH_LONG).show();
                system_config = 0;
            }
            if (system_config != 0) {                                     //если не удалось, то пробуем другой экран
                Intent NetworkSettings = new Intent(Intent.ACTION_MAIN);
                NetworkSettings.setClassName("com.android.phone", "com.android.phone.MobileNetworkSettings");
                try {
                    startActivity(NetworkSettings);
                    system_config = 0;
                } catch (ActivityNotFoundException ignore) {
                    system_config = 1;
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.ui_error) + ": " + e.toString(), Toast.LENGTH_LONG).show();
                    system_config = 0;
                }
            }
            if (system_config != 0) {                                     //если не удалось, то пробуем другой экран
                Intent SystemNetworkSettings = new Intent(Intent.ACTION_MAIN);
                SystemNetworkSettings.setClassName("com.android.phone", "com.android.phone.Settings");
                try {
                    startActivity(SystemNetworkSettings);
                } catch (ActivityNotFoundException noSystemNetworkSettings) {
                    Toast.makeText(this, getString(R.string.ui_none_systemsettings), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.ui_error) + ": " + e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.action_help) {
            Intent intent = new Intent(this, Help_Activity.class);
            intent.putExtra("file", "function.html");
            startActivity(intent);
        } else if (id == R.id.action_about) {
            Intent intent = new Intent(this, Help_Activity.class);
            intent.putExtra("file", "about.html");
            startActivity(intent);
        } else if (id == 1000) {
            dialNumber(prefs.getString("edit_mmi", "*#"));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * These request codes are matched in onRequestPermissionsResult, which also matches code 3 as
     * a literal.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1;
    static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 2;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 5;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: { // для всех вышек
                // Code 1 is the joint coarse and fine request from onStart. Tracking starts only
                // if both entries were granted; otherwise a toast explains the refusal.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    startLocationTracking();
                } else {
                    Toast.makeText(this,
                            R.string.secur_coarse_location_no,
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: { // для gps
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Code 2 toggles GPS with the activity as context after a grant. Code 3 below
                    // does the same with appContext and shows nothing on refusal.
                    GpsTracker.toggle(this);
                } else {
                    Toast.makeText(this,
                            R.string.secur_fine_location_no,
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 3: { // переключение gps
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GpsTracker.toggle(appContext);
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: { // (5)
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The number is read again from edit_mmi, because dialNumber does not keep the
                    // value it was asked to dial.
                    dialNumber(prefs.getString("edit_mmi", "*#"));
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs on every return to the foreground. Permissions are checked again, signal listening and
     * the GPS state are applied again, and the graph's visibility follows checkbox_rowgraph, which
     * may have changed while the activity was stopped.
     */
    protected void onStart() {
        super.onStart();
        // проверяется снова
        if ((ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
        } else {
            // Permission has already been granted
            startLocationTracking();
        }
        if (prefs.getBoolean("checkbox_rowgraph", true)) {        //график появляется
            signalPlot.setVisibility(View.VISIBLE);
        } else {                         //без графика
            signalPlot.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sorting works on a copy because readCellInfo and readCellLocation rely on index 0 of
     * cellRecords being the first reported cell.
     */
    public void refreshNeighbourTable() {     // выводит список соседних базовых
        @SuppressWarnings("unchecked")  //зачем: cast for Object.clone()
        ArrayList<ContentValues> localNeighbourList = (ArrayList<ContentValues>) cellRecords.clone();
        if (prefs.getBoolean("checkbox_neighbours", false)) {
            // With checkbox_neighbours on, rows are ordered by SignalComparator, and the red row
            // then need not be at the top.
            Collections.sort(localNeighbourList, new SignalComparator(this));
        }
        // The table is rebuilt on each refresh: all rows are removed, then the header row and one
        // row per record are added.
        neighbourTable.removeAllViews();

        // добавим строку заголовков в таблицу соседей
        addNeighbourRow(neighbourTable, Typeface.NORMAL, Color.GRAY, areaLabel, sectLabel, neighbourPrimaryLabel, neighbourNetLabel, dbmLabel, "", false);

        // добавим строки в таблицу соседей
        if (localNeighbourList.size() > 0) {
            for (int i = 0; i < localNeighbourList.size(); i++) {
                // Values are read with get(...).toString(), so each record must hold every key
                // that addCellRecord writes. The "dbm" value fills the level column.
                addNeighbourRow(neighbourTable, Typeface.NORMAL, Color.BLACK,
                        localNeighbourList.get(i).get("lac").toString(),    //LAC
                        localNeighbourList.get(i).get("cid").toString(),    //CID
                        localNeighbourList.get(i).get("psc").toString(),    //PSC
                        localNeighbourList.get(i).get("nettype").toString(),//Вид сети
                        localNeighbourList.get(i).get("dbm").toString(),    //Уровень сигнала, дБм
                        localNeighbourList.get(i).get("rsxx").toString(),   //RSSI/RSCP
                        Boolean.valueOf(localNeighbourList.get(i).get("firststr").toString()));
            }
        } else {                          //или вставить её пустой
            // An empty poll still shows one placeholder row of dashes.
            addNeighbourRow(neighbourTable, Typeface.NORMAL, Color.BLACK, "-", "-", "-", "-", "-", "-", false);
        }
    }

    /**
     * Shows or hides the optional rows and sets titles, descriptions and neighbour header labels
     * for networkMode. PSC/PCI and UCID/eNB rows appear for LTE and UMTS, RNC only for UMTS, base
     * coordinates only for CDMA, and TA only for LTE. locationKind only produces 0..4, and other
     * values would change nothing.
     */
    public void applyNetworkLayout() {
        // по текущему значению networkMode настраивает вид опрашивателя.

        if (networkMode == 4) {             // LTE
            pscRow.setVisibility(View.VISIBLE);
            ucidRow.setVisibility(View.VISIBLE);
            rncRow.setVisibility(View.GONE);
            descPscView.setVisibility(View.VISIBLE);
            descUcidView.setVisibility(View.VISIBLE);
            descRncView.setVisibility(View.GONE);
            latitudeRow.setVisibility(View.GONE);
            longitudeRow.setVisibility(View.GONE);
            descLatLongView.setVisibility(View.GONE);
            taRow.setVisibility(View.VISIBLE);
            descTaView.setVisibility(View.VISIBLE);
            titleMncView.setText(getString(R.string.ui_mnc));
            if (descMncView != null) {
                descMncView.setText(getString(R.string.ui_mnc_descr));
            }
            titleLacView.setText(getString(R.string.ui_tac));
            if (descLacView != null) {
                descLacView.setText(getString(R.string.ui_tac_descr));
            }
            titleCidView.setText(getString(R.string.ui_eci));
            if (descCidView != null) {
                descCidView.setText(getString(R.string.ui_eci_descr));
            }
            if (descSectorView != null) {
                // rsrpMode from readCellInfo picks between the RSRP and RSSI descriptions of the
                // LTE sector level.
                if (rsrpMode) {
                    descSectorView.setText(getString(R.string.ui_sector_descr_rsrp));
                } else {
                    descSectorView.setText(getString(R.string.ui_sector_descr_rssi));
                }
            }

            titlePscView.setText(getString(R.string.ui_pci));
            descPscView.setText(getString(R.string.ui_pci_descr));
            titleUcidView.setText(getString(R.string.ui_enbid));
            descUcidView.setText(getString(R.string.ui_enbid_descr));
            areaLabel = getString(R.string.area); //лок.обл./nid
            sectLabel = getString(R.string.sect); //сектор/bid
            neighbourPrimaryLabel = getString(R.string.ui_pci_neighbour);
            neighbourNetLabel = getString(R.string.ui_nettype_neighbour);
            dbmLabel = getString(R.string.dbm);

        } else if (networkMode == 3) {          // CDMA
            pscRow.setVisibility(View.GONE);
            ucidRow.setVisibility(View.GONE);
            rncRow.setVisibility(View.GONE);
            descPscView.setVisibility(View.GONE);
            descUcidView.setVisibility(View.GONE);
            descRncView.setVisibility(View.GONE);
            latitudeRow.setVisibility(View.VISIBLE);
            longitudeRow.setVisibility(View.VISIBLE);
            descLatLongView.setVisibility(View.VISIBLE);
            taRow.setVisibility(View.GONE);
            descTaView.setVisibility(View.GONE);
            titleMncView.setText(getString(R.string.ui_sid));
            if (descMncView != null) {
                descMncView.setText(getString(R.string.ui_sid_descr));
            }
            titleLacView.setText(getString(R.string.ui_nid));
            if (descLacView != null) {
                descLacView.setText(getString(R.string.ui_nid_descr));
            }
            titleCidView.setText(getString(R.string.ui_bid));
            if (descCidView != null) {
                descCidView.setText(getString(R.string.ui_bid_descr));
            }
            if (descSectorView != null) {
                descSectorView.setText(getString(R.string.ui_sector_bid_rssi));
            }
            areaLabel = getString(R.string.ui_nid_neighbour); //лок.обл./nid
            sectLabel = getString(R.string.ui_bid_neighbour); //сектор/bid
            neighbourPrimaryLabel = getString(R.string.ui_psc_neighbour);
            neighbourNetLabel = getString(R.string.ui_nettype_neighbour);
            dbmLabel = getString(R.string.dbm);

        } else if (networkMode == 1) {          // GPRS/EDGE
            pscRow.setVisibility(View.GONE);
            ucidRow.setVisibility(View.GONE);
            rncRow.setVisibility(View.GONE);
            descPscView.setVisibility(View.GONE);
            descUcidView.setVisibility(View.GONE);
            descRncView.setVisibility(View.GONE);
            latitudeRow.setVisibility(View.GONE);
            longitudeRow.setVisibility(View.GONE);
            descLatLongView.setVisibility(View.GONE);
            taRow.setVisibility(View.GONE);
            descTaView.setVisibility(View.GONE);
            titleMncView.setText(getString(R.string.ui_mnc));
            if (descMncView != null) {
                descMncView.setText(getString(R.string.ui_mnc_descr));
            }
            titleLacView.setText(getString(R.string.ui_lac));
            if (descLacView != null) {
                descLacView.setText(getString(R.string.ui_lac_descr));
            }
            titleCidView.setText(getString(R.string.ui_cid));
            if (descCidView != null) {
                descCidView.setText(getString(R.string.ui_cid_descr));
            }
            if (descSectorView != null) {
                descSectorView.setText(getString(R.string.ui_sector_descr_cid_rssi));
            }
            areaLabel = getString(R.string.area); //лок.обл./nid
            sectLabel = getString(R.string.sect); //сектор/bid
            // GPRS/EDGE shows a dash over the PSC column of the neighbour table.
            neighbourPrimaryLabel = "-"; //PSC
            neighbourNetLabel = getString(R.string.ui_nettype_neighbour);
            dbmLabel = getString(R.string.dbm);

        } else if (networkMode == 2) {          // UMTS
            pscRow.setVisibility(View.VISIBLE);
            ucidRow.setVisibility(View.VISIBLE);
            rncRow.setVisibility(View.VISIBLE);
            descPscView.setVisibility(View.VISIBLE);
            descUcidView.setVisibility(View.VISIBLE);
            descRncView.setVisibility(View.VISIBLE);
            latitudeRow.setVisibility(View.GONE);
            longitudeRow.setVisibility(View.GONE);
            descLatLongView.setVisibility(View.GONE);
            taRow.setVisibility(View.GONE);
            descTaView.setVisibility(View.GONE);
            titleMncView.setText(getString(R.string.ui_mnc));
            if (descMncView != null) {
                descMncView.setText(getString(R.string.ui_mnc_descr));
            }
            titleLacView.setText(getString(R.string.ui_lac));
            if (descLacView != null) {
                descLacView.setText(getString(R.string.ui_lac_descr));
            }
            titleCidView.setText(getString(R.string.ui_sac));
            if (descCidView != null) {
                descCidView.setText(getString(R.string.ui_sac_descr));
            }
            if (descSectorView != null) {
                descSectorView.setText(getString(R.string.ui_sector_descr_sac_rssi));
            }
            titlePscView.setText(getString(R.string.ui_psc));
            descPscView.setText(getString(R.string.ui_psc_descr)); //PSC
            titleUcidView.setText(getString(R.string.ui_ucid));
            descUcidView.setText(getString(R.string.ui_ucid_descr));
            areaLabel = getString(R.string.area); //лок.обл./nid
            sectLabel = getString(R.string.sect); //сектор/bid
            neighbourPrimaryLabel = getString(R.string.ui_psc_neighbour);
            neighbourNetLabel = getString(R.string.ui_nettype_neighbour);
            dbmLabel = getString(R.string.dbm);
        } else if (networkMode == 0) {          // если undefined
            pscRow.setVisibility(View.GONE);
            ucidRow.setVisibility(View.GONE);
            rncRow.setVisibility(View.GONE);
            descPscView.setVisibility(View.GONE);
            descUcidView.setVisibility(View.GONE);
            descRncView.setVisibility(View.GONE);
            latitudeRow.setVisibility(View.GONE);
            longitudeRow.setVisibility(View.GONE);
            descLatLongView.setVisibility(View.GONE);
            taRow.setVisibility(View.GONE);
            descTaView.setVisibility(View.GONE);
            // Mode 0 puts "???:" in the titles and the unsupported-network text in every
            // description. All neighbour headers become "-".
            titleMncView.setText("???:");
            if (descMncView != null) {
                descMncView.setText(getString(R.string.ui_unsupported_nettype));
            }
            titleLacView.setText("???:");
            if (descLacView != null) {
                descLacView.setText(getString(R.string.ui_unsupported_nettype));
            }
            titleCidView.setText("???:");
            if (descCidView != null) {
                descCidView.setText(getString(R.string.ui_unsupported_nettype));
            }
            if (descSectorView != null) {
                descSectorView.setText(getString(R.string.ui_unsupported_nettype));
            }
            areaLabel = "-"; //лок.обл./nid
            sectLabel = "-"; //сектор/bid
            neighbourPrimaryLabel = "-";
            neighbourNetLabel = "-";
            dbmLabel = "-";
        }


    }

    /**
     * Without coarse location permission the whole read is skipped, and the fields and timestamps
     * keep their previous values.
     */
    public void readCellLocation() {
        // читает с телефона значения lac cid networkType psc о вышке здесь и сейчас и присваивает их полям.
        if (ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            readCellInfo();                                     //прочитает инфу о ячейках в cellRecords
            // Date and time come from two separate Date objects, formatted with Locale.ROOT as
            // dd.MM.yyyy and HH:mm:ss.
            dateStamp = new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(new Date()); // новые значения времени опроса телефона
            timeStamp = new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date());   // новые значения времени опроса телефона
            networkType = telephony.getNetworkType();             // вид сети
            networkMode = locationKind(networkType);            // определим режим сети
            String operatorCode = telephony.getNetworkOperator(); // это сам код (String).
            // Country and operator are updated only for a code of five or more characters, so an
            // empty code keeps the last texts.
            if ((operatorCode != null)
                    && (operatorCode.length() >= 5)) {
                countryText = countryName(operatorCode);
                operatorText = operatorName(operatorCode);
            }

            if (networkMode == 4) {                                         // LTE
                // Below API 17 readNeighbourCells gives no serving identity, so the LTE fields are
                // set to -1.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                    lacValue = -1;
                    cidValue = -1;
                    pscValue = -1;
                    lcidValue = -1;
                } else {
                    // With no cells read, the LTE fields keep their previous values. rncValue and
                    // the base coordinates are not touched on the LTE path, and the LTE layout
                    // hides their rows.
                    if (!cellRecords.isEmpty()) {                           //в зоне есть ячейки
                        lacValue = cellRecords.get(0).getAsInteger("lac");  // TAC
                        cidValue = cellRecords.get(0).getAsInteger("cid");  // ECI
                        pscValue = cellRecords.get(0).getAsInteger("psc");
                        // The ECI carries the eNB id above its low 8 bits. For example, ECI
                        // 1715004 (0x1A2B3C) gives eNB id 6699 (0x1A2B). formatSector then shows
                        // the low byte 0x3C as the sector.
                        lcidValue = (cidValue / 256);                        //eNodeB id
                    }
                }
            } else {
                CellLocation location = telephony.getCellLocation();
                if (location != null) {
                    if (location instanceof GsmCellLocation) {
                        GsmCellLocation loc = (GsmCellLocation) location;
                        lacValue = loc.getLac();
                        lcidValue = loc.getCid();
                        // The GSM/UMTS cell id packs the RNC above bit 16. For example, 74565
                        // (0x12345) gives RNC 1 and CI 0x2345 = 9029. lcidValue keeps the full
                        // 74565, and that value is what the LCID fields show.
                        rncValue = loc.getCid() >> 16; //RNC
                        cidValue = loc.getCid() - (rncValue << 16); //CI (Cell Identity)
                        pscValue = loc.getPsc();
                    } else if (location instanceof CdmaCellLocation) {
                        CdmaCellLocation loc = (CdmaCellLocation) location;
                        // On CDMA the SID replaces the operator text that operatorName produced
                        // above.
                        operatorText = String.valueOf(loc.getSystemId()); // SID вместо MNC
                        lacValue = loc.getNetworkId();
                        cidValue = loc.getBaseStationId();
                        baseLatitude = loc.getBaseStationLatitude();
                        baseLongitude = loc.getBaseStationLongitude();
                    } else {
                        // An unknown location class resets every cell field to -1, and so does a
                        // null location below.
                        lacValue = -1;
                        lcidValue = -1;
                        rncValue = -1;
                        cidValue = -1;
                        pscValue = -1;
                        baseLatitude = -1;
                        baseLongitude = -1;
                    }
                } else {
                    lacValue = -1;
                    lcidValue = -1;
                    rncValue = -1;
                    cidValue = -1;
                    pscValue = -1;
                    baseLatitude = -1;
                    baseLongitude = -1;
                }
            }
            // formatSector reads networkMode, so it has to run after locationKind above. A
            // cidValue of -1 turns all three sector texts into "-".
            formatSector(cidValue);
        }
    }

    /**
     * Pushes the fields into the views and extends the graph. With AutoLog on, it also writes a
     * log entry when the cell changes. Everything after the GPS update runs in one try block, so
     * an exception stops the remaining updates and shows its message in a toast.
     */
    public void refreshDisplay() {
        //выводит все данные из полей на экран, при автологировании пишет в базу

        onClick_GPS(null);

        try {
            setTitle(getString(R.string.app_name) + " - " + telephony.getNetworkOperatorName());
            // applyNetworkLayout must come before refreshNeighbourTable below, which needs the
            // header labels it sets.
            applyNetworkLayout();


            if (netTypeView != null) {
                // Without an available mobile network the type view shows "no network", but the
                // raw networkType is kept.
                if (!hasMobileData(this)) {         //если нет мобильных данных, выводим, что "сетей нет"
                    netTypeView.setText(R.string.no_network);
                } else {
                    netTypeView.setText(networkTypeName(networkType));
                }
            }

            if (sectorHexView != null) {
                sectorHexView.setText(sectorHexText);
            }

            if (sectorDecView != null) {
                sectorDecView.setText(sectorDecText);
            }

            if (sectorTitleView != null) {
                sectorTitleView.setText(sectorLabelText);
            }

            if (mccView != null) {
                mccView.setText(countryText);
            }

            if (mncView != null) {
                mncView.setText(operatorText);
            }

            // The hex LAC is padded to four digits, so 1234 becomes "04D2".
            if ((lacValue == -1)) {
                if (lacHexView != null) {
                    lacHexView.setText("-");
                }
                if (lacDecView != null) {
                    lacDecView.setText("-");
                }
            } else {
                if (lacHexView != null) {
                    lacHexView.setText(String.format("%04X", lacValue));
                }
                if (lacDecView != null) {
                    lacDecView.setText(String.valueOf(lacValue));
                }
            }

            // теперь уровень сигнала от нашей ячейки
            if ((hasMobileData(this)) && (signalAsu != 99)) {
                // Reached only when a mobile network is available and signalAsu is not 99.
                // signalDbm is printed as it is.
                if (sectorAsuLabel != null) {
                    sectorAsuLabel.setText(String.format("%s asu", String.valueOf(signalAsu)));
                }
                if (sectorDbmLabel != null) {
                    sectorDbmLabel.setText(String.format("%s %s", String.valueOf(signalDbm), getString(R.string.dbm)));
                }
            } else {
                if (sectorAsuLabel != null) {
                    sectorAsuLabel.setText("-");
                }
                if (sectorDbmLabel != null) {
                    sectorDbmLabel.setText("-");
                }
            }

            if (timingAdvance == -1) {
                if (taView != null) {
                    taView.setText("-");
                }
                if (taMetersView != null) {
                    taMetersView.setText("-");
                }
            } else {
                // один шаг TA - около 547 м
                if (taView != null) {
                    taView.setText(String.valueOf(timingAdvance));
                }
                if (taMetersView != null) {
                    // TA appears as a range one step wide: TA 3 gives taMeters 1641, shown as
                    // "1641-2188" with the metre label.
                    taMetersView.setText(String.format("%s-%s %s", String.valueOf(taMeters), String.valueOf(taMeters + 547), getString(R.string.m)));
                }
            }

            // добавим информацию о соседних базовых
            refreshNeighbourTable();

            //заполнение полей из полученных данных
            if (pscValue == -1) {
                if (pscHexView != null) {
                    pscHexView.setText("-");
                }
                if (pscDecView != null) {
                    pscDecView.setText("-");
                }

            } else {
                if (pscHexView != null) {
                    pscHexView.setText(String.format("%X", pscValue));
                }
                if (pscDecView != null) {
                    pscDecView.setText(String.valueOf(pscValue));
                }
            }

            // The LCID fields show lcidValue. On GSM/UMTS that is the full cell id, and on LTE it
            // is the eNB id.
            if (lcidHexView != null) {
                lcidHexView.setText(String.format("%X", lcidValue));
            }
            if (lcidDecView != null) {
                lcidDecView.setText(String.valueOf(lcidValue));
            }

            // RNC and base coordinates are printed without a -1 check. Their rows are hidden
            // outside UMTS and CDMA.
            if (rncHexView != null) {
                rncHexView.setText(String.format("%X", rncValue));
            }
            if (rncDecView != null) {
                rncDecView.setText(String.valueOf(rncValue));
            }
            if (latitudeView != null) {
                latitudeView.setText(String.valueOf(baseLatitude));
            }
            if (longitudeView != null) {
                longitudeView.setText(String.valueOf(baseLongitude));
            }

            // A point is added only for -140..-40 dBm, the fixed range of the axis. Other polls
            // leave both series unchanged, so skipped polls leave no gap on the time axis.
            if ((prefs.getBoolean("checkbox_rowgraph", true)) && ((signalDbm >= -140) && (signalDbm <= -40))) {
                // добавим новый сигнал в список графика
                if (rssiSeries.size() > graphSeconds) {
                    rssiSeries.removeFirst();
                }
                if (rscpSeries.size() > graphSeconds) {
                    rscpSeries.removeFirst();
                }
                if (prefs.getBoolean("checkbox_rssi", true)) {
                    rssiSeries.addLast(null, signalDbm);
                } else {
                    // A null keeps this series as long as the other one while leaving this point
                    // empty.
                    rssiSeries.addLast(null, null);
                }
                // An rscpValue of -1 means the first row had no level, and a null is added
                // instead.
                if ((prefs.getBoolean("checkbox_rscp", true)) && (rscpValue != -1)) {
                    rscpSeries.addLast(null, rscpValue);
                } else {
                    rscpSeries.addLast(null, null);
                }
                signalPlot.redraw();
            }

            // если включено автологирование, то выполним его:
            if (prefs.getBoolean("AutoLog", false)) {
                // An entry is written only when the cell id is known and differs from
                // AutoLog_LastCID. toLog stores the id there, so staying on one cell writes a
                // single entry. collectRecord comes first because toLog reads its snapshot.
                if ((prefs.getInt("AutoLog_LastCID", -1) != cidValue) && (cidValue > -1)) {
                    Toast.makeText(this, getString(R.string.ui_bs) + String.valueOf(cidValue) + getString(R.string.ui_bs_in_log),
                            Toast.LENGTH_SHORT).show();
                    collectRecord();
                    toLog(null);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the snapshot from collectRecord and never reads fresh data, so logFields and
     * snapshotRecords must already be filled. The current cidValue, not the one in the snapshot,
     * is saved as AutoLog_LastCID, so a manual log also stops an autolog for that cell.
     */
    public void toLog(@SuppressWarnings("UnusedParameters") View arg0) { // пишет снимок в базу
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("AutoLog_LastCID", cidValue);
        ed.apply();
        // пишем
        logDatabase.open();
        // The entry goes to the log whose id is in the "log" preference, and the returned row id
        // links each neighbour record below. NetMode is parsed back into an int, so logFields must
        // contain it.
        long returnvalue = logDatabase.insertLog(prefs.getInt("log", -1), 0,
                logFields.get("DateStamp"), logFields.get("TimeStamp"),
                logFields.get("tvNetType"), logFields.get("tvMCC"), logFields.get("tvMNC"),
                logFields.get("tvLACd"), logFields.get("tvLACh"), logFields.get("tvLCIDd"),
                logFields.get("tvLCIDh"), logFields.get("tvRNCd"), logFields.get("tvRNCh"),
                logFields.get("tvCIDd"), logFields.get("tvCIDh"), logFields.get("tvSectA"),
                logFields.get("tvSectD"), logFields.get("tvTA"), logFields.get("tvTAm"),
                logFields.get("tvLatit"), logFields.get("tvLongit"), logFields.get("tvPSCd"),
                logFields.get("tvPSCh"), logFields.get("GPSlatitude"), logFields.get("latitNS"),
                logFields.get("GPSlongitude"), logFields.get("longitEW"), logFields.get("GPSaltitude"),
                Integer.valueOf(logFields.get("NetMode")), noteTitle, noteText);

        //запись соседей
        for (int i = 0; i < snapshotRecords.size(); i++) {
            // Neighbours come from snapshotRecords, the copy made at collectRecord time, so a poll
            // between the click and the closing of the note dialog does not change them.
            logDatabase.insertNeighbour(returnvalue, snapshotRecords.get(i));
        }

        // The database is opened and closed around each write.
        logDatabase.close();
    }
}
