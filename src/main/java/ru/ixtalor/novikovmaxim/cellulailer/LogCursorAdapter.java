/*
 * Binds each row of a log cursor to a list item: a bold date and time header, a line of cell
 * parameters chosen by boolean preferences, optional neighbouring cells from a second query, an
 * italic note, a mark checkbox and a photo thumbnail. newView inflates the row and stores its
 * checkbox as the row's tag so bindView can reach it without a lookup. bindView sets photoSize
 * from the hosting Log_Activity before asking Picasso to load, because ResizeRotateTransformation
 * reads that field to size the bitmap. Listeners created on each bind carry the row _id and photo
 * Uri to MarkClickListener and PhotoClickListener, which reach the activity through the context
 * field.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * Класс для адаптера курсора
 */
public class LogCursorAdapter extends CursorAdapter {

    /**
     * Kept from the constructor and cast to Log_Activity in bindView and in the listeners, so the
     * adapter only works when created with that activity as its context.
     */
    Context context;
    /**
     * Holds the constructor's cursor; bindView reads the cursor passed to it, which shadows this
     * field.
     */
    Cursor cursor;
    /**
     * Reloaded on every bind.
     */
    SharedPreferences settings;
    /**
     * Thumbnail width in pixels, a quarter of the activity's screenWidth, recomputed on every bind
     * and read by ResizeRotateTransformation; a 1080-pixel screen gives 270.
     */
    int photoSize;
    /**
     * One transformation shared by all rows; it keeps a reference to this adapter so it reads
     * photoSize when Picasso runs it, not when it is created.
     */
    Transformation transformation = new ResizeRotateTransformation(this);

    public final String logTag = "SAM";

    /**
     * Конструктор для адаптера курсора
     * @param context Связанный контекст
     * @param c Курсор с данными для показа
     * @param f Флаги поведения
     */
    public LogCursorAdapter(Context context, Cursor c, int f) {
        super(context, c, f);
        this.context = context;
        cursor = c;
    }

