package com.valronor.universal.costom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类标签栏: wraps a scrollable TabLayout; tab positions are the TabLayout's own.
 * Listeners added here are dropped when the tabs are removed (getTabLayout().removeAllTabs()), since
 * the screens rebuild their tabs and then add a listener again: so the rebuild fires no old listener.
 */
public class EnhanceTabLayout extends FrameLayout {

    private final List<TabLayout.OnTabSelectedListener> listeners = new ArrayList<>();
    private final TabLayout mTabLayout;

    public EnhanceTabLayout(Context context) {
        this(context, null);
    }

    public EnhanceTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnhanceTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTabLayout = new TabLayout(context) {
            @Override
            public void removeAllTabs() {
                for (TabLayout.OnTabSelectedListener listener : listeners) {
                    removeOnTabSelectedListener(listener);
                }
                listeners.clear();
                super.removeAllTabs();
            }
        };
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    public void addTab(String title) {
        mTabLayout.addTab(mTabLayout.newTab().setText(title));
    }

    public void addOnTabSelectedListener(TabLayout.OnTabSelectedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        mTabLayout.addOnTabSelectedListener(listener);
    }
}
