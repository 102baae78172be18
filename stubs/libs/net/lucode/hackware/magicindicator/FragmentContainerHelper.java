package net.lucode.hackware.magicindicator;

/**
 * Stand-in for MagicIndicator's FragmentContainerHelper: moves the selection of the indicator's
 * navigator when the page is switched by hand (no ViewPager drives it).
 */
public class FragmentContainerHelper {

    private final MagicIndicator mMagicIndicator;

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        mMagicIndicator = magicIndicator;
    }

    public void handlePageSelected(int selectedIndex) {
        // Switches at once in this stub; the library's one-argument call animates the switch.
        mMagicIndicator.onPageSelected(selectedIndex);
    }
}
