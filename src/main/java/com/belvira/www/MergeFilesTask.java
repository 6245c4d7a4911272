/*
 * Packs an image file and an audio file into one new smg file on a background thread, then asks
 * the activity to show it. mergeImages reads both inputs fully. It writes an 8-byte name header,
 * the two lengths as four bytes each from MainActivity.intToBytes, then the image bytes and the
 * audio bytes. That 16-byte header is the layout SmgHandler reads, with the first segment taken as
 * the image and the second as the audio. onPostExecute runs showMergedImage, which logs the path,
 * null after a failure, and calls setCurrentImage(-1).
 */
package com.belvira.www;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MergeFilesTask extends AsyncTask {

    final AlbumActivity activity;
    private String firstPath = null;
    private String secondPath = null;
    private String outputPath = null;

    public MergeFilesTask(final AlbumActivity activity) {
        this.activity = activity;
    }

    protected String mergeImages(String... params) {
        firstPath = params[0];
        secondPath = params[1];
        // Exactly eight bytes, so the lengths start at offset 8 and the data at offset 16; a
        // 1000-byte image and a 200-byte audio file give a 1216-byte output.
        String imageNameHeader = "smg     ";

        FileOutputStream outputStream = null;
        try {
            File file = MainActivity.createOutputFile(1);

            outputPath = file.getAbsolutePath();
            outputStream = new FileOutputStream(file);
            File firstFile = new File(firstPath);
            File secondFile = new File(secondPath);
            byte[] firstFileBytes = new byte[(int) firstFile.length()];
            byte[] firstFileLength = MainActivity.intToBytes(
                    (int) firstFile.length());
            byte[] secondFileBytes = new byte[(int) secondFile.length()];
            byte[] secondFileLength = MainActivity.intToBytes(
                    (int) secondFile.length());
            FileInputStream firstInputStream = new FileInputStream(firstFile);
            firstInputStream.read(firstFileBytes);
            firstInputStream.close();
            FileInputStream secondInputStream = new FileInputStream(secondFile);
            secondInputStream.read(secondFileBytes);
            secondInputStream.close();
            outputStream.write(imageNameHeader.getBytes());
            // The order matters: the first length must be the image's, because SmgHandler sizes
            // the image segment from the first length it reads.
            outputStream.write(firstFileLength);
            outputStream.write(secondFileLength);
            outputStream.write(firstFileBytes);
            outputStream.write(secondFileBytes);
            outputStream.close();
            return outputPath;
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        /** A failed merge keeps no partial smg and reports no path **/
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ioe) {
            }
            // This line runs only when the output file was opened, so outputPath is already set; a
            // failure before the stream exists leaves nothing to delete.
            new File(outputPath).delete();
        }
        return null;
    }

    protected void showMergedImage(String path) {
        Log.d("AlbumActivity", "Merged the images and showing image at smg : " + path);
        activity.setCurrentImage(-1);
    }

    @Override
    protected Object doInBackground(Object... ob) {
        // execute must be given a String[] holding the image path and then the audio path.
        return mergeImages((String[]) ob);
    }

    @Override
    protected void onPostExecute(Object ob) {
        showMergedImage((String) ob);
    }
}
