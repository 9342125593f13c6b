/*
 * Builds AlertDialogs whose two buttons report to a ConfirmListener: the positive button calls
 * onYes and the negative button calls onNo. The built dialog is handed back without being shown,
 * so the caller decides when to show it.
 */
package com.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Makes the app's dialogs
 */
public class DialogFactory {

    /**
     * Answers of a confirm dialog
     */
    public interface ConfirmListener {
        void onYes();

        void onNo();
    }

    /**
     * Create an unshown dialog with a yes and a no button
     */
    public static Dialog createConfirmDialog(Context context, int icon, int title, int yes,
                                             int no, int message,
                                             final ConfirmListener listener) {
        // Every int argument is a resource id passed to the builder's resource overloads, so each
        // one must name an existing drawable or string resource. Clicking either button also
        // dismisses the dialog, as AlertDialog buttons do by default.
        return new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onYes();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo();
                    }
                })
                .create();
    }
}
