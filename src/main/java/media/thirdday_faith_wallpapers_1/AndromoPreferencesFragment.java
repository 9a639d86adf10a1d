/*
 * Preference fragment whose creation callback is empty, so it adds no preference items.
 */
package media.thirdday_faith_wallpapers_1;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public class AndromoPreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {}
}
