/*
 * Edit text with a clear icon at its right edge. The icon shows only while the field has focus and
 * holds text, and tapping it empties the field. Focus and text callbacks both call
 * updateClearIcon, which swaps the right compound drawable in or out and keeps the other three as
 * they are.
 */
package com.valronor.universal.costom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.valronor.universal.R;

/**
 * 带清除按钮的输入框: a clear icon on the right while focused and not empty; tapping it empties the field.
 */
public class ClearEditText extends AppCompatEditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A right drawable set in XML is reused as the clear icon, and the bundled icon applies
        // only when none is set.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(context, R.drawable.clear_edit_icon);
        }
        // setCompoundDrawables needs bounds already set, so the intrinsic size is fixed once here.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // The icon starts hidden unless the field already has focus and text.
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone runs from the left edge of the right drawable area to the inner edge of the
        // right padding. For example, width 300, total right padding 60 and right padding 10 give
        // x from 240 to 290. The event still goes to super so cursor and focus handling continue.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    private void updateClearIcon() {
        if (mClearDrawable == null) {
            return;     //父类构造中
        }
        // Clearing the text and losing focus each make this false, which hides the icon.
        boolean visible = hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }
}
