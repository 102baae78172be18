// Stand-in for DialogV3 (com.kongzue.dialog, 3.2.x API): called when a dialog has closed.
package com.kongzue.dialog.interfaces;

public interface OnDismissListener {

    void onDismiss();
}
