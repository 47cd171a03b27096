/*
 * Opens the launcher activity under Robolectric and clicks each button. The tests check the
 * service start on resume, the preferences screen and the defaults it stores, the test alert, the
 * about dialog and the browser intent. A first test checks that every generated resource id
 * resolves to its own name in the app package.
 */
package uk.co.taldenex.VoicemailNotifier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher screen and its four buttons. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailNotifierMainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private VoicemailNotifierMainActivity open() {
		// setup runs create, start and resume, so opening the screen also runs the service start
		// in onResume.
		return Robolectric.buildActivity(VoicemailNotifierMainActivity.class).setup().get();
	}

	@Test
	public void everyIdInRNamesItsPackagedResource() throws Exception {
		// Walks every nested class of R, such as id, string and layout, reading each public static
		// int field by reflection.
		for (Class<?> type : R.class.getClasses()) {
			for (java.lang.reflect.Field field : type.getFields()) {
				// Each id must resolve to package:type/name, so a mismatched id fails with its
				// type and field as the message.
				assertEquals(type.getSimpleName() + "/" + field.getName(),
						app.getResources().getResourceName(field.getInt(null)),
						app.getPackageName() + ":" + type.getSimpleName() + "/" + field.getName());
			}
		}
	}

	@Test
	public void openingTheAppShowsTheScreenAndStartsTheService() {
		VoicemailNotifierMainActivity main = open();

		assertFalse(((TextView) main.findViewById(R.id.instructions)).getText().toString().isEmpty());
		assertEquals(app.getString(R.string.set_preferences), ((Button) main.findViewById(R.id.preferences_button)).getText());
		// repeatPref is unset, so its default of true lets onResume start the service.
		assertEquals(MessageWaitingListenerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void openingTheAppWithRepeatingOffStartsNoService() {
		// A saved false overrides the default, so no service is started.
		prefs.edit().putBoolean("repeatPref", false).commit();
		open();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void preferencesButtonOpensEveryKeyWithTheCodesDefaults() {
		open().findViewById(R.id.preferences_button).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
		// Builds the real screen from the started intent so its preferences are inflated.
		Preferences screen = Robolectric.buildActivity(Preferences.class, intent).setup().get();

		for (String key : new String[] {"repeatPref", "forcePref", "kickPref", "repeatDelayPref", "inexactRepeatPref",
				"ringtonePref", "vibrateTimePref", "insistentPref", "ledFlashRatePref", "ledColourPref",
				"screenFlashTimePref", "launchVoicemailPref"}) {
			assertNotNull(key, screen.findPreference(key));
		}
		ListPreference colours = (ListPreference) screen.findPreference("ledColourPref");
		// The colour list shows the red label, matching the stored RED default.
		assertEquals(app.getString(R.string.red), colours.getEntry());

		// Showing the screen stores each default, so each must be the one the code falls back to.
		Map<String, Object> defaults = new HashMap<>();
		defaults.put("repeatPref", true);
		defaults.put("forcePref", true);
		defaults.put("inexactRepeatPref", false);
		defaults.put("insistentPref", false);
		defaults.put("launchVoicemailPref", false);
		defaults.put("repeatDelayPref", "300000");
		defaults.put("kickPref", "0");
		defaults.put("vibrateTimePref", "1000");
		defaults.put("ledFlashRatePref", "1000");
		defaults.put("ledColourPref", "RED");
		defaults.put("screenFlashTimePref", "1000");
		// getAll must equal this map exactly, with strings for list settings and booleans for
		// checkboxes; ringtonePref is on the screen but absent here, so it stores no default.
		assertEquals(defaults, prefs.getAll());
	}

	@Test
	public void testButtonShowsTheAlertWithTheSavedSettings() {
		// GREEN and no screen flash are saved first, to show that the test button reads the saved
		// settings.
		prefs.edit().putString("screenFlashTimePref", "0").putString("ledColourPref", "GREEN").commit();
		open().findViewById(R.id.test_button).performClick();
		// The test button sends a broadcast, which arrives only once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();

		Notification alert = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.string.app_name);
		assertEquals(R.drawable.iconred24, alert.icon);
		// GREEN maps to opaque green in ARGB.
		assertEquals(0xFF00FF00, alert.ledARGB);
	}

	@Test
	public void aboutButtonShowsTheAboutText() {
		open().findViewById(R.id.about_button).performClick();
		assertEquals(app.getString(R.string.about_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void donateButtonOpensTheWebPage() {
		open().findViewById(R.id.donate_button).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		// A VIEW intent on the page's URI, so any browser can handle it.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.taldenex.co.uk/", view.getDataString());
	}
}
