/*
 * Supplies one new WalkthroughPageFragment per position, passing the position as the page_nr
 * argument that the fragment reads. The page count is the length of
 * WalkthroughActivity.stepImages.
 */
package pl.privozo.dysk.play.launcher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class WalkthroughPagerAdapter extends FragmentPagerAdapter {
	public WalkthroughPagerAdapter(final FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public Fragment getItem(final int position) {
		Fragment fragment = new WalkthroughPageFragment();
		Bundle args = new Bundle();
		args.putInt("page_nr", position);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public int getCount() {
		return WalkthroughActivity.stepImages.length;
	}
}
