package com.solravex.util.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Message dialogs of the library's screens.
 */
public class DialogUtil {

    /**
     * Shows a titled message with an OK button. icon is a drawable id (0 for none); onOk may be
     * null. Nothing is shown once the activity is gone (null or finishing).
     */
    public static void showDialog(Activity activity, String title, String message, int icon, DialogInterface.OnClickListener onOk) {
        if (activity == null || activity.isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk);
        if (icon != 0)
            builder.setIcon(icon);
        builder.show();
    }
}
