package com.pellezo.card.tool;

import com.pellezo.card.config.Constants;

import java.io.File;

/** Files for cropped photos. */
public final class ImageFileUtils {

    private ImageFileUtils() {
    }

    /** The file a crop writes into, in the photo folder (made if missing). */
    public static File createCropFile() {
        File dir = new File(Constants.PHOTO_DIR);
        dir.mkdirs();
        return new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
    }
}
