// Stand-in for DialogV3 (com.kongzue.dialog, 3.2.x API): a dialog showing the caller's layout.
package com.kongzue.dialog.v3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

public class CustomDialog extends BaseDialog {

    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    private View customView;
    private ALIGN align = ALIGN.DEFAULT;
    private boolean fullWidth;

    public static CustomDialog show(AppCompatActivity activity, int layoutRes, OnBindView onBindView) {
        CustomDialog cd = new CustomDialog();
        cd.build(activity, 0);
        cd.customView = LayoutInflater.from(activity).inflate(layoutRes, cd.box, false);
        cd.box.addView(cd.customView);
        onBindView.onBind(cd, cd.customView);
        cd.dialog.show();
        return cd;
    }

    /** Width and height for the custom view; MATCH_PARENT width spreads the window across the screen. */
    public CustomDialog setCustomLayoutParams(RelativeLayout.LayoutParams params) {
        // Only width and height are copied; margins and RelativeLayout rules in params are
        // dropped, though DialogV3 would apply them.
        customView.setLayoutParams(new LinearLayout.LayoutParams(params.width, params.height));
        fullWidth = params.width == ViewGroup.LayoutParams.MATCH_PARENT;
        setAlignWindow(align, fullWidth);
        return this;
    }

    public CustomDialog setAlign(ALIGN align) {
        this.align = align;
        setAlignWindow(align, fullWidth);
        return this;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }
}
