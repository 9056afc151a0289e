/*
 * Models a named place with a login and a current plus optional previous PasswordSettings.
 * Credentials come from a SHA-512 key built from the name, the login and the skeleton key hash.
 * GeneratorManager expands that key, a specification and a variation into a password. Errors are
 * mapped to statuses, and the settings rotate in the same way as for Account.
 */
package com.garlenia.dev.SkeletonKey.DomainModel;

import com.garlenia.dev.SkeletonKey.Common.AuthenticationContext;
import com.garlenia.dev.SkeletonKey.Common.Preferences;
import com.garlenia.dev.SkeletonKey.Common.SkeletonKeyNotSetException;
import com.garlenia.dev.SkeletonKey.Common.Utils;
import com.garlenia.dev.SkeletonKey.DomainModel.Password.GeneratorManager;
import com.garlenia.dev.SkeletonKey.DomainModel.Password.Specification;
import com.garlenia.dev.SkeletonKey.DomainModel.Password.UnknownPasswordGeneratorException;

import java.util.GregorianCalendar;

public class SecurePlace {
    private String name;
    private String loginName;
    private PasswordSettings previousSettings;
    private PasswordSettings currentSettings;

    public String getName() {
        return name;
    }

    public String getLoginName() {
        return loginName;
    }

    public PasswordSettings getPreviousSettings() {
        return previousSettings;
    }

    public PasswordSettings getCurrentSettings() {
        return currentSettings;
    }

    public String getIdentifier()
    {
        // For place "mail" and login "bob", the identifier is "mail::bob".
        return makeIdentifier(name, loginName);
    }

    public static String makeIdentifier(String placeName, String loginName)
    {
        return String.format("%s::%s", placeName, loginName);
    }


    public SecurePlace(String name, String loginName, PasswordSettings previousSettings, PasswordSettings currentSettings) {
        this.name = name;
        this.loginName = loginName;
        this.previousSettings = previousSettings;
        this.currentSettings = currentSettings;
    }

    private CredentialsRetrievingResult getCredentialsUsing(PasswordSettings settings){
        CredentialsRetrievingResult result;

        try
        {
            // The three strings are concatenated with no separator, so this key differs from
            // Account's for the same names. getSkeletonKeyHash throws when the key is unset or
            // expired.
            String key = Utils.getSHA512Hash(name + loginName + AuthenticationContext.getInstance().getSkeletonKeyHash());

            // The returned login is loginName, and the variation is passed alongside the key.
            result = new CredentialsRetrievingResult(CredentialsRetrievingStatus.Success, loginName, new GeneratorManager().generate(settings.getSpecification(), key, settings.getVariation()));
        }
        catch (SkeletonKeyNotSetException e)
        {
            // Both failure branches return empty login and password strings.
            result = new CredentialsRetrievingResult(CredentialsRetrievingStatus.SkeletonKeyNotSet, "", "");
        }
        catch (UnknownPasswordGeneratorException e)
        {
            result = new CredentialsRetrievingResult(CredentialsRetrievingStatus.InvalidGenerator, "", "");
        }

        return result;
    }

    public CredentialsRetrievingResult getCurrentCredentials() {
        // currentSettings must be non-null here, or getSpecification throws NullPointerException.
        return getCredentialsUsing(currentSettings);
    }

    public CredentialsRetrievingResult getPreviousCredentials() {
        CredentialsRetrievingResult result;

        // A missing previous set is reported as EmptySettings instead of failing.
        if (previousSettings == null)
        {
            result = new CredentialsRetrievingResult(CredentialsRetrievingStatus.EmptySettings, "", "");
        }
        else
        {
            return getCredentialsUsing(previousSettings);
        }

        return result;
    }

    public void updateVariation() {
        // Requires non-null currentSettings; the old object is kept as previousSettings,
        // unchanged.
        previousSettings = currentSettings;
        Specification oldSpecification = previousSettings.getSpecification();

        // The generator code comes from the default preferences, while lengths and character flags
        // come from the old specification.
        Specification newSpecification = new Specification(
                Preferences.getDefaultSpecification().getGeneratorCode(),
                oldSpecification.getMinLength(),
                oldSpecification.getMaxLength(),
                oldSpecification.shouldUseUpperAlpha(),
                oldSpecification.shouldUseLowerAlpha(),
                oldSpecification.shouldUseDigits(),
                oldSpecification.shouldUseSpecial(),
                oldSpecification.shouldMakeReadable());

        // For example, variation 7 becomes 8, dated now, with the same expiration period.
        currentSettings = new PasswordSettings(newSpecification, previousSettings.getVariation() + 1, new GregorianCalendar(), previousSettings.getExpirationPeriod());
    }

    /**
     * Returns false when there is nothing to remove, and true after clearing.
     */
    public boolean removePreviousSettings()
    {
        if (previousSettings == null)
            return false;

        previousSettings = null;
        return true;
    }

    public void AdoptNewSettings(PasswordSettings newSettings) {
        // The former previous set is overwritten, so only one older generation remains.
        previousSettings = currentSettings;
        currentSettings = newSettings;
    }
}
