/*
 * Runs when the BOOT_COMPLETED broadcast arrives and, if repeatPref is true or unset, starts the
 * listener service that watches the message-waiting indicator.
 */
package uk.co.taldenex.VoicemailNotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(context.getString(R.string.app_name), "BOOT_COMPLETED broadcast received.");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		boolean repeatPref = prefs.getBoolean("repeatPref", true);
		if (repeatPref) {
			// Start the service
			Log.d(context.getString(R.string.app_name), "Starting service.");
			Intent service = new Intent(context, MessageWaitingListenerService.class);
			context.startService(service);
		}
		
		// Cleared even when the service is not started, so the next indicator-on signal records a
		// fresh AlertTime.
		prefs.edit().putBoolean("DisplayingNotification", false).commit();
	}
}
