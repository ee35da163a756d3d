package com.pellezo.card.tool;

import com.pellezo.card.config.Constants;

import java.io.File;

/** Scratch files of the app. */
public final class FileUtils {

    private FileUtils() {
    }

    /** A new, not yet existing file in the app's temp folder (made if missing). */
    public static File createTempFile() {
        File dir = new File(Constants.tempDir);
        dir.mkdirs();
        return new File(dir, "tmp_" + System.currentTimeMillis() + ".jpg");
    }
}
