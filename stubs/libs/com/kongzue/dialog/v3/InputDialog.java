// Stand-in for DialogV3 (com.kongzue.dialog, 3.2.x API): a message dialog with a text field;
// the OK listener gets the typed text.
package com.kongzue.dialog.v3;

import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class InputDialog extends BaseDialog {

    private EditText input;
    private OnInputDialogButtonClickListener okListener;

    public static InputDialog show(AppCompatActivity activity, String title, String message, String okText, String cancelText) {
        InputDialog id = new InputDialog();
        id.build(activity, 20);
        id.addText(id.box, title, 18);
        id.addText(id.box, message, 15);
        id.input = new EditText(activity);
        id.box.addView(id.input);
        LinearLayout row = id.addRow();
        id.addButton(row, cancelText, v -> id.doDismiss());
        id.addButton(row, okText, v -> {
            if (id.okListener == null || !id.okListener.onClick(id, v, id.input.getText().toString())) {
                id.doDismiss();
            }
        });
        id.dialog.show();
        return id;
    }

    public InputDialog setOnOkButtonClickListener(OnInputDialogButtonClickListener listener) {
        okListener = listener;
        return this;
    }
}
