// Stand-in for DialogV3 (com.kongzue.dialog, 3.2.x API): a full-screen dialog showing the
// caller's layout under a bar with an optional OK button.
package com.kongzue.dialog.v3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class FullScreenDialog extends BaseDialog {

    public interface OnBindView {
        void onBind(FullScreenDialog dialog, View v);
    }

    private Button okButton;
    private OnDialogButtonClickListener okListener;

    public static FullScreenDialog show(AppCompatActivity activity, int layoutRes, OnBindView onBindView) {
        FullScreenDialog fd = new FullScreenDialog();
        fd.build(activity, 0);
        // Only an OK button is made; DialogV3's full-screen dialog bar also has a title and a
        // cancel button, absent here.
        fd.okButton = fd.addButton(fd.box, "", v -> fd.click(fd.okListener, v));
        fd.okButton.setVisibility(View.GONE);
        View view = LayoutInflater.from(activity).inflate(layoutRes, fd.box, false);
        fd.box.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        onBindView.onBind(fd, view);
        fd.dialog.show();
        fd.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return fd;
    }

    public FullScreenDialog setOkButton(String text, OnDialogButtonClickListener listener) {
        okButton.setText(text);
        okButton.setVisibility(View.VISIBLE);
        okListener = listener;
        return this;
    }
}
