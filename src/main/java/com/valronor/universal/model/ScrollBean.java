package com.valronor.universal.model;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * A row of the right-hand linked list (ScrollRightAdapter): a section header, or an item.
 */
public class ScrollBean extends SectionEntity<ScrollBean.ScrollItemBean> {

    /**
     * A header row: isHeader true, and header is the section title. It carries no ScrollItemBean.
     */
    public ScrollBean(boolean isHeader, String header) {
        super(isHeader, header);
    }

    /**
     * An item row, whose text comes from bean.
     */
    public ScrollBean(ScrollItemBean bean) {
        super(bean);
    }

    public static class ScrollItemBean {

        private String text;

        public ScrollItemBean(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
