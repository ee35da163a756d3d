package com.pellezo.card.config;

import android.os.Environment;

import java.io.File;

/** The app's folders on external storage. */
public final class Constants {

    private static final String ROOT = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "pellezo" + File.separator;

    /** Pictures the user opens from the home screen. */
    public static final String IMAGE_DIR = ROOT + "image" + File.separator;
    /** Portrait photos of the own card. */
    public static final String PHOTO_DIR = ROOT + "photo" + File.separator;
    /** Scratch files, emptied after a card is saved. */
    public static final String tempDir = ROOT + "temp" + File.separator;

    private Constants() {
    }
}
