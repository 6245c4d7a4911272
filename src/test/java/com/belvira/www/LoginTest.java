/*
 * Tests the login screen against a stub server that runs once per class as a separate Java
 * process. Each test starts the app unregistered, builds LoginActivity from the intent it started,
 * fills in the two fields and presses the button. serverAnswer waits for the response dialog with
 * the progress bar hidden. The checks cover a known user being registered and the screen closing,
 * a wrong password storing nothing, and an empty field sending nothing.
 */
package com.belvira.www;

import static com.belvira.www.CameraTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static Process loginServer;

    @BeforeClass
    public static void startLoginServer() throws Exception {
        // The same Java that runs the tests, started on a single-file source program.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The path is relative to the working directory; errors are merged into the output so that
        // one stream carries the ready line.
        loginServer = new ProcessBuilder(java, "stubs/LoginServer.java").redirectErrorStream(true).start();
        // It prints a line once it listens.
        new BufferedReader(new InputStreamReader(loginServer.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopLoginServer() {
        // Ends the process so that it does not outlive the tests.
        loginServer.destroy();
    }

    LoginActivity activity;

    /** Logs in on the login screen that the app's start opens **/
    void login(String username, String password) {
        MainActivity camera = CameraTest.startApp(false);
        // Built from the intent MainActivity started, as the app would open it.
        activity = Robolectric.buildActivity(LoginActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    AlertDialog serverAnswer() throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both, so the checks after it see everything the handler did.
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && activity.progressBar.getVisibility() == View.INVISIBLE;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void knownUserIsRegistered() throws Exception {
        login("alice", "wonderland");
        // Checked right after the click, while the request is still out.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        AlertDialog dialog = serverAnswer();
        assertEquals("Server Message", shadowOf(dialog).getTitle());
        assertEquals("Welcome, alice!", shadowOf(dialog).getMessage());
        assertTrue(preferences().getBoolean("isRegistered", false));
        assertEquals("alice", preferences().getString("serverUsername", null));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the button's click reach its listener before isFinishing is read.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordStoresNothing() throws Exception {
        login("alice", "looking-glass");
        AlertDialog dialog = serverAnswer();
        assertEquals("The username or password is wrong", shadowOf(dialog).getMessage());
        assertFalse(preferences().getBoolean("isRegistered", false));
        // A rejected login writes neither key.
        assertFalse(preferences().contains("serverUsername"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldSendsNoRequest() throws Exception {
        login("alice", "");
        assertEquals("Login", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The request never started, so the bar was never shown.
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
    }
}
