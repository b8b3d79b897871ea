/*
 * Search results screen titled with a prefix string followed by the italic search phrase. While
 * resumed, it listens for "action_subtree_updated" broadcasts through SearchReceiver. Such a
 * broadcast finishes this screen and opens MainActivity with the broadcast's destination path.
 */
package pl.privozo.dysk.android.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import pl.privozo.dysk.android.main.MainActivity;
import pl.privozo.dysk.play.R;

public class SearchActivity extends BaseActivity {
    private final BroadcastReceiver searchReceiver = new SearchReceiver(this);

    public final void openMainWithDestination(String destDirname) {
        finish();
        startActivity(new Intent(this, MainActivity.class).putExtra("search_extra_dest_path", destDirname));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        final SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.search_label_prefix));
        // The span starts where the prefix ends, so only the phrase is italic; e.g. an 8-character
        // prefix plus "cat" italicizes 8 to 11.
        final int labelEndIdx = ssb.length();

        ssb.append(getIntent().getStringExtra("search_phrase"));
        ssb.setSpan(new StyleSpan(Typeface.ITALIC), labelEndIdx, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        getDelegate().getSupportActionBar().setTitle(ssb);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and unregistered on pause, so broadcasts are handled only while
        // visible.
        registerReceiver(this.searchReceiver, new IntentFilter("action_subtree_updated"));
    }

    @Override
    public void onPause() {
        unregisterReceiver(this.searchReceiver);
        super.onPause();
    }
}
