package com.alvolor.android.lib.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An alert with a title, a message, an accept and a cancel button, each calling back its listener
 * (a null listener just closes the alert). Set everything before show.
 */
public class AlertView {

    private final Context context;
    private String title;
    private String message;
    private String acceptButtonTitle;
    private DialogInterface.OnClickListener acceptListener;
    private String cancelButtonTitle;
    private DialogInterface.OnClickListener cancelListener;
    private DialogInterface.OnCancelListener onCancelListener;
    private AlertDialog dialog;

    public AlertView(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAcceptButtonTitle(String buttonTitle, DialogInterface.OnClickListener listener) {
        this.acceptButtonTitle = buttonTitle;
        this.acceptListener = listener;
    }

    public void setCancelButtonTitle(String buttonTitle, DialogInterface.OnClickListener listener) {
        this.cancelButtonTitle = buttonTitle;
        this.cancelListener = listener;
    }

    /**
     * Called when the alert is closed without a button, e.g. with the back key.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.onCancelListener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setOnCancelListener(onCancelListener);
        if (acceptButtonTitle != null)
            builder.setPositiveButton(acceptButtonTitle, acceptListener);
        if (cancelButtonTitle != null)
            builder.setNegativeButton(cancelButtonTitle, cancelListener);
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }
}
