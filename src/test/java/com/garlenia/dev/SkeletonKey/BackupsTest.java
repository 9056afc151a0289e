/*
 * Checks the numbered backups the service writes when it saves: how they are numbered, how many
 * are kept, how the backup manager screen lists and restores them, what a failed restore does, and
 * that a batch edit saves only once. Each test starts from resetApp and seeds places through the
 * service before the main screen is opened with the key.
 */
package com.garlenia.dev.SkeletonKey;

import static com.garlenia.dev.SkeletonKey.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garlenia.dev.SkeletonKey.DomainModel.Account;
import com.garlenia.dev.SkeletonKey.DomainModel.ExpirationPeriod;
import com.garlenia.dev.SkeletonKey.Service.IApplicationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackupsTest {

	@Before
	public void reset() throws Exception {
		resetApp();
	}

	private static String backupNames() {
		StringBuilder names = new StringBuilder();
		// Strips the name's prefix so only the number remains, for example accounts.backup.json.12
		// becomes 12; numbers are joined by spaces in the order getBackupFiles returns them.
		for (File backup : service().getBackupFiles()) names.append(backup.getName().replace("accounts.backup.json.", "")).append(' ');
		return names.toString().trim();
	}

	/** Dates the backups apart, one minute each in the order of their numbers. */
	private static void dateBackupsByNumber() {
		for (File backup : service().getBackupFiles()) {
			int index = Integer.parseInt(backup.getName().replace("accounts.backup.json.", ""));
			// Spaces the backups one minute apart in number order, for example backup 3 gets
			// 1_700_000_180_000, so an order by modification time matches the numbers even for
			// files written within the same instant.
			backup.setLastModified(1_700_000_000_000L + index * 60_000L);
		}
	}

	private BackupManagerActivity openBackupManager(MainActivity main) {
		// The PopupMenu supplies a real Menu for the options menu to be inflated into, so the
		// backup manager item can be selected as a user would.
		PopupMenu popup = new PopupMenu(main, main.findViewById(R.id.PlacesList));
		main.onCreateOptionsMenu(popup.getMenu());
		main.onOptionsItemSelected(popup.getMenu().findItem(R.id.backupManager));
		// The backup manager is built from the intent the main screen sent.
		return startNext(main, BackupManagerActivity.class).get();
	}

	private static void clickRow(BackupManagerActivity manager, int position) {
		ListView list = (ListView)manager.findViewById(R.id.BackupsList);
		// performItemClick needs a row view, taken here fresh from the adapter; the positive
		// button of the dialog the click opens is then pressed.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void backupManagerListsBackupsNewestFirstAndRestoresOne() {
		addPlace("Bank", "bob", ExpirationPeriod.Never);
		addPlace("Mail", "me", ExpirationPeriod.Never);
		addPlace("Shop", "sam", ExpirationPeriod.Never);
		// Three places give backups 2 and 3, because the first save makes none; dating them puts 3
		// first in the list.
		dateBackupsByNumber();
		MainActivity main = startMain();
		BackupManagerActivity manager = openBackupManager(main);
		ListView list = (ListView)manager.findViewById(R.id.BackupsList);
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals("accounts.backup.json.3", ((File)list.getItemAtPosition(0)).getName());
		assertTrue(((TextView)list.getChildAt(0).findViewById(R.id.toptext)).getText().toString().startsWith("Restore point of "));
		assertTrue(((TextView)list.getChildAt(0).findViewById(R.id.bottomtext)).getText().toString().startsWith("accounts.backup.json.3, "));

		clickRow(manager, 1); // .2, saved when only Bank was there
		assertEquals("The backup is restored", ShadowToast.getTextOfLatestToast());
		assertTrue(manager.isFinishing());
		// Handing the manager's result back is what lets the main screen show the restored list.
		returnResult(main, manager);
		assertEquals("Bank;", listedNames(main));
	}

	@Test
	public void aFailedRestoreSaysSoAndStays() throws Exception {
		addPlace("Bank", "bob", ExpirationPeriod.Never);
		addPlace("Mail", "me", ExpirationPeriod.Never);
		// Overwrites the only backup, made by the second save, with text that isn't JSON.
		Files.write(service().getBackupFiles()[0].toPath(), "not json".getBytes());
		MainActivity main = startMain();
		BackupManagerActivity manager = openBackupManager(main);
		clickRow(manager, 0);
		assertEquals("The backup could not be restored", ShadowToast.getTextOfLatestToast());
		assertFalse(manager.isFinishing());
		// A path that doesn't exist is refused with false rather than an exception.
		assertFalse(service().revertToBackupFile(new File(manager.getFilesDir(), "missing")));
	}

	@Test
	public void everySaveMakesTheNextNumberedBackupAndTenAreKept() {
		addPlace("A", "a", ExpirationPeriod.Never);
		// The first save makes no backup, so numbering starts at 2.
		assertEquals("", backupNames());
		addPlace("B", "b", ExpirationPeriod.Never);
		assertEquals("2", backupNames());
		for (int i = 0; i < 11; i++) addPlace("C" + i, "c", ExpirationPeriod.Never);
		dateBackupsByNumber();
		// Thirteen places give backups 2 through 13; only the ten newest, 4 to 13, remain, listed
		// newest first.
		assertEquals("13 12 11 10 9 8 7 6 5 4", backupNames());
	}

	@Test
	public void aDuplicateIsRefusedAndABatchIsSavedOnce() throws Exception {
		IApplicationService service = service();
		Account bank = addPlace("Bank", "bob", ExpirationPeriod.Never);
		// A second account with Bank's name, login and settings is refused, and the list keeps a
		// single entry.
		assertFalse(service.addAccount(new Account("Bank", "bob", null, bank.getCurrentSettings())));
		assertEquals(1, service.getAccounts().size());

		service.startBatchEditJob();
		service.updateAccountBaseInfo(bank, "Bank", "ben");
		service.updateVariationFor(bank);
		addPlace("Mail", "me", ExpirationPeriod.Never);
		// Inside a batch nothing is saved yet, so no backup exists.
		assertEquals("", backupNames());
		service.finishBatchEditJob();
		// Finishing the batch saves once, giving the single backup number 2, and the accounts file
		// holds the new login, the new place and variation 2, raised from the 1 that addPlace
		// sets.
		assertEquals("2", backupNames());
		String saved = new String(Files.readAllBytes(MainScreenTest.accountsFile().toPath()));
		assertTrue(saved.contains("ben") && saved.contains("Mail") && saved.contains("\"variation\":2"));
	}
}
