package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Base of the app's preferences: the application's default shared preferences and an editor
 * over them. Subclasses commit their own edits.
 */
public class PreferenceStore {

    protected SharedPreferences appSharedPrefs;
    protected SharedPreferences.Editor prefsEditor;

    public PreferenceStore(Context context) {
        this.appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.prefsEditor = appSharedPrefs.edit();
    }
}
