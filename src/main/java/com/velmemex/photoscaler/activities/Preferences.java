package com.velmemex.photoscaler.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velmemex.photoscaler.R;

public class Preferences {
    /**
     * Rate app after each N start.
     */
    private static final int SHOW_RATE_FREQ = 5;

    /**
     * Check if time to rate app.
     *
     * @param c - application context.
     * @return true if ready to ask for rating
     */
    public boolean checkStartCounter(Context c) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        if (!sharedPref.getBoolean(c.getString(R.string.pref_displayrate), false)) {
            int counter = sharedPref.getInt(c.getString(R.string.pref_startcounter), 0);
            // Only positive multiples of SHOW_RATE_FREQ qualify, so with a frequency of 5 the
            // counts 5, 10 and 15 ask, while 0 never does.
            if (counter > 0 && counter % SHOW_RATE_FREQ == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Increase app start number.
     *
     * @param c - application context.
     */
    public void increaseStartCounter(Context c) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        // Once the display-rate flag is set, the counter stops growing and checkStartCounter
        // always returns false.
        if (!sharedPref.getBoolean(c.getString(R.string.pref_displayrate), false)) {
            int counter = sharedPref.getInt(c.getString(R.string.pref_startcounter), 0);
            // commit() writes synchronously, so the new count is stored before this method
            // returns.
            sharedPref.edit().putInt(c.getString(R.string.pref_startcounter), ++counter).commit();
        }
    }
}
