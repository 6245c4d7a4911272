package com.belvira.www;

import android.hardware.Camera;

class PictureTakenCallback implements Camera.PictureCallback {

    final MainActivity activity;

    PictureTakenCallback(final MainActivity activity) {
        this.activity = activity;
    }

    /** Defining the PictureCallback interface **/
    public void onPictureTaken(byte[] imageData, Camera camera) {

        /** Save the captured image in the background **/
        ImageSaveTask imageSaveTask = new ImageSaveTask(activity);
        // Saving runs in ImageSaveTask off this callback. The data is wrapped in a one-element
        // array for execute.
        imageSaveTask.execute(new byte[][]{imageData});
    }
}
