/*
 * Click handler for the Ok button of the connectivity dialog; it does nothing, so a click only
 * closes the dialog.
 */
package com.belvira.www;

import android.content.DialogInterface;

class ConnectivityDialogListener implements DialogInterface.OnClickListener {

    final LoginResponseHandler loginHandler;

    ConnectivityDialogListener(final LoginResponseHandler handler) {
        this.loginHandler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do Nothing
    }
}
