/*
 * Handles the server's reply to a login request and shows the outcome in dialogs. An empty reply
 * shows a connectivity dialog. Otherwise the JSON is read for AUTHENTICATION and ALERTBOX, and a
 * successful login is saved to the activity's preferences. An optional server message is then
 * shown, and its Ok button either finishes the activity or leaves it open. onFinish hides the
 * progress bar once the request ends.
 */
package com.belvira.www;

import android.app.AlertDialog;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseHandler extends AsyncHttpResponseHandler {

    final LoginActivity activity;

    LoginResponseHandler(final LoginActivity activity) {
        this.activity = activity;
    }

    /** Handles the response received from the server **/
    @Override
    public void onSuccess(String response) {

        String message = null;
        boolean show = false;
        boolean success = false;
        AlertDialog.Builder alertBox;

        /** Display connectivity issues at least **/
        if (response.isEmpty()) {
            alertBox = new AlertDialog.Builder(activity);
            alertBox.setTitle("Connectivity Issues");
            alertBox.setMessage("Could not connect to the server");
            alertBox.setPositiveButton("Ok", new ConnectivityDialogListener(this));
            alertBox.show();

        } else {
            try {
                /** JSON Response format **/
                // response = {"AUTHENTICATION": {"SUCCESS": True, "USERNAME" : "<name>"},
                //             "ALERTBOX": {"SHOW": True, "MESSAGE": "yay! correct credentials"}}

                JSONObject responseObject = new JSONObject(response);
                JSONObject authJSON = responseObject.getJSONObject("AUTHENTICATION");
                success = authJSON.getBoolean("SUCCESS");

                JSONObject alertJSON = responseObject.getJSONObject("ALERTBOX");

                // Preferences are written only after SUCCESS, ALERTBOX and USERNAME have all been
                // read, so a reply missing USERNAME saves nothing.
                if (success) {
                    String serverUsername = authJSON.getString("USERNAME");
                    activity.preferencesEditor.putBoolean("isRegistered", success);
                    activity.preferencesEditor.putString("serverUsername", serverUsername);
                    activity.preferencesEditor.commit();
                }

                /** Whenever sending an AlertBox response, give a STRING message too **/
                show = alertJSON.getBoolean("SHOW");
                if (show) {
                    message = alertJSON.getString("MESSAGE");
                }
            } catch (JSONException jsone) {
                jsone.printStackTrace();
                /** A reply that cannot be read is shown as a failed login **/
                if (!show) {
                    show = true;
                    success = false;
                    message = "Could not read the server's reply";
                }
            }

            if (show) {
                AlertDialog.Builder serverResponseBox = new AlertDialog.Builder(activity);
                serverResponseBox.setTitle("Server Message");
                serverResponseBox.setMessage(message);

                if (success) {
                    // On success, Ok also finishes the activity via LoginSuccessListener; on
                    // failure the activity stays open for another attempt.
                    serverResponseBox.setPositiveButton("Ok", new LoginSuccessListener(this));
                } else {
                    serverResponseBox.setPositiveButton("Ok", new LoginFailureListener(this));
                }
                serverResponseBox.show();
            }
        }
    }

    /** Stop Progress Bar Animation **/
    @Override
    public void onFinish() {
        // The library calls onFinish after the request ends, whether it succeeded or failed, so
        // the bar is hidden either way.
        activity.progressBar.setVisibility(View.INVISIBLE);
    }
}
