package pl.privozo.dysk.android.main;

/**
 * Holds the activity and, when run, calls its drawer layout with the drawer list.
 */
public final class ActivityReloadTask implements Runnable {

	final MainActivity activity;

	public ActivityReloadTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.drawerLayout.openDrawer(activity.drawerList);
	}

}
