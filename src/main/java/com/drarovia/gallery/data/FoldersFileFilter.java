/*
 * A FileFilter that accepts only directories, for example with File.listFiles.
 */
package com.drarovia.gallery.data;

import java.io.File;
import java.io.FileFilter;

public class FoldersFileFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        return pathname.isDirectory();
    }
}
