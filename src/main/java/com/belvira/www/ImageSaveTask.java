/*
 * On a background thread, stops the recorder, writes the JPEG given to execute and the recording
 * into a new smg file, and deletes the recording. Back on the main thread it restores the sound
 * settings, then restarts the preview and the recording.
 */
package com.belvira.www;

import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture with the sound recorded before it as an smg file on a background thread, then
 * brings back the sound settings, the preview and the recording.
 */
public class ImageSaveTask extends AsyncTask {

    final MainActivity activity;
    private String outputPath = null;

    public ImageSaveTask(final MainActivity activity) {
        this.activity = activity;
    }

    protected String saveImage(byte[]... params) {
        byte[] imageBytes = params[0];
        // The same layout as MergeFilesTask writes: header, image length, audio length, image
        // bytes, audio bytes.
        String imageNameHeader = "smg     ";

        // Stopping first finishes the recording file before it is read. stopRecording is
        // synchronized because onPause also calls it on the main thread.
        activity.stopRecording();
        File audioFile = new File(activity.audioPath);

        try {
            // length() is 0 for a missing file, so without a recording the audio part is empty and
            // its length is 0.
            byte[] audioBytes = new byte[(int) audioFile.length()];
            if (audioFile.exists()) {
                FileInputStream audioInputStream = new FileInputStream(audioFile);
                audioInputStream.read(audioBytes);
                audioInputStream.close();
                // The next picture gets only the sound recorded after this one.
                audioFile.delete();
            }
            File file = MainActivity.createOutputFile(1);

            outputPath = file.getAbsolutePath();
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(imageNameHeader.getBytes());
            // In the camera test a 7-byte JPEG and a 5-byte sound give 7,0,0,0 and then 5,0,0,0.
            outputStream.write(MainActivity.intToBytes(imageBytes.length));
            outputStream.write(MainActivity.intToBytes(audioBytes.length));
            outputStream.write(imageBytes);
            outputStream.write(audioBytes);
            outputStream.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // A failure before the output file is named returns null, which restartCamera only logs.
        return outputPath;
    }

    protected void restartCamera(String path) {
        Log.d("MainActivity", "Saved the picture at smg : " + path);

        /** Undo what AutoFocusListener silenced **/
        activity.audioManager.setStreamMute(activity.streamType, false);
        activity.audioManager.setStreamSolo(activity.streamType, false);
        // The camera test sets 5 before a capture and reads 5 again after this line.
        activity.audioManager.setStreamVolume(activity.streamType, activity.volumeLevel, 0);
        activity.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // Without a camera the activity has paused, and onResume starts both again.
        if (activity.camera != null) {
            activity.camera.startPreview();
            activity.startRecording();
        }
    }

    @Override
    protected Object doInBackground(Object... ob) {
        // The cast needs the argument array itself to be a byte[][]; its first element is the
        // JPEG.
        return saveImage((byte[][]) ob);
    }

    @Override
    protected void onPostExecute(Object ob) {
        restartCamera((String) ob);
    }
}
