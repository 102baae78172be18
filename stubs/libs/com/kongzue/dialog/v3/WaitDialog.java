// Stand-in for DialogV3 (com.kongzue.dialog, 3.2.x API): one waiting dialog at a time, closed by
// the static dismiss() or by the next TipDialog.
package com.kongzue.dialog.v3;

import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

public class WaitDialog extends BaseDialog {

    private static WaitDialog current;

    public static WaitDialog show(AppCompatActivity activity, String message) {
        dismiss();
        WaitDialog wait = new WaitDialog();
        wait.build(activity, 24);
        wait.box.addView(new ProgressBar(activity));
        wait.addText(wait.box, message, 15);
        wait.dialog.show();
        current = wait;
        return wait;
    }

    public WaitDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public static void dismiss() {
        if (current != null) {
            current.doDismiss();
            current = null;
        }
    }
}
