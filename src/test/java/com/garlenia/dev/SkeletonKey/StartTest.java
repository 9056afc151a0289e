/*
 * Starts the app as a launcher would and checks the key dialog shown at startup. Entering the key
 * unlocks an empty places list. Backing out of the dialog finishes the activity and leaves no
 * valid key. launch looks up the launcher activity from the manifest at run time instead of naming
 * a class, so the test follows whatever activity the manifest marks as the launcher.
 */
package com.garlenia.dev.SkeletonKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.garlenia.dev.SkeletonKey.Common.AuthenticationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start: MainActivity from the manifest's launcher entry asks for the key.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void reset() throws Exception {
		AppTestSupport.resetApp();
	}

	/**
	 * resolveActivity finds this package's activity that handles ACTION_MAIN with
	 * CATEGORY_LAUNCHER. Class.forName loads it by name, and setup takes it through create, start
	 * and resume with the launcher intent.
	 */
	private Activity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String activityName = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(activityName).asSubclass(Activity.class), launcher).setup().get();
	}

	@Test
	public void aKeyGivenUnlocksThePlacesList() throws Exception {
		Activity main = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		AppTestSupport.enterKey(AppTestSupport.KEY);

		assertFalse(dialog.isShowing());
		assertTrue(AuthenticationContext.getInstance().isValid());
		assertFalse(main.isFinishing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.PlacesList).getVisibility());
		// reset leaves no places, so the list is visible but empty.
		assertEquals(0, ((ListView)main.findViewById(R.id.PlacesList)).getCount());
		System.out.println("MainActivity unlocked: the places list shows " + ((ListView)main.findViewById(R.id.PlacesList)).getCount() + " places");
	}

	@Test
	public void backOnTheKeyDialogClosesTheApp() throws Exception {
		Activity main = launch();
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		// Idling the main looper runs any work queued by the back press before finishing and key
		// state are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(main.isFinishing());
		assertFalse(AuthenticationContext.getInstance().isValid());
	}
}
