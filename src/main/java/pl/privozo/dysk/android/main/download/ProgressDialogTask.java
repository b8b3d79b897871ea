/*
 * Shows a progress dialog before a task runs and dismisses it after the result is delivered;
 * subclasses supply only the request.
 */
package pl.privozo.dysk.android.main.download;

import android.support.v4.app.FragmentManager;

import pl.privozo.dysk.android.AsyncApiTask;
import pl.privozo.dysk.android.dialog.ProgressDialogFragment;

public abstract class ProgressDialogTask<Params, Progress, Result> extends AsyncApiTask<Params, Progress, Result> {
    
    protected final FragmentManager fragmentManager;
	private ProgressDialogFragment progressDialog;

    public ProgressDialogTask(FragmentManager fragmentManager) {
    	this.fragmentManager = fragmentManager;
    	// One dialog per task, created with it, so onPreExecute and onPostExecute act on the same
    	// instance.
    	this.progressDialog = new ProgressDialogFragment();
    }

	@Override
    protected void onPreExecute() {
		progressDialog.show(fragmentManager, null); // tag
		super.onPreExecute();
	}

    @Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// Allowing state loss keeps dismissal from throwing when the activity has already saved
		// its state.
		progressDialog.dismissAllowingStateLoss();
	}

}
