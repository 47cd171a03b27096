/*
 * Launcher screen whose four buttons open the settings, send a test alert, show an about dialog
 * and open a web page, each routed through the single onClick by view id. Every time the screen
 * resumes, it starts the listener service if the repeatPref setting is on.
 */
package uk.co.taldenex.VoicemailNotifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

public class VoicemailNotifierMainActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		findViewById(R.id.preferences_button).setOnClickListener(this);
		findViewById(R.id.test_button).setOnClickListener(this);
		findViewById(R.id.about_button).setOnClickListener(this);
		findViewById(R.id.donate_button).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Started here too, so a fresh install listens without a reboot and the service picks up
		// settings changed in the preferences.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true, the same default the preferences screen stores, so a fresh install
		// with nothing saved still starts the service.
		boolean repeatPref = prefs.getBoolean("repeatPref", true);
		if (repeatPref) {
			Log.d(getString(R.string.app_name), "Starting service.");
			startService(new Intent(this, MessageWaitingListenerService.class));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preferences_button:
			startActivity(new Intent(this, Preferences.class));
			break;
		case R.id.test_button:
			Log.d(getString(R.string.app_name), "Testing the alert.");
			// An explicit broadcast to the receiver the voicemail alarm also targets, so the test
			// alert is built from the saved settings.
			sendBroadcast(new Intent(this, DisplayNotificationReceiver.class));
			break;
		case R.id.about_button:
			new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.about_text)
				.setPositiveButton(android.R.string.ok, null)
				.show();
			break;
		case R.id.donate_button:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.taldenex.co.uk/")));
			break;
		}
	}
}
