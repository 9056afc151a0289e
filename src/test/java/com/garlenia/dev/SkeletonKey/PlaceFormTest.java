/*
 * Checks the validation of PlaceEditActivity, the place form, opened either blank or for an
 * existing account. refusal fills the fields, presses save, asserts the form stays open and
 * returns the latest alert text. The first test fixes one field per call, so each call reaches the
 * next rule, and the sequence shows the order in which the rules are checked. The second test
 * shows that the duplicate check ignores the account being edited.
 */
package com.garlenia.dev.SkeletonKey;

import static com.garlenia.dev.SkeletonKey.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garlenia.dev.SkeletonKey.DomainModel.Account;
import com.garlenia.dev.SkeletonKey.DomainModel.ExpirationPeriod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The place form's validators: a bad form is refused with the first failure's message.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceFormTest {

	@Before
	public void reset() throws Exception {
		resetApp();
	}

	/**
	 * A null account opens a blank form for a new place. Otherwise Account.ID carries the
	 * account's id, so the form edits that account.
	 */
	private static PlaceEditActivity form(Account account) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceEditActivity.class);
		if (account != null) intent.putExtra(Account.ID, account.getId());
		return Robolectric.buildActivity(PlaceEditActivity.class, intent).setup().get();
	}

	/**
	 * The same form instance is reused across calls. Every field this helper sets is rewritten
	 * each time, and any other widget keeps whatever it last held.
	 */
	private static String refusal(PlaceEditActivity form, String name, String login, String min, String max, boolean lowerAlpha, boolean digits) {
		((EditText)form.findViewById(R.id.PlaceNameEdit)).setText(name);
		((EditText)form.findViewById(R.id.PlaceLoginEdit)).setText(login);
		((EditText)form.findViewById(R.id.MinLengthEdit)).setText(min);
		((EditText)form.findViewById(R.id.MaxLengthEdit)).setText(max);
		((CheckBox)form.findViewById(R.id.UseLowerAlphaEdit)).setChecked(lowerAlpha);
		((CheckBox)form.findViewById(R.id.UseDigitsEdit)).setChecked(digits);
		click(form, R.id.SavePlaceButton);
		assertFalse(form.isFinishing());
		return latestAlertMessage();
	}

	@Test
	public void aBadFormIsRefusedWithTheFirstMessage() {
		addPlace("Bank", "bob", ExpirationPeriod.Never);
		PlaceEditActivity form = form(null);
		// The name is empty and so is the minimum length, yet the name message comes back. So the
		// name is checked before the lengths.
		assertEquals("The place name must have 1 to 30 characters.", refusal(form, "", "bob", "", "8", true, true));
		// The login is 31 characters, one over the limit of 30.
		assertEquals("The login must have 1 to 30 characters.", refusal(form, "Mail", "1234567890123456789012345678901", "6", "8", true, true));
		assertEquals("Enter the minimum length.", refusal(form, "Mail", "me", "", "8", true, true));
		// 3 sits just below the range 4 to 15, and the next case's 16 sits just above it.
		assertEquals("The minimum length must be from 4 to 15.", refusal(form, "Mail", "me", "3", "8", true, true));
		assertEquals("The maximum length must be from 4 to 15.", refusal(form, "Mail", "me", "6", "16", true, true));
		assertEquals("The minimum length must not exceed the maximum length.", refusal(form, "Mail", "me", "9", "8", true, true));
		// Bank/bob was added above, so every check passes except the duplicate one.
		assertEquals("A place with this name and login exists already.", refusal(form, "Bank", "bob", "6", "8", true, true));
		// Lower-case letters and digits are both cleared, which trips the character-set rule.
		assertEquals("Choose at least one character set; a readable password needs letters.", refusal(form, "Mail", "me", "6", "8", false, false));
		// No refused save stored anything, so only Bank remains.
		assertEquals(1, service().getAccounts().size());
	}

	@Test
	public void anEditMayKeepItsOwnNameButNotTakeAnotherPlaces() {
		// Changing Bank to Mail/me clashes with the other place and is refused. Keeping Bank/bob
		// saves and closes the form, because the account being edited does not count as its own
		// duplicate.
		Account bank = addPlace("Bank", "bob", ExpirationPeriod.Never);
		addPlace("Mail", "me", ExpirationPeriod.Never);
		PlaceEditActivity form = form(bank);
		assertEquals("A place with this name and login exists already.", refusal(form, "Mail", "me", "6", "10", true, true));
		((EditText)form.findViewById(R.id.PlaceNameEdit)).setText("Bank");
		((EditText)form.findViewById(R.id.PlaceLoginEdit)).setText("bob");
		click(form, R.id.SavePlaceButton);
		assertTrue(form.isFinishing());
	}
}
