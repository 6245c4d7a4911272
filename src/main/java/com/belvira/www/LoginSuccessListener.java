/*
 * Ok handler for a successful-login server message; clicking it also finishes the LoginActivity
 * that the handler belongs to.
 */
package com.belvira.www;

import android.content.DialogInterface;

class LoginSuccessListener implements DialogInterface.OnClickListener {

    final LoginResponseHandler loginHandler;

    LoginSuccessListener(final LoginResponseHandler handler) {
        this.loginHandler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        loginHandler.activity.finish();
    }
}
