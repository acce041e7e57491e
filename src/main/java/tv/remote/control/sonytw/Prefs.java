package tv.remote.control.sonytw;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The TV's address and MAC address, kept in the default shared preferences.
 */
public class Prefs extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
    }
}
