/*
 * Drives the listener service and its receivers under Robolectric, with shadows of the
 * notification, alarm, telephony, power and activity managers. Each test writes settings to the
 * default shared preferences and starts the service through a controller. It then feeds the
 * registered phone-state listener a message-waiting change and fires scheduled alarms by sending
 * their pending intents by hand. Finally it checks notifications, alarms, stored keys and started
 * components. Nothing fires on its own, so fireNextAlarm only works after something has been
 * scheduled. The main looper must be idled before delivered broadcasts and intents can be
 * observed.
 */
package uk.co.taldenex.VoicemailNotifier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The listener service, the voicemail alarm and alert, and the receivers Android starts. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailAlertTest {
	/**
	 * The runner gives each test a fresh application environment, so preferences and alarms
	 * written here do not carry into the next test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	private ServiceController<MessageWaitingListenerService> startService() {
		// Runs create and then one start command with startId 1, the lifecycle startService would
		// trigger; each call builds a new service instance, which is how tests restart it.
		return Robolectric.buildService(MessageWaitingListenerService.class).create().startCommand(0, 1);
	}

	private ShadowTelephonyManager telephony() {
		return shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
	}

	private PhoneStateListener listener() {
		// The listener the service registered with the telephony shadow; tests call its callback
		// directly in place of a network event.
		return telephony().getListener();
	}

	/** The alarm shadow records exact and inexact repeats alike, so the branch is told by its log. */
	private static boolean logged(String message) {
		return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(message));
	}

	private static String target(ScheduledAlarm alarm) {
		// Reads the component of the intent wrapped in the alarm's pending intent, to tell which
		// receiver the alarm wakes.
		return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
	}

	/** Sends what AlarmManager holds, as the alarm going off would, and lets the broadcast arrive. */
	private void fireNextAlarm() throws Exception {
		// Peeking leaves the alarm scheduled, so a repeating alarm can be fired again later in the
		// same test.
		shadowOf(am).peekNextScheduledAlarm().operation.send();
		// The broadcast is queued on the main looper; without idling, the receiver would not have
		// run yet when the assertions read the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Voicemail arrives and its first alarm fires, as AlarmManager would fire it. */
	private Notification alertShown() throws Exception {
		startService();
		listener().onMessageWaitingIndicatorChanged(true);
		fireNextAlarm();
		// The alert uses the app-name string id as its notification id, which the tests also use
		// to check whether it was cancelled.
		return shadowOf(nm).getNotification(R.string.app_name);
	}

	@Test
	public void serviceShowsOngoingNotificationListensAndKicks() {
		// kickPref is stored as a string of milliseconds; 600000 is ten minutes and should become
		// the kick alarm's interval.
		prefs.edit().putString("kickPref", "600000").commit();
		ServiceController<MessageWaitingListenerService> service = startService();

		Notification ongoing = shadowOf(nm).getNotification(R.string.service_started_title);
		// The ongoing notification must carry exactly these two flags and no others.
		assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR, ongoing.flags);
		assertEquals(PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR, telephony().getEventFlags());
		// With no voicemail waiting yet, the next scheduled alarm is the kick, aimed at
		// KickReceiver.
		ScheduledAlarm kick = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(600000, kick.interval);
		assertEquals(KickReceiver.class.getName(), target(kick));

		// Destroying the service must cancel the ongoing notification and unregister the listener,
		// leaving LISTEN_NONE.
		service.destroy();
		assertNull(shadowOf(nm).getNotification(R.string.service_started_title));
		assertEquals(PhoneStateListener.LISTEN_NONE, telephony().getEventFlags());
	}

	@Test
	public void kickAlarmOnlyForAPositiveKickPrefWhileRepeating() {
		prefs.edit().putString("kickPref", "600000").putBoolean("forcePref", false).commit();
		startService();
		// A restart clears the old kick alarm before deciding on a new one.
		for (String kickPref : new String[] {"0", "ten minutes"}) {
			prefs.edit().putString("kickPref", kickPref).commit();
			startService();
			// Both "0" and non-numeric text leave no alarm at all, so the 600000 alarm from the
			// first start must also have been removed by the restart.
			assertTrue(kickPref, shadowOf(am).getScheduledAlarms().isEmpty());
		}
		prefs.edit().putString("kickPref", "600000").putBoolean("repeatPref", false).commit();
		// With repeating off, even a positive kickPref schedules nothing, and the service posts no
		// notification at all, not even the ongoing one.
		startService();
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void voicemailWaitingStoresTheAlertAndSetsTheRepeatingAlarm() {
		// 60000 ms, one minute between alert repeats.
		prefs.edit().putString("repeatDelayPref", "60000").commit();
		startService();
		// true means voicemail is now waiting.
		listener().onMessageWaitingIndicatorChanged(true);

		assertTrue(prefs.getLong("AlertTime", 0) > 0);
		assertEquals(app.getString(R.string.voicemail_alert_text), prefs.getString("AlertTitle", null));
		ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(60000, alarm.interval);
		// The exact branch is taken because inexactRepeatPref is unset and defaults to false.
		assertTrue(logged("Setting repeating alarm."));
		assertEquals(DisplayNotificationReceiver.class.getName(), target(alarm));
	}

	@Test
	public void repeatedIndicatorKeepsTheAlertTimeAndBadDelayFallsBack() {
		// Combines an unparseable delay with the inexact branch.
		prefs.edit().putString("repeatDelayPref", "often").putBoolean("inexactRepeatPref", true).commit();
		startService();
		// Pretends an alert is already showing since time 42, to check that a repeated indicator
		// does not restart the clock.
		prefs.edit().putBoolean("DisplayingNotification", true).putLong("AlertTime", 42).commit();
		listener().onMessageWaitingIndicatorChanged(true);

		// AlertTime stays 42, so a second true indicator while DisplayingNotification is set keeps
		// the first arrival time.
		assertEquals(42, prefs.getLong("AlertTime", 0));
		ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		// "often" cannot be parsed, so the delay falls back to 300000 ms, five minutes, the same
		// default the preferences screen stores.
		assertEquals(300000, alarm.interval);
		// The inexact branch is identified by its own log message, exactly as the code writes it.
		assertTrue(logged("Setting inexect repeating alarm."));
	}

	@Test
	public void alarmShowsTheAlertWithTheSettings() throws Exception {
		prefs.edit().putString("ringtonePref", "content://media/internal/audio/media/7")
				.putString("vibrateTimePref", "2000").putString("ledColourPref", "BLUE")
				.putString("ledFlashRatePref", "500").putBoolean("insistentPref", true)
				.putString("screenFlashTimePref", "5000").commit();
		// Wall-clock start, so the check below can catch a screen flash that blocks the main
		// thread.
		long start = System.currentTimeMillis();
		Notification alert = alertShown();
		// The screen flash waits on another thread, so the main thread is not held for its 5 s.
		assertTrue(System.currentTimeMillis() - start < 5000);

		assertEquals(R.drawable.iconred24, alert.icon);
		assertEquals("content://media/internal/audio/media/7", alert.sound.toString());
		// A vibrate time of 2000 becomes the pattern {0, 2000}: no initial delay, then one buzz of
		// that length.
		assertArrayEquals(new long[] {0, 2000}, alert.vibrate);
		// BLUE maps to opaque blue in ARGB.
		assertEquals(0xFF0000FF, alert.ledARGB);
		// The flash rate of 500 is used for both the on and off halves of the LED cycle.
		assertEquals(500, alert.ledOnMS);
		assertEquals(500, alert.ledOffMS);
		// insistentPref adds FLAG_INSISTENT, and lights are shown because the flash rate is
		// positive.
		assertEquals(Notification.FLAG_INSISTENT | Notification.FLAG_SHOW_LIGHTS, alert.flags);
		// A non-zero screen flash time takes the wake lock exactly once.
		assertEquals(1, shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld());
		assertTrue(prefs.getBoolean("DisplayingNotification", false));
	}

	@Test
	public void alertSettingsFallBackWhenUnknownOrUnparseable() throws Exception {
		// Each value lies outside what the code accepts: zero flash time, text for vibrate, an
		// unknown colour and a one-millisecond flash rate.
		prefs.edit().putString("screenFlashTimePref", "0").putString("vibrateTimePref", "long")
				.putString("ledColourPref", "PURPLE").putString("ledFlashRatePref", "1").commit();
		Notification alert = alertShown();

		// A flash time of 0 takes no wake lock.
		assertEquals(0, shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld());
		// An unparseable vibrate time gives a zero-length buzz, not the 1000 default.
		assertArrayEquals(new long[] {0, 0}, alert.vibrate);
		// An unknown colour name falls back to opaque red.
		assertEquals(0xFFFF0000, alert.ledARGB);
		// With a flash rate of 1, the off time takes the value while the on time stays at 3000.
		assertEquals(3000, alert.ledOnMS);
		assertEquals(1, alert.ledOffMS);

		prefs.edit().putString("ledFlashRatePref", "0").commit();
		// The alarm is still scheduled after the first firing, so it fires again and picks up the
		// new setting.
		fireNextAlarm();
		// A flash rate of 0 turns the lights off by leaving out FLAG_SHOW_LIGHTS.
		assertEquals(0, shadowOf(nm).getNotification(R.string.app_name).flags & Notification.FLAG_SHOW_LIGHTS);
	}

	@Test
	public void alarmWithRepeatingOffClearsTheAlert() throws Exception {
		// A zero flash time keeps the wake lock out of these tests.
		prefs.edit().putString("screenFlashTimePref", "0").commit();
		alertShown();
		// repeatPref is read again when the alarm fires; with it off, the firing clears the alert
		// and cancels the alarm instead of showing it again.
		prefs.edit().putBoolean("repeatPref", false).commit();
		fireNextAlarm();

		assertNull(shadowOf(nm).getNotification(R.string.app_name));
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void indicatorOffClearsTheAlertAndItsAlarm() throws Exception {
		prefs.edit().putString("screenFlashTimePref", "0").commit();
		alertShown();
		// false means the voicemail has been heard.
		listener().onMessageWaitingIndicatorChanged(false);
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf(nm).getNotification(R.string.app_name));
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		assertFalse(prefs.getBoolean("DisplayingNotification", true));
		// Clearing through the indicator starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tappingTheAlertClearsItAndOpensVoicemail() throws Exception {
		prefs.edit().putString("screenFlashTimePref", "0").putBoolean("launchVoicemailPref", true).commit();
		// The listener reports the indicator off as it registers; with no alert shown the dialler stays shut.
		startService();
		listener().onMessageWaitingIndicatorChanged(false);
		shadowOf(Looper.getMainLooper()).idle();
		// Even with launchVoicemailPref on, an indicator turning off with no alert shown starts no
		// activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		// A tap is simulated by sending the notification's content intent.
		alertShown().contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf(nm).getNotification(R.string.app_name));
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		// Only an actual tap opens the dialler, using ACTION_DIAL on the voicemail: URI.
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("voicemail:", dial.getDataString());
	}

	@Test
	public void bootAndPackageReplacedStartTheServiceAndClearTheFlag() {
		// Both actions must start the service and clear a DisplayingNotification flag left set
		// before the broadcast.
		for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_PACKAGE_REPLACED}) {
			prefs.edit().putBoolean("DisplayingNotification", true).commit();
			app.sendBroadcast(new Intent(action));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(action, MessageWaitingListenerService.class.getName(),
					shadowOf(app).getNextStartedService().getComponent().getClassName());
			assertFalse(action, prefs.getBoolean("DisplayingNotification", true));
		}
		// With repeating off the service is not started, but the flag is still cleared.
		prefs.edit().putBoolean("repeatPref", false).putBoolean("DisplayingNotification", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(prefs.getBoolean("DisplayingNotification", true));
	}

	@Test
	public void kickRestartsARunningService() throws Exception {
		prefs.edit().putString("kickPref", "600000").commit();
		startService();
		// Lists the service among running services in the activity manager shadow, so the kick
		// sees it as running.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, MessageWaitingListenerService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		fireNextAlarm();

		// A kick on a running service stops it and then starts it again.
		assertEquals(running.service, shadowOf(app).getNextStoppedService().getComponent());
		assertEquals(running.service, shadowOf(app).getNextStartedService().getComponent());
	}
}
