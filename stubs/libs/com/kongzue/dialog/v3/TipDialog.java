// Stand-in for DialogV3 (com.kongzue.dialog, 3.2.x API): a short tip that closes itself after
// its time and then calls the dismiss listener.
package com.kongzue.dialog.v3;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;

public class TipDialog extends BaseDialog {

    public enum TYPE {
        SUCCESS, ERROR, WARNING
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable close = this::doDismiss;
    private OnDismissListener onDismissListener;

    public static TipDialog show(AppCompatActivity activity, String message, TYPE type) {
        // 提示框取代正在显示的等待框
        WaitDialog.dismiss();
        TipDialog tip = new TipDialog();
        tip.build(activity, 24);
        // Text glyphs stand in for the type icons, which DialogV3 draws as images.
        tip.addText(tip.box, type == TYPE.SUCCESS ? "✓" : type == TYPE.ERROR ? "✕" : "!", 32);
        tip.addText(tip.box, message, 15);
        tip.dialog.setOnDismissListener(d -> {
            tip.handler.removeCallbacks(tip.close);
            if (tip.onDismissListener != null) {
                tip.onDismissListener.onDismiss();
            }
        });
        tip.dialog.show();
        return tip.setTipTime(1500);
    }

    /** Closes the tip ms milliseconds from now. */
    public TipDialog setTipTime(int ms) {
        handler.removeCallbacks(close);
        handler.postDelayed(close, ms);
        return this;
    }

    public TipDialog setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }
}
