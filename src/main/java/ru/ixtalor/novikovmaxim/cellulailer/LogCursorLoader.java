/*
 * Loads the rows of one log as a cursor on the loader's background thread, via the database's
 * queryLog.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

public class LogCursorLoader extends CursorLoader
{
    Context context;
    CellLogDatabase source;

    public LogCursorLoader(Context context, CellLogDatabase source)
    {
	super(context);
	this.context = context;
	this.source = source;
    }
    
    @Override
    public Cursor loadInBackground()
    {
	return loadCursor();
    }
    
    public Cursor loadCursor()
    {
	    // The context must be a Log_Activity or the cast throws; its logId is read again at each
	    // load.
	    return source.queryLog(((Log_Activity)context).logId);
    }

}
