/*
 * Gathers string resources and click listeners on an AlertDialog.Builder; show builds and displays
 * the dialog and keeps it so that dismiss can close it.
 */
package com.alvolor.helpchatter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The chat's alert: title, message and up to two buttons.
 */
public class CustomDialog {
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public CustomDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setTitle(int titleResId) {
        builder.setTitle(titleResId);
    }

    public void setMessage(int messageResId) {
        builder.setMessage(messageResId);
    }

    public void setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textResId, listener);
    }

    public void setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textResId, listener);
    }

    public void show() {
        // Each call builds a new dialog from the builder; only the latest one is kept for dismiss.
        dialog = builder.show();
    }

    public void dismiss() {
        // Before show there is nothing to close.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
