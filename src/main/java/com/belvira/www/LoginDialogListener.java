/*
 * Click handler for a LoginActivity alert's button; it does nothing, so a click only closes the
 * dialog.
 */
package com.belvira.www;

import android.content.DialogInterface;

/** Dialog Listener Classes for AlertDialogs **/
class LoginDialogListener implements DialogInterface.OnClickListener {

    final LoginActivity activity;

    LoginDialogListener(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do Nothing
    }
}
