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
     * Gets one TextView per convert call. Rebinding or scrolling adds more entries, so the list
     * can grow past mData and stop matching positions.
     */
    private List<TextView> tv=new ArrayList<>();

    public ScrollLeftAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.left_text, item).addOnClickListener(R.id.item);
        tv.add(helper.getView(R.id.left_text));
        // Only when the count of collected views equals the data size, meaning the last item has
        // been bound the first time, is the first item highlighted. Later binds miss this equality
        // and skip it.
        if (tv != null && mData != null && tv.size() == mData.size()) { // 检验当前是否是最后一个child
            selectItem(0); // 首次进来默认选中第一个
        }
        helper.getView(R.id.item).setSelected(true);
    }

    /**
     * The position must be less than both mData.size() and tv.size(), or tv.get throws. The chosen
     * item gets a white background and an endless marquee, which needs focus to scroll; the others
     * are ellipsized at the end and made unfocusable.
     */
    public void selectItem(int position) {//当点击选项时  修改字体颜色
        for (int i = 0; i < mData.size(); i++) {
            if (position == i) {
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
