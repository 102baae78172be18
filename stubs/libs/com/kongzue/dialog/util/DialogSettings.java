// Stand-in for DialogV3 (com.kongzue.dialog, 3.2.x API): the global dialog settings.
package com.kongzue.dialog.util;

public class DialogSettings {

    public enum STYLE {
        STYLE_IOS, STYLE_MATERIAL, STYLE_KONGZUE
    }

    /** Kept only: every dialog here has the same plain look. */
    public static STYLE style = STYLE.STYLE_MATERIAL;

    /** Whether back / a touch outside closes a dialog; the default of every dialog. */
    public static boolean cancelable = true;

    // 无需准备：对话框都是现建的普通视图
    public static void init() {
    }
}
