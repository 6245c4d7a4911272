/*
 * One pager page that shows a single album image, taken from the cache or decoded in the
 * background. onCreateView inflates the layout and finds the ImageView, and onActivityCreated,
 * which runs after it, loads the image into that view. loadImage shows a bitmap from the
 * activity's imageCache at once when one is present. Otherwise it shows a placeholder and starts
 * an ImageLoadTask, which fills the cache for later pages with the same path.
 */
package com.belvira.www;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Silences the lint check that rejects a fragment constructor taking arguments; this one needs the
 * activity, path, position and target size.
 */
@SuppressLint("ValidFragment")
public class ImagePageFragment extends Fragment {

    final AlbumActivity activity;
    private ImageView imageView = null;
    int reqWidth;
    int reqHeight;
    private String imagePath = null;
    private int position;

    public ImagePageFragment(final AlbumActivity activity, String imagePath, int position, int imageWidth, int imageHeight) {
        super();
        this.activity = activity;
        this.imagePath = imagePath;
        this.reqWidth = imageWidth;
        this.reqHeight = imageHeight;
        this.position = position;
    }

    public void loadImage(String imagePath, int position, ImageView imageView) {

        Bitmap bitmap = activity.imageCache.get(imagePath);

        if (bitmap != null) {
            try {
                imageView.setImageBitmap(bitmap);
            } catch (Exception ex) {
            }
        } else {
            try {
                Log.d("AlbumActivity", "Uncached " + imagePath);
                // The placeholder stays until the task finishes, and stays for good if decoding
                // fails.
                imageView.setImageResource(R.drawable.placeholder);

                /** Using an async task to decode images **/
                ImageLoadTask imageLoadTask = new ImageLoadTask(this, imageView);
                // Passed as a String[] because ImageLoadTask casts its varargs to String[]; the
                // position travels as text and is parsed back there.
                imageLoadTask.execute(new String[]{imagePath, Integer.toString(position)});

            } catch (Exception ex) {
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /** Load the Image into ImageView **/
        loadImage(imagePath, position, imageView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_screen_slide_page, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.albumImageView);
        return rootView;
    }
}
