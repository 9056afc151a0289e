/*
 * Shows the preference screen from R.xml.preferences. While the screen is in the foreground, it
 * tells the shared authentication context after every change to any preference.
 */
package com.garlenia.dev.SkeletonKey;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.garlenia.dev.SkeletonKey.Common.AuthenticationContext;

public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means changes are only handled while the
		// screen is shown.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * A new key expiration applies to the current key at once.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The changed key is not looked at, so every change triggers the refresh.
		AuthenticationContext.getInstance().notifyPreferencesUpdated();
	}
}
