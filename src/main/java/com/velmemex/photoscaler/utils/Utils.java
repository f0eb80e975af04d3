package com.velmemex.photoscaler.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.velmemex.photoscaler.image.BitmapImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the media store and image files.
 */
public class Utils {
    /**
     * Folder under external storage where resized copies are saved.
     */
    public static final String PICTURES_FOLDER = "/Pictures/PhotoScaler/";
    /**
     * Quality of saved JPEG copies; PNG is lossless and ignores it.
     */
    private static final int COMPRESS_QUALITY = 95;

    /**
     * @param activity - activity whose content resolver is asked
     * @return file paths of all images in the media store
     */
    public static List<String> getAllShownImagesPath(Activity activity) {
        List<String> paths = new ArrayList<>();
        // DATA holds a file path for each row. Every row is listed, in the provider's default
        // order.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            cursor.close();
        }
        return paths;
    }

    /**
     * @param context - application context
     * @param path    - image file path
     * @return content uri of the media store image with that path, or null when there is none
     */
    public static Uri getImageContentUri(Context context, String path) {
        // A null path gives null without a query. A path with no matching row also gives null.
        if (path == null) {
            return null;
        }
        // Matched by exact DATA equality, so the path must be spelled as the media store holds it.
        // ResizeTest polls this until a saved copy is scanned.
        String id = queryFirst(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA + "=?", new String[]{path});
        // queryFirst returns the id as text, so it is parsed back to a long for the content uri.
        return id != null ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id)) : null;
    }

    /**
     * @param context - application context
     * @param uri     - content or file uri
     * @return file name of the image
     */
    public static String getNameFromUri(Context context, Uri uri) {
        // Non-content uris, and rows without a display name, fall back to the last path segment: a
        // file uri ending in /photo.jpg gives photo.jpg.
        String name = queryFirst(context, uri, OpenableColumns.DISPLAY_NAME, null, null);
        return name != null ? name : uri.getLastPathSegment();
    }

    /**
     * @param context - application context
     * @param uri     - content or file uri
     * @return file size in bytes
     */
    public static long getSizeFromUri(Context context, Uri uri) {
        // For non-content uris the size is read from the file at the uri's path. File.length gives
        // 0 when that file is missing.
        String size = queryFirst(context, uri, OpenableColumns.SIZE, null, null);
        return size != null ? Long.parseLong(size) : new File(uri.getPath()).length();
    }

    /**
     * @param context - application context
     * @param uri     - content uri of a media store image
     * @return rotation in degrees that the media store records for the image, 0 when none is known
     */
    public static int getOrientation(Context context, Uri uri) {
        // File uris and rows without a value give 0 degrees.
        String orientation = queryFirst(context, uri, MediaStore.Images.ImageColumns.ORIENTATION, null, null);
        return orientation != null ? Integer.parseInt(orientation) : 0;
    }

    /**
     * Save an image's bitmap in the pictures folder, as PNG for a .png name and JPEG otherwise.
     *
     * @param image - image to save
     * @param name  - file name
     * @return file uri of the saved copy
     * @throws IOException when the file cannot be written
     */
    public static String saveBitmap(BitmapImage image, String name) throws IOException {
        // The folder sits directly under the external storage root.
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + PICTURES_FOLDER);
        // The mkdirs result is not checked. If the folder cannot be made, or a file holds its
        // place, the FileOutputStream below throws IOException.
        folder.mkdirs();
        File file = new File(folder, name);
        // The check ignores case, so photo.PNG is saved as PNG. Any other extension, or none,
        // gives JPEG.
        Bitmap.CompressFormat format = "png".equalsIgnoreCase(getExtenstion(name))
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // An existing file with the same name is overwritten.
        OutputStream out = new FileOutputStream(file);
        try {
            image.getBitmap().compress(format, COMPRESS_QUALITY, out);
        } finally {
            // Closed in finally so the file is not left open when compress throws.
            out.close();
        }
        // This is a file uri. A media store content uri exists only once the copy is scanned.
        return Uri.fromFile(file).toString();
    }

    /**
     * @param name - file name
     * @return the part after the last '.', or "" when there is none
     */
    public static String getExtenstion(String name) {
        // Uses the last dot, so archive.tar.gz gives gz. A trailing dot gives an empty extension.
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * @param name - file name
     * @return the part before the last '.', or the whole name when there is none
     */
    public static String getName(String name) {
        int dot = name.lastIndexOf('.');
        // archive.tar.gz gives archive.tar.
        return dot >= 0 ? name.substring(0, dot) : name;
    }

    /**
     * @return the first row's value of a column of a content uri, or null for another scheme or
     * when there is no such row or value
     */
    private static String queryFirst(Context context, Uri uri, String column, String selection, String[] args) {
        // Only content uris are passed to the resolver. File uris get null here, and their callers
        // fall back.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null);
        // The resolver answers null rather than an empty cursor when it cannot query.
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row counts. Callers parse the text back into numbers for SIZE, _ID
            // and ORIENTATION.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
