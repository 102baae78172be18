// Stand-in for DialogV3 (com.kongzue.dialog, 3.2.x API): an input dialog button's listener.
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnInputDialogButtonClickListener {

    /** inputStr is the typed text; returning true keeps the dialog open. */
    boolean onClick(BaseDialog baseDialog, View v, String inputStr);
}
