// Stand-in for DialogV3 (com.kongzue.dialog, 3.2.x API): the shared base of the dialogs, an
// android.app.Dialog whose window holds a column of plain framework views made in code.
package com.kongzue.dialog.util;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;

public abstract class BaseDialog {

    public enum ALIGN {
        DEFAULT, TOP, BOTTOM
    }

    protected AppCompatActivity context;
    protected Dialog dialog;
    protected LinearLayout box;

    /** Makes the window with an empty vertical column. */
    protected void build(AppCompatActivity activity, int paddingDp) {
        context = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(DialogSettings.cancelable);
        box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        int p = Math.round(paddingDp * activity.getResources().getDisplayMetrics().density);
        box.setPadding(p, p, p, p);
        dialog.setContentView(box);
    }

    protected TextView addText(ViewGroup parent, String text, float sp) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(sp);
        textView.setGravity(Gravity.CENTER);
        parent.addView(textView);
        return textView;
    }

    protected LinearLayout addRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        box.addView(row);
        return row;
    }

    /** In a row the buttons share the width; in the column each takes the full width. */
    protected Button addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        if (parent.getOrientation() == LinearLayout.HORIZONTAL) {
            parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        } else {
            parent.addView(button);
        }
        return button;
    }

    /** Runs a button's listener; the dialog closes unless it returns true. */
    protected void click(OnDialogButtonClickListener listener, View v) {
        if (listener == null || !listener.onClick(this, v)) {
            doDismiss();
        }
    }

    protected void setAlignWindow(ALIGN align, boolean fullWidth) {
        Window window = dialog.getWindow();
        window.setGravity(align == ALIGN.BOTTOM ? Gravity.BOTTOM : align == ALIGN.TOP ? Gravity.TOP : Gravity.CENTER);
        window.setLayout(fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * No dismiss listener is told here, unlike DialogV3, which reports the close to the dialog's
     * OnDismissListener.
     */
    public void doDismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
