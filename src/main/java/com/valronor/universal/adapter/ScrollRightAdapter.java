/*
 * Binds a sectioned list of ScrollBean entries: header entries show their header string in
 * right_title through convertHead, and ordinary entries show the text of their wrapped t value in
 * right_text through convert.
 */
package com.valronor.universal.adapter;

import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valronor.universal.R;
import com.valronor.universal.model.ScrollBean;

import java.util.List;

public class ScrollRightAdapter extends BaseSectionQuickAdapter<ScrollBean, BaseViewHolder> {

    public ScrollRightAdapter(int layoutResId, int sectionHeadResId, List<ScrollBean> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, ScrollBean item) {
        helper.setText(R.id.right_title, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScrollBean item) {
        // item.t is the content an ordinary entry carries; header entries never reach this method.
        helper.setText(R.id.right_text,item.t.getText());

        helper.setOnCheckedChangeListener(R.id.right_text, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }
}
