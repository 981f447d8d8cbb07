/* Stand-in for the MagicIndicator library (not served by any registry): the mark under the selected title (a View). */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {

    /** The selected title's edges, and those of its content. */
    void onPositionChanged(int left, int right, int contentLeft, int contentRight);
}
