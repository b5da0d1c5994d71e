/*
 * Builds and shows a titled AlertDialog with a positive and a negative button, and passes each
 * press, with the caller's integer code, back to the activity that made the helper. One activity
 * can ask several questions through one helper and tell the answers apart by that code. The
 * activity must implement AlertDialogListener, because the constructor casts it to that type.
 */
package com.player.mr.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows a two-button dialog whose buttons call back the activity that made the helper, with the
 * caller's code "from" telling which question was answered.
 */
public class AlertDialogHelper {

    public interface AlertDialogListener {
        void onPositiveClick(int from);

        void onNegativeClick(int from);

        void onNeutralClick(int from);
    }

    private final Activity activity;
    private final AlertDialogListener callBack;

    public AlertDialogHelper(Activity activity) {
        this.activity = activity;
        // The cast runs at construction, so an activity that lacks the interface fails here with
        // ClassCastException rather than on the first button press.
        this.callBack = (AlertDialogListener) activity;
    }

    /**
     * from is final so the anonymous listeners can capture it; with cancelable false the back key
     * and taps outside do not close the dialog, so the user has to pick one of the two buttons.
     */
    public void showAlertDialog(String title, String message, String positive, String negative, final int from, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callBack.onPositiveClick(from);
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callBack.onNegativeClick(from);
            }
        });
        builder.create().show();
    }
}
