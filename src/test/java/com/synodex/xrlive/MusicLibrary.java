/*
 * Answers every query with a two-column cursor built from the regular files in the static folder:
 * the file name without its last extension, then the full path. The URI, selection and sort are
 * ignored, and writes change nothing.
 */
package com.synodex.xrlive;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the device's media store ("media" authority): its audio list is the files in one folder,
 * each titled by its name without the extension.
 */
public class MusicLibrary extends ContentProvider {
    /**
     * Set by tests before the app queries; while it is null, or when listing fails, the cursor
     * comes back empty.
     */
    static File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(projection);
        File[] files = folder == null ? null : folder.listFiles(File::isFile);
        for (int i = 0; files != null && i < files.length; i++) {
            // Each row has two values, so the caller's projection must name exactly two columns or
            // MatrixCursor rejects the row; the regex drops only the last extension, e.g. a.b.mp3
            // becomes a.b.
            c.addRow(new Object[]{files[i].getName().replaceAll("\\.[^.]*$", ""), files[i].getPath()});
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
