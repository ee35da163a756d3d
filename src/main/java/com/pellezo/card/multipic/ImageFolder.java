package com.pellezo.card.multipic;

/** A folder of phone pictures in the gallery picker: its path, cover picture and picture count. */
public class ImageFolder {
    private String dir;
    private String firstImagePath;
    private int count;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The folder's own name, the last part of its path. */
    public String getName() {
        return dir == null ? "" : dir.substring(dir.lastIndexOf('/') + 1);
    }
}
