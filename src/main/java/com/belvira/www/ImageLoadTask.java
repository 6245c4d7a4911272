/*
 * Decodes one album page's image off the main thread and puts it into that page's ImageView.
 * doInBackground builds an SmgHandler for the path and position and decodes a bitmap at the
 * fragment's requested size. It stores the bitmap in the activity's shared cache, and
 * onPostExecute shows it if the view still exists.
 */
package com.belvira.www;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageLoadTask extends AsyncTask {

    /**
     * Weak so a pending task does not keep a view alive after its page is gone; get() may return
     * null by the time decoding ends.
     */
    private final WeakReference<ImageView> imageViewRef;
    final ImagePageFragment fragment;
    private String path = null;
    private int position;

    public ImageLoadTask(final ImagePageFragment fragment, final ImageView imageView) {
        this.fragment = fragment;
        this.imageViewRef = new WeakReference<ImageView>(imageView);
    }

    protected Bitmap decodeImage(String... params) {

        path = params[0];
        position = Integer.parseInt(params[1]);
        SmgHandler smgHandler = null;
        try {

            smgHandler = new SmgHandler(fragment.activity, path, position);

        } catch (Exception ex) {
        }
        if (smgHandler == null) {
            // An unreadable or invalid file yields null, which showBitmap ignores, so the
            // placeholder stays.
            return null;
        }
        Bitmap bitmap = smgHandler.decodeBitmap(fragment.reqWidth, fragment.reqHeight);

        /** Cache the decoded bitmap under its path for loadImage **/
        if (bitmap != null) {
            fragment.activity.imageCache.put(path, bitmap);
        }
        return bitmap;

    }

    protected void showBitmap(Bitmap bitmap) {
        if (imageViewRef != null && bitmap != null) {
            final ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected Object doInBackground(Object... ob) {
        return decodeImage((String[]) ob);
    }

    @Override
    protected void onPostExecute(Object ob) {
        showBitmap((Bitmap) ob);
    }
}
