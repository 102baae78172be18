// Stand-in for DialogV3 (com.kongzue.dialog, 3.2.x API): a bottom menu item's listener.
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {

    void onClick(String text, int index);
}
