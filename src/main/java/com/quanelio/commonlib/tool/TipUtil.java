/*
 * Shows short-duration Material Snackbars attached to a given view, either as a plain message or
 * with an action button whose clicks go to the supplied listener.
 */
package com.quanelio.commonlib.tool;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class TipUtil {
    public static void showSnackbar(View rootView, String message, String actionString, View.OnClickListener clickListener) {
        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT)
                .setAction(actionString, clickListener).show();
    }


    public static void showSnackbar(View rootView, String message) {
        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT)
                .show();
    }
}
