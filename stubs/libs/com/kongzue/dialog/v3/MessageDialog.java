// Stand-in for DialogV3 (com.kongzue.dialog, 3.2.x API): title, message, an OK button and an
// optional cancel button.
package com.kongzue.dialog.v3;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class MessageDialog extends BaseDialog {

    private Button okButton;
    private Button cancelButton;
    private OnDialogButtonClickListener okListener;
    private OnDialogButtonClickListener cancelListener;

    public static MessageDialog show(AppCompatActivity activity, String title, String message) {
        MessageDialog md = new MessageDialog();
        md.build(activity, 20);
        md.addText(md.box, title, 18);
        md.addText(md.box, message, 15);
        LinearLayout row = md.addRow();
        md.cancelButton = md.addButton(row, "取消", v -> md.click(md.cancelListener, v));
        md.cancelButton.setVisibility(View.GONE);
        md.okButton = md.addButton(row, "确定", v -> md.click(md.okListener, v));
        md.dialog.show();
        return md;
    }

    public MessageDialog setOkButton(String text, OnDialogButtonClickListener listener) {
        okButton.setText(text);
        okListener = listener;
        return this;
    }

    public MessageDialog setCancelButton(String text) {
        return setCancelButton(text, null);
    }

    public MessageDialog setCancelButton(String text, OnDialogButtonClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        cancelListener = listener;
        return this;
    }

    public MessageDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }
}
