package net.lucode.hackware.magicindicator.abs;

/**
 * Stand-in for MagicIndicator's IPagerNavigator: the view a MagicIndicator shows.
 */
public interface IPagerNavigator {

    /**
     * Only this method in this stub; the library's interface also has scroll and attach callbacks.
     */
    void onPageSelected(int position);
}
