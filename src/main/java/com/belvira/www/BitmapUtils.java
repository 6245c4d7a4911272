package com.belvira.www;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /** Calculate an inSampleSize for use in a {@link BitmapFactory.Options} object when decoding **/
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images at or below the requested size are decoded at full size, with a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            /** Calculate ratios of height and width to requested height and width **/
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            // For example, 4000x3000 with a 1000x1000 request gives ratios 4 and 3, so 3 is used.
            // Rounding can leave a side below the request: 1500/1000 rounds to 2, giving 750.
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            /** Choose the smallest ratio as inSampleSize value **/
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /** Decodes image bytes downsampled to the requested size, retrying once after running out of memory **/
    public static Bitmap decodeSampledBitmap(byte[] imageBytes, int imageWidth, int imageHeight) {

        /** Decoding image size **/
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

        /** Calculate sample size **/
        options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight);

        /** Decode bitmap with size **/
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

        } catch (OutOfMemoryError error) {
            bitmap = null;
            error.printStackTrace();

            // Only a single retry follows the garbage collection request; a second failure leaves
            // the bitmap null.
            System.gc();

            try {
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            } catch (OutOfMemoryError anotherError) {
                anotherError.printStackTrace();
            }
        }
        // Null when both attempts run out of memory or the bytes cannot be decoded.
        return bitmap;
    }
}
