package pl.privozo.dysk.android.main;

/**
 * Holds the activity and, when run, opens its drawer list.
 */
public final class OpenDrawerTask implements Runnable {

	final MainActivity activity;

	public OpenDrawerTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.drawerLayout.openDrawer(activity.drawerList);
	}

}
