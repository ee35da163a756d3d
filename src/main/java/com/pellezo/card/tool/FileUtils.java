package com.pellezo.card.tool;

import com.pellezo.card.config.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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

    /** Copies the rest of {@code in} to {@code out}; closes neither. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
