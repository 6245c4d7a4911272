/*
 * Extracts the image part of an album file into a temporary file on a background thread, then
 * opens the editor on it. doInBackground reads the file through SmgHandler off the main thread.
 * onPostExecute then hands the resulting path, which is null after any failure, to the activity on
 * the main thread.
 */
package com.belvira.www;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

public class EditorLaunchTask extends AsyncTask {

    private String imagePath = null;
    final AlbumActivity activity;

    public EditorLaunchTask(final AlbumActivity activity) {
        this.activity = activity;
    }

    protected String extractToTempFile(String... params) {
        imagePath = params[0];
        String path = null;

        try {
            // Constructing the handler also rewrites the audio cache slot for
            // activity.currentPosition, as every SmgHandler does.
            SmgHandler smgHandler = new SmgHandler(activity, imagePath, activity.currentPosition);
            path = smgHandler.writeTempImage();

        } catch (IOException ioe) {
            ioe.printStackTrace();

        } catch (Exception ex) {
            // Do nothing
        }
        return path;
    }

    protected void openEditor(String path) {
        Log.d("AlbumActivity", "Got image path : " + path);

        try {
            activity.openEditor(path);

        } catch (Exception ex) {
            Toast toast = Toast.makeText(activity.getApplicationContext(), "Cannot open the photo editor", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    protected Object doInBackground(Object... ob) {
        // execute must be given a String[] whose first element is the album file path, because the
        // varargs array is cast to String[].
        return extractToTempFile((String[]) ob);
    }

    @Override
    protected void onPostExecute(Object ob) {
        openEditor((String) ob);
    }
}
