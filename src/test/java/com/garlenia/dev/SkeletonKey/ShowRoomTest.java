/*
 * Exercises PlaceShowRoomActivity, the screen opened by clicking a place in the main list. It
 * covers the derived password and expiry line, the password that stays hidden until touched, the
 * clipboard buttons, editing, new and previous passwords, deletion, and the key checks around the
 * screen. The password expected is recomputed in the test from the place name, login and key hash,
 * which shows how it is derived. open stores the MainActivity in main, so a test can pass the
 * room's result back to it and read the list afterwards.
 */
package com.garlenia.dev.SkeletonKey;

import static com.garlenia.dev.SkeletonKey.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListView;

import com.garlenia.dev.SkeletonKey.Common.Utils;
import com.garlenia.dev.SkeletonKey.DomainModel.Account;
import com.garlenia.dev.SkeletonKey.DomainModel.ExpirationPeriod;
import com.garlenia.dev.SkeletonKey.DomainModel.Password.GeneratorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ShowRoomTest {
	/**
	 * Set by open and by the expired-key test. It holds the main screen the room was started from,
	 * for use with returnResult and listedNames.
	 */
	private MainActivity main;

	@Before
	public void reset() throws Exception {
		resetApp();
	}

	/** The place opened from the main list with a click. */
	private ActivityController<PlaceShowRoomActivity> open(Account account) {
		main = startMain();
		ListView list = (ListView)main.findViewById(R.id.PlacesList);
		// The position is the account's index in service().getAccounts(). This relies on the list
		// showing the accounts in that same order.
		int position = service().getAccounts().indexOf(account);
		// getView builds the row, and performItemClick fires the list's item-click listener as a
		// tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Lets posted work run before startNext looks for the started activity.
		idle();
		return startNext(main, PlaceShowRoomActivity.class);
	}

	/**
	 * Returns the alpha at which the view's animation ends. The animation is initialised with a
	 * dummy 1x1 size and sampled once to start its clock. It is then sampled far past any
	 * duration, so the transformation holds its final alpha.
	 */
	private static float shownAlpha(View view) {
		Animation animation = view.getAnimation();
		animation.initialize(1, 1, 1, 1);
		Transformation transformation = new Transformation();
		animation.getTransformation(SystemClock.uptimeMillis(), transformation);
		animation.getTransformation(SystemClock.uptimeMillis() + 100000, transformation);
		return transformation.getAlpha();
	}

	@Test
	public void showsThePlaceWithItsDerivedPasswordAndExpiry() throws Throwable {
		Account account = addPlace("Bank", "bob", ExpirationPeriod.Month);
		PlaceShowRoomActivity room = open(account).get();
		// The password's source is the SHA-512 hash of "name~login~" followed by the hash of the
		// master key, e.g. "Bank~bob~" plus the hash of KEY. Variation 1 is passed because a new
		// place starts at variation 1.
		String key = Utils.getSHA512Hash("Bank~bob~" + Utils.getSHA512Hash(KEY));
		String password = new GeneratorManager().generate(account.getCurrentSettings().getSpecification(), key, 1);
		assertEquals(password, text(room, R.id.PasswordArea));
		assertEquals("Bank", text(room, R.id.PlaceName));
		assertEquals("bob", text(room, R.id.PlaceDetails));
		assertNotNull(((android.widget.ImageView)room.findViewById(R.id.PlaceIcon)).getDrawable());
		Calendar expiry = new GregorianCalendar();
		expiry.add(Calendar.MONTH, 1);
		// With a Month period, the line shows today plus one month in dd.MM.yyyy.
		assertEquals("Expires on " + new SimpleDateFormat("dd.MM.yyyy").format(expiry.getTime()), text(room, R.id.PasswordDateView));
		// The previous-password block stays hidden while there is no previous password.
		assertEquals(View.GONE, room.findViewById(R.id.PrevLayout).getVisibility());

		View passwordArea = room.findViewById(R.id.PasswordArea);
		// The password starts fully transparent, and a touch animates it to fully opaque.
		assertEquals(0f, shownAlpha(passwordArea), 0);
		passwordArea.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(1f, shownAlpha(passwordArea), 0);
	}

	@Test
	public void expiryLineForAnExpiredAndANeverExpiringPassword() {
		Account never = addPlace("Never", "n", ExpirationPeriod.Never);
		assertEquals("Never expires", text(open(never).get(), R.id.PasswordDateView));
		Account old = addPlace("Old", "o", ExpirationPeriod.Week);
		// Moving the variation date's calendar back 8 days makes a one-week period lapse. The line
		// then switches to "Expired on" and an opaque, mostly red ARGB colour.
		old.getCurrentSettings().getVariationDate().add(Calendar.DATE, -8);
		PlaceShowRoomActivity room = open(old).get();
		assertTrue(text(room, R.id.PasswordDateView).startsWith("Expired on "));
		assertEquals(0xFFFF2222, ((android.widget.TextView)room.findViewById(R.id.PasswordDateView)).getCurrentTextColor());
	}

	@Test
	public void clipboardCopiesAndClears() {
		Account account = addPlace("Mail", "me", ExpirationPeriod.Never);
		// Moving to a new variation first gives the place a previous password for the
		// copy-previous button to copy.
		service().updateVariationFor(account);
		PlaceShowRoomActivity room = open(account).get();
		ClipboardManager clipboard = (ClipboardManager)room.getSystemService(Context.CLIPBOARD_SERVICE);

		click(room, R.id.CopyToClipboardButton);
		assertEquals(account.getCurrentCredentials().getPassword(), clipboard.getText().toString());
		assertEquals("The password is in the clipboard", ShadowToast.getTextOfLatestToast());
		click(room, R.id.CopyPrevToClipboardButton);
		assertEquals(account.getPreviousCredentials().getPassword(), clipboard.getText().toString());
		assertEquals("The previous password is in the clipboard", ShadowToast.getTextOfLatestToast());
		click(room, R.id.ClearClipboardButton);
		// Clearing leaves an empty string as the clipboard's text.
		assertEquals("", clipboard.getText().toString());
		assertEquals("The clipboard is cleared", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editSavesNameAndOnlyAChangedSpecificationMakesNewSettings() {
		Account account = addPlace("Forum", "fay", ExpirationPeriod.Never);
		PlaceShowRoomActivity room = open(account).get();

		click(room, R.id.EditPlaceButton);
		PlaceEditActivity edit = startNext(room, PlaceEditActivity.class).get();
		assertEquals("fay", text(edit, R.id.PlaceLoginEdit));
		((EditText)edit.findViewById(R.id.PlaceNameEdit)).setText("Board");
		click(edit, R.id.SavePlaceButton);
		returnResult(room, edit);
		assertEquals("Board", text(room, R.id.PlaceName));
		assertEquals(1, account.getCurrentSettings().getVariation());
		assertNull(account.getPreviousSettings());
		// Kept so it can be compared later with what the previous block shows.
		String password = text(room, R.id.PasswordArea);

		click(room, R.id.EditPlaceButton);
		edit = startNext(room, PlaceEditActivity.class).get();
		((EditText)edit.findViewById(R.id.MaxLengthEdit)).setText("12");
		click(edit, R.id.SavePlaceButton);
		returnResult(room, edit);
		assertEquals(2, account.getCurrentSettings().getVariation());
		assertEquals(12, account.getCurrentSettings().getSpecification().getMaxLength());
		assertEquals(View.VISIBLE, room.findViewById(R.id.PrevLayout).getVisibility());
		assertEquals(password, text(room, R.id.PrevPasswordArea));

		// Going back hands the room's result to main, and the refreshed list must show the new
		// name.
		click(room, R.id.BackToMainButton);
		returnResult(main, room);
		assertEquals("Board;", listedNames(main));
	}

	@Test
	public void newPasswordMovesToTheNextVariationAfterConfirmation() {
		Account account = addPlace("Shop", "sam", ExpirationPeriod.Never);
		PlaceShowRoomActivity room = open(account).get();
		String password = text(room, R.id.PasswordArea);
		click(room, R.id.UpdatePasswordButton);
		assertEquals("Make a new password for Shop?", latestAlertMessage());
		// Confirming moves to variation 2. The old password moves to the now-visible previous
		// block, and a toast reports the change.
		clickDialog(DialogInterface.BUTTON_POSITIVE);

		assertEquals(2, account.getCurrentSettings().getVariation());
		assertNotEquals(password, text(room, R.id.PasswordArea));
		assertEquals(password, text(room, R.id.PrevPasswordArea));
		assertEquals(View.VISIBLE, room.findViewById(R.id.PrevLayout).getVisibility());
		assertEquals("A new password is made", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void removePreviousHidesTheBlockAfterConfirmation() {
		Account account = addPlace("Shop", "sam", ExpirationPeriod.Never);
		service().updateVariationFor(account);
		PlaceShowRoomActivity room = open(account).get();
		click(room, R.id.RemovePreviousButton);
		// Cancelling the dialog keeps the previous settings. Only confirming removes them and
		// hides the block.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(account.getPreviousSettings());
		click(room, R.id.RemovePreviousButton);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNull(account.getPreviousSettings());
		assertEquals(View.GONE, room.findViewById(R.id.PrevLayout).getVisibility());
	}

	@Test
	public void deleteRemovesThePlaceFromTheListAndTheFile() throws Exception {
		Account account = addPlace("Bank", "bob", ExpirationPeriod.Never);
		PlaceShowRoomActivity room = open(account).get();
		click(room, R.id.DeletePlaceButton);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// A confirmed delete finishes the room. Once its result reaches main, the place is gone
		// from both the list and accounts.json.
		assertTrue(room.isFinishing());
		returnResult(main, room);
		assertEquals("", listedNames(main));
		assertFalse(new String(java.nio.file.Files.readAllBytes(MainScreenTest.accountsFile().toPath())).contains("Bank"));
	}

	@Test
	public void anExpiredKeyIsAskedForAgainBeforeAPlaceOpens() throws Exception {
		addPlace("Bank", "bob", ExpirationPeriod.Never);
		main = startMain();
		// With the key expired, a click on a place starts nothing until the key is entered again,
		// and then the place's screen opens.
		expireKey();
		ListView list = (ListView)main.findViewById(R.id.PlacesList);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		// peekNextStartedActivity leaves the queue untouched, so the later getNextStartedActivity
		// still finds the start made after the key was entered.
		assertNull(shadowOf(main).peekNextStartedActivity());
		enterKey(KEY);
		assertEquals(PlaceShowRoomActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void paranoiaModeDropsTheKeyWhenTheShowRoomIsLeft() {
		// With paranoiaMode on, leaving the room must drop the key. Returning must show the key
		// dialog, and backing out of that dialog must finish the room.
		setPreference("paranoiaMode", true);
		Account account = addPlace("Bank", "bob", ExpirationPeriod.Never);
		ActivityController<PlaceShowRoomActivity> room = open(account);
		// Pausing then stopping imitates the user leaving the screen.
		room.pause().stop();
		assertFalse(com.garlenia.dev.SkeletonKey.Common.AuthenticationContext.getInstance().isValid());
		room.restart().start().resume();
		idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		idle();
		assertTrue(room.get().isFinishing());
	}
}
