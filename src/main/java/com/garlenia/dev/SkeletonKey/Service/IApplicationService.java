/*
 * Defines account storage for the app: lookup by service and login or by id, adding and removing,
 * per-account edits that are stored, grouping edits into batch jobs, and listing and restoring
 * backup files.
 */
package com.garlenia.dev.SkeletonKey.Service;

import com.garlenia.dev.SkeletonKey.Common.AuthenticationContext;
import com.garlenia.dev.SkeletonKey.DomainModel.Account;
import com.garlenia.dev.SkeletonKey.DomainModel.PasswordSettings;

import java.io.File;
import java.util.List;

public interface IApplicationService {
    List<Account> getAccounts();
    Account       getAccount(String serviceName, String loginInfo);
    Account       getAccount(String accountId);
    boolean       addAccount(Account account);
    boolean       removeAccount(Account account);

    void          updateVariationFor(Account account);
    void          removePreviousSettingsFrom(Account account);
    void          updateSettingsFor(Account account, PasswordSettings newSettings);
    void          updateAccountBaseInfo(Account account, String serviceName, String loginInfo);
    /**
     * In ApplicationService, edits made between these two calls are written once, when the batch
     * finishes.
     */
    void          startBatchEditJob();
    void          finishBatchEditJob();

    AuthenticationContext getAuthenticationContext();

    File[]        getBackupFiles();

    boolean       revertToBackupFile(File newTarget);
}
