// Stand-in for the support library's ViewPager.OnPageChangeListener (obfuscated name dh).
package android.support.v4.view;

public interface dh {
    /** onPageScrolled */
    void a(int position, float positionOffset);

    /** onPageSelected */
    void a(int position);

    /** onPageScrollStateChanged */
    void b(int state);
}
