package com.belvira.www;

import android.hardware.Camera;
import android.media.AudioManager;
import android.util.Log;

class AutoFocusListener implements Camera.AutoFocusCallback {

    final MainActivity activity;

    AutoFocusListener(final MainActivity activity) {
        this.activity = activity;
    }

    /** Defining the AutoFocusCallback interface **/
    @Override
    public void onAutoFocus(boolean focused, Camera camera) {
        // Runs whether or not focus succeeded. The picture is taken only after muting, so capture
        // happens with the stream muted and the ringer silent.
        Log.d("MainActivity", "AutoFocused!!!!!!");

        /** Remember the stream volume, then mute the stream and silence the ringer **/
        activity.volumeLevel = activity.audioManager.getStreamVolume(activity.streamType);
        activity.audioManager.setStreamSolo(activity.streamType, true);
        activity.audioManager.setStreamMute(activity.streamType, true);
        activity.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

        /** Take the picture once focused **/
        activity.camera.takePicture(null, null, activity.pictureCallback);
    }
}
