package com.welnotec.app3642;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen; the framework keeps its values in the default shared preferences.
 */
public class Preferences extends PreferenceActivity {

    public static void ShowActivity(Activity activity) {
        activity.startActivity(new Intent(activity, Preferences.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
