/*
 * GridView whose height grows to fit every row, so it can sit inside a scrolling parent.
 */
package com.valronor.universal.costom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView as tall as all its rows, for use inside a scrolling parent.
 */
public class GridViewEC extends GridView {

    public GridViewEC(Context context) {
        super(context);
    }

    public GridViewEC(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewEC(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure spec keeps its size in the low 30 bits, so Integer.MAX_VALUE >> 2 is the
        // largest size it can hold. AT_MOST with that size lets the grid take the full height of
        // all its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
