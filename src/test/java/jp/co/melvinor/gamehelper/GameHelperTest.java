/*
 * Checks GameHelper's limit on automatic sign-in screens, its handling of the sign-in screen's
 * answer, and its optional error dialog. No Google account is on the test device, so every connect
 * fails at once with the add-account screen as the resolution, and onConnectionFailed runs inside
 * the call that connected. Helpers are built through start, and mFailures counts the listener's
 * onSignInFailed calls across every helper that one test builds.
 */
package jp.co.melvinor.gamehelper;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {

	/**
	 * JUnit makes a new instance for each test method, so the count starts at zero in each test
	 * but adds up over the helpers within one test.
	 */
	private int mFailures;

	private GameHelper start(Activity activity, int maxAutoSignInAttempts, boolean showErrorDialogs) {
		GameHelper helper = new GameHelper(activity, GameHelper.CLIENT_GAMES);
		helper.setShowErrorDialogs(showErrorDialogs);
		helper.setup(new GameHelper.GameHelperListener() {
			@Override
			public void onSignInSucceeded() {
			}

			@Override
			public void onSignInFailed() {
				mFailures++;
			}
		});
		// Set before onStart, because the connect made there fails synchronously and reads the
		// limit at once.
		helper.setMaxAutoSignInAttempts(maxAutoSignInAttempts);
		helper.onStart(activity);
		return helper;
	}

	@Test
	public void automaticConnectionsBringUpTheSignInScreenOnlyWithinTheAttempts() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With a limit of 0, the check 0 < 0 is false, so giveUp runs: no screen, and the first
		// failure is counted.
		start(activity, 0, false);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(1, mFailures);

		// With a limit of 1, the first automatic failure passes 0 < 1, raises the count to 1 and
		// starts the screen.
		GameHelper helper = start(activity, 1, false);
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertTrue(helper.isConnecting());
		// An answer under another request code is ignored, so the helper is still connecting.
		helper.onActivityResult(screen.requestCode + 1, Activity.RESULT_CANCELED, null);
		assertTrue(helper.isConnecting());
		// A canceled answer gives up (failure 2); the next onStart fails again, and 1 < 1 is
		// false, so no screen comes up and failure 3 follows.
		helper.onActivityResult(screen.requestCode, Activity.RESULT_CANCELED, null);
		helper.onStart(activity);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(3, mFailures);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedSignInShowsAnErrorDialogWhenAsked() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// giveUp shows the dialog before it calls the listener.
		start(activity, 0, true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(1, mFailures);
	}
}
