/*
 * Launches the activity that the manifest's launcher names and checks what the game relies on: its
 * GameHelper and SaveGame share one API client, lifecycle steps are logged, permission answers
 * reach Unity or the app's settings page, and sign-in runs through the add-account screen. The
 * client counts as signed in only while AccountManager holds a Google account, so a test adds one
 * before answering the screen with OK, and the reconnect that follows succeeds.
 */
package jp.co.melvinor.palmrjp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Set;

import jp.co.melvinor.gamehelper.GameHelper;
import jp.co.melvinor.savegame.SaveGame;

import static jp.co.melvinor.palmrjp.UnityHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverrideActivityTest {

	private static final String CAMERA = "android.permission.CAMERA";

	@Test
	public void startsWithAllClientsNoAutomaticSignInAndDisconnectsOnStop() throws Exception {
		ActivityController<OverrideActivity> controller = launch();
		OverrideActivity activity = controller.get();
		GameHelper helper = activity.getGameHelper();
		// The client keeps its APIs in the private set mApis, read by reflection; holding all
		// three shows that every client flag was combined into the helper.
		Set<Object> apis = field(helper.getApiClient(), "mApis");
		assertTrue(apis.contains(Games.API) && apis.contains(Plus.API) && apis.contains(Drive.API));
		// No account is on the device at launch, so an automatic attempt allowed to resolve would
		// have started the add-account screen here.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		SaveGame saveGame = field(activity, "mSaveGame");
		assertSame(activity, field(saveGame, "mActivity"));
		// Sharing the helper's client is what lets the helper's sign-in connect SaveGame, as the
		// next check shows.
		assertSame(helper.getApiClient(), field(saveGame, "mGoogleApiClient"));

		signIn(activity);
		assertTrue(saveGame.isConnected());
		controller.pause().stop().restart();
		// The account is still on the device, so a connect during the restart would succeed; false
		// means stopping disconnected and restarting did not reconnect.
		assertFalse(helper.isSignedIn());
		// logged compares whole messages, so each step must log exactly this text.
		for (String step : new String[] { "[OAct] ctor", "[OAct] onCreate", "[OAct] onStart", "[OAct] onStop", "[OAct] onRestart" }) {
			assertTrue(step, logged("OverrideActivity", step));
		}
	}

	@Test
	public void permissionResultReachesUnity() throws Exception {
		OverrideActivity activity = launch().get();
		activity.onRequestPermissionsResult(0, new String[] { CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(logged("Unity", "AndroidPermissionBridge.OnPermit()"));

		// With a rationale still to show, a denial reports OnDenied and opens no settings page.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
		activity.onRequestPermissionsResult(0, new String[] { CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(logged("Unity", "AndroidPermissionBridge.OnDenied()"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With no rationale to show, a denial sends the player to this package's app-details
		// settings page instead.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
		activity.onRequestPermissionsResult(0, new String[] { CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals(Uri.fromParts("package", "jp.co.melvinor.palmrjp", null), settings.getData());
	}

	@Test
	public void signInThroughTheSignInScreen() throws Exception {
		OverrideActivity activity = launch().get();
		GameHelper helper = activity.getGameHelper();
		helper.beginUserInitiatedSignIn();
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// The screen is the add-account intent that the client's failed connect carries as its
		// resolution.
		assertEquals(Settings.ACTION_ADD_ACCOUNT, screen.intent.getAction());
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
		// The canceled answer ends the attempt, so the helper is neither signed in nor connecting,
		// and the activity logs the failure.
		assertFalse(helper.isSignedIn() || helper.isConnecting());
		assertTrue(logged("OverrideActivity", "Sign-in with Google failed!"));

		helper.beginUserInitiatedSignIn();
		screen = shadowOf(activity).getNextStartedActivityForResult();
		// The account must exist before the OK answer, since the helper connects again on OK and
		// that connect looks for it.
		addAccount(activity);
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
		assertTrue(helper.isSignedIn());
		assertTrue(logged("OverrideActivity", "Sign-in with Google successful!"));
	}

	@Test
	public void testGameHelperSignsInOnceThenUnlocks() throws Exception {
		OverrideActivity activity = launch().get();
		activity.testGameHelper();
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(screen);
		// A second call while the screen is open starts no new screen.
		activity.testGameHelper();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		addAccount(activity);
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
		// Once signed in, a further call unlocks, logged with the signed-in account's name.
		activity.testGameHelper();
		assertTrue(logged("Achievements", "Unlocked CgkI1oTM1dkXEAIQAQ for player@example.com"));
	}
}
