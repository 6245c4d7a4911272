/*
 * Reads the username and the password. If either is empty it shows a local dialog and sends
 * nothing. Otherwise it shows the progress bar and posts both as form fields to the login_url
 * resource. LoginResponseHandler gets this activity, and the login tests show it storing the
 * registration and hiding the bar again.
 */
package com.belvira.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * Sends the username and the password to the app's server; LoginResponseHandler stores the
 * registration.
 */
public class LoginActivity extends Activity {

    SharedPreferences.Editor preferencesEditor;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        preferencesEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    public void login(View view) {
        String username = ((EditText) findViewById(R.id.usernameEditText)).getText().toString();
        String password = ((EditText) findViewById(R.id.passwordEditText)).getText().toString();

        // isEmpty does not trim, so a field of spaces still sends a request.
        if (username.isEmpty() || password.isEmpty()) {
            AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
            alertBox.setTitle("Login");
            alertBox.setMessage("Enter a username and a password");
            alertBox.setPositiveButton("Ok", new LoginDialogListener(this));
            alertBox.show();

        } else {
            /** Start Progress Bar Animation until LoginResponseHandler stops it **/
            progressBar.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            params.put("username", username);
            params.put("password", password);
            // post returns at once and the answer reaches LoginResponseHandler later, so the bar
            // stays visible in the meantime.
            new AsyncHttpClient().post(getString(R.string.login_url), params, new LoginResponseHandler(this));
        }
    }
}
