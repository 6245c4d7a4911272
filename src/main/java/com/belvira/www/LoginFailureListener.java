/*
 * Ok handler for a failed-login server message; it does nothing, so the dialog closes and the
 * login screen stays open.
 */
package com.belvira.www;

import android.content.DialogInterface;

class LoginFailureListener implements DialogInterface.OnClickListener {

    final LoginResponseHandler loginHandler;

    LoginFailureListener(final LoginResponseHandler handler) {
        this.loginHandler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do Nothing
    }
}
