/*
 * Keeps the still-picture rotation in the activity's camera parameters in step with how the device
 * is held. Each orientation event is rounded to the nearest multiple of 90 and combined with the
 * mounting angle of the camera MainActivity.cameraId.
 */
package com.belvira.www;

import android.content.Context;
import android.hardware.Camera;
import android.view.OrientationEventListener;

class OrientationListener extends OrientationEventListener {

    final MainActivity activity;

    OrientationListener(final MainActivity activity, Context context, int rate) {
        super(context, rate);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {

        // Ignore an unknown orientation
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {

            // Do Nothing
        } else {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(MainActivity.cameraId, info);
                // Rounds to the nearest 90: 130 gives 175/90*90 = 90, and 359 gives 360, which the
                // % 360 below folds back to the sensor angle.
                orientation = (orientation + 45) / 90 * 90;
                int rotation = 0;
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // The device angle is subtracted for the front camera; with a sensor at 270
                    // and the device at 90 this gives (270 - 90 + 360) % 360 = 180.
                    rotation = (info.orientation - orientation + 360) % 360;

                } else {  /** back-facing camera **/
                    rotation = (info.orientation + orientation) % 360;
                }
                activity.cameraParameters.setRotation(rotation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
