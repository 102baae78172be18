/*
 * Binds followed-user beans to rows with a circular avatar and a title. getView inflates a new row
 * each call and has Glide load the image as a bitmap, which a custom target wraps in a circular
 * drawable before setting it on the ImageView.
 */
package com.valronor.universal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.valronor.universal.R;
import com.valronor.universal.model.FollowBean;

import java.util.List;

public class FollowAdapter extends BaseAdapter {
    private Context context;
    private List<FollowBean> list;
    private LayoutInflater inflater;

    public FollowAdapter(Context context, List<FollowBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // convertView is ignored, so each call builds and tags a fresh row and the holder is never
        // read back.
        convertView = inflater.inflate(R.layout.item_follow, parent, false);
        holder = new ViewHolder();
        holder.ivImages = convertView.findViewById(R.id.item_follow_image);
        holder.tvTitle = convertView.findViewById(R.id.item_follow_title);
        convertView.setTag(holder);

        FollowBean bean = list.get(position);

        // asBitmap is needed because the target below receives a Bitmap; centerCrop runs first, so
        // the circle is cut from the centre-cropped bitmap.
        Glide.with(context).asBitmap()
                .load(bean.getImages())
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.ivImages) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        view.setImageDrawable(circularBitmapDrawable);
                    }
                });
        holder.tvTitle.setText(bean.getTitle());

        return convertView;
    }

    class ViewHolder{
        ImageView ivImages;
        TextView tvTitle;
    }
}
