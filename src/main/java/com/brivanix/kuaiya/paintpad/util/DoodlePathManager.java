package com.brivanix.kuaiya.paintpad.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Knows the folder on external storage where the pad saves its doodles.
 */
public final class DoodlePathManager {
    private static DoodlePathManager instance;

    private DoodlePathManager() {
    }

    public static synchronized DoodlePathManager getInstance(Context context) {
        if (instance == null) {
            instance = new DoodlePathManager();
        }
        return instance;
    }

    /**
     * The folder is made when it is missing.
     */
    public String getDoodleDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "doodle");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
