// Stands in for the phone's media store (authority media), which Robolectric lacks.
package com.pellezo.card.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the phone's media store (authority media), which Robolectric lacks: the picture
 * table answers with the .jpg/.jpeg/.png files of the folder the system property
 * {@code pellezo.media.dir} names (columns _id, _data, mime_type, date_modified), newest first.
 * Selections by mime type are honoured for jpeg and png. Registered by tests and the start driver,
 * never by the app: {@code Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY)}.
 */
public class MediaStoreStandIn extends ContentProvider {

    public static final String DIR_PROPERTY = "pellezo.media.dir";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED};
        MatrixCursor cursor = new MatrixCursor(columns);
        String dir = System.getProperty(DIR_PROPERTY);
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return cursor;
        }
        List<File> pictures = new ArrayList<File>();
        List<String> wanted = selectionArgs == null ? null : Arrays.asList(selectionArgs);
        for (File f : files) {
            String mime = mime(f.getName());
            if (mime != null && (wanted == null || wanted.contains(mime))) {
                pictures.add(f);
            }
        }
        Collections.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long id = 1;
        for (File f : pictures) {
            cursor.addRow(new Object[]{id++, f.getAbsolutePath(), mime(f.getName()), f.lastModified() / 1000});
        }
        return cursor;
    }

    private static String mime(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return n.endsWith(".png") ? "image/png" : null;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
