// Stand-in for DialogV3 (com.kongzue.dialog, 3.2.x API): a row of share targets (icon and text)
// at the bottom of the screen.
package com.kongzue.dialog.v3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

import java.util.List;

public class ShareDialog extends BaseDialog {

    public interface OnItemClickListener {
        /** Returning true keeps the dialog open. */
        boolean onClick(ShareDialog dialog, int index, Item item);
    }

    public static class Item {
        private final Bitmap icon;
        private final String text;

        public Item(Context context, int iconRes, String text) {
            this.icon = BitmapFactory.decodeResource(context.getResources(), iconRes);
            this.text = text;
        }

        public Bitmap getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }
    }

    public static ShareDialog show(AppCompatActivity activity, List<Item> items, OnItemClickListener listener) {
        ShareDialog share = new ShareDialog();
        share.build(activity, 10);
        LinearLayout row = share.addRow();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            final Item item = items.get(i);
            TextView target = new TextView(activity);
            target.setText(item.getText());
            target.setGravity(Gravity.CENTER);
            if (item.getIcon() != null) {
                target.setCompoundDrawablesWithIntrinsicBounds(null,
                        new BitmapDrawable(activity.getResources(), item.getIcon()), null, null);
            }
            target.setOnClickListener(v -> {
                if (!listener.onClick(share, index, item)) {
                    share.doDismiss();
                }
            });
            row.addView(target, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        share.addButton(share.box, "取消", v -> share.doDismiss());
        share.dialog.show();
        share.setAlignWindow(ALIGN.BOTTOM, true);
        return share;
    }
}
