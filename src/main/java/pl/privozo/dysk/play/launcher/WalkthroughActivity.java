/*
 * Runs a swipeable introduction whose page count is the length of stepImages, which the adapter,
 * the indicator dots and the last-page test all use. onCreate wires a ViewPager to
 * WalkthroughPagerAdapter and adds one radio button per page, and onPageSelected then restyles the
 * arrows, title, caption and bars on every page change. The click handlers either move the pager
 * or leave the screen, going to the login screen or to the app's market page, and both exits store
 * a launcher_seen flag.
 */
package pl.privozo.dysk.play.launcher;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class WalkthroughActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Read as stepTexts[position], so it needs an entry for every page in stepImages.
	 */
	private static final int[] stepTexts = {
		LauncherStringIds.launcher_phone_step1,
		LauncherStringIds.launcher_phone_step2,
		LauncherStringIds.launcher_phone_step3,
		LauncherStringIds.launcher_phone_step4,
	};
	
	static final int[] stepImages = {
		LauncherDrawableIds.launcher_phone_step1,
		LauncherDrawableIds.launcher_phone_step2,
		LauncherDrawableIds.launcher_phone_step3,
		LauncherDrawableIds.launcher_phone_step4,
	};
	
	private ViewPager pager;
	private View arrowLeft;
	private View arrowRight;
	private TextView descriptionTv;
	private RadioGroup radioGroup;
	private View buttonBar;
	private View beginLayout;
	private View descriptionBar;
	private View titleView;
	
	/**
	 * Serves as both the preferences file name and the boolean key inside it.
	 */
	private static final String launcherSeen = "launcher_seen";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LauncherLayoutIds.walkthrough);
		pager = (ViewPager)findViewById(LauncherViewIds.pager);
		arrowLeft = findViewById(LauncherViewIds.launcher_arrow_left);
		arrowRight = findViewById(LauncherViewIds.launcher_arrow_right);
		descriptionTv = (TextView)findViewById(LauncherViewIds.description_tv);
		buttonBar = findViewById(LauncherViewIds.btn_bar);
		beginLayout = findViewById(LauncherViewIds.begin_layout);
		descriptionBar = findViewById(LauncherViewIds.description_bar);
		titleView = findViewById(LauncherViewIds.title_tv);
		pager.setAdapter(new WalkthroughPagerAdapter(getSupportFragmentManager()));
		radioGroup = (RadioGroup)findViewById(LauncherViewIds.radio_group);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Ids 0 to length-1 let radioGroup.check(position) select a page's dot by its index.
		for (int i = 0; i < stepImages.length; i++) {
			RadioButton btn = (RadioButton) inflater.inflate(LauncherLayoutIds.walkthrough_btn, radioGroup, false);
			btn.setId(i);
			radioGroup.addView(btn, i);
		}
		// Nothing here calls onPageSelected, so the first page's arrows, title and bars start out
		// as the layout defines them.
		pager.setOnPageChangeListener(this);
		radioGroup.check(0);
	}

	@Override
	public final void onPageScrollStateChanged(final int state) {
	}

	@Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(final int position) {
		if (position == 0) {
			arrowLeft.setVisibility(View.INVISIBLE);
			radioGroup.setVisibility(View.INVISIBLE);
			descriptionBar.setBackgroundColor(Color.TRANSPARENT);
			titleView.setVisibility(View.VISIBLE);
		} else {
			arrowLeft.setVisibility(View.VISIBLE);
			radioGroup.setVisibility(View.VISIBLE);
			descriptionBar.setBackgroundResource(LauncherDrawableIds.launcher_bar);
			titleView.setVisibility(View.GONE);
		}
		radioGroup.check(position);
		descriptionTv.setText(stepTexts[position]);
		
		// With four pages, position 3 hides the right arrow and shows beginLayout, and buttonBar
		// is visible only at positions 1 and 2. INVISIBLE keeps the view's space, while GONE frees
		// it.
		boolean last = position == stepImages.length - 1;
		if (last) {
			arrowRight.setVisibility(View.INVISIBLE);
			beginLayout.setVisibility(View.VISIBLE);
		} else {
			arrowRight.setVisibility(View.VISIBLE);
			beginLayout.setVisibility(View.GONE);
		}
		if (position == 0 || position == stepImages.length - 1) {
			buttonBar.setVisibility(View.INVISIBLE);
		} else {
			buttonBar.setVisibility(View.VISIBLE);
		}
	}

	public void onNextButtonClick(final View view) {
		pager.setCurrentItem(pager.getCurrentItem() + 1);
	}
	
	public void onPreviousButtonClick(final View view) {
		pager.setCurrentItem(pager.getCurrentItem() - 1, true);
	}	
	
	public void onWalkthroughEndButtonClick(final View view) {
		// finish() only schedules the close, so the login activity still starts. commit() writes
		// the flag synchronously, unlike apply() in onUpdateButtonClick.
		finish();
		Intent intent = new Intent().setClassName(this, "pl.privozo.dysk.android.login.LoginActivity");
		startActivity(intent);
		getSharedPreferences(launcherSeen, MODE_PRIVATE).edit().putBoolean(launcherSeen, true).commit();
	}
	
	public void onUpdateButtonClick(final View view) {
		// The flag is set before the market attempt, so it sticks even when no app handles the
		// URI. In that case the exception becomes a short toast and this screen stays open.
		getSharedPreferences(launcherSeen, MODE_PRIVATE).edit().putBoolean(launcherSeen, true).apply();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName())));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, LauncherStringIds.launcher_anfe, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onBeginButtonClick(final View view) {
		// Jumps to the last page, which is index 3 with four images.
		pager.setCurrentItem(stepImages.length - 1, true);
	}
}
