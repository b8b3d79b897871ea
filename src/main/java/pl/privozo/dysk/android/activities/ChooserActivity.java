/*
 * Lets the user pick a destination folder in ChooserFragment and returns it to the caller. Choose
 * puts the fragment's current path under "dest_dirname", together with all the launching intent's
 * extras, and sets RESULT_OK. Cancel, or a missing fragment, finishes without setting a result.
 * Back navigates up inside the browser before it leaves the activity.
 */
package pl.privozo.dysk.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import pl.privozo.dysk.android.main.ChooserFragment;
import pl.privozo.dysk.android.main.FileBrowserFragment;
import pl.privozo.dysk.play.R;

public class ChooserActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chooser);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Button actionBtn= (Button) findViewById(R.id.yes_btn);
        final Button cancelBtn= (Button) findViewById(R.id.no_btn);
        actionBtn.setText(R.string.choose);
        cancelBtn.setText(R.string.cancel);
        actionBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.yes_btn){
            final ChooserFragment cf = (ChooserFragment)getSupportFragmentManager().findFragmentById(R.id.chooser_fragment);
            if(cf!=null) {
                final String dest = cf.getCurrentPath();
                final Intent intent=new Intent();
                intent.putExtra("dest_dirname",dest);
                // The launching intent's extras are echoed into the result, so data the caller
                // passed in comes back with the chosen path.
                if(getIntent()!=null) {
                    final Bundle bundle = getIntent().getExtras();
                    if (bundle != null) intent.putExtras(bundle);
                }
                setResult(RESULT_OK,intent);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        FileBrowserFragment fileBrowserFragment = (FileBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.chooser_fragment);
        // When navigateUp returns false, back falls through to BaseActivity's handling.
        if (!fileBrowserFragment.navigateUp()) {
            super.onBackPressed();
        }
    }
}
