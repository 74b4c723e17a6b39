package ru.ixtalor.novikovmaxim.cellulailer;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts files whose full path starts with prefix. The comparison is plain text, with no pattern
 * syntax.
 */
class PathPrefixFilter implements FileFilter {

    final android.app.Activity activity;

    final String prefix;

    PathPrefixFilter(android.app.Activity activity, String prefix) {
        this.activity = activity;
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File pathname) {
        return pathname.getPath().startsWith(prefix);
    }
}
