/*
 * Shows each log as a radio button row whose entry is {name, id}. The row whose id equals the
 * selected log id is checked and bold, and every other row is plain and unchecked.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import java.util.ArrayList;

public class LogListAdapter extends ArrayAdapter<String[]>
{
    int selectedLogId = -1;

    public LogListAdapter(Context context, int textViewResourceId,
	    ArrayList<String[]> objects,int selectedLog)
    {
	super(context, textViewResourceId, objects);
	selectedLogId = selectedLog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
	LogItemHolder holder = null;
	// Only a fresh row inflates and looks up its radio button; a recycled one gets it from the
	// holder in its tag.
	if (convertView == null)
	{
	    holder = new LogItemHolder(this);
	    LayoutInflater inflater = LayoutInflater
		    .from(getContext());
		    convertView = inflater.inflate(R.layout.item__select_current_log, null);
		    holder.radioButton = convertView
		      .findViewById(R.id.radioButton1);
	    convertView.setTag(holder);
	}
	else
	{
	    holder = (LogItemHolder) convertView.getTag();
	}
	String[] row = getItem(position);
	// Keeping the radio button unfocusable lets the list row itself receive the click.
	holder.radioButton.setFocusable(false);
	holder.radioButton.setFocusableInTouchMode(false);
	SpannableString title = new SpannableString(row[0]);
	// row[1] must be a decimal number string or valueOf throws; for example, "5" with
	// selectedLogId 5 marks the row.
	if (selectedLogId == Integer.valueOf(row[1]))
	{
	    title.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, title.length(),0);
	    holder.radioButton.setChecked(true);
	}
	else
	{
	    title.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, title.length(),0);
	    holder.radioButton.setChecked(false);
	}
	holder.radioButton.setText(title);
	return convertView;
    }

}
