/*
 * Paging events a guide page can receive from its host activity.
 */
package cn.branonex.chelunheadline.welcome;

public interface WelcomePageListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
