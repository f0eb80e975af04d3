/*
 * Stand-in for the device's media store, which the Robolectric host lacks: a content provider that
 * tests register under the authority "media", as the device has it. It keeps a row for each image
 * file scanned into it, answers from those files, and serves only the calls that the app makes.
 */
package device.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Media store of images: the row of a file has the id of its place in the list, counted from 1.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Columns of each row.
     */
    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE, MediaStore.Images.Media.ORIENTATION};
    /**
     * Scanned image files, in scan order.
     */
    private final List<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * "scan_file" with a file path adds the file, or finds it, and puts its content uri under
     * Intent.EXTRA_STREAM.
     */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        File file = new File(arg).getAbsoluteFile();
        if (!this.files.contains(file)) {
            this.files.add(file);
        }
        Bundle result = new Bundle();
        result.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this.files.indexOf(file) + 1));
        return result;
    }

    /**
     * Rows of the images uri, or of one image's uri, that match a "column=?" selection if given.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        boolean oneRow = !uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Rows always come in scan order; sortOrder is ignored, unlike the real media store.
        for (int id = 1; id <= this.files.size(); id++) {
            if (oneRow && id != ContentUris.parseId(uri)) {
                continue;
            }
            if (selection != null) {
                // Only one "column = ?" term is read, with its first argument, and values compare
                // as strings; the real media store takes any SQL selection.
                String column = selection.substring(0, selection.indexOf('=')).trim();
                if (!String.valueOf(value(id, column)).equals(selectionArgs[0])) {
                    continue;
                }
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(id, columns[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * Open an image's file for reading.
     */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int id = (int) ContentUris.parseId(uri);
        if (id < 1 || id > this.files.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        // The mode is ignored and the file always opens read-only, unlike the device's store,
        // which honors write modes.
        return ParcelFileDescriptor.open(this.files.get(id - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * @return the value of a column in the row of an id, null for an unknown column
     */
    private Object value(int id, String column) {
        File file = this.files.get(id - 1);
        switch (column) {
            case MediaStore.Images.Media._ID:
                return id;
            case MediaStore.Images.Media.DATA:
                return file.getPath();
            case MediaStore.Images.Media.DISPLAY_NAME:
                return file.getName();
            case MediaStore.Images.Media.SIZE:
                return file.length();
            case MediaStore.Images.Media.ORIENTATION:
                return orientation(file);
            default:
                return null;
        }
    }

    /**
     * @return rotation in degrees that the file's EXIF data records, 0 when none
     */
    private static int orientation(File file) {
        try {
            switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Types are not kept.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Images are added by scan_file");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Rows are read from their files");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Rows are read from their files");
    }
}
