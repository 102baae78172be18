/*
 * The adapter and the dots are built only in start(), so setPages has to come before it. Once
 * started, the autoplay timer stops while the view is detached and starts again when it is
 * reattached.
 */
package com.ms.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ms.banner.holder.BannerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the com.ms.banner Banner: a ViewPager of pages made by the holder, with a bottom bar
 * showing the current page's title and a dot (or "n/count") indicator as the style asks. start()
 * builds the pages; with autoplay on, a Handler moves to the next page every delayTime ms.
 */
public class Banner extends FrameLayout {

    // 样式（updateBannerStyle）
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;
    public static final int NUM_INDICATOR = 2;
    public static final int NUM_INDICATOR_TITLE = 3;
    public static final int CIRCLE_INDICATOR_TITLE = 4;
    public static final int CIRCLE_INDICATOR_TITLE_INSIDE = 5;

    private final ViewPager mViewPager;
    private final LinearLayout mBar;
    private final TextView mTitle;
    private final LinearLayout mDots;
    private final TextView mNum;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private List<String> mTitles = new ArrayList<>();
    private List<?> mDatas = new ArrayList<>();
    private BannerViewHolder mHolder;
    private boolean mAutoPlay = true;
    private int mDelayTime = 2000;
    private int mStyle = CIRCLE_INDICATOR;
    private boolean mStarted;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            int count = mDatas.size();
            if (count > 1) {
                int next = (mViewPager.getCurrentItem() + 1) % count;
                mViewPager.setCurrentItem(next, next != 0);
            }
            mHandler.postDelayed(this, mDelayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        int dp10 = (int) (10 * context.getResources().getDisplayMetrics().density);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBar = new LinearLayout(context);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setBackgroundColor(0x44000000);
        mBar.setPadding(dp10, dp10 / 2, dp10, dp10 / 2);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine();
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mBar.addView(mTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mDots = new LinearLayout(context);
        mBar.addView(mDots);
        mNum = new TextView(context);
        mNum.setTextColor(Color.WHITE);
        mBar.addView(mNum);
        addView(mBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        updateBannerStyle(mStyle);
    }

    public Banner setBannerTitles(List<String> titles) {
        mTitles = titles;
        return this;
    }

    public Banner setPages(List<?> datas, BannerViewHolder holder) {
        mDatas = datas;
        mHolder = holder;
        return this;
    }

    public Banner setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public Banner start() {
        mStarted = true;
        mViewPager.setAdapter(new Pages());
        int dot6 = (int) (6 * getResources().getDisplayMetrics().density);
        mDots.removeAllViews();
        for (int i = 0; i < mDatas.size(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.WHITE);
            View view = new View(getContext());
            view.setBackground(dot);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot6, dot6);
            lp.leftMargin = dot6 / 2;
            lp.rightMargin = dot6 / 2;
            mDots.addView(view, lp);
        }
        showPage(0);
        mHandler.removeCallbacks(mNext);
        if (mAutoPlay) {
            mHandler.postDelayed(mNext, mDelayTime);
        }
        return this;
    }

    /** Which parts of the bottom bar show: titles, dots or the page number (see the constants). */
    public void updateBannerStyle(int bannerStyle) {
        mStyle = bannerStyle;
        boolean title = bannerStyle >= NUM_INDICATOR_TITLE;
        boolean dots = bannerStyle == CIRCLE_INDICATOR || bannerStyle >= CIRCLE_INDICATOR_TITLE;
        boolean num = bannerStyle == NUM_INDICATOR || bannerStyle == NUM_INDICATOR_TITLE;
        mTitle.setVisibility(title ? VISIBLE : GONE);
        mDots.setVisibility(dots ? VISIBLE : GONE);
        mNum.setVisibility(num ? VISIBLE : GONE);
        mBar.setVisibility(title || dots || num ? VISIBLE : GONE);
    }

    private void showPage(int position) {
        mTitle.setText(mTitles != null && position < mTitles.size() ? mTitles.get(position) : "");
        mNum.setText(mDatas.isEmpty() ? "" : (position + 1) + "/" + mDatas.size());
        for (int i = 0; i < mDots.getChildCount(); i++) {
            mDots.getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.removeCallbacks(mNext);
        if (mStarted && mAutoPlay) {
            mHandler.postDelayed(mNext, mDelayTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }

    private class Pages extends PagerAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = mHolder.createView(getContext(), position, mDatas.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
