/*
 * Shows the live camera preview on a SurfaceView and turns touches into autofocus requests. The
 * surface callbacks drive the preview: once the surface exists, the camera is bound to it, rotated
 * 90 degrees and started. When the surface's size or format changes, the preview is stopped and
 * restarted on the same holder. Each touch first asks the camera to focus when autoFocus is set,
 * then goes to a GestureDetector whose listener methods are all in this class and report nothing
 * as handled.
 */
package com.belvira.www;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, GestureDetector.OnGestureListener {

    /**
     * Checked on every touch; when false, touches no longer request focus but still reach the
     * gesture detector.
     */
    public boolean autoFocus = true;
    private SurfaceHolder holder;
    /**
     * Supplied by the caller and never opened or released here, so whoever created it keeps
     * ownership of it.
     */
    private Camera camera;
    private GestureDetector gestureDetector;

    public CameraPreview(final Context context, Camera camera) {
        super(context);
        this.camera = camera;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = getHolder();
        // Registers this view for surfaceCreated, surfaceChanged and surfaceDestroyed; without it
        // the preview would never be bound or started.
        holder.addCallback(this);

        // deprecated setting
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // This view is its own listener, so the gesture callbacks below decide what onTouchEvent
        // returns.
        gestureDetector = new GestureDetector(this);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        Log.d("CameraPreview", "PPPPPQQQQQ");
        // Returning false makes the detector, and so onTouchEvent, report the down event as
        // unhandled, so the rest of that gesture is not delivered to this view.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (autoFocus) {
            try {
                // A null callback requests focus without being told the result; any exception is
                // dropped so the touch still reaches the gesture detector.
                camera.autoFocus(null);

            } catch (Exception ex) {
            }
        }
        Log.d("CameraPreview", "Focusing");
        return this.gestureDetector.onTouchEvent(event);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            Log.d("CameraPreview", "Creating a Surface");
            camera.setPreviewDisplay(holder);
            // The preview is always turned 90 degrees whatever the device orientation; still-image
            // rotation is handled through OrientationListener instead.
            camera.setDisplayOrientation(90);
            camera.startPreview();

        } catch (IOException e) {
            // A failure is only logged, and startPreview is skipped because the exception leaves
            // the try block first.
            Log.e("CameraPreview", "Error setting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("CameraPreview", "surfaceDestroyed");
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (this.holder.getSurface() != null) {

            /// stop preview before making changes
            try {
                // The preview is stopped before the display is set again; a failure here is
                // ignored so the restart below is still attempted.
                camera.stopPreview();
            } catch (Exception e) {
            }
            /// restart the preview on the current surface
            try {
                camera.setPreviewDisplay(this.holder);
                camera.startPreview();

            } catch (Exception e) {
                Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
            }
        }
    }
}
