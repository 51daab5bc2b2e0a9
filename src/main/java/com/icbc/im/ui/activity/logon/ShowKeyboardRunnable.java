/*
 * Gets the input method manager from the service's context and asks it to show the soft keyboard
 * for the service's input view.
 */
package com.icbc.im.ui.activity.logon;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final ICBCLoginService service;

    ShowKeyboardRunnable(ICBCLoginService service) {
        this.service = service;
    }

    @Override
    public void run() {
        InputMethodManager IMM = (InputMethodManager) service.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made explicitly by the user, so the system may
        // decline it.
        IMM.showSoftInput(service.inputView, InputMethodManager.SHOW_IMPLICIT);
    }
}
