package jp.co.melvinor.palmrjp;

import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import jp.co.melvinor.plugin.PermissionManager;
import jp.co.melvinor.savegame.SaveGame;

import static jp.co.melvinor.palmrjp.UnityHost.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does Unity's part and no more. Robolectric hosts the plug-in as Unity would: the
 * activity that the manifest's launcher intent names goes through its lifecycle, and the calls that
 * the game's scripts make follow, with the log on standard output.
 * Run it alone: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		// Everything logged from here on is printed, so the run can be followed.
		ShadowLog.stream = System.out;
		ActivityController<OverrideActivity> controller = launch();
		OverrideActivity activity = controller.get();

		// Sign in: the player adds a Google account at the sign-in screen and answers OK
		signIn(activity);

		// Write a save to slot 1 and read it back, polling as the game does
		SaveGame saveGame = field(activity, "mSaveGame");
		saveGame.writeSavedGames(1, "level=3;coins=120".getBytes());
		// Each write and read works in the background. The next call must wait until isWaiting
		// turns true.
		waitFor(saveGame);
		saveGame.readSavedGames(1);
		waitFor(saveGame);
		System.out.println("Read back from slot 1: " + new String(saveGame.getLocalVersion()));

		// Request a permission; the player allows it in the system's dialog
		PermissionManager.requestPermission("android.permission.CAMERA");
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Granted on the device first, so hasPermission agrees with the result handed over next.
		shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });

		controller.pause().stop().destroy();
	}

	private static void waitFor(SaveGame saveGame) throws InterruptedException {
		// isWaiting turning true means the work has finished, not that it is still pending.
		while (!saveGame.isWaiting()) {
			// Results come back through the main looper, which Robolectric runs only when idled.
			// The sleep gives the background thread time.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Runs whatever was posted after the flag turned true.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
