// Stand-in for DialogV3 (com.kongzue.dialog, 3.2.x API): a menu at the bottom of the screen;
// tapping an item reports it and closes the menu.
package com.kongzue.dialog.v3;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class BottomMenu extends BaseDialog {

    private TextView title;

    public static BottomMenu show(AppCompatActivity activity, String[] items, OnMenuItemClickListener listener) {
        BottomMenu menu = new BottomMenu();
        menu.build(activity, 10);
        menu.title = menu.addText(menu.box, "", 14);
        menu.title.setVisibility(View.GONE);
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            menu.addButton(menu.box, items[i], v -> {
                menu.doDismiss();
                listener.onClick(items[index], index);
            });
        }
        menu.addButton(menu.box, "取消", v -> menu.doDismiss());
        menu.dialog.show();
        menu.setAlignWindow(ALIGN.BOTTOM, true);
        return menu;
    }

    public BottomMenu setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return this;
    }
}
