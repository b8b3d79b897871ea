package pl.privozo.dysk.android.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.privozo.dysk.play.R;

/**
 * Folder chooser built on the file browser. The bottom bar is hidden, selection is always allowed,
 * and grid mode is off.
 */
public class ChooserFragment extends FileBrowserFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        bottomBar.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public final boolean isSelectionAllowed() {
        return true;
    }

    @Override
    protected final boolean isGridMode() {
        return false;
    }

    @Override
    protected final int getTitleRes() {
        return R.string.root_folder_label;
    }

    /**
     * Returns the folder the browser is showing now, which is what the chooser yields.
     */
    public final String getCurrentPath() {
            return currentPath;
    }
}
