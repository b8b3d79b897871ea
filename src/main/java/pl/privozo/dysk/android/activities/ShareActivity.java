/*
 * Entry point for content shared from other apps. It accepts text or a subject, or a stream, and
 * lets the user pick a destination in ChooserFragment. Text then goes to RenameDialog to be saved
 * under a default name; a stream starts ShareUploadTask with the incoming intent. Intents carrying
 * LOOP_MARKER_KEY as both key and value are rejected. addExtrasToIntent copies the incoming intent
 * into the login intent, so a redirect to login keeps the shared data.
 */
package pl.privozo.dysk.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.UUID;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.ChooserFragment;
import pl.privozo.dysk.android.main.dialogs.RenameDialog;
import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.play.R;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    static final String[] DATA_PROJECTION = {MediaStore.Images.Media.DATA};
    // Extra key and value that mark an intent already forwarded by this activity, so a share loop is detected
    public static final String LOOP_MARKER_KEY = new UUID(45371820812970L, 6815223823038L).toString();
    private String sharedText;

    /**
     * Copies the action and all extras. When shouldCleanSource is true, the source is left with no
     * action and an empty extras bundle.
     */
    public static void copyIntent(Intent source, Intent destination, boolean shouldCleanSource) {
        destination.setAction(source.getAction());
        destination.putExtras(source);
        if (shouldCleanSource) {
            source.setAction(null);
            source.replaceExtras(new Bundle());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent incomingIntent = getIntent();
        // The marker counts only when the value stored under LOOP_MARKER_KEY equals the key
        // itself.
        if (LOOP_MARKER_KEY.equals(incomingIntent.getStringExtra(LOOP_MARKER_KEY))) {
            OnetDiscApplication.showToast(R.string.looped_share);
            finish();
        } else {

            // Subject and text are joined as "subject\ntext", and missing text becomes "". Subject
            // "Hi" with no text gives "Hi\n"; text "abc" alone gives "abc".
            if ((incomingIntent.hasExtra(Intent.EXTRA_TEXT) || incomingIntent.hasExtra(Intent.EXTRA_SUBJECT))) {
                String extraText = incomingIntent.getStringExtra(Intent.EXTRA_TEXT);
                final String extraSubject = incomingIntent.getStringExtra(Intent.EXTRA_SUBJECT);
                extraText = extraText==null?"":extraText;
                sharedText = extraSubject!=null?(extraSubject+"\n"+extraText):extraText;
            } else if (!incomingIntent.hasExtra(Intent.EXTRA_STREAM)) {
                OnetDiscApplication.showToast(R.string.unsupported_share);
                finish();

                return;
            }
            setContentView(R.layout.chooser);
            BrowserUtils.prepareForShare();
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            final Button actionBtn = (Button)findViewById(R.id.yes_btn);
            final Button cancelBtn = (Button)findViewById(R.id.no_btn);
            actionBtn.setText(R.string.choose);
            cancelBtn.setText(R.string.cancel);
            actionBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.yes_btn) {
            final ChooserFragment cf = (ChooserFragment)getSupportFragmentManager().findFragmentById(R.id.chooser_fragment);
            // With no chooser fragment, the click returns without finishing.
            if(cf==null) return;
            // Text shares open RenameDialog with an empty selected-files list and return without
            // finishing, because the dialog is shown over this activity.
            if (sharedText != null) {
                final Bundle bundle = new Bundle();
                bundle.putString("extra.share.content", sharedText);
                bundle.putStringArrayList("selected_files", new ArrayList<String>(0));
                final String dest = cf.getCurrentPath();
                RenameDialog.newInstanceWithBundle(bundle, dest, OnetDiscApplication.getInstance().getString(R.string.default_txt_share_name)).show(this.getSupportFragmentManager(), null);
                return;
            }
            final String dest = cf.getCurrentPath();
            // Stream shares hand the whole incoming intent to ShareUploadTask.
            new ShareUploadTask(getSupportFragmentManager(), dest).start(new Intent[]{getIntent()});
        }

        finish();
    }

    @Override
    protected final void addExtrasToIntent(Intent intent) {
        // Passing false keeps this activity's own intent intact while copying its action and
        // extras.
        copyIntent(getIntent(), intent, false);
    }
}
