/*
 * Provides static accessors over the default SharedPreferences of the context passed to
 * setContext, which must be called before any getter. Each getter reads the store again, so
 * changes show up on the next call. Numeric settings are stored as strings and parsed with
 * Integer.valueOf.
 */
package com.garlenia.dev.SkeletonKey.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garlenia.dev.SkeletonKey.DomainModel.Password.Specification;

public class Preferences {

    /**
     * This generator code goes into every default Specification, and Account and SecurePlace copy
     * it into their new settings during updateVariation.
     */
    public static final String DEFAULT_GENERATOR_CODE = "Twister1";
    private static Context _context;

    public static void setContext(Context context)
    {
        _context = context;
    }

    public static boolean getBoolean(String prefName, boolean defaultValue)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);

        return prefs.getBoolean(prefName, defaultValue);
    }

    public static String getString(String prefName, String defaultValue)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);

        return prefs.getString(prefName, defaultValue);
    }

    public static Specification getDefaultSpecification()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);

        // When unset, length runs 6 to 8, lower-case letters and digits are on, and upper-case,
        // special and readable are off. A stored length that is not numeric makes Integer.valueOf
        // throw NumberFormatException.
        Specification specification = new Specification(DEFAULT_GENERATOR_CODE, Integer.valueOf(prefs.getString("minLength", "6")),
                Integer.valueOf(prefs.getString("maxLength", "8")),
                prefs.getBoolean("useUpperAlpha", false),
                prefs.getBoolean("useLowerAlpha", true),
                prefs.getBoolean("useDigits", true),
                prefs.getBoolean("useSpecial", false),
                prefs.getBoolean("makeReadable", false)
        );

        return specification;
    }

    public static int getKeyExpirationPeriod()
    {
        // AuthenticationContext reads this value as minutes for the key expiry; it defaults to 3,
        // and 0 there means one year.
        return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(_context).getString("keyExpirationPeriod", "3"));
    }

    public static boolean isParanoiaModeEnabled()
    {
        return PreferenceManager.getDefaultSharedPreferences(_context).getBoolean("paranoiaMode", false);
    }

    public static boolean useTouchProtection()
    {
        // Touch protection defaults to on, while paranoia mode above defaults to off.
        return PreferenceManager.getDefaultSharedPreferences(_context).getBoolean("useTouchProtection", true);
    }
}
