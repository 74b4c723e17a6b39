/*
 * Adapter that draws each log entry, a String array of display name and id, as one text row, and
 * shows the row whose id equals selectedId in bold. Row views are recycled: a ViewHolder holding
 * the label is stored as the view's tag when the view is first inflated and read back on reuse, so
 * findViewById runs once per view.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class LogsAdapter extends ArrayAdapter {

    /**
     * Id of the current log; the owning activity changes it directly and then calls
     * notifyDataSetChanged.
     */
    int selectedId;
    int layoutRes;

    public LogsAdapter(Context context, int resource, ArrayList items, int selected) {
        super(context, resource, items);
        selectedId = selected;
        layoutRes = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Если конвертируемой view нет, то создаем новую и
            // записываем в неё ViewHolder.
            holder = new ViewHolder(this);
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
            holder.label = convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            // Если конвертируемая view уже есть, то вытаскиваем из нее ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        String[] row = (String[]) getItem(position);
        SpannableString spanString = new SpannableString(row[0]);
        // The id is stored as text, so it is parsed for the comparison; an entry with id "3" is
        // bold only when selectedId is 3.
        if (selectedId == Integer.valueOf(row[1])) {
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
        } else {
            // A recycled view may have shown the bold row before, so the normal style is set
            // explicitly.
            spanString.setSpan(new StyleSpan(Typeface.NORMAL), 0, spanString.length(), 0);
        }
        holder.label.setText(spanString);
        return convertView;
    }
}
