package uk.co.taldenex.VoicemailNotifier;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Started service that listens for the message-waiting indicator and drives the repeating
 * voicemail alarm; it cannot be bound.
 */
public class MessageWaitingListenerService extends Service {
    private NotificationManager nm;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(this.getString(R.string.app_name), "MessageWaitingListenerService created.");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A kick restarts the service while the alert's repeating alarm is still set, and the alert time
		// is kept; with no such alarm no alert shows, so the next indicator change records a fresh one.
		if (PendingIntent.getBroadcast(this, 0, new Intent(this, DisplayNotificationReceiver.class), PendingIntent.FLAG_NO_CREATE) == null) {
			prefs.edit().putBoolean("DisplayingNotification", false).commit();
		}
		

		boolean forcePref = prefs.getBoolean("forcePref", true);
		if (forcePref) {
	        CharSequence text = getText(R.string.service_started_text);
	        
	        // Set the icon, scrolling text and timestamp
	        Notification notification = new Notification(R.drawable.icon24, getText(R.string.service_started_title),
	                System.currentTimeMillis());
	        
	        // The PendingIntent to launch our activity if the user selects this notification
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
	                new Intent(this, VoicemailNotifierMainActivity.class), 0);
	        
	        // Set the info for the views that show in the notification panel.
	        notification.setLatestEventInfo(this, getText(R.string.service_started_title),
	                       text, contentIntent);
	
	        notification.flags |= Notification.FLAG_ONGOING_EVENT;
	        // Ongoing and not clearable; it is removed only in onDestroy under the same id.
	        notification.flags |= Notification.FLAG_NO_CLEAR;
			
			nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			nm.notify(R.string.service_started_title, notification);
		}
		
		// Make the service persistent
		setForeground(true);
		
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(this.getString(R.string.app_name), "MessageWaitingListenerService starting: " + startId + " | " + intent);
		super.onStart(intent, startId);
		
		// Register the listener with the telephony manager
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		tm.listen(phoneStateListener,  PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR);

		// Cancel the manual checking alarm
        Intent intentToCancel = new Intent(this, KickReceiver.class);
        PendingIntent pendingIntentToCancel = PendingIntent.getBroadcast(this, 0, intentToCancel, 0);
        // Cleared first so a restart with kickPref at 0 or repeating off leaves no old kick alarm
        // behind.
        AlarmManager alarmManagerToCancel = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManagerToCancel.cancel(pendingIntentToCancel);
        
		//
		// Set up an alarm to manually check for new voicemails in case the onMessageWaitingListener stops working...
		//
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		boolean repeatPref = prefs.getBoolean("repeatPref", true);
		if (repeatPref) {
			long kickPref = 0;
			try {
				kickPref = Long.parseLong(prefs.getString("kickPref", "0"));
			}
			catch (NumberFormatException nfe) {
				Log.e(getString(R.string.app_name), "Error parsing kickPref", nfe);
			}
			
			// Zero, negative or unparseable values mean no kick alarm. For example 600000 kicks
			// the service after ten minutes, then every ten minutes.
			if (kickPref > 0) {
		        Intent kickIntent = new Intent(this, KickReceiver.class);
		        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, kickIntent, 0);
		        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + kickPref, kickPref, pendingIntent);
		        
				Log.i(getString(R.string.app_name), "Voicemail will be manually checked in " + kickPref + "ms.");
			}
		}
	}
	
	@Override
	public void onDestroy() {
		Log.i(this.getString(R.string.app_name), "MessageWaitingListenerService destroyed.");
		
		// Unregister the telephone message listener
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		
		nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(R.string.service_started_title);		
		
		super.onDestroy();
	}

	private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onMessageWaitingIndicatorChanged(boolean mwi) {
		   super.onMessageWaitingIndicatorChanged(mwi);
		   
		   Log.i(MessageWaitingListenerService.this.getString(R.string.app_name), "onMessageWaitingIndicatorChanged " + mwi);
		   
		   // Set up the repeating alarm?
		   if (mwi) {
			   // Set up the alarm
				Intent intent = new Intent(MessageWaitingListenerService.this.getBaseContext(), DisplayNotificationReceiver.class);
		        // Request code 0 and the same receiver mean a later set or cancel replaces this
		        // alarm instead of adding another.
		        PendingIntent pendingIntent = PendingIntent.getBroadcast(MessageWaitingListenerService.this.getBaseContext(), 0, intent, 0);
		        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		        long repeatDelay = 5*60000;	// Default - 5 minutes
		        
				// Parse the setting for "repeatDelay"
		        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MessageWaitingListenerService.this.getBaseContext());

		        // Do we need to set a new alert time?
		        boolean displayingNotification = prefs.getBoolean("DisplayingNotification", false);
		        // Repeated indicator changes while the alert is shown keep the first alert time.
		        if (!displayingNotification) {
		        	// Store the alert time for display in the notification panel.
		        	prefs.edit().putLong("AlertTime", System.currentTimeMillis()).commit();
		        }
		        // The text is rewritten on every indicator-on, whether or not an alert is already
		        // showing.
		        prefs.edit().putString("AlertTitle", MessageWaitingListenerService.this.getBaseContext().getString(R.string.voicemail_alert_text)).commit();
		        
				try {
					// Stays at 5 minutes (300000 ms) if the stored value does not parse.
					repeatDelay = Long.parseLong(prefs.getString("repeatDelayPref", "300000"));
				}
				catch (NumberFormatException nfe) {
					Log.e(MessageWaitingListenerService.this.getBaseContext().getString(R.string.app_name), "Error parsing repeatDelayPref.", nfe);
				}
				
		        // Set the alarm
				boolean inexactRepeat = prefs.getBoolean("inexactRepeatPref", false);
				if (inexactRepeat) {
					Log.d(MessageWaitingListenerService.this.getString(R.string.app_name), "Setting inexect repeating alarm.");
					// The first alert fires immediately, then every repeatDelay ms; the inexact
					// form lets the system batch the alarms.
					alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), repeatDelay, pendingIntent);
				}
				else {
					Log.d(MessageWaitingListenerService.this.getString(R.string.app_name), "Setting repeating alarm.");
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), repeatDelay, pendingIntent);
				}
		   }
		   else {
			   // Cancel the repeating alarm
			   Log.d(MessageWaitingListenerService.this.getString(R.string.app_name), "Cancelling repeating alarm.");
				// The cancel receiver clears the alert and its alarm, and also opens the dialler
				// if launchVoicemailPref is set, so it is sent only while an alert shows: the
				// indicator is also reported off as the listener registers.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MessageWaitingListenerService.this.getBaseContext());
				if (prefs.getBoolean("DisplayingNotification", false)) {
					Intent intent = new Intent(MessageWaitingListenerService.this.getBaseContext(), CancelNotificationReceiver.class);
					MessageWaitingListenerService.this.sendBroadcast(intent);
				}
		   }
		}	
    };

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	public static boolean isRunning(Context ctx) {
	    ActivityManager manager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE lifts the limit on how many running services are listed; matching is
	    // by class name only.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (MessageWaitingListenerService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}	


}
