/*
 * Settings screen that builds its whole preference list from the preferences XML resource when
 * created.
 */
package uk.co.taldenex.VoicemailNotifier;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
