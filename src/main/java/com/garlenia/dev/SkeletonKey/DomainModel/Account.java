/*
 * Models an account identified by login and service that holds a current and an optional previous
 * PasswordSettings. To get credentials, it hashes the service, the login and the skeleton key hash
 * into a key. GeneratorManager then turns that key, a settings' specification and its variation
 * into a password. Failures come back as statuses rather than exceptions. updateVariation and
 * AdoptNewSettings rotate the current settings into previous.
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

public class Account {
    /**
     * Key name strings; they are not final.
     */
    public static String ID = "accountId";
    public static String SERVICE_NAME = "serviceName";
    public static String LOGIN_INFO = "loginInfo";

    private String serviceName;
    private String loginInfo;
    private PasswordSettings previousSettings;
    private PasswordSettings currentSettings;

    public String getServiceName() {
        return serviceName;
    }

    public String getLoginInfo() {
        return loginInfo;
    }

    public PasswordSettings getPreviousSettings() {
        return previousSettings;
    }

    public PasswordSettings getCurrentSettings() {
        return currentSettings;
    }

    /**
     * For service "mail" and login "bob", the identifier is "bob@mail".
     */
    public String getId()
    {
        return makeIdentifier(serviceName, loginInfo);
    }

    public static String makeIdentifier(String serviceName, String loginInfo)
    {
        return String.format("%s@%s", loginInfo, serviceName);
    }


    Account() {
    }

    public Account(String serviceName, String loginInfo, PasswordSettings previousSettings, PasswordSettings currentSettings) {
        this.serviceName = serviceName;
        this.loginInfo = loginInfo;
        this.previousSettings = previousSettings;
        this.currentSettings = currentSettings;
    }

    private CredentialsRetrievingResult getCredentialsUsing(PasswordSettings settings){
        CredentialsRetrievingResult result;

        try
        {
            // Joins service, login and hash with "~"; editing this format changes the key that
            // every password is generated from. getSkeletonKeyHash throws when the key is unset or
            // expired.
            String key = Utils.getSHA512Hash(String.format("%s~%s~%s", serviceName, loginInfo, AuthenticationContext.getInstance().getSkeletonKeyHash()));

            // The variation goes to the generator beside the key, so updateVariation changes this
            // input while the key stays the same.
            result = new CredentialsRetrievingResult(CredentialsRetrievingStatus.Success, loginInfo, new GeneratorManager().generate(settings.getSpecification(), key, settings.getVariation()));
        }
        catch (SkeletonKeyNotSetException e)
        {
            // Each failure returns empty strings for both login and password.
            result = new CredentialsRetrievingResult(CredentialsRetrievingStatus.SkeletonKeyNotSet, "", "");
        }
        catch (UnknownPasswordGeneratorException e)
        {
            result = new CredentialsRetrievingResult(CredentialsRetrievingStatus.InvalidGenerator, "", "");
        }

        return result;
    }

    public CredentialsRetrievingResult getCurrentCredentials() {
        // There is no null check here, so currentSettings must be set or
        // settings.getSpecification() throws NullPointerException.
        return getCredentialsUsing(currentSettings);
    }

    public CredentialsRetrievingResult getPreviousCredentials() {
        CredentialsRetrievingResult result;

        // A missing previous set is reported as EmptySettings rather than passed to
        // getCredentialsUsing.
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
        // currentSettings must be non-null. The same object becomes previousSettings, so
        // getPreviousCredentials then reproduces the password that was current.
        previousSettings = currentSettings;
        Specification oldSpecification = previousSettings.getSpecification();

        // Length and character options are kept from the old specification, but the generator code
        // is always taken from the default preferences.
        Specification newSpecification = new Specification(
                Preferences.getDefaultSpecification().getGeneratorCode(),
                oldSpecification.getMinLength(),
                oldSpecification.getMaxLength(),
                oldSpecification.shouldUseUpperAlpha(),
                oldSpecification.shouldUseLowerAlpha(),
                oldSpecification.shouldUseDigits(),
                oldSpecification.shouldUseSpecial(),
                oldSpecification.shouldMakeReadable());

        // For example, variation 4 becomes 5, dated now, and keeps the old expiration period.
        currentSettings = new PasswordSettings(newSpecification, previousSettings.getVariation() + 1, new GregorianCalendar(), previousSettings.getExpirationPeriod());
    }

    /**
     * Returns whether there was a previous set to drop.
     */
    public boolean removePreviousSettings()
    {
        if (previousSettings == null)
            return false;

        previousSettings = null;
        return true;
    }

    public void AdoptNewSettings(PasswordSettings newSettings) {
        // Any earlier previous set is discarded, so only one generation back stays retrievable.
        previousSettings = currentSettings;
        currentSettings = newSettings;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setLoginInfo(String loginInfo) {
        this.loginInfo = loginInfo;
    }
}
