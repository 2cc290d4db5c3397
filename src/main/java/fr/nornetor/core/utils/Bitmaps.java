package fr.nornetor.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers.
 */
public class Bitmaps {

    /** Largest side of an uploaded photo, in pixels */
    private static final int UPLOAD_MAX_SIZE = 1280;
    private static final int UPLOAD_JPEG_QUALITY = 80;

    /**
     * A copy of the photo made for upload: its largest side brought down to 1280 px, saved as JPEG
     * beside it ("name_upload.jpg"). Null when the photo can not be read or written.
     */
    public static File optimisePhotoForUpload(File photo) {
        if (photo == null || !photo.exists()) {
            return null;
        }
        // read the size first, then decode at the smallest power-of-two step still above the limit
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            Logs.warn(Bitmaps.class, "Not a picture: " + photo);
            return null;
        }
        int largestSide = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (largestSide / (options.inSampleSize * 2) >= UPLOAD_MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, UPLOAD_MAX_SIZE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        String name = photo.getName();
        int dot = name.lastIndexOf('.');
        File optimised = new File(photo.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_upload.jpg");
        try (OutputStream out = new FileOutputStream(optimised)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_JPEG_QUALITY, out);
        } catch (IOException e) {
            ExceptionsHandler.handle(e);
            return null;
        } finally {
            bitmap.recycle();
        }
        return optimised;
    }
}