    /**
     * Создаем разметку для элементов списка
     * @param context Контекст, в котором работаем
     * @param cursor Курсор, сюда передаваемый
     * @param parent Родительская разметка
     * @return Созданная разметка
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item__log, parent, false);

        // The mark checkbox becomes the root view's tag and bindView casts that tag back to
        // CheckBox, so R.id.idMark must stay a CheckBox.
        View ch = view.findViewById(R.id.idMark);

        view.setTag(ch);

        return view;
    }

    /**
     * Заполняем созданную разметку значениями
     * @param view Созданная разметка
     * @param context Контекст, в котором работаем
     * @param cursor Курсор с данными для показа
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Получаем ImageView для фотографии
        ImageView photoView = view.findViewById(R.id.idPhoto);
        // Clears the image left in a recycled row so the previous record's photo does not show
        // while the new load is pending.
        photoView.setImageBitmap(null);
        // Ширина фото - четверть ширины экрана
        photoSize = ((Log_Activity) this.context).screenWidth / 4;

        // Получаем TextView для основной информации о соте
        TextView commonView = view.findViewById(R.id.idCommon);
        // Получаем TextView для заметки
        TextView noteView = view.findViewById(R.id.idNote);

        // Labels default to "?" and keep it for netmode 0 or any value without a case; netmode 3,
        // for example, turns them into SID, NID and BID.
        String MNC = "?";
        String LAC = "?";
        String ID = "?";
        // Если тип сети указан, то заменим метки на читабельные
        switch (cursor.getInt(cursor.getColumnIndex("netmode"))) {
            case 0:
                break;
            case 1:
                MNC = "MNC";
                LAC = "LAC";
                ID = "CID";
                break;
            case 2:
                MNC = "MNC";
                LAC = "LAC";
                ID = "SAC";
                break;
            case 3:
                MNC = "SID";
                LAC = "NID";
                ID = "BID";
                break;
            case 4:
                MNC = "MNC";
                LAC = "TAC";
                ID = "ECI";
                break;
        }

        // Получаем сохранённые настройки
        settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Дата и время
        String DateTime = "<b>"+cursor.getString(cursor.getColumnIndex("date"))+", "+cursor.getString(cursor.getColumnIndex("time"))+"</b><br>";
        // Начинаем составлять строку с основной информацией
        String Common = "";
        // Параметры базовых станций
        // В каком виде вывести MCC
        if (settings.getBoolean("checkbox_mcc", false))
            Common += "MCC: <b>"+cursor.getString(cursor.getColumnIndex("mcc"))+"</b>, ";
        else
            Common += "";
        // В каком виде вывести MNC
        if (settings.getBoolean("checkbox_mnc", true))
            Common += MNC+": <b>"+cursor.getString(cursor.getColumnIndex("mnc"))+"</b>, ";
        else
            Common += "";
        // Each key has its own default for when the user never changed it, so with no saved
        // settings the line shows MNC, nettype, LAC(h), the decimal ID, asu, ta and GPS.
        if (settings.getBoolean("checkbox_nettype", true))
            Common += "<b>"+cursor.getString(cursor.getColumnIndex("nettype"))+"</b>, ";
        else
            Common += "";
        // В каком виде вывести LAC/TAC/NID
        if (settings.getBoolean("checkbox_lac_d", false))
            Common += LAC+": <b>"+cursor.getString(cursor.getColumnIndex("lac_d"))+"</b>, ";
        else
            Common += "";
        // Every enabled field appends text ending in ", " so that the trim after the last field
        // can cut exactly two characters; a new field must keep that ending.
        if (settings.getBoolean("checkbox_lac_h", true))
            Common += LAC+"(h): <b>"+cursor.getString(cursor.getColumnIndex("lac_h"))+"</b>, ";
        else
            Common += "";
        // В каком виде вывести CID
        if (settings.getBoolean("checkbox_cid_d", true))
            Common += ID+": <b>"+cursor.getString(cursor.getColumnIndex("cid_d"))+"</b>, ";
        else
            Common += "";
        if (settings.getBoolean("checkbox_cid_h", false))
            Common += ID+"(h): <b>"+cursor.getString(cursor.getColumnIndex("cid_h"))+"</b>, ";
        else
            Common += "";
        // В каком виде вывести RSSI
        if (settings.getBoolean("checkbox_asu", true))
            Common += "<b>"+cursor.getString(cursor.getColumnIndex("asu"))+"</b>, ";
        else
            Common += "";
        // Signal and distance values appear bare, with no label, unlike the identifiers above.
        if (settings.getBoolean("checkbox_dbm", false))
            Common += "<b>"+cursor.getString(cursor.getColumnIndex("dbm"))+"</b>, ";
        else
            Common += "";
        // Расстояние
        if (settings.getBoolean("checkbox_ta", true))
            Common += "<b>"+cursor.getString(cursor.getColumnIndex("ta"))+"</b>, ";
        else
            Common += "";
        if (settings.getBoolean("checkbox_tam", false))
            Common += "<b>"+cursor.getString(cursor.getColumnIndex("tam"))+"</b>, ";
        else
            Common += "";
        // PSC в разных видах
        if (settings.getBoolean("checkbox_psc_d", false))
            Common += "PSC: <b>"+cursor.getString(cursor.getColumnIndex("psc_d"))+"</b>, ";
        else
            Common += "";
        if (settings.getBoolean("checkbox_psc_h", false))
            Common += "PSC(h): <b>"+cursor.getString(cursor.getColumnIndex("psc_h"))+"</b>, ";
        else
            Common += "";

        // LCID в разных видах
        if (settings.getBoolean("checkbox_lcid_d", false))
            Common += "UC-ID: <b>"+cursor.getString(cursor.getColumnIndex("lcid_d"))+"</b>, ";
        else
            Common += "";
        if (settings.getBoolean("checkbox_lcid_h", false))
            Common += "UC-ID(h): <b>"+cursor.getString(cursor.getColumnIndex("lcid_h"))+"</b>, ";
        else
            Common += "";

        // RNC в разных видах
        if (settings.getBoolean("checkbox_rnc_d", false))
            Common += "RNC: <b>"+cursor.getString(cursor.getColumnIndex("rnc_d"))+"</b>, ";
        else
            Common += "";
        if (settings.getBoolean("checkbox_rnc_h", false))
            Common += "RNC(h): <b>"+cursor.getString(cursor.getColumnIndex("rnc_h"))+"</b>, ";
        else
            Common += "";

        // Координаты GPS
        if (settings.getBoolean("checkbox_gps", true))
            Common += "GPS: <b>"+cursor.getString(cursor.getColumnIndex("gps_latit"))+" "+cursor.getString(cursor.getColumnIndex("gps_latit_ns"))+", "+cursor.getString(cursor.getColumnIndex("gps_longit"))+" "+cursor.getString(cursor.getColumnIndex("gps_longit_ew"))+", "+cursor.getString(cursor.getColumnIndex("gps_altit"))+" "+this.context.getString(R.string.m)+"</b>, ";
        else
            Common += "";
        // Виртуальные координаты
        if (settings.getBoolean("checkbox_latlong", false))
            Common += context.getString(R.string.shirota)+": <b>"+cursor.getString(cursor.getColumnIndex("latit"))+"</b>, "+context.getString(R.string.dolgota)+": <b>"+cursor.getString(cursor.getColumnIndex("longit"))+"</b>, ";
        else
            Common += "";

        // Убираем последнюю запятую и пробел после неё, добавляем завершающую точку
        if (!Common.isEmpty())
            Common = Common.substring(0, Common.length()-2) + ".";

        // Информация о соседских БС. Для начала проверим, хочет ли пользователь её видеть
        String Neigh = "";
        // With the neighbour preference off, NeighCount and Neigh stay empty and add nothing to
        // the final text.
        String NeighCount = "";
        String NeighLAC;
        String NeighID;
        String NeighPSC;
        String NeighType;
        String NeighRSSI;

        // A separate database connection is opened for every bound row when neighbours are enabled
        // and closed before leaving the block, so each bind costs one neighbour query.
        if (settings.getBoolean("checkbox_neighbour", false)) {

            // Откроем для работы базу
            CellLogDatabase DBNeigh = new CellLogDatabase(this.context);
            DBNeigh.open();
            // Получим связанные с этой записью соседские БС
            Cursor cNeigh = DBNeigh.queryNeighbours(cursor.getLong(cursor.getColumnIndex("_id")));
            // For count 2 the header becomes "<br><br>" + log_neighbour1 + "2 " + log_neighbour2
            // followed by ":"; for 0 there is no colon and no list.
            int count = cNeigh.getCount();

            // Сколько всего соседей?
            NeighCount = "<br><br>" + context.getString(R.string.log_neighbour1) + String.valueOf(count) + " " +context.getString(R.string.log_neighbour2);

            // Если соседей 0, то смысла продолжать нет
            if (count > 0) {
                // На первую запись

                cNeigh.moveToFirst();

                // Начинаем добавлять соседей с новой строки
                NeighCount = NeighCount + ":";
                // Iterates by count rather than by the result of moveToNext; each pass advances
                // the cursor at its end.
                for (int i = 0; i < count; i++) {
                    NeighLAC = cNeigh.getString(cNeigh.getColumnIndex("lac_n_h"));
                    // A stored "-1" means no value and is shown as "-"; this must happen before
                    // the LTE step, which skips "-" when converting to hex.
                    if (NeighLAC.equals("-1")) NeighLAC = "-";
                    NeighID = cNeigh.getString(cNeigh.getColumnIndex("cid_n_h"));
                    if (NeighID.equals("-1")) NeighID = "-";
                    NeighPSC = cNeigh.getString(cNeigh.getColumnIndex("psc_n_d"));
                    if (NeighPSC.equals("-1")) NeighPSC = "-";
                    NeighType = cNeigh.getString(cNeigh.getColumnIndex("nettype_n"));
                    NeighRSSI = cNeigh.getString(cNeigh.getColumnIndex("asu_n"));

                    // Only these four exact type strings produce a line; a neighbour with any
                    // other nettype_n text is counted in the header but not listed.
                    switch (NeighType) {
                        case ("GSM (2G)"):
                            Neigh += "<br> &#x25CF; " + "LAC" + ": <b>" + NeighLAC + "</b>, " + "CID" + ": <b>" + NeighID + "</b>, " + this.context.getString(R.string.ui_nettype_neighbour) + ": <b>" + NeighType + "</b>, " + "RSSI" + ": <b>" + NeighRSSI + "</b> " + this.context.getString(R.string.dbm);
                            break;
                        case ("UMTS (3G)"):
                            Neigh += "<br> &#x25CF; " + "LAC" + ":  <b>" + NeighLAC + "</b>, " + "SAC" + ":  <b>" + NeighID + "</b>, " + "PSC:  <b>" + NeighPSC + "</b>, " + this.context.getString(R.string.ui_nettype_neighbour) + ":  <b>" + NeighType + "</b>, " + "RSCP" + ":  <b>" + NeighRSSI + "</b> " + this.context.getString(R.string.dbm);
                            break;
                        case ("CDMA (2G)"):
                            Neigh += "<br> &#x25CF; " + "NID" + ":  <b>" + NeighLAC + "</b>, " + "BID" + ":  <b>" + NeighID + "</b>, " + "PSC:  <b>" + NeighPSC + "</b>, " + this.context.getString(R.string.ui_nettype_neighbour) + ":  <b>" + NeighType + "</b>, " + "RSSI" + ":  <b>" + NeighRSSI + "</b> " + this.context.getString(R.string.dbm);
                            break;
                        case ("LTE (4G)"):
                            // LTE identifiers are stored in decimal and shown as uppercase hex, so
                            // "255" becomes "FF"; a non-numeric value makes Integer.valueOf throw
                            // NumberFormatException.
                            if (!NeighLAC.equals("-")) NeighLAC = String.format("%X", Integer.valueOf(NeighLAC));
                            if (!NeighID.equals("-")) NeighID = String.format("%X", Integer.valueOf(NeighID));
                            Neigh += "<br> &#x25CF; " + "TAC" + "(h):  <b>" + NeighLAC + "</b>, " + "ECI" + "(h):  <b>" + NeighID + "</b>, " + "PSC:  <b>" + NeighPSC + "</b>, " + this.context.getString(R.string.ui_nettype_neighbour) + ":  <b>" + NeighType + "</b>, " + "RSRP" + ":  <b>" + NeighRSSI + "</b> " + this.context.getString(R.string.dbm);
                            break;
                    }

                    cNeigh.moveToNext();

                }
            }
            cNeigh.close();
            DBNeigh.close();
        }

        // Common is now empty or ends with "." after the trim, e.g. "MNC: <b>01</b>, " becomes
        // "MNC: <b>01</b>."; the date header always leads and the neighbour text follows.
        Common = DateTime + Common + NeighCount + Neigh;

        // All pieces are HTML fragments parsed together here; the trailing <br> leaves a line
        // break under the last entry.
        commonView.setText(Html.fromHtml(Common+"<br>"));

        String note = cursor.getString(cursor.getColumnIndex("note"));

        // A null note clears the view explicitly so a recycled row does not keep another record's
        // note; a present note is parsed as HTML inside italics.
        if (note != null) {
            noteView.setText(Html.fromHtml("<i>"+note+"</i>"));
        } else {
            noteView.setText("");
        }

        CheckBox ch = (CheckBox) view.getTag();

        // Only the value 1 counts as marked; any other stored value leaves the box unchecked.
        if (cursor.getInt(cursor.getColumnIndex("mark")) == 1) {
            ch.setChecked(true);
        }
        else {
            ch.setChecked(false);
        }

        // The row _id goes onto the checkbox as a Long, which MarkClickListener unboxes to choose
        // the record to update.
        ch.setTag(cursor.getLong(cursor.getColumnIndex("_id")));
        ch.setOnClickListener(new MarkClickListener(this));

        // Парсим ссылку на фото
        final Uri target = ((Log_Activity) this.context).toUri(cursor.getString(cursor.getColumnIndex("photo_bs")));
        // Получаем путь к файлу
        String path = cursor.getString(cursor.getColumnIndex("photo_bs"));
        // Проверим, не пустое ли поле
        if (path != null && !path.equals("")) {
            // A stored path is loaded as a file, scaled and possibly rotated by the shared
            // transformation, then cropped to fill the view.
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            File f = new File(path);
            // Загружаем файл в ImageView с трансформацией
            Picasso.with(this.context).load(f).transform(transformation).into(photoView);
            photoView.setTag(path);

        } else {
            // Without a path the launcher icon is shown centred, and the tag is cleared so a
            // recycled view does not keep an old path.
            photoView.setScaleType(ImageView.ScaleType.CENTER);
            Picasso.with(this.context).load(R.mipmap.ic_launcher).into(photoView);
            photoView.setTag(null);
        }
        // The Uri comes from Log_Activity.toUri on the same photo_bs column; PhotoClickListener
        // shows a toast instead of opening a viewer when it is null.
        photoView.setOnClickListener(new PhotoClickListener(this, target));

    }

}
