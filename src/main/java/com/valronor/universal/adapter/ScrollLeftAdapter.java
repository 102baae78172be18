package com.valronor.universal.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valronor.universal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Left-hand category list whose highlighted entry is set by selectItem.
 */
public class ScrollLeftAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * The TextView of each holder, added once; its tag is the position it shows now.
     */
    private List<TextView> tv=new ArrayList<>();
    /** The highlighted position, the first one until selectItem picks another. */
    private int selected;

    public ScrollLeftAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.left_text, item).addOnClickListener(R.id.item);
        TextView text = helper.getView(R.id.left_text);
        text.setTag(helper.getLayoutPosition());
        if (!tv.contains(text)) {
            tv.add(text);
        }
        // Every bind restyles the rows on screen, so a reused row shows whether its new position
        // is the selected one.
        selectItem(selected); // 首次进来默认选中第一个
        helper.getView(R.id.item).setSelected(true);
    }

    /**
     * Remembers the position and restyles the bound rows. The chosen item gets a white background
     * and an endless marquee, which needs focus to scroll; the others are ellipsized at the end and
     * made unfocusable.
     */
    public void selectItem(int position) {//当点击选项时  修改字体颜色
        selected = position;
        for (int i = 0; i < tv.size(); i++) {
            if (position == (int) tv.get(i).getTag()) {
                tv.get(i).setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                tv.get(i).setTextColor(ContextCompat.getColor(mContext, R.color.black_3));

                tv.get(i).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tv.get(i).setFocusable(true);
                tv.get(i).setFocusableInTouchMode(true);
                // A repeat limit of -1 makes the marquee repeat without end.
                tv.get(i).setMarqueeRepeatLimit(-1);

            } else {
                tv.get(i).setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
                tv.get(i).setTextColor(ContextCompat.getColor(mContext, R.color.black_6));

                tv.get(i).setEllipsize(TextUtils.TruncateAt.END);
                tv.get(i).setFocusable(false);
                tv.get(i).setFocusableInTouchMode(false);
                tv.get(i).setMarqueeRepeatLimit(0);
            }
        }
    }
}
