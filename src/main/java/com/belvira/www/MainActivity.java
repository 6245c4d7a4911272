/*
 * Opens the camera and starts recording in onResume, and undoes both in onPause, so a picture's
 * sound runs from the resume or from the previous save. capture pushes cameraParameters and starts
 * autofocus through AutoFocusListener, and pictureCallback receives the picture. Album files are
 * named by createOutputFile inside getAlbumFolder, and their lengths are encoded by intToBytes. A
 * start without registration puts LoginActivity on top of this screen.
 */
package com.belvira.www;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The camera screen. While it is open the sound is recorded, and each picture is saved with the
 * sound recorded before it as an smg file.
 */
public class MainActivity extends Activity {

    /**
     * Static, so a choice outlives the activity; CameraTest sets it and puts it back to 0.
     */
    static int cameraId = 0;
    /**
     * The last time handed out by createOutputFile, shared by all its callers.
     */
    private static long lastFileTime = 0;

    Camera camera;
    /**
     * capture writes these back, so changes made to them take effect at the next capture.
     */
    Camera.Parameters cameraParameters;
    Camera.PictureCallback pictureCallback;
    AudioManager audioManager;
    /** The stream of the shutter sound **/
    int streamType = AudioManager.STREAM_SYSTEM;
    int volumeLevel;
    OrientationListener orientationListener;
    private CameraPreview preview;
    MediaRecorder recorder;
    String audioPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        pictureCallback = new PictureTakenCallback(this);
        orientationListener = new OrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);
        // One fixed file that every recording reuses; each save reads it and deletes it.
        audioPath = getCacheDir().getAbsolutePath() + "/Recording.aac";

        /** Register the app first **/
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isRegistered", false)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened again on each resume because onPause released it.
        camera = Camera.open(cameraId);
        cameraParameters = camera.getParameters();
        preview = new CameraPreview(this, camera);
        ((FrameLayout) findViewById(R.id.cameraPreview)).addView(preview);
        orientationListener.enable();
        startRecording();
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationListener.disable();
        stopRecording();
        ((FrameLayout) findViewById(R.id.cameraPreview)).removeView(preview);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /** Records the sound that the next picture is saved with **/
    void startRecording() {
        // A new recorder each time, because stopRecording releases the old one. MediaRecorder
        // accepts the setters in this order: source, then format, then encoder and file.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(audioPath);
        try {
            recorder.prepare();
            recorder.start();

        } catch (IOException ioe) {
            // After a failed prepare the recorder stays set; stop then throws inside
            // stopRecording, which catches it.
            ioe.printStackTrace();
        }
    }

    /**
     * Synchronized because ImageSaveTask calls it on a background thread while onPause calls it on
     * the main thread.
     */
    synchronized void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();

            } catch (RuntimeException ex) {
                // Nothing was recorded yet
            }
            recorder.release();
            // null marks that no recorder runs, so a second call does nothing.
            recorder = null;
        }
    }

    public void capture(View view) {
        camera.setParameters(cameraParameters);
        camera.autoFocus(new AutoFocusListener(this));
    }

    public void openAlbum(View view) {
        startActivity(new Intent(this, AlbumActivity.class));
    }

    static File getAlbumFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SoundPictures");
    }

    /**
     * A new file in the album folder, which is created if needed. Names follow the time, so they
     * sort oldest first. Type 1, the only one, is an smg file.
     */
    static synchronized File createOutputFile(int type) {
        File folder = getAlbumFolder();
        folder.mkdirs();
        // Two calls in the same millisecond, say at 1000, give 1000 and 1001, so names never
        // repeat within one process.
        lastFileTime = Math.max(System.currentTimeMillis(), lastFileTime + 1);
        return new File(folder, "SMG_" + lastFileTime + ".smg");
    }

    /** Four little-endian bytes, as SmgHandler reads them back **/
    static byte[] intToBytes(int value) {
        // For 7 the bytes are 7, 0, 0, 0.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }
}
