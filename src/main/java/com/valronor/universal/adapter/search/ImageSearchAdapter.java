/*
 * Turns image-text search results into list rows. Each getView inflates item_image_search and
 * shows the article's first picture when it has one, hiding the image view otherwise. It then sets
 * the title and time. The list is held by reference and read directly by getCount and getItem.
 */
package com.valronor.universal.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valronor.universal.R;
import com.valronor.universal.costom.GlideRoundTransform;
import com.valronor.universal.model.search.ImageSearchBean;

import java.util.List;

/**
 * 图文搜索结果: first picture, title and time of each article found.
 */
public class ImageSearchAdapter extends BaseAdapter {
    private Context context;
    private List<ImageSearchBean> list;
    private LayoutInflater inflater;

    public ImageSearchAdapter(Context context, List<ImageSearchBean> list) {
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
        View view = inflater.inflate(R.layout.item_image_search, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ivImage = view.findViewById(R.id.item_image_search_image);
        viewHolder.tvTitle = view.findViewById(R.id.item_image_search_title);
        viewHolder.tvTime = view.findViewById(R.id.item_image_search_time);
        view.setTag(viewHolder);

        // The null check runs before isEmpty, so a missing or empty images list hides the picture
        // instead of throwing. Only get(0) is ever shown.
        ImageSearchBean bean = list.get(position);
        //没有图片的文章不显示图片
        if (bean.getImages() != null && !bean.getImages().isEmpty()) {
            Glide.with(context).load(bean.getImages().get(0)).transform(new GlideRoundTransform(context, 5)).into(viewHolder.ivImage);
        } else {
            // The other branch needs no matching VISIBLE reset. The row was just inflated, so this
            // GONE cannot carry over to another result.
            viewHolder.ivImage.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(bean.getTitle());
        viewHolder.tvTime.setText(bean.getTime());
        return view;
    }

    class ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
        TextView tvTime;
    }
}
