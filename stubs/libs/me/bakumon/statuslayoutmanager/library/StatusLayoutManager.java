package me.bakumon.statuslayoutmanager.library;

import android.view.View;

/**
 * Stand-in for StatusLayoutManager: would swap the content view for loading/empty/error layouts
 * when asked; the app never asks, so the content view is left as it is.
 */
public class StatusLayoutManager {

    private final View mContentLayout;
    private final int mBackgroundColor;

    private StatusLayoutManager(Builder builder) {
        mContentLayout = builder.contentLayout;
        mBackgroundColor = builder.backgroundColor;
    }

    public static final class Builder {
        private final View contentLayout;
        private int backgroundColor;

        public Builder(View contentLayout) {
            this.contentLayout = contentLayout;
        }

        /** Background of the loading/empty/error layouts. */
        public Builder setDefaultLayoutsBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public StatusLayoutManager build() {
            return new StatusLayoutManager(this);
        }
    }
}
