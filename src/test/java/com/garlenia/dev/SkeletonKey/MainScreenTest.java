/*
 * Drives the main screen under Robolectric and checks what the user sees after each action. It
 * covers the sorted places list and when it refreshes on a returned result, the add form's
 * defaults and the save to accounts.json, a key change, the settings screen, the about dialog, and
 * quitting. Each test builds MainActivity with startMain. A child screen's finish is imitated in
 * one of two ways: its result is passed back with returnResult, or onActivityResult is called
 * directly with a chosen result code and UpdateRequired flag. A place added with addPlace after
 * the list is drawn stays hidden until one of these results asks for a refresh.
 */
package com.garlenia.dev.SkeletonKey;

import static com.garlenia.dev.SkeletonKey.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.garlenia.dev.SkeletonKey.Common.AuthenticationContext;
import com.garlenia.dev.SkeletonKey.Common.ProjectConstants;
import com.garlenia.dev.SkeletonKey.Common.Utils;
import com.garlenia.dev.SkeletonKey.DomainModel.Account;
import com.garlenia.dev.SkeletonKey.DomainModel.ExpirationPeriod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Robolectric runs the activities, views and dialogs on the JVM, so no device is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Runs before every test so that places, preferences or key state from an earlier test do not
	 * carry over. The key state is read through AuthenticationContext.getInstance() and places
	 * persist in accounts.json, both outside any one activity.
	 */
	@Before
	public void reset() throws Exception {
		resetApp();
	}

	/**
	 * Package-private so ShowRoomTest can read the same file after a delete. getFileStreamPath
	 * resolves the name inside the app's private files directory.
	 */
	static File accountsFile() {
		return RuntimeEnvironment.getApplication().getFileStreamPath("accounts.json");
	}

	@Test
	public void listShowsSavedPlacesSortedAndRefreshesOnUpdateRequired() throws Exception {
		// Zoo is added before bank and the names differ in case. A case-sensitive sort would put
		// "Zoo" first ('Z' is 90, 'b' is 98), so the expected "bank;Zoo;" shows the list sorts
		// without regard to case.
		addPlace("Zoo", "zed", ExpirationPeriod.Never);
		addPlace("bank", "bob", ExpirationPeriod.Never);
		resetApp(); // the list is read back from accounts.json
		MainActivity main = startMain();
		assertEquals("bank;Zoo;", listedNames(main));
		ListView list = (ListView)main.findViewById(R.id.PlacesList);
		// Only one login is checked. bank sorts first, so its login bob is the one expected.
		assertEquals("bob", text(main, R.id.bottomtext));
		// The first row's icon view must hold a drawable, even though the place was given only a
		// name, a login and an expiry.
		assertNotNull(((ImageView)list.getChildAt(0).findViewById(R.id.icon)).getDrawable());

		addPlace("Mail", "me", ExpirationPeriod.Never);
		// Mail is saved after the list was drawn. RESULT_OK with LIST_AUTO_UPDATE reloads the
		// list, and Mail lands between bank and Zoo.
		main.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("UpdateRequired", ProjectConstants.LIST_AUTO_UPDATE));
		assertEquals("bank;Mail;Zoo;", listedNames(main));
	}

	@Test
	public void forceUpdateRefreshesTheListACancelOrNoUpdateDoesNot() throws Exception {
		MainActivity main = startMain();
		addPlace("A", "a", ExpirationPeriod.Never);
		// A cancelled result is ignored whatever its flag, and RESULT_OK with LIST_NO_UPDATE keeps
		// the current list. The list was built by startMain before A existed, so the count stays 0
		// until the forced update.
		main.onActivityResult(0, Activity.RESULT_CANCELED, new Intent().putExtra("UpdateRequired", ProjectConstants.LIST_AUTO_UPDATE));
		main.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("UpdateRequired", ProjectConstants.LIST_NO_UPDATE));
		assertEquals(0, ((ListView)main.findViewById(R.id.PlacesList)).getCount());
		main.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("UpdateRequired", ProjectConstants.LIST_FORCE_UPDATE));
		assertEquals("A;", listedNames(main));
	}

	@Test
	public void addPlaceOpensTheFormWithTheSettingsDefaultsAndSaves() throws Exception {
		// Preferences set before the screen starts become the new-place form's defaults: a minimum
		// length of 5 and upper-case letters on.
		setPreference("minLength", "5");
		setPreference("useUpperAlpha", true);
		MainActivity main = startMain();
		click(main, R.id.AddNewPlaceButton);
		PlaceEditActivity edit = startNext(main, PlaceEditActivity.class).get();
		assertEquals("5", text(edit, R.id.MinLengthEdit));
		// No maxLength preference is set, so 8 is whatever default applies when it is absent.
		assertEquals("8", text(edit, R.id.MaxLengthEdit));
		assertTrue(((CheckBox)edit.findViewById(R.id.UseUpperAlphaEdit)).isChecked());
		assertFalse(((CheckBox)edit.findViewById(R.id.MakeReadableEdit)).isChecked());
		// Position 2 is the spinner's default choice. The saved account checked below shows that
		// this position maps to ExpirationPeriod.Month.
		assertEquals(2, ((Spinner)edit.findViewById(R.id.ExpirationEdit)).getSelectedItemPosition());

		((android.widget.EditText)edit.findViewById(R.id.PlaceNameEdit)).setText("Forum");
		((android.widget.EditText)edit.findViewById(R.id.PlaceLoginEdit)).setText("ann");
		// Saving must finish the form. returnResult then delivers its result to main, and main
		// must refresh for Forum to appear.
		click(edit, R.id.SavePlaceButton);
		assertTrue(edit.isFinishing());
		returnResult(main, edit);

		assertEquals("Forum;", listedNames(main));
		// The file is read as raw text and searched for the serviceName and loginInfo JSON keys.
		// This proves the save reached disk and not only memory.
		String saved = new String(Files.readAllBytes(accountsFile().toPath()));
		assertTrue(saved.contains("\"serviceName\":\"Forum\"") && saved.contains("\"loginInfo\":\"ann\""));
		// Name and login together look up the place.
		Account account = service().getAccount("Forum", "ann");
		assertEquals(ExpirationPeriod.Month, account.getCurrentSettings().getExpirationPeriod());
		assertEquals(5, account.getCurrentSettings().getSpecification().getMinLength());
	}

	@Test
	public void changeKeyDerivesPasswordsFromTheNewKey() throws Throwable {
		MainActivity main = startMain();
		Account account = addPlace("Shop", "sue", ExpirationPeriod.Never);
		String before = account.getCurrentCredentials().getPassword();
		click(main, R.id.ChangeKeyButton);
		enterKey("another key");
		// The context holds the SHA-512 hash of the entered key, not the key itself.
		assertEquals(Utils.getSHA512Hash("another key"), AuthenticationContext.getInstance().getSkeletonKeyHash());
		assertNotEquals(before, account.getCurrentCredentials().getPassword());
	}

	@Test
	public void settingsOpenAndAChangedKeyExpirationAppliesToTheCurrentKey() throws Exception {
		MainActivity main = startMain();
		click(main, R.id.ChangeSettingsButton);
		PreferencesActivity settings = startNext(main, PreferencesActivity.class).get();
		assertNotNull(settings.findPreference("useTouchProtection"));
		assertNotNull(settings.findPreference("paranoiaMode"));
		assertNotNull(settings.findPreference("makeReadable"));
		((ListPreference)settings.findPreference("keyExpirationPeriod")).setValue("0");
		idle();

		// The test only bounds the result. Option "0" must push the current key's expiry past
		// eleven months from now.
		GregorianCalendar inElevenMonths = new GregorianCalendar();
		inElevenMonths.add(Calendar.MONTH, 11);
		assertTrue(keyExpiration().after(inElevenMonths));
	}

	/**
	 * onCreateOptionsMenu needs a real Menu to inflate into. A PopupMenu anchored on the list
	 * supplies one, so the about item can be found and handed to onOptionsItemSelected as if the
	 * user had picked it.
	 */
	private static PopupMenu optionsMenu(MainActivity main) {
		PopupMenu popup = new PopupMenu(main, main.findViewById(R.id.PlacesList));
		main.onCreateOptionsMenu(popup.getMenu());
		return popup;
	}

	@Test
	public void aboutShowsTheAboutDialog() {
		MainActivity main = startMain();
		main.onOptionsItemSelected(optionsMenu(main).getMenu().findItem(R.id.about));
		idle();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("SkeletonKey 0.9.1", shadowOf(about).getTitle().toString());
		// ContinueButton lives in the dialog's own layout, and clicking it dismisses the dialog.
		about.findViewById(R.id.ContinueButton).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void quitAndBackDropTheKeyAndClose() {
		MainActivity main = startMain();
		click(main, R.id.QuitButton);
		assertTrue(main.isFinishing());
		assertFalse(AuthenticationContext.getInstance().isValid());

		MainActivity again = startMain();
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertFalse(AuthenticationContext.getInstance().isValid());
	}
}
