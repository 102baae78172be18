package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

/**
 * Stand-in for MagicIndicator's IPagerIndicator: told which title view is selected.
 */
public interface IPagerIndicator {

    /**
     * MagicIndicator's indicator has no such call; it gets page scroll and position callbacks.
     */
    void onTitleSelected(View titleView);
}
