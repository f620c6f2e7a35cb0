package org.galnelia.ipignoli.droidcruise;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen; DroidCruise applies each change through onSharedPreferenceChanged.
 */
public class Preferences extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
