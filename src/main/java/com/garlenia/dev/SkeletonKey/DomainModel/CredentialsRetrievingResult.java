/*
 * An immutable outcome of a credentials request: a status plus login and password. Every failure
 * result built in Account and SecurePlace carries empty strings for both.
 */
package com.garlenia.dev.SkeletonKey.DomainModel;

public class CredentialsRetrievingResult {
    private CredentialsRetrievingStatus status;
    private String login;
    private String password;

    public CredentialsRetrievingStatus getStatus() {
        return status;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public CredentialsRetrievingResult(CredentialsRetrievingStatus status, String login, String password) {
        this.status = status;
        this.login = login;
        this.password = password;
    }
}
