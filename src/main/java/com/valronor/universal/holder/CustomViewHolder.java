/*
 * Builds each banner page: it inflates banner_item and has Glide load the page data, as an image
 * URL, into its image view with GlideRoundTransform(context, 10).
 */
package com.valronor.universal.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ms.banner.holder.BannerViewHolder;
import com.valronor.universal.R;
import com.valronor.universal.costom.GlideRoundTransform;

/**
 * Banner page of the Video and Image tabs: the page data is the image URL.
 */
public class CustomViewHolder implements BannerViewHolder<Object> {

    @Override
    public View createView(Context context, int position, Object data) {
        View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
        ImageView imageView = view.findViewById(R.id.banner_image);
        // The page data must be a String; any other type fed to the banner makes this cast throw
        // ClassCastException.
        Glide.with(context).load((String) data).transform(new GlideRoundTransform(context, 10)).into(imageView);
        return view;
    }
}
