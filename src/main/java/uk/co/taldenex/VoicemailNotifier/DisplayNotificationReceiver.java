/*
 * Shows or re-shows the voicemail alert each time the repeating alarm fires. When repeatPref is
 * false it instead hands off to the cancel receiver, which removes the alert and its alarm.
 * Otherwise it briefly wakes the screen and rebuilds the notification from preferences (time,
 * title, sound, vibration, LED). It also sets DisplayingNotification, which the listener service
 * reads to keep the first AlertTime.
 */
package uk.co.taldenex.VoicemailNotifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

public class DisplayNotificationReceiver extends BroadcastReceiver {

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(context.getString(R.string.app_name), "DisplayNotificationReceiver broadcast received.");
		
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		boolean repeatPref = prefs.getBoolean("repeatPref", true);
		if (repeatPref == false) {
			// Cancel the repeat alarm
			Intent cancelReminderIntent = new Intent(context, CancelNotificationReceiver.class);
			context.sendBroadcast(cancelReminderIntent);
		}
		else {
			// Wake the screen and keep it on
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			int levelAndFlags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
			// The timed acquire below releases this lock by itself after screenFlashTime ms, and a
			// value of zero or less leaves the screen alone.
			PowerManager.WakeLock screenLock = powerManager.newWakeLock(levelAndFlags, "CalendarNotify");
	
			long screenFlashTime = 1000;
			try {
				// On a bad stored value the 1000 ms default is kept.
				screenFlashTime = Long.parseLong(prefs.getString("screenFlashTimePref", "1000"));
			}
			catch (NumberFormatException nfe) {
				Log.e(context.getString(R.string.app_name), "Error parsing screenFlashTimePref", nfe);
			}
			
			if (screenFlashTime > 0) {
				screenLock.acquire(screenFlashTime);
			}
			
			// Launch the notification
			NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(R.string.app_name);	// Cancel any existing notifications
			
			
			// Build the notification
			long alertTime = prefs.getLong("AlertTime", System.currentTimeMillis());
			// The listener stores AlertTime only when no alert was showing, so repeats keep the
			// first alert's time. If it was never stored, now is used.
			Notification notification = new Notification(R.drawable.iconred24, context.getString(R.string.voicemail_alert_ticker_text), alertTime);
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, CancelNotificationReceiver.class), 0);
			String alertTitle = prefs.getString("AlertTitle", context.getString(R.string.voicemail_alert_text));
			notification.setLatestEventInfo(context, context.getString(R.string.voicemail_alert_title),
					alertTitle, contentIntent);
			// Dismissing the alert clears it just as tapping it does.
			notification.deleteIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, CancelNotificationReceiver.class), 0);
	
			// Make it insistent?
			boolean insistentPref = prefs.getBoolean("insistentPref", false);
			if (insistentPref) {
				// Assigned with = rather than |=, so it must come before FLAG_SHOW_LIGHTS is ORed
				// in below, or that flag would be lost.
				notification.flags = Notification.FLAG_INSISTENT;
			}
			
			// Set up the notification sound
			notification.sound =  Uri.parse(prefs.getString("ringtonePref", Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
			
			// Set up the vibration
			long[] vibratePattern = new long[2];
			try {
				// The pattern is {delay, vibrate}, and element 0 stays 0 so vibration starts at
				// once. If parsing fails, element 1 stays 0 too, which gives no vibration.
				vibratePattern[1] = Long.parseLong(prefs.getString("vibrateTimePref", "1000"));
			}
			catch (NumberFormatException nfe) {
				Log.e(context.getString(R.string.app_name), "Error parsing vibrateTimePref", nfe);
			}
			notification.vibrate = vibratePattern;
			
			// Configure the LED
			int ledFlashRate = 1000;
			try {
				ledFlashRate = Integer.parseInt(prefs.getString("ledFlashRatePref", "1000"));
			}
			catch (NumberFormatException nfe) {
				Log.e(context.getString(R.string.app_name), "Error parsing ledFlashRatePref", nfe);
			}
			
			// A rate of zero or less turns the LED off altogether.
			if (ledFlashRate > 0) {
				int argb = Color.RED;
				String ledColour = prefs.getString("ledColourPref", "RED");
				// Names are matched ignoring case, and any name not listed keeps red.
				if ("RED".equalsIgnoreCase(ledColour)) {
					argb = Color.RED;
				}
				if ("GREEN".equalsIgnoreCase(ledColour)) {
					argb = Color.GREEN;
				}
				if ("BLUE".equalsIgnoreCase(ledColour)) {
					argb = Color.BLUE;
				}
				if ("CYAN".equalsIgnoreCase(ledColour)) {
					argb = Color.CYAN;
				}
				if ("MAGENTA".equalsIgnoreCase(ledColour)) {
					argb = Color.MAGENTA;
				}
				if ("YELLOW".equalsIgnoreCase(ledColour)) {
					argb = Color.YELLOW;
				}
				if ("WHITE".equalsIgnoreCase(ledColour)) {
					argb = Color.WHITE;
				}
				
				notification.ledARGB = argb;
				// A flash rate of 1 keeps the LED lit for 3 seconds at a time
				if (ledFlashRate == 1) {
					notification.ledOnMS = 3000;
				}
				else {
					notification.ledOnMS = ledFlashRate;
				}
				// For example, rate 500 gives 500 ms on and 500 ms off, while rate 1 gives 3000 ms
				// on and 1 ms off, a near-steady light.
				notification.ledOffMS = ledFlashRate;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			}
	
			// Mark that we are displaying the notification
			prefs.edit().putBoolean("DisplayingNotification", true).commit();
			
	
			// Display the notification
			Log.d(context.getString(R.string.app_name), "Displaying notification.");
			manager.notify(R.string.app_name, notification);
			
			if (screenFlashTime > 0) {
				// Wait while the screen is lit, on another thread so the main thread is not blocked
				final PendingResult pendingResult = goAsync();
				// A final copy is needed because the anonymous thread cannot capture
				// screenFlashTime, which is reassigned above.
				final long flashTime = screenFlashTime;
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(flashTime);
						}
						catch (InterruptedException ie) {
							// Should never happen
							Log.e(context.getString(R.string.app_name), "This should never have happened!", ie);
						}
						// Reached whether or not the sleep is interrupted, so the broadcast held
						// open by goAsync is always finished.
						pendingResult.finish();
					}
				}.start();
			}
		}
	}
}
