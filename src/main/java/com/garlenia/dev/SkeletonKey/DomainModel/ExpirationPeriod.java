/*
 * Validity windows for PasswordSettings; Never yields no expiration date.
 */
package com.garlenia.dev.SkeletonKey.DomainModel;

public enum ExpirationPeriod {
    Never,
    Week,
    Month,
    Year
}
