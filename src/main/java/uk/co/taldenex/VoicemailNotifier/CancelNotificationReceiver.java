/*
 * Clears an active voicemail alert by removing the notification, resetting the stored title and
 * the DisplayingNotification flag, and stopping the alarm that repeats the alert. The alert's tap
 * and dismiss intents both broadcast here, and so does the service when the indicator goes off
 * while an alert shows. It may then open the dialler.
 */
package uk.co.taldenex.VoicemailNotifier;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

public class CancelNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(context.getString(R.string.app_name), "CancelNotificationReceiver broadcast received.");
		
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(R.string.app_name);
		
		// Mark that we are no longer displaying the notification
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("AlertTitle", context.getString(R.string.voicemail_alert_text)).commit();
		prefs.edit().putBoolean("DisplayingNotification", false).commit();
		
		Intent cancelReminderIntent = new Intent(context, DisplayNotificationReceiver.class);
		// Same component and request code 0 as the alarm the service sets, so this PendingIntent
		// matches it and cancel removes it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, cancelReminderIntent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		boolean launchVoicemailPref = prefs.getBoolean("launchVoicemailPref", false);
		if (launchVoicemailPref) {
			Log.d(context.getString(R.string.app_name), "Launching dialler.");
	        Intent i = new Intent();
	        // Needed because a receiver's context is not an activity.
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        i.setAction(Intent.ACTION_DIAL);
	        i.setData(Uri.parse("voicemail:"));
	        context.startActivity(i);
		}
	}

}
