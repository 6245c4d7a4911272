/*
 * Lists the album's .smg files in name order, builds a fresh pager adapter over them and opens on
 * one page. It starts SmgHandler on that page's file before announcing the page to the adapter.
 * onPause cancels the pending volume restore and releases any player, which mediaPlayer and
 * audioReset track. An edit goes from edit through EditorLaunchTask and openEditor to
 * onActivityResult, which hands the edited image and currentAudioPath to MergeFilesTask.
 */
package com.belvira.www;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

/**
 * Pages through the album's smg files, playing the sound of the selected page.
 */
public class AlbumActivity extends FragmentActivity {

    static final int EDIT_REQUEST = 1;

    /**
     * Decoded pages; the tests look them up by a file's absolute path.
     */
    LruCache<String, Bitmap> imageCache;
    File[] imageFiles;
    int imageCount;
    int imageWidth;
    int imageHeight;
    int currentPosition;
    /** True while no MediaPlayer exists **/
    boolean audioReset = true;
    MediaPlayer mediaPlayer;
    boolean firstFilePlayed = false;
    /**
     * Sound file paired with an edited picture; the tests find the current page's sound bytes in
     * it.
     */
    String currentAudioPath;
    private final Handler fadeHandler = new Handler();
    /**
     * Posted 500 ms after the last showAudioFadeUpdate call; the audioReset check keeps it away
     * from mediaPlayer when no player exists.
     */
    private final Runnable fadeEnd = new Runnable() {
        public void run() {
            if (!audioReset) {
                mediaPlayer.setVolume(1f, 1f);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        imageWidth = metrics.widthPixels;
        imageHeight = metrics.heightPixels;
        // The limit and the entries both count bytes. With 256 MB of heap the limit is 33,554,432
        // bytes, and a 1080 by 1920 ARGB_8888 bitmap takes 4320 row bytes times 1920 rows,
        // 8,294,400 bytes, so four such bitmaps fit.
        imageCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String path, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        setCurrentImage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelled first, so no restore runs against a released player after the pause.
        fadeHandler.removeCallbacks(fadeEnd);
        if (!audioReset) {
            mediaPlayer.release();
            audioReset = true;
        }
    }

    /** Shows the album from position; -1 is the last page, the newest file **/
    public void setCurrentImage(int position) {
        // Read again on every call, so files written since the last call appear.
        imageFiles = MainActivity.getAlbumFolder().listFiles(new FilenameFilter() {
            public boolean accept(File folder, String name) {
                return name.endsWith(".smg");
            }
        });
        // listFiles gives null when the folder is missing or unreadable; an empty array keeps the
        // rest working.
        if (imageFiles == null) {
            imageFiles = new File[0];
        }
        // Files compare by path, so SMG_ names whose millisecond numbers have the same length sort
        // oldest first, and position -1 reaches the newest.
        Arrays.sort(imageFiles);
        imageCount = imageFiles.length;

        ScreenSlidePagerAdapter adapter = new ScreenSlidePagerAdapter(this, getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Only the call below selects the page the album opens on.
        pager.setOnPageChangeListener(null);
        pager.setAdapter(adapter);
        // An empty album has no page to open and no sound to start.
        if (imageCount == 0) {
            return;
        }
        if (position == -1) {
            position = imageCount - 1;
        }
        pager.setCurrentItem(position, false);
        pager.setOnPageChangeListener(adapter);

        /** The page's sound goes to its cache file before it plays **/
        try {
            // Built only for its own work; a failure is printed, and the page is still announced
            // below.
            new SmgHandler(this, imageFiles[position].getAbsolutePath(), position);

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        adapter.onPageSelected(position);
    }

    public void edit(View view) {
        if (imageCount > 0) {
            new EditorLaunchTask(this).execute(new String[]{imageFiles[currentPosition].getAbsolutePath()});
        }
    }

    public void openEditor(String path) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // The album test shows that the path arriving here holds the page's JPEG bytes, not the
        // smg file.
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/jpeg");
        startActivityForResult(intent, EDIT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {

            /** A file Uri holds the path; a content Uri names it in its DATA column **/
            String imagePath = data.getData().getPath();
            Cursor cursor = getContentResolver().query(data.getData(),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // With no cursor or no row, the Uri's own path stays.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    imagePath = cursor.getString(0);
                }
                cursor.close();
            }
            new MergeFilesTask(this).execute(new String[]{imagePath, currentAudioPath});
        }
    }

    /** Turns the sound down while the pages are swiped, and back up shortly after **/
    public void showAudioFadeUpdate(boolean fade) {
        if (audioReset) {
            return;
        }
        // Without fade the volume stays as it is, but the restore is still pushed back. In the
        // album test the volume reads 0.2 during a drag and 1 a second after the drag ends.
        if (fade) {
            mediaPlayer.setVolume(0.2f, 0.2f);
        }
        // Removing before posting keeps a single pending restore, 500 ms after the latest call.
        fadeHandler.removeCallbacks(fadeEnd);
        fadeHandler.postDelayed(fadeEnd, 500);
    }
}
