package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Stand-in for MagicIndicator's IPagerTitleView: a tab title that can be marked selected.
 */
public interface IPagerTitleView {

    /**
     * MagicIndicator's title view also has onEnter and onLeave for swipe progress.
     */
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
