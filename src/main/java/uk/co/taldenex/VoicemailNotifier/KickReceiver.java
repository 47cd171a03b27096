/*
 * Restarts the listener service when the kick alarm fires, if repeatPref is true or unset. A
 * running instance is stopped first so that its onDestroy unregisters the telephony listener. The
 * new start then registers the listener afresh and reschedules the kick alarm from onStart.
 */
package uk.co.taldenex.VoicemailNotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class KickReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(context.getString(R.string.app_name), "KICK broadcast received.");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean repeatPref = prefs.getBoolean("repeatPref", true);
		if (repeatPref) {
			Intent service = new Intent(context, MessageWaitingListenerService.class);

			
			// Restart the service so the listener is registered afresh
			Log.d(context.getString(R.string.app_name), "Kicking the service.");
			// isRunning scans the running services for this service's class name.
			if (MessageWaitingListenerService.isRunning(context)) {
				Log.d(context.getString(R.string.app_name), "Service is already running - Stopping it.");
				context.stopService(service);
			}

			Log.d(context.getString(R.string.app_name), "Starting service.");
			context.startService(service);			
		}

	}
}
