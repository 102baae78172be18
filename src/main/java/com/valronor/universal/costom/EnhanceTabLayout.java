/*
 * Frame layout that holds one scrollable TabLayout filling it, with pass-throughs for adding text
 * tabs and selection listeners. Callers that need more reach the TabLayout through getTabLayout.
 */
package com.valronor.universal.costom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.material.tabs.TabLayout;

/**
 * 分类标签栏: wraps a scrollable TabLayout; tab positions are the TabLayout's own.
 */
public class EnhanceTabLayout extends FrameLayout {

    private final TabLayout mTabLayout;

    public EnhanceTabLayout(Context context) {
        this(context, null);
    }

    public EnhanceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabLayout = new TabLayout(context);
        // Scrollable mode lets tabs run past the width instead of being squeezed to fit.
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    /**
     * Tabs are appended, so the first call gets position 0.
     */
    public void addTab(String title) {
        mTabLayout.addTab(mTabLayout.newTab().setText(title));
    }

    public void addOnTabSelectedListener(TabLayout.OnTabSelectedListener listener) {
        mTabLayout.addOnTabSelectedListener(listener);
    }
}
