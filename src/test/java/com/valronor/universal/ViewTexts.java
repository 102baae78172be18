package com.valronor.universal;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Test helper: the texts of the visible TextViews under a window, in layout order. */
public final class ViewTexts {

    public static List<String> of(Dialog dialog) {
        return of(dialog.getWindow().getDecorView());
    }

    public static List<String> of(Activity activity) {
        return of(activity.getWindow().getDecorView());
    }

    public static List<String> of(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** Clicks the first visible view whose text is {@code text}. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view with text " + text + " in " + of(root));
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
