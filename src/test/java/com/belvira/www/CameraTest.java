/*
 * Robolectric tests of the camera screen, plus helpers that the other test classes use. startApp
 * sets the registration flag before building MainActivity, addCamera registers camera info with
 * the shadow, showSurface reports the preview surface as created, and idleUntil polls. The tests
 * cover the preview and the login prompt, a capture that writes an smg file and restores the sound
 * settings and the recording, and the picture's rotation for both cameras. cameraId is static, so
 * backCamera resets it after each test.
 */
package com.belvira.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /** Runs the main looper until the condition holds, as background tasks finish on their own threads **/
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds with a 10 ms sleep each, about 10 s, then the assertion fails with
        // the last result; a condition that is already true ends the loop at once.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    static MainActivity startApp(boolean registered) {
        // commit writes at once, so onCreate already reads the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("isRegistered", registered).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // Camera.getCameraInfo then returns this info for the id.
        ShadowCamera.addCameraInfo(id, info);
    }

    /** The surface comes up, as the device reports it **/
    static CameraPreview showSurface(MainActivity activity) {
        CameraPreview preview = (CameraPreview) ((FrameLayout) activity.findViewById(R.id.cameraPreview)).getChildAt(0);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            // A device would report this by itself; under Robolectric each registered callback
            // gets it by hand.
            callback.surfaceCreated(holder);
        }
        return preview;
    }

    @After
    public void backCamera() {
        MainActivity.cameraId = 0;
    }

    @Test
    public void startShowsThePreviewAndLoginOnlyWhileUnregistered() {
        MainActivity activity = startApp(false);
        showSurface(activity);
        assertTrue(shadowOf(activity.camera).isPreviewing());
        assertEquals(90, shadowOf(activity.camera).getDisplayOrientation());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Registered, so nothing is started.
        assertNull(shadowOf(startApp(true)).getNextStartedActivity());
    }

    @Test
    public void captureSavesThePictureWithTheRecordedSound() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        final MainActivity activity = startApp(true);
        showSurface(activity);
        // A known level to find again after the save.
        activity.audioManager.setStreamVolume(activity.streamType, 5, 0);
        // A JPEG start marker, three body bytes and the end marker, 7 bytes in all.
        final byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        byte[] sound = {9, 8, 7, 6, 5};
        ShadowMediaRecorder recording = shadowOf(activity.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
        // The shadow recorder writes no file, so the sound is put at its output path by hand.
        Files.write(new File(recording.getOutputPath()).toPath(), sound);

        // The camera device stops the preview and hands the JPEG to the app's callback.
        final PictureTakenCallback pictureTaken = new PictureTakenCallback(activity);
        activity.pictureCallback = new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                camera.stopPreview();
                pictureTaken.onPictureTaken(jpeg, camera);
            }
        };
        activity.findViewById(R.id.captureButton).performClick();
        assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
        // Fires AutoFocusListener as a successful focus; the ringer is silent right after.
        shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
        assertEquals(AudioManager.RINGER_MODE_SILENT, activity.audioManager.getRingerMode());

        // The preview restarts only in ImageSaveTask's onPostExecute, so previewing again marks
        // the end of the save.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity.camera).isPreviewing();
            }
        });
        File[] saved = MainActivity.getAlbumFolder().listFiles();
        assertEquals(1, saved.length);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write("smg     ".getBytes());
        // 7 and 5, each as four little-endian bytes.
        expected.write(new byte[]{7, 0, 0, 0, 5, 0, 0, 0});
        expected.write(jpeg);
        expected.write(sound);
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(saved[0].toPath()));

        assertEquals(AudioManager.RINGER_MODE_NORMAL, activity.audioManager.getRingerMode());
        assertFalse(activity.audioManager.isStreamMute(activity.streamType));
        assertEquals(5, activity.audioManager.getStreamVolume(activity.streamType));
        // A new recorder runs again after the save.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(activity.recorder).getState());
        // The save deleted the recording, and the restarted shadow recorder has not written it
        // again.
        assertFalse(new File(activity.audioPath).exists());
    }

    @Test
    public void captureRotatesThePictureAsThePhoneIsHeld() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        MainActivity back = startApp(true);
        // 270 equals the back sensor's 90 plus 170 rounded to 180.
        back.orientationListener.onOrientationChanged(170);
        back.findViewById(R.id.captureButton).performClick();
        assertEquals(270, shadowOf(back.camera.getParameters()).getRotation());

        // Picks the front camera for the next start; backCamera sets it back afterwards.
        MainActivity.cameraId = 1;
        MainActivity front = startApp(true);
        // 180 equals the front sensor's 270 minus 100 rounded to 90.
        front.orientationListener.onOrientationChanged(100);
        front.findViewById(R.id.captureButton).performClick();
        assertEquals(180, shadowOf(front.camera.getParameters()).getRotation());
    }
}
