/*
 * Callbacks that NoteDialog makes into its host activity: saving a note by record id, and showing
 * the map.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

/**
 * Host of NoteDialog: OK hands it the note and the photo path, the map button the "lat,long"
 * pair written in the note.
 */
public interface NoteDialogListener {
    void updateNote(long id, String note, String photoPath);

    void showMap(String coordinates);
}
