/*
 * Screen that lists named logs; each entry holds a display name and a numeric id, and the logs
 * list also backs the adapter, so removing or swapping entries changes what the list shows. The
 * list is read from default shared preferences in onStart and written back in onStop and after
 * each deletion. The current log's id is kept under the separate "log" preference, and that row is
 * shown in bold. The context menu and buttons open edit, add and insert dialogs, move entries,
 * pick the current log or delete logs. Deleting a log removes its logcells rows through
 * CellLogDatabase and the photo files they point to, and the current log is refused.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LogsManagement_Activity extends AppCompatActivity {

    ListView listView;
    LogsAdapter adapter;
    SharedPreferences prefs;
    /**
     * Each entry is {name, id as text}. The same list instance is given to the adapter, so it must
     * be changed in place and never replaced.
     */
    ArrayList<String[]> logs = new ArrayList<>();
    Context context;

    /**
     * With true, shows a yes/no dialog whose positive button runs deleteAllLogs and whose negative
     * button does nothing; with false, deletes straight away.
     */
    public void confirmDeleteAll(boolean askConfirmation) {
        if (askConfirmation) {
            AlertDialog.Builder note_box = new AlertDialog.Builder(this);
            note_box.setMessage(R.string.you_sure).setPositiveButton(R.string.dialog_note_ok, new ConfirmClickListener(this))
                    .setNegativeButton(R.string.dialog_note_cancel, new CancelClickListener(this)).create().show();
        } else {
            deleteAllLogs();
        }
    }

    /**
     * i points at the next entry to try. A deleted entry shifts the later ones down, so i stays
     * put, while an entry that is kept (the current log or one with no id) is stepped over. For [A
     * current, B, C], A fails at i=0 so i becomes 1, then B and then C are each deleted at index
     * 1, leaving [A].
     */
    public void deleteAllLogs() {
        int i = 0;
        int size = logs.size();
        for (int j = 0; j < size; j++) {
            if (!deleteLog(i, false)) {
                i++;
            }
        }
    }

    /**
     * Deletes the entry only if it has a non-empty id that differs from the current log. With
     * showToast, refusing the current log is reported on screen. Returns whether the entry was
     * removed.
     */
    public boolean deleteLog(int pos, boolean showToast) {
        boolean deleted = false;
        String log_id = logs.get(pos)[1];
        if ((log_id != null) && (!log_id.equals(""))) {
            int curLog;
            curLog = prefs.getInt("log", -1);
            int logToDel = Integer.valueOf(log_id);
            if (curLog == logToDel) {
                if (showToast) {
                    Toast.makeText(this, R.string.cur_log_not_del, Toast.LENGTH_SHORT).show();
                }
            } else {
                CellLogDatabase database = new CellLogDatabase(this);
                database.open();
                // The photo paths are read before deleteLogCells, because the rows holding them
                // are gone afterwards.
                Cursor cursor = database.queryPhotosForLog(logToDel);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex("photo_bs"));
                    deleteMatchingFiles(path);
                }
                cursor.close();
                database.deleteLogCells(logToDel);
                database.close();
                // Removing through the adapter also removes the entry from logs, because they
                // share one list; the shorter list is saved at once.
                adapter.remove(adapter.getItem(pos));
                deleted = true;
                saveLogs(logs, this);
            }
        }
        return deleted;
    }

    /**
     * Opens the dialog in mode 0 with the row's position and its current name and id.
     */
    final void showEditDialog(int pos) {
        LogEditDialog newFragment = new LogEditDialog();
        Bundle args = new Bundle();
        args.putInt("Mode", 0);
        args.putInt("CurrentItem", pos);
        args.putString("Templ", ((String[]) adapter.getItem(pos))[0]);
        args.putString("TemplId", ((String[]) adapter.getItem(pos))[1]);
        args.putInt("Title", R.string.dialog_logs_title_enter);
        args.putInt("Hint", R.string.dialog_logs_hint);
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Opens the dialog in mode 1 with a fresh id from nextFreeId and no position.
     */
    final void showAddDialog() {
        LogEditDialog newFragment = new LogEditDialog();
        Bundle args = new Bundle();
        args.putInt("Mode", 1);
        args.putInt("Title", R.string.dialog_logs_title_enter);
        args.putInt("Hint", R.string.dialog_logs_hint);
        args.putString("TemplId", nextFreeId());
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Opens the dialog in mode 2 with the pressed position and a fresh id.
     */
    private void showInsertDialog(int pos) {
        LogEditDialog newFragment = new LogEditDialog();
        Bundle args = new Bundle();
        args.putInt("Mode", 2);
        args.putInt("CurrentItem", pos);
        args.putInt("Title", R.string.dialog_logs_title_enter);
        args.putInt("Hint", R.string.dialog_logs_hint);
        args.putString("TemplId", nextFreeId());
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Returns, as text, the smallest id from 0 to 999 that no saved entry uses; saved ids 0, 1 and
     * 3 give "2", and "-1" comes back when all 1000 are taken. It reads the persisted list into a
     * scratch list instead of logs, so entries not yet saved are not seen.
     */
    public String nextFreeId() {
        String str = "-1";
        ArrayList<String[]> itms = new ArrayList<String[]>();
        loadLogs(itms, this);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (String[] item : itms) {
            ids.add(Integer.valueOf(item[1]));
        }
        for (int i = 0; i < 1000; i++) {
            if (ids.contains(i)) {
                continue;
            }
            str = String.valueOf(i);
            break;
        }
        return str;
    }

    /**
     * Item ids 100 to 107 match those added in onCreateContextMenu, and info.position is the
     * long-pressed row. Moves up or down do nothing at the list ends and are saved only later, in
     * onStop.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 100:
                showEditDialog(info.position);
                break;
            case 101:
                showInsertDialog(info.position);
                break;
            case 102:
                showAddDialog();
                break;
            case 103:
                deleteLog(info.position, true);
                break;
            case 104:
                confirmDeleteAll(true);
                break;
            case 105: {
                if (info.position >= 1) {
                    Collections.swap(logs, info.position, info.position - 1);
                }
                break;
            }
            case 106: {
                if (info.position < logs.size() - 1) {
                    Collections.swap(logs, info.position, info.position + 1);
                }
                break;
            }
            // Makes the pressed entry the current log: its id goes to "log", with a null or empty
            // id stored as -1, and its name goes to "log_name". selectedId is updated so that the
            // bold row moves at once.
            case 107: {
                prefs = PreferenceManager.getDefaultSharedPreferences(this);
                if (logs.size() > 0) {
                    String log_id = logs.get(info.position)[1];
                    if ((log_id == null) || (log_id.equals(""))) {
                        log_id = "-1";
                    }
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putInt("log", Integer.valueOf(log_id));
                    ed.putString("log_name", logs.get(info.position)[0]);
                    ed.apply();
                    adapter.selectedId = Integer.valueOf(log_id);
                }
            }
        }
        // Swaps act on logs directly rather than through the adapter, so the view must be told
        // that the data changed.
        adapter.notifyDataSetChanged();
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__log_management);
        context = this;
        listView = findViewById(R.id.templlist);
        Button buttonAdd = findViewById(R.id.buttonAdd);
        Button buttonDelAll = findViewById(R.id.buttonDelAll);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (listView != null) {
            registerForContextMenu(listView);
            // The adapter starts with the saved current log id, or -1 if none is saved; the list
            // is still empty here and is filled in onStart.
            adapter = new LogsAdapter(this, R.layout.item__logs_management, logs, prefs.getInt("log", -1));
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new LogsItemClickListener(this));
        }
        buttonAdd.setOnClickListener(new AddClickListener(this));
        buttonDelAll.setOnClickListener(new DeleteAllClickListener(this));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 100, 0, R.string.template_edit);
        menu.add(0, 101, 0, R.string.template_insert);
        menu.add(0, 102, 0, R.string.template_add);
        menu.add(0, 103, 0, R.string.template_delete);
        menu.add(0, 104, 0, R.string.template_clear);
        menu.add(0, 105, 0, R.string.template_up);
        menu.add(0, 106, 0, R.string.template_down);
        menu.add(0, 107, 0, R.string.done_curent);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu__logs_management, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings_log:
                startActivity(new Intent(this, SettingsLog_Activity.class));
                return true;
            case R.id.action_add:
                showAddDialog();
                return true;
            case R.id.action_del_all:
                confirmDeleteAll(true);
                return true;
            case R.id.action_help:
                Intent helpIntent = new Intent(this, Help_Activity.class);
                helpIntent.putExtra("file", "logs.html");
                startActivity(helpIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every return to the screen, replacing whatever logs held.
        loadLogs(logs, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveLogs(logs, this);
    }

    /**
     * Reads Loglist_size pairs of Loglist_i and LoglistId_i; a missing key gives a null field.
     */
    public void loadLogs(ArrayList<String[]> lst, Context context) {
        lst.clear();
        int lst_size = prefs.getInt("Loglist_size", 0);
        for (int i = 0; i < lst_size; i++) {
            lst.add(new String[]{prefs.getString("Loglist_" + i, null), prefs.getString("LoglistId_" + i, null)});
        }
    }

    /**
     * Keys left over from a longer earlier list are not removed, but loadLogs reads only up to
     * Loglist_size, so they are ignored. apply writes in the background.
     */
    public void saveLogs(ArrayList<String[]> lst, Context context) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Loglist_size", lst.size());
        for (int i = 0; i < lst.size(); i++) {
            editor.remove("Loglist_" + i);
            editor.remove("LoglistId_" + i);
            editor.putString("Loglist_" + i, lst.get(i)[0]);
            editor.putString("LoglistId_" + i, lst.get(i)[1]);
        }
        editor.apply();
    }

    /**
     * Deletes every file in the folder of pathPrefix whose full path starts with pathPrefix,
     * compared as plain text. Example: "/p/IMG_1" also matches "/p/IMG_1.jpg" and "/p/IMG_10.jpg".
     * Null or empty input does nothing.
     */
    public void deleteMatchingFiles(String pathPrefix) {
        if ((pathPrefix == null) || (pathPrefix.equals(""))) {
            return;
        }
        File dir = new File(pathPrefix);
        File workDir = new File(dir.getParent());
        File[] matchingFiles = workDir.listFiles(new PathPrefixFilter(this, pathPrefix));
        // listFiles returns null when the folder does not exist
        if (matchingFiles == null) {
            return;
        }
        for (File file : matchingFiles) {
            // A failed delete is only logged, and the loop goes on with the remaining files.
            if (!file.delete()) {
                Log.e("CELLULAILER", "Ошибка при удалении: " + file.getPath());
            }
        }
    }

}
