/*
 * Screen for editing a list of template strings held in templates, which backs a plain
 * ArrayAdapter, so changes to the list show in the list view. The list is loaded from default
 * shared preferences in onStart and saved in onStop. In between, context menu actions remove,
 * clear or swap entries, or open edit, add and insert dialogs. Storage uses a size key plus one
 * key per index. loadTemplates is static so that other code can read the same list without this
 * screen.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

public class TemplateStrings_Activity extends AppCompatActivity {

    /**
     * The same instance is given to the adapter in onCreate, so it must be changed in place and
     * never replaced.
     */
    ArrayList<String> templates = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    Context context;

    /**
     * Opens the dialog in mode 0 with the row's position and its current text.
     */
    final void showEditDialog(int pos) {
        TemplateEditDialog newFragment = new TemplateEditDialog();
        Bundle args = new Bundle();
        args.putInt("Mode", 0);
        args.putInt("CurrentItem", pos);
        args.putString("Templ", adapter.getItem(pos));
        args.putInt("Title", R.string.dialog_templ_title_enter);
        args.putInt("Hint", R.string.dialog_templ_hint);
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Opens the dialog in mode 1 with no position.
     */
    final void showAddDialog() {
        TemplateEditDialog newFragment = new TemplateEditDialog();
        Bundle args = new Bundle();
        args.putInt("Mode", 1);
        args.putInt("Title", R.string.dialog_templ_title_enter);
        args.putInt("Hint", R.string.dialog_templ_hint);
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Opens the dialog in mode 2 with the pressed position.
     */
    private void showInsertDialog(int pos) {
        TemplateEditDialog newFragment = new TemplateEditDialog();
        Bundle args = new Bundle();
        args.putInt("Mode", 2);
        args.putInt("CurrentItem", pos);
        args.putInt("Title", R.string.dialog_templ_title_enter);
        args.putInt("Hint", R.string.dialog_templ_hint);
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Item ids 100 to 106 match those added in onCreateContextMenu, and info.position is the
     * long-pressed row.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 103) {
            // The adapter is backed by templates, so a row is removed from templates by its position
            // and clear changes the list itself.
            // Clearing from the context menu asks for no confirmation.
            templates.remove(info.position);
        } else if (item.getItemId() == 104) {
            adapter.clear();
        } else if (item.getItemId() == 100) {
            showEditDialog(info.position);
        } else if (item.getItemId() == 102) {
            showAddDialog();
        } else if (item.getItemId() == 101) {
            showInsertDialog(info.position);
        } else if (item.getItemId() == 105) {
            // Position 0 cannot move up and the last row cannot move down, so those presses change
            // nothing.
            if (info.position >= 1) {
                Collections.swap(templates, info.position, info.position - 1);
            }
        } else if (item.getItemId() == 106) {
            if (info.position < templates.size() - 1) {
                Collections.swap(templates, info.position, info.position + 1);
            }
        }
        // remove and swap act on templates directly rather than through the adapter, so the view
        // must be told that the data changed.
        adapter.notifyDataSetChanged();
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__template_strings);
        context = this;
        ListView listView = findViewById(R.id.templlist);
        Button buttonAdd = findViewById(R.id.buttonAdd);
        Button buttonDelAll = findViewById(R.id.buttonDelAll);
        if (listView != null) {
            registerForContextMenu(listView);
            // The list is still empty here; onStart fills the same list instance.
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, templates);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new TemplateItemClickListener(this));
        }
        buttonAdd.setOnClickListener(new TemplateAddClickListener(this));
        buttonDelAll.setOnClickListener(new ClearConfirmClickListener(this));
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
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every return to the screen, replacing the current contents of templates.
        loadTemplates(templates, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveTemplates(templates, this);
    }

    /**
     * Writes the size and one Template_i key per entry and returns whether commit, which writes
     * synchronously, succeeded. Keys left from a longer list stay, but loadTemplates reads only up
     * to Templates_size, so they are ignored.
     */
    public boolean saveTemplates(ArrayList<String> lst, Context context) {
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Templates_size", lst.size());
        for (int i = 0; i < lst.size(); i++) {
            editor.remove("Template_" + i);
            editor.putString("Template_" + i, lst.get(i));
        }
        return editor.commit();
    }

    /**
     * Clears lst and refills it with Templates_size entries; a missing key gives a null entry.
     */
    public static void loadTemplates(ArrayList<String> lst, Context context) {
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        lst.clear();
        int lst_size = prefs.getInt("Templates_size", 0);
        for (int i = 0; i < lst_size; i++) {
            lst.add(prefs.getString("Template_" + i, null));
        }
    }

}
