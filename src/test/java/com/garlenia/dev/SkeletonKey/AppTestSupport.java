/*
 * Test helpers that reset the app's static state, seed places through the service, and act on the
 * running app through Robolectric. They start activities, type into and click the latest alert
 * dialog, hand activity results back and read the shown list. Each click is followed by idling the
 * main looper, so posted work has finished before assertions run. The key's expiry is read and
 * moved through reflection on AuthenticationContext.
 */
package com.garlenia.dev.SkeletonKey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlenia.dev.SkeletonKey.Common.AuthenticationContext;
import com.garlenia.dev.SkeletonKey.Common.Configurator;
import com.garlenia.dev.SkeletonKey.Common.Preferences;
import com.garlenia.dev.SkeletonKey.DomainModel.Account;
import com.garlenia.dev.SkeletonKey.DomainModel.ExpirationPeriod;
import com.garlenia.dev.SkeletonKey.DomainModel.PasswordSettings;
import com.garlenia.dev.SkeletonKey.DomainModel.Password.Specification;
import com.garlenia.dev.SkeletonKey.Service.ApplicationService;
import com.garlenia.dev.SkeletonKey.Service.IApplicationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;

/**
 * Drives the app as a user does. The app keeps its service, account list and key in static
 * fields that outlive a test, so each test starts with resetApp().
 */
public class AppTestSupport {
	public static final String KEY = "open sesame";

	public static void resetApp() throws Exception {
		// Clearing the service, the loaded accounts and the authentication singleton by reflection
		// makes the next use build them again, so no places or key carry over from an earlier
		// test.
		setStatic(Configurator.class, "applicationService", null);
		setStatic(ApplicationService.class, "accounts", null);
		setStatic(AuthenticationContext.class, "_instance", null);
		Context app = RuntimeEnvironment.getApplication();
		// Configuration runs only after the fields are cleared, so it starts from empty state with
		// this test's application context.
		Configurator.configure(app);
		Preferences.setContext(app);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	public static void setPreference(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Booleans are stored as booleans and anything else is cast to String, so another type
		// throws ClassCastException. commit writes synchronously, so the next read sees the value.
		if (value instanceof Boolean) editor.putBoolean(key, (Boolean)value);
		else editor.putString(key, (String)value);
		editor.commit();
	}

	public static IApplicationService service() {
		return Configurator.getApplicationService();
	}

	public static Account addPlace(String name, String login, ExpirationPeriod period) {
		// Every seeded place gets the same Twister1 specification, variation 1 and a variation
		// date of now; only name, login and expiration period differ.
		Account account = new Account(name, login, null, new PasswordSettings(
				new Specification("Twister1", 6, 10, false, true, true, false, false), 1, new GregorianCalendar(), period));
		// Added through the service, so each call saves; BackupsTest relies on this to produce
		// backups.
		service().addAccount(account);
		return account;
	}

	/** MainActivity started and unlocked with KEY. */
	public static MainActivity startMain() {
		// setup creates, starts and resumes the activity; entering the key then expects the main
		// screen to have opened the skeleton key dialog.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		enterKey(KEY);
		return main;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void enterKey(String key) {
		// Acts on the most recent alert dialog Robolectric recorded, so that dialog must be the
		// key dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText)dialog.findViewById(R.id.SkeletonKeyEdit)).setText(key);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	public static void clickDialog(int button) {
		// performClick runs the button's listener; idling then lets anything it posted run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	public static String latestAlertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The activity that `from` started last, created and resumed with the app's own intent. */
	public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
		// Uses the intent the activity actually sent, so its extras reach the new activity;
		// getNextStartedActivity also takes that intent off the queue, so the next call returns
		// the following one.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
	}

	/** Hands the result of a finished activity back to the one that started it. */
	public static void returnResult(Activity to, Activity finished) {
		// Delivers the finished activity's result code and data to onActivityResult of `to`,
		// matching the original request by the finished activity's intent.
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	/** The place names in the list, as shown on the screen. */
	public static String listedNames(MainActivity main) {
		ListView list = (ListView)main.findViewById(R.id.PlacesList);
		// populateItems lays out the list so its rows exist as children; one place named Bank then
		// gives "Bank;".
		shadowOf(list).populateItems();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.append(((TextView)list.getChildAt(i).findViewById(R.id.toptext)).getText()).append(';');
		}
		return names.toString();
	}

	public static GregorianCalendar keyExpiration() throws Exception {
		// Reads the private field by reflection and returns the live calendar, so changing it
		// changes the key's expiry.
		Field field = AuthenticationContext.class.getDeclaredField("skeletonKeyExpiration");
		field.setAccessible(true);
		return (GregorianCalendar)field.get(AuthenticationContext.getInstance());
	}

	/** Moves the key's expiration into the past, as if its minutes had run out. */
	public static void expireKey() throws Exception {
		// Setting the live calendar one second in the past makes the key look expired without
		// waiting out its minutes.
		keyExpiration().setTimeInMillis(new GregorianCalendar().getTimeInMillis() - 1000);
	}
}
