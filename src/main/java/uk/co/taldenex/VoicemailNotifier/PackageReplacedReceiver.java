/*
 * Handles a PACKAGE_REPLACED broadcast the same way as boot, starting the listener service again
 * when repeatPref is true or unset.
 */
package uk.co.taldenex.VoicemailNotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class PackageReplacedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(context.getString(R.string.app_name), "PACKAGE_REPLACED broadcast received.");
		// Restart the service if required
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		boolean repeatPref = prefs.getBoolean("repeatPref", true);
		if (repeatPref) {
			Log.d(context.getString(R.string.app_name), "Starting service.");
			Intent service = new Intent(context, MessageWaitingListenerService.class);
			context.startService(service);
		}
		
		// Reset in every case, so a later indicator-on signal stores a new AlertTime rather than
		// keeping a stale one.
		prefs.edit().putBoolean("DisplayingNotification", false).commit();
	}
}
