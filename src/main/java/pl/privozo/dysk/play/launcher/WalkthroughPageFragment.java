/*
 * Shows one walkthrough image. The page_nr argument set by WalkthroughPagerAdapter selects an
 * entry of WalkthroughActivity.stepImages, and only page 0 has its padding zeroed.
 */
package pl.privozo.dysk.play.launcher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class WalkthroughPageFragment extends Fragment {
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		ImageView view = (ImageView) inflater.inflate(LauncherLayoutIds.walkthrough_page, container, false);
		// Throws if the fragment was created without arguments, and the value must be a valid
		// index into stepImages.
		int pageNr = getArguments().getInt("page_nr");
		if (pageNr == 0) {
			view.setPadding(0, 0, 0, 0);
		}
		view.setImageResource(WalkthroughActivity.stepImages[pageNr]);
		return view;
	}
}
