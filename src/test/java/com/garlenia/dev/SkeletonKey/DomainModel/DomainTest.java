/*
 * Checks the domain model without the UI. It covers the status each specification validates to,
 * the credential statuses an account and a secure place report with and without a key, and how a
 * secure place derives and varies its password. It also checks the expiration dates of password
 * settings and how the skeleton key expires or is invalidated. resetApp before each test clears
 * any key left by an earlier one.
 */
package com.garlenia.dev.SkeletonKey.DomainModel;

import static com.garlenia.dev.SkeletonKey.AppTestSupport.*;
import static org.junit.Assert.*;

import com.garlenia.dev.SkeletonKey.Common.AuthenticationContext;
import com.garlenia.dev.SkeletonKey.Common.SkeletonKeyNotSetException;
import com.garlenia.dev.SkeletonKey.Common.Utils;
import com.garlenia.dev.SkeletonKey.DomainModel.Password.GeneratorManager;
import com.garlenia.dev.SkeletonKey.DomainModel.Password.Specification;
import com.garlenia.dev.SkeletonKey.DomainModel.Password.SpecificationValidationStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DomainTest {
	/**
	 * A generator code no generator handles, used to reach the InvalidGenerator status.
	 */
	private final Specification unknownGenerator = new Specification("Nonesuch", 6, 8, false, true, false, false, false);
	private final Specification twister = new Specification("Twister1", 6, 8, false, true, false, false, false);

	@Before
	public void reset() throws Exception {
		resetApp();
	}

	private static PasswordSettings settings(Specification specification, int variation, ExpirationPeriod period) {
		// The variation date is now, so any expiry is counted from the moment of this call.
		return new PasswordSettings(specification, variation, new GregorianCalendar(), period);
	}

	@Test
	public void specificationValidateAndIsValid() {
		// Each case holds a specification, the status validate must return and the answer isValid
		// must give. Lengths must lie within 4 to 15 with min not above max, so 3, 16, or min 9
		// with max 8 all give InvalidLength. isValid answers false only for the two charset cases
		// here.
		Object[][] cases = {
				{new Specification("Twister1", 4, 15, false, false, true, false, false), SpecificationValidationStatus.Valid, true},
				{new Specification("", 6, 8, false, true, false, false, false), SpecificationValidationStatus.EmptyGenerator, true},
				{new Specification("Twister1", 9, 8, false, true, false, false, false), SpecificationValidationStatus.InvalidLength, true},
				{new Specification("Twister1", 3, 8, false, true, false, false, false), SpecificationValidationStatus.InvalidLength, true},
				{new Specification("Twister1", 6, 16, false, true, false, false, false), SpecificationValidationStatus.InvalidLength, true},
				{new Specification("Twister1", 6, 8, false, false, false, false, true), SpecificationValidationStatus.EmptyCharset, false},
				{new Specification("Twister1", 6, 8, false, false, true, true, true), SpecificationValidationStatus.InvalidCharset, false},
				{new Specification("Twister1", 6, 8, true, false, false, false, true), SpecificationValidationStatus.Valid, true},
		};
		for (Object[] c : cases) {
			assertEquals(c[1], ((Specification)c[0]).validate());
			assertEquals(c[1].toString(), c[2], ((Specification)c[0]).isValid());
		}
	}

	@Test
	public void credentialsStatusesOfAccountAndSecurePlace() {
		// Neither object has a key yet, so retrieval reports SkeletonKeyNotSet even though the
		// generator code is unknown.
		Account account = new Account("Bank", "bob", null, settings(unknownGenerator, 1, ExpirationPeriod.Never));
		SecurePlace place = new SecurePlace("Bank", "bob", null, settings(unknownGenerator, 1, ExpirationPeriod.Never));
		assertEquals(CredentialsRetrievingStatus.SkeletonKeyNotSet, account.getCurrentCredentials().getStatus());
		assertEquals(CredentialsRetrievingStatus.SkeletonKeyNotSet, place.getCurrentCredentials().getStatus());
		AuthenticationContext.getInstance().setSkeletonKey(KEY);
		assertEquals(CredentialsRetrievingStatus.InvalidGenerator, account.getCurrentCredentials().getStatus());
		assertEquals(CredentialsRetrievingStatus.InvalidGenerator, place.getCurrentCredentials().getStatus());
		// No earlier settings exist yet, so the previous credentials report EmptySettings.
		assertEquals(CredentialsRetrievingStatus.EmptySettings, account.getPreviousCredentials().getStatus());
		assertEquals(CredentialsRetrievingStatus.EmptySettings, place.getPreviousCredentials().getStatus());
		assertEquals("", account.getPreviousCredentials().getPassword());
	}

	@Test
	public void securePlaceDerivesItsCredentialsFromNameLoginAndKey() throws Throwable {
		AuthenticationContext.getInstance().setSkeletonKey(KEY);
		SecurePlace place = new SecurePlace("Bank", "bob", null, settings(twister, 3, ExpirationPeriod.Never));
		CredentialsRetrievingResult result = place.getCurrentCredentials();
		assertEquals(CredentialsRetrievingStatus.Success, result.getStatus());
		assertEquals("bob", result.getLogin());
		// The expected password comes from the SHA-512 hash of name, login and the key's own
		// SHA-512 hash joined together, generated with variation 3; this pins how a secure place
		// builds its generator input.
		assertEquals(new GeneratorManager().generate(twister, Utils.getSHA512Hash("Bank" + "bob" + Utils.getSHA512Hash(KEY)), 3), result.getPassword());

		// Moving to variation 4 keeps the old settings as the previous ones, so the earlier
		// password can still be retrieved; they can be removed once, and a second removal answers
		// false.
		place.updateVariation();
		assertEquals(4, place.getCurrentSettings().getVariation());
		assertEquals(result.getPassword(), place.getPreviousCredentials().getPassword());
		assertTrue(place.removePreviousSettings());
		assertFalse(place.removePreviousSettings());
	}

	@Test
	public void passwordSettingsExpiry() {
		// With Never there is no expiration date and the settings never expire.
		assertNull(settings(twister, 1, ExpirationPeriod.Never).getExpirationDate());
		assertFalse(settings(twister, 1, ExpirationPeriod.Never).hasExpired());
		// Each period is paired with the calendar field and amount added to the variation date: a
		// week is 7 days, a month and a year are one unit each.
		Object[][] periods = {{ExpirationPeriod.Week, Calendar.DATE, 7}, {ExpirationPeriod.Month, Calendar.MONTH, 1}, {ExpirationPeriod.Year, Calendar.YEAR, 1}};
		for (Object[] period : periods) {
			PasswordSettings settings = settings(twister, 1, (ExpirationPeriod)period[0]);
			Calendar expected = (Calendar)settings.getVariationDate().clone();
			expected.add((Integer)period[1], (Integer)period[2]);
			assertEquals(expected, settings.getExpirationDate());
			assertFalse(settings.hasExpired());
		}
		PasswordSettings old = settings(twister, 1, ExpirationPeriod.Year);
		// Moving the live variation date two years back puts a yearly expiry one year in the past.
		old.getVariationDate().add(Calendar.YEAR, -2);
		assertTrue(old.hasExpired());
	}

	@Test
	public void keyExpiresAfterTheSetMinutesOrAYearForZero() throws Exception {
		AuthenticationContext context = AuthenticationContext.getInstance();
		assertFalse(context.isValid());
		context.setSkeletonKey(KEY);
		// The default duration is 180 seconds; allowing up to ten seconds for the test's own run,
		// the remaining time must lie between 170 and 180 seconds.
		long seconds = (keyExpiration().getTimeInMillis() - new GregorianCalendar().getTimeInMillis()) / 1000;
		assertTrue(seconds > 170 && seconds <= 180);

		// A setting of 0 minutes is taken as one year, checked loosely as later than eleven months
		// from now.
		setPreference("keyExpirationPeriod", "0");
		context.notifyPreferencesUpdated();
		GregorianCalendar inElevenMonths = new GregorianCalendar();
		inElevenMonths.add(Calendar.MONTH, 11);
		assertTrue(keyExpiration().after(inElevenMonths));

		// With the expiration in the past, refreshing from the preferences does not bring the key
		// back.
		expireKey();
		context.notifyPreferencesUpdated();
		assertFalse(context.isValid());
	}

	@Test(expected = SkeletonKeyNotSetException.class)
	public void anInvalidatedKeyIsGone() throws Throwable {
		AuthenticationContext context = AuthenticationContext.getInstance();
		context.setSkeletonKey(KEY);
		// After invalidate the key is gone, so asking for its hash throws the exception the test
		// expects.
		context.invalidate();
		assertFalse(context.isValid());
		context.getSkeletonKeyHash();
	}
}
