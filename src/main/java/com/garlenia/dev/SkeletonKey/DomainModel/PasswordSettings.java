/*
 * Bundles a password specification, a variation number, the date that variation started and an
 * expiration period. The expiration date is derived on demand by adding the period to the
 * variation date, and hasExpired compares it with the current time.
 */
package com.garlenia.dev.SkeletonKey.DomainModel;

import com.garlenia.dev.SkeletonKey.DomainModel.Password.Specification;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PasswordSettings {
    private Specification specification;
    private int variation;
    private ExpirationPeriod expirationPeriod;

    public Specification getSpecification() {
        return specification;
    }

    public int getVariation() {
        return variation;
    }

    public ExpirationPeriod getExpirationPeriod() {
        return expirationPeriod;
    }

    public void setExpirationPeriod(ExpirationPeriod expirationPeriod) {
        this.expirationPeriod = expirationPeriod;
    }

    private Calendar variationDate;

    public Calendar getVariationDate() {
        return variationDate;
    }

    public Calendar getExpirationDate()
    {
        // Works on a clone so that add cannot shift the stored variationDate. variationDate and
        // expirationPeriod must both be non-null.
        Calendar expirationDate = (Calendar) variationDate.clone();

        switch (expirationPeriod)
        {
            case Never:
                // Never yields null, which callers must treat as no expiry.
                expirationDate = null;
                break;
            case Week:
                // For example, a variation date of the 10th gives an expiry on the 17th.
                expirationDate.add(Calendar.DATE, 7);
                break;
            case Month:
                expirationDate.add(Calendar.MONTH, 1);
                break;
            case Year:
                expirationDate.add(Calendar.YEAR, 1);
                break;
        }

        return expirationDate;
    }

    public boolean hasExpired()
    {
        Calendar expirationDate = getExpirationDate();

        // A null date means the settings never expire.
        return expirationDate == null ? false
                : expirationDate.before(new GregorianCalendar());
    }

    /**
     * This constructor leaves every field null or 0, so getExpirationDate would throw until the
     * fields are filled.
     */
    PasswordSettings() {
    }

    public PasswordSettings(Specification specification, int variation, Calendar variationDate, ExpirationPeriod expirationPeriod) {
        this.specification = specification;
        // Values wrap before reaching Integer.MAX_VALUE: 2147483645 + 1 from updateVariation gives
        // 2147483646 % 2147483646 = 0.
        this.variation = variation % 2147483646;
        this.variationDate = variationDate;
        this.expirationPeriod = expirationPeriod;
    }
}
