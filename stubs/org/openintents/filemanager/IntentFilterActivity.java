// Stand-in for OI File Manager's picker activity: lists a folder and returns the chosen folder (PICK_DIRECTORY) or files (MULTI_SELECT).
package org.openintents.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;

import pl.privozo.dysk.play.R;

/**
 * PICK_DIRECTORY lists folders only and returns the shown folder as the result's data, with the
 * starting extras echoed and the download target added under the app's destination keys.
 * MULTI_SELECT lists folders and files; checked files from any folder come back as
 * "selected_files" (absolute paths). The first row leads to the parent folder.
 */
public class IntentFilterActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String ACTION_MULTI_SELECT = "pl.privozo.dysk.action.MULTI_SELECT";
    private static final String EXTRA_WRITEABLE_ONLY = "org.openintents.extra.WRITEABLE_ONLY";
    private static final String EXTRA_BUTTON_TEXT = "org.openintents.extra.BUTTON_TEXT";
    /** Keys under which the app's download tasks read the picked target. */
    private static final String KEY_PREFIX = "pl.privozo.dysk.android.main.dialogs.FileActionsDialog.";
    private static final String STATE_DIR = "oi_current_dir";
    private static final String STATE_SELECTED = "oi_selected";

    private boolean pickDirectory;
    private boolean writeableOnly;
    private File current;
    private final ArrayList<File> entries = new ArrayList<>();
    private final LinkedHashSet<String> selected = new LinkedHashSet<>();
    private ArrayAdapter<String> adapter;
    private ListView list;
    private TextView pathView;
    private Button okButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oi_file_list);
        final Intent intent = getIntent();
        pickDirectory = !ACTION_MULTI_SELECT.equals(intent.getAction());
        writeableOnly = intent.getBooleanExtra(EXTRA_WRITEABLE_ONLY, false);

        pathView = (TextView) findViewById(R.id.oi_path);
        okButton = (Button) findViewById(R.id.oi_ok_btn);
        final String buttonText = intent.getStringExtra(EXTRA_BUTTON_TEXT);
        okButton.setText(buttonText != null ? buttonText : getString(R.string.oi_choose));
        okButton.setOnClickListener(this);

        list = (ListView) findViewById(R.id.oi_list);
        list.setEmptyView(findViewById(R.id.oi_empty));
        list.setChoiceMode(pickDirectory ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, pickDirectory ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        File start = pickDirectory ? DownloadFolder.get(this) : Environment.getExternalStorageDirectory();
        if (savedInstanceState != null) {
            start = new File(savedInstanceState.getString(STATE_DIR, start.getPath()));
            final ArrayList<String> saved = savedInstanceState.getStringArrayList(STATE_SELECTED);
            if (saved != null) {
                selected.addAll(saved);
            }
        }
        show(start);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_DIR, current.getPath());
        outState.putStringArrayList(STATE_SELECTED, new ArrayList<>(selected));
    }

    /**
     * Lists dir: the parent row (when there is a parent), then folders, then files (multi-select
     * only), each group by name. A folder that can't be read lists as empty.
     */
    private void show(final File dir) {
        current = dir;
        entries.clear();
        adapter.clear();
        final File parent = dir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            adapter.add(getString(R.string.oi_up));
        }
        final File[] children = dir.listFiles();
        final ArrayList<File> sorted = children == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(children));
        Collections.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(final File a, final File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (final File child : sorted) {
            if (child.isHidden() || (pickDirectory && !child.isDirectory())) {
                continue;
            }
            entries.add(child);
            adapter.add(child.isDirectory() ? child.getName() + "/" : child.getName());
        }
        adapter.notifyDataSetChanged();
        list.clearChoices();
        for (int i = 0; i < entries.size(); i++) {
            if (selected.contains(entries.get(i).getPath())) {
                list.setItemChecked(i, true);
            }
        }
        pathView.setText(dir.getPath());
        updateButton();
    }

    private void updateButton() {
        okButton.setEnabled(pickDirectory ? (!writeableOnly || current.canWrite()) : !selected.isEmpty());
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final File entry = entries.get(position);
        if (entry.isDirectory()) {
            show(entry);
        } else if (list.isItemChecked(position)) {
            selected.add(entry.getPath());
            updateButton();
        } else {
            selected.remove(entry.getPath());
            updateButton();
        }
    }

    @Override
    public void onClick(final View v) {
        final Intent result = new Intent();
        if (pickDirectory) {
            result.setData(Uri.fromFile(current));
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                result.putExtras(extras);
            }
            // A single file is written under a free name next to any older copy; a folder download
            // goes into the chosen folder itself.
            final String name = extras == null ? null : extras.getString(KEY_PREFIX + "name");
            final boolean isFile = extras == null || extras.getBoolean(KEY_PREFIX + "is_file", true);
            result.putExtra(KEY_PREFIX + "destination", isFile && name != null
                    ? org.openintents.filemanager.lists.FileNames.uniqueFile(current, name) : current);
            result.putExtra(KEY_PREFIX + "orig_dest", current);
        } else {
            result.putStringArrayListExtra("selected_files", new ArrayList<>(selected));
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
