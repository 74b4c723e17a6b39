package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Runs later on the UI thread; does nothing if the fragment is detached by then.
 */
class ShowKeyboardTask implements Runnable
{
    final LogEditDialog dialog;
    final EditText editText;

    ShowKeyboardTask(LogEditDialog dialog, EditText editText)
    {
	this.dialog = dialog;
	this.editText = editText;
    }

    public void run()
    {
	if (dialog.getActivity() == null)
	    return;
	InputMethodManager imm = (InputMethodManager) dialog.getActivity()
		.getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.showSoftInput(editText, 0);
    }
}
