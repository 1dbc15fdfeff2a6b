/*
 * Builds and shows a dialog with a spinner beside a message, with cancel behaviour chosen by the
 * caller. The static factory assembles the layout in code, applies the cancel flags and listener,
 * shows the dialog and returns it so the caller can dismiss it later.
 */
package com.taltanix.daijia.driver.cdyingmingsjdaijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog showDialog(Context context, String message, boolean cancelOnTouchOutside,
                                           boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        // With the platform message id, findViewById(android.R.id.message) finds this text, as the
        // test's text helper does.
        text.setId(android.R.id.message);
        text.setText(message);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
