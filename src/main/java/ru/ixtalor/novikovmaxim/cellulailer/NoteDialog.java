/*
 * Builds the note dialog from its argument bundle and reports back through the host activity,
 * which must implement NoteDialogListener or the cast in onCreateDialog fails. The bundle supplies
 * the title, hint, existing note, record id (CurrentItem), the cell id used in photo names (BS)
 * and any existing photo path. photoPath starts from that path and is replaced when takePhoto
 * runs, so OK reports the newest photo. Template taps edit the text in place and the map button
 * reads the text as it stands; only OK saves anything.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Note for a snapshot or a logged record: the note text, the saved templates to insert into it, a
 * photo from the camera and the map at the coordinates written in the note. The host activity is a
 * NoteDialogListener; OK hands it the note and the photo path, Cancel only closes.
 */
public class NoteDialog extends DialogFragment {

    /**
     * Two signed decimal numbers separated by a comma with optional spaces: "Park 55.75 , 37.62"
     * captures 55.75 and 37.62. Integer pairs such as "3,4" match too.
     */
    static final Pattern COORDINATES = Pattern.compile("(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)");

    String photoPath;                 // путь нового фото или переданный PhotoPath
    EditText noteText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final NoteDialogListener host = (NoteDialogListener) getActivity();
        photoPath = args.getString("PhotoPath");

        // Inflated with no parent, since the AlertDialog supplies the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog__note, null);
        noteText = view.findViewById(R.id.idNoteText);
        noteText.setHint(args.getInt("Hint", R.string.empty_string));
        noteText.setText(args.getString("Note", ""));
        // Puts the cursor after the existing text, so an inserted template lands at the end by
        // default.
        noteText.setSelection(noteText.getText().length());

        final ArrayList<String> templates = new ArrayList<String>();
        TemplateStrings_Activity.loadTemplates(templates, getActivity());
        ListView templateList = view.findViewById(R.id.idNoteTemplates);
        templateList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_1, R.id.text1, templates));
        templateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getSelectionStart is -1 when the field has no cursor, so it is clamped to 0 and
                // the template then goes to the start.
                noteText.getText().insert(Math.max(0, noteText.getSelectionStart()), templates.get(position));
            }
        });

        view.findViewById(R.id.idNotePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BS is read at click time; an absent value gives a file name that begins with
                // "_".
                takePhoto(args.getString("BS", ""));
            }
        });
        view.findViewById(R.id.idNoteMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinates come from the text as currently edited, not from the saved note;
                // text without a pair gives "0,0".
                host.showMap(coordinates(noteText.getText().toString()));
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(args.getInt("Title", R.string.empty_string));
        builder.setPositiveButton(R.string.dialog_note_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A missing CurrentItem reaches the host as -1.
                host.updateNote(args.getLong("CurrentItem", -1), noteText.getText().toString(), photoPath);
            }
        });
        // With a null listener the button only dismisses the dialog.
        builder.setNegativeButton(R.string.dialog_note_cancel, null);
        return builder.create();
    }

    /**
     * Starts the camera for a new JPEG whose name begins with the cell id.
     */
    void takePhoto(String bs) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        // Locale.ROOT keeps the timestamp digits ASCII whatever the device language.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date());
        File photo = new File(folder, bs + "_" + time + ".jpg");
        // photoPath is set before the camera starts, and OK reports this path from then on.
        photoPath = photo.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivity(intent);
    }

    /**
     * The first "lat,long" pair written in the note, or "0,0" when it holds none.
     */
    static String coordinates(String note) {
        Matcher m = COORDINATES.matcher(note);
        // Only the first match counts: "A 1,2 B 3,4" gives "1,2".
        return m.find() ? m.group(1) + "," + m.group(2) : "0,0";
    }
}
