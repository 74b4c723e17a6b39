/*
 * File filter that accepts a file when its full path text starts with the given prefix.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.app.Activity;

import java.io.File;
import java.io.FileFilter;

class PathPrefixFilter implements FileFilter {

    final Activity activity;

    final String prefix;

    PathPrefixFilter(Activity activity, String prefix) {
        this.activity = activity;
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File pathname) {
        // A plain text comparison, so prefix "/p/a" accepts "/p/a.jpg" and "/p/ab.jpg" but not
        // "/p/b.jpg".
        return pathname.getPath().startsWith(prefix);
    }
}
