/*
 * The constructor installs an adapter over the given folder list on the caller's ListView, plus a
 * click handler. A tap reports the folder to OnImageDirSelected and then calls withdrawChooser.
 * Opening and closing only call out to the OperateFolderChooser owner, which does the actual
 * showing and hiding. thumbnail scales down a folder's first picture for its row. The class is
 * package-shared with the picker's grid.
 */
package com.pellezo.card.multipic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.R;

import java.util.List;

/**
 * The gallery picker's folder list: shows the picture folders in a list view that is stretched
 * out and withdrawn on demand; a tapped folder is handed to the OnImageDirSelected owner.
 */
public class ImageFolderChooser {

    public interface OnImageDirSelected {
        void selected(ImageFolder folder);
    }

    /** Told when the list opens or closes, so the owner can show or hide it. */
    public interface OperateFolderChooser {
        void onWithdrawChooser();

        void onStretchChooser();
    }

    private final Context mContext;
    /**
     * Held by reference. The adapter reads its current size and entries on each call.
     */
    private final List<ImageFolder> mFolders;
    private OnImageDirSelected mOnImageDirSelected;
    private OperateFolderChooser mOperateFolderChooser;

    public ImageFolderChooser(Context context, ListView listView, List<ImageFolder> folders) {
        mContext = context;
        mFolders = folders;
        listView.setAdapter(new FolderAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both setOnImageDirSelected and setOperateFolderChooser must have been called
                // before the first tap, since this line and withdrawChooser call them directly.
                mOnImageDirSelected.selected(mFolders.get(position));
                withdrawChooser();
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected onImageDirSelected) {
        mOnImageDirSelected = onImageDirSelected;
    }

    public void setOperateFolderChooser(OperateFolderChooser operateFolderChooser) {
        mOperateFolderChooser = operateFolderChooser;
    }

    /**
     * Only notifies the owner. No view is changed here.
     */
    public void withdrawChooser() {
        mOperateFolderChooser.onWithdrawChooser();
    }

    public void stretchChooser() {
        mOperateFolderChooser.onStretchChooser();
    }

    /** A small copy of a picture for the grid and the folder list; null when it is no picture. */
    static Bitmap thumbnail(String path, int size) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without loading pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while both halved sides stay at least size. For example, 1000x800
        // with size 96 goes 1→2→4→8 and stops because 1000/16 = 62 < 96, decoding about 125x100.
        // An unreadable file leaves negative bounds, so sample stays 1.
        while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        // A fresh Options object so the second decode loads pixels at the chosen sample size.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    private class FolderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFolders.size();
        }

        @Override
        public Object getItem(int position) {
            return mFolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only refilled, so every field must be set again below.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(mContext).inflate(R.layout.list_dir_item, parent, false);
            ImageFolder folder = mFolders.get(position);
            ((TextView) view.findViewById(R.id.id_dir_item_name)).setText(folder.getName());
            ((TextView) view.findViewById(R.id.id_dir_item_count)).setText(String.valueOf(folder.getCount()));
            ((ImageView) view.findViewById(R.id.id_dir_item_image)).setImageBitmap(
                    thumbnail(folder.getFirstImagePath(), 96));
            return view;
        }
    }
}
