/*
 * Pager adapter that builds one PreviewFragment per position from PreviewActivity's aligned lists.
 * Each page is titled with a position counter and, while the close button shows, the file name.
 */
package pl.privozo.dysk.android.activities;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import pl.privozo.dysk.play.R;

final class PreviewPagerAdapter extends FragmentPagerAdapter {
    final PreviewActivity previewActivity;

    PreviewPagerAdapter(final PreviewActivity activity) {
        super(activity.getSupportFragmentManager());
        this.previewActivity = activity;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public final CharSequence getPageTitle(final int position) {
        // The name stays empty while the close button is hidden, so the title is just the counter,
        // e.g. "2/5".
        String name="";
        if(this.previewActivity.closeButton.getVisibility()==View.VISIBLE) {
            name=this.previewActivity.fileNames.get(position);
            int dotPos= name.lastIndexOf('.');
            if (dotPos >= 0) {
                // The extension is cut only for the bitmap icon. Example: "photo.jpg" at position
                // 0 of 3 gives "1/3  photo", while "doc.pdf" keeps its extension.
                if (this.previewActivity.iconIds.get(position)== R.drawable.bitmapa_selector) {
                    name = name.substring(0,dotPos);
                }
            }
            // Encoded because the name is inserted into markup parsed by Html.fromHtml.
            name = TextUtils.htmlEncode(name);
        }
        return Html.fromHtml(String.format("<font color=\"#ffe8e8e8\"><b>%d</b></font><font color=\"#ffffffff\">/%d</font>  <font color=\"#ffffffff\">%s</font>",
                position + 1, this.getCount(), name));
    }

    @Override
    public final Fragment getItem(final int position) {
        // FragmentPagerAdapter calls this only when it has no fragment yet for the position.
        return PreviewFragment.newInstance(this.previewActivity.fileHashes.get(position),
                this.previewActivity.iconIds.get(position),
                this.previewActivity.fileNames.get(position),
                this.previewActivity.filePaths.get(position),
                previewActivity.isWithinIncomingShare);
    }

    @Override
    public final int getCount() {
        return this.previewActivity.fileNames.size();
    }

}
