/*
 * Full-screen pager over files passed as four list extras: names, hashes, paths and icon ids.
 * PreviewPagerAdapter reads the same index from each list, so they must have equal length and stay
 * aligned; the page count comes from the names list. The pager opens at the start_pos extra,
 * defaulting to 0. Tapping a page toggles the close button, and tapping the close button finishes
 * the activity.
 */
package pl.privozo.dysk.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

import pl.privozo.dysk.play.R;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read by PreviewPagerAdapter; index i in every list describes the same file.
     */
    ArrayList<String> fileHashes;
    ArrayList<String> fileNames;
    ArrayList<Integer> iconIds;
    ArrayList<String> filePaths;
    private ViewPager pager;
    View closeButton;
    /**
     * Passed into each PreviewFragment, where it hides all public-link menu items.
     */
    boolean isWithinIncomingShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        Intent intent= getIntent();
        fileNames= intent.getStringArrayListExtra("pl.privozo.dysk.android.main.PreviewActivity.names");
        fileHashes= intent.getStringArrayListExtra("pl.privozo.dysk.android.main.PreviewActivity.hashes");
        filePaths= intent.getStringArrayListExtra("pl.privozo.dysk.android.main.PreviewActivity.paths");
        iconIds= intent.getIntegerArrayListExtra("pl.privozo.dysk.android.main.PreviewActivity.icons");
        pager= (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PreviewPagerAdapter(this));
        pager.setCurrentItem(intent.getIntExtra("pl.privozo.dysk.android.main.PreviewActivity.start_pos",0));
        isWithinIncomingShare = intent.getBooleanExtra("pl.privozo.dysk.android.main.PreviewActivity.is_within_incoming_share", false);
        closeButton= findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view==closeButton) finish();
        else {
            if(closeButton.getVisibility()==View.INVISIBLE) closeButton.setVisibility(View.VISIBLE);
            else closeButton.setVisibility(View.INVISIBLE);
        }
        // Page titles include the file name only while the close button is visible, so the adapter
        // is notified and titles are asked for again.
        pager.getAdapter().notifyDataSetChanged();
    }
}
