package com.brivanix.kuaiya.paintpad.activity;

import com.brivanix.kuaiya.paintpad.util.DoodlePathManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the saved doodles, newest first, and hands their paths to the old-paper grid on the UI
 * thread.
 */
final class PaperListLoader extends Thread {
    final DmPaintOldPaper activity;

    PaperListLoader(DmPaintOldPaper activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        File dir = new File(DoodlePathManager.getInstance(activity).getDoodleDir());
        // Only finished PNGs: a save writes a .dm file first and renames it.
        File[] files = dir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.isFile() && file.getName().toLowerCase().endsWith(".png");
            }
        });
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        final List<String> paths = new ArrayList<String>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.mList.addAll(paths);
                activity.mAdapter.notifyDataSetChanged();
            }
        });
    }
}
