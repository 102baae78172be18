package com.ms.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the com.ms.banner BannerViewHolder: makes the view of one banner page.
 */
public interface BannerViewHolder<T> {

    View createView(Context context, int position, T data);
}
