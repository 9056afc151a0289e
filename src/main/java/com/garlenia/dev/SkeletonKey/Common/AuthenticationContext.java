/*
 * Keeps the app-wide skeleton key state in one lazily created instance. setSkeletonKey stores only
 * a SHA-512 hash of the key and opens an expiry window. isValid requires both a hash and an open
 * window, and getSkeletonKeyHash releases the hash only while isValid holds. The window length is
 * read from Preferences each time it is recomputed.
 */
package com.garlenia.dev.SkeletonKey.Common;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AuthenticationContext {
    private static AuthenticationContext _instance = null;
    /**
     * Synchronized so that concurrent first calls still end up sharing a single instance.
     */
    public synchronized static AuthenticationContext getInstance()
    {
        if (_instance == null)
        {
            _instance = new AuthenticationContext();
        }

        return _instance;
    }

    private GregorianCalendar skeletonKeyExpiration;
    private String skeletonKeyHash;
    private GregorianCalendar skeletonKeyDate;

    private AuthenticationContext()
    {
        // With the expiry set to now and no hash, isValid stays false until setSkeletonKey runs.
        skeletonKeyExpiration = new GregorianCalendar();
    }

    public String getSkeletonKeyHash() throws SkeletonKeyNotSetException
    {
        if (!isValid()) throw new SkeletonKeyNotSetException();

        return skeletonKeyHash;
    }

    public void updateExpirationDate()
    {
        skeletonKeyExpiration = new GregorianCalendar();

        int expirationPeriod = Preferences.getKeyExpirationPeriod();

        // The period is in minutes, so 3 gives an expiry 180 seconds from now; a period of 0 gives
        // one year instead.
        if (expirationPeriod != 0)
            skeletonKeyExpiration.add(Calendar.SECOND, expirationPeriod * 60);
        else
            skeletonKeyExpiration.add(Calendar.YEAR, 1);
    }

    public void setSkeletonKey(String skeletonKey)
    {
        skeletonKeyHash = Utils.getSHA512Hash(skeletonKey);
        skeletonKeyDate = new GregorianCalendar();

        updateExpirationDate();
    }

    public boolean isValid()
    {
        // The key counts as valid while the hash is non-empty and the expiry is not earlier than
        // the current time.
        return !TextUtils.isEmpty(skeletonKeyHash) && !skeletonKeyExpiration.before(new GregorianCalendar());
    }

    public void invalidate()
    {
        // Clearing the hash alone already makes isValid false; the expiry is also moved back to
        // now.
        skeletonKeyExpiration = new GregorianCalendar();
        skeletonKeyHash = null;
    }

    public void notifyPreferencesUpdated()
    {
        // Only a live key restarts its window from now with the new period, so an expired or
        // cleared key stays invalid.
        if (isValid())
            updateExpirationDate();
    }
}
