// Stand-in for the multi photo select activity: lists the device's images from MediaStore and returns the checked ones.
package com.technotalkative.multiphotoselect;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import pl.privozo.dysk.play.R;

/**
 * Newest images first, each shown as "name (folder)". The result carries the checked images'
 * paths as "selected_files".
 */
public class MultiPhotoSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final ArrayList<String> paths = new ArrayList<>();
    private ListView list;
    private Button okButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mps_photo_list);
        final ArrayList<String> labels = new ArrayList<>();
        final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    final String path = cursor.getString(0);
                    if (path != null) {
                        final File file = new File(path);
                        paths.add(path);
                        final File dir = file.getParentFile();
                        labels.add(dir == null ? file.getName() : file.getName() + " (" + dir.getName() + ")");
                    }
                }
            } finally {
                cursor.close();
            }
        }
        list = (ListView) findViewById(R.id.mps_list);
        list.setEmptyView(findViewById(R.id.mps_empty));
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        list.setOnItemClickListener(this);
        okButton = (Button) findViewById(R.id.mps_ok_btn);
        okButton.setOnClickListener(this);
        okButton.setEnabled(list.getCheckedItemCount() > 0);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        okButton.setEnabled(list.getCheckedItemCount() > 0);
    }

    @Override
    public void onClick(final View v) {
        final ArrayList<String> chosen = new ArrayList<>();
        final SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) {
                chosen.add(paths.get(i));
            }
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("selected_files", chosen));
        finish();
    }
}
