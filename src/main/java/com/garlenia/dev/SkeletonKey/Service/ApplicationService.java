/*
 * Keeps the app's account list in memory and stores it as a JSON array in the app's private files
 * directory, with numbered backups that rotate on each save. The list is static, so the first
 * instance built loads it from disk and every later instance shares that same list. Edit methods
 * change an account or the list and then call saveAccounts, which sorts the list, turns the
 * current file into a new backup and writes the list out again. Between startBatchEditJob and
 * finishBatchEditJob those saves wait for a single write. Backups can be listed newest first, and
 * one can be copied back over the accounts file, which is then reloaded.
 */
package com.garlenia.dev.SkeletonKey.Service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.garlenia.dev.SkeletonKey.Common.AuthenticationContext;
import com.garlenia.dev.SkeletonKey.DomainModel.Account;
import com.garlenia.dev.SkeletonKey.DomainModel.PasswordSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplicationService
implements IApplicationService {
    /**
     * Compared with the backup count taken before a save adds its new backup; once that count
     * reaches this value, the lowest-numbered backup is deleted.
     */
    private static final int MAX_BACKUP_FILES = 10;
    private static final String ACCOUNTS_FILE_NAME = "accounts.json";
    /**
     * Backups use this prefix plus a dot and a number, e.g. accounts.backup.json.5, and
     * saveAccounts parses the number back to choose the next index.
     */
    private static final String ACCOUNTS_BACKUP_FILE_NAME = "accounts.backup.json";

    private Context context = null;
    /**
     * Static, so it outlives instances and all of them share it; null means nothing has been
     * loaded yet in this process.
     */
    private static List<Account> accounts = null;

    private AuthenticationContext authenticationContext = AuthenticationContext.getInstance();

    public ApplicationService(Context context){
        this.context = context;

        // Only the first construction reads from disk; later ones reuse whatever the shared list
        // holds, including unsaved changes.
        if(accounts == null) {
        	accounts = new ArrayList<Account>();
            
            //Load all accounts
            loadAccounts();
        }
    }

    
    /**
     * Replaces the shared list's contents with the accounts parsed from the JSON file. Returns
     * true when the file is missing, so a first run starts with an empty list, and returns false
     * when reading or parsing throws.
     */
    private boolean loadAccounts(){
        Reader reader;
        try {
            reader = new InputStreamReader(context.openFileInput(ACCOUNTS_FILE_NAME));
        }catch(FileNotFoundException ex){
            //Log this. Probably it's an initial run of the app
            Log.i(this.getClass().getName(), "Accounts file not found, probably first run", ex);
            return true;
        }

        try{
            Gson gson = new Gson();
            Account[] accountsArray = gson.fromJson(reader, Account[].class);
            reader.close();

            // Clearing and refilling keeps the same list object, so references already returned by
            // getAccounts see the reloaded data.
            accounts.clear();
            accounts.addAll(Arrays.asList(accountsArray));

        }catch (Exception ex){
            Log.e(this.getClass().getName(), "Unable to read accounts file!", ex);
            ex.printStackTrace();
            return false;
        }finally{
            try {
                reader.close();
            }catch(IOException ignored){}
        }

        return true;
    }

    @Override
    public File[] getBackupFiles(){
            // Matches each file in the private files directory whose name starts with the backup
            // prefix.
            File[] files = context.getFilesDir().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(ACCOUNTS_BACKUP_FILE_NAME);
                }
            });

       //Sort by date descending
       Comparator<File> c = new Comparator<File>() {
            @Override
            public int compare(File object1, File object2) {
                // The arguments are swapped so that larger timestamps sort first, putting the
                // newest backup at index 0.
                return Long.compare(object2.lastModified(), object1.lastModified());
            }
        };

        Arrays.sort(files, c);

       return files;
   }

    /**
     * Streams the source into the destination in 4 KB chunks, overwriting any existing destination
     * content. Both streams are closed in finally and close errors are ignored, while read and
     * write errors reach the caller.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;

        try {
            inStream = new FileInputStream(sourceFile);
            outStream = new FileOutputStream(destFile);

            byte[] buffer = new byte[4096];
            int length;

            while (((length = inStream.read(buffer)) != -1)){
                outStream.write(buffer, 0, length);
            }
        } finally {
            if (inStream != null){
                try {
                    inStream.close();
                }catch(IOException ignored){}
            }
            if (outStream != null){
                try {
                    outStream.close();
                }catch(IOException ignored){}
            }
        }
    }

    @Override
    public boolean revertToBackupFile(File backup) {
        // The backup is copied, not renamed, so it stays in place after reverting; the current
        // accounts file is overwritten without a backup being made first.
        File accountsFile = context.getFileStreamPath(ACCOUNTS_FILE_NAME);

        try {
            copyFile(backup,accountsFile);
        } catch (IOException e) {
            Log.e(this.getClass().getName(), "revertToBackupFile failed!", e);
            e.printStackTrace();
            return false;
        }

        return loadAccounts();
    }

    /**
     * Sorts the list, turns the existing accounts file (if there is one) into a new numbered
     * backup, removes the oldest backup when the cap is reached, then writes the whole list to a
     * new file. Returns false only if the write fails.
     */
    private boolean saveAccounts(){
    	
        sortAccounts();

        File fileToCreateBackupFor = context.getFileStreamPath(ACCOUNTS_FILE_NAME);
        if(fileToCreateBackupFor.exists()){ //we need to create a backup!
            //Find latest backup index
            File[] backupFiles = getBackupFiles();
            // maxIndex starts at 1, so the first backup ever made gets suffix 2; minIndex 0 means
            // no backup has been seen yet.
            int maxIndex = 1;
            int minIndex = 0;
            for(File f: backupFiles) {
                int fileIndex = Integer.valueOf(f.getName().substring(ACCOUNTS_BACKUP_FILE_NAME.length() + 1));
                if (fileIndex > maxIndex)
                    maxIndex = fileIndex;
                // Example: backups .2 through .11 give maxIndex 11 and minIndex 2. The file is
                // renamed to .12 and, with ten earlier backups, .2 is deleted, which leaves ten.
                if (fileIndex < minIndex || minIndex == 0)
                    minIndex = fileIndex;
            }

            String newFile = String.format("%s.%d", ACCOUNTS_BACKUP_FILE_NAME, maxIndex + 1);
            // Renaming moves the live file out of the way, so the write below makes a new file and
            // the backup keeps the previous content.
            fileToCreateBackupFor.renameTo(context.getFileStreamPath(newFile));

            //Clean old backups
            if(backupFiles.length >= MAX_BACKUP_FILES){
            	newFile = String.format("%s.%d", ACCOUNTS_BACKUP_FILE_NAME, minIndex);
                context.getFileStreamPath(newFile).delete();
            }
        }

        Writer writer = null;
        try {
            Gson gson = new Gson();
            // MODE_PRIVATE replaces any existing file.
            writer = new OutputStreamWriter(context.openFileOutput(ACCOUNTS_FILE_NAME, Context.MODE_PRIVATE));
            // Writes the accounts in their sorted order, in the Account[] array form that
            // loadAccounts reads back.
            gson.toJson(accounts.toArray(), Account[].class, writer);
            writer.close();
        }catch(Exception e){
            e.printStackTrace();
            Log.e(this.getClass().getName(), "Unable to save accounts", e);
            return false;
        }finally{
            if (writer != null){
                try {
                    writer.close();
                }catch(IOException ignored){}
            }
        }

        return true;
    }

    /**
     * Orders accounts by service name without regard to case, e.g. "bank" before "Email";
     * Collections.sort is stable, so equal names keep their order.
     */
    private void sortAccounts(){
        Comparator<Account> comparator = new Comparator<Account>() {
            @Override
            public int compare(Account object1, Account object2) {
                return object1.getServiceName().compareToIgnoreCase(object2.getServiceName());
            }
        };

        Collections.sort(accounts, comparator);
    }

    @Override
    public AuthenticationContext getAuthenticationContext() {
        return authenticationContext;
    }

    @Override
    public List<Account> getAccounts() {
        // Returns the live shared list; changes made directly on it are not saved by this class.
        return accounts;
    }

    @Override
    public Account getAccount(String serviceName, String loginInfo) {
        // Builds the identifier from the two values and returns the first account whose id matches
        // it, or null.
        List<Account> accounts= getAccounts();
        for(Account a: accounts){
            if(a.getId().equals(Account.makeIdentifier(serviceName, loginInfo)))
                return a;
        }
        return null;
    }

    @Override
    public Account getAccount(String id) {
        List<Account> accounts= getAccounts();
        for(Account a: accounts){
            if(a.getId().equals(id))
                return a;
        }
        return null;
    }

    @Override
    public boolean addAccount(Account account) {
        // A duplicate id is rejected with false, and nothing is saved.
        if(getAccount(account.getId()) != null)
            return false;

        accounts.add(account);
        
        // Outside a batch each change is written at once; inside one, the write waits for the next
        // startBatchEditJob or finishBatchEditJob.
        if(!inBatchEditMode)
        	saveAccounts();
        return true;
    }

    @Override
    public boolean removeAccount(Account account) {
        // Returns false without saving when no account with this id is present.
        if(getAccount(account.getId()) == null)
            return false;

        accounts.remove(account);
        
        if(!inBatchEditMode)
        	saveAccounts();
        return true;
    }

    @Override
    public void updateVariationFor(Account account){
		account.updateVariation();
		
		if(!inBatchEditMode)
			saveAccounts();
    }

    @Override
    public void removePreviousSettingsFrom(Account account){
		account.removePreviousSettings();
		
		if(!inBatchEditMode)
			saveAccounts();
    }

    @Override
    public void updateSettingsFor(Account account, PasswordSettings newSettings){
		account.AdoptNewSettings(newSettings);
		
		if(!inBatchEditMode)
			saveAccounts();
    }

    @Override
    public void updateAccountBaseInfo(Account account, String serviceName, String loginInfo) {
	account.setServiceName(serviceName);
	account.setLoginInfo(loginInfo);
	
	if(!inBatchEditMode)
		saveAccounts();
    }

    /**
     * Per instance, not static, so a batch started on one ApplicationService does not hold back
     * saves made through another.
     */
    private boolean inBatchEditMode = false;
    
    /**
     * Used to group series of calls that modify accounts (i.e. update password settings, increase variation, update account info)
     * If called multiple times, saveAccounts() will be called at each subsequent call to this function
     */
    @Override
    public void startBatchEditJob(){
    	// A nested start writes the pending changes and stays in batch mode, so one finish call
    	// still ends the batch.
    	if(inBatchEditMode) saveAccounts();
    	else inBatchEditMode = true;
    }
    
    /**
     * Tells ApplicationService that no more modifications to Accounts are to be made. Calls saveAccounts() if a batch edit job was in progress
     */
    @Override
    public void finishBatchEditJob(){
    	// With no active batch there is nothing pending, so no write happens.
    	if(!inBatchEditMode) 
    		return;
    	else inBatchEditMode = false;
    	
    	saveAccounts();
    }
}
