/*
 * Checks PermissionManager's static calls against the activity that launch starts: hasPermission
 * follows the granted state, requestPermission asks the system only when the permission is not yet
 * held, and below API 23 a result counts as granted. Each test launches its own activity, and
 * launch resets PermissionManager's static _UnityActivity to null before starting it. Answers to
 * the game are checked as the "Unity" log lines that follow a result.
 */
package jp.co.melvinor.plugin;

import android.content.pm.PackageManager;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import jp.co.melvinor.palmrjp.OverrideActivity;

import static jp.co.melvinor.palmrjp.UnityHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

	private static final String CAMERA = "android.permission.CAMERA";

	@Test
	public void answersAsTheDeviceHasThePermission() throws Exception {
		OverrideActivity activity = launch().get();
		assertFalse(PermissionManager.hasPermission(CAMERA));
		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		assertTrue(PermissionManager.hasPermission(CAMERA));
		// The tests run at API 23 or above, which IsMarshmallow reports.
		assertTrue(PermissionManager.IsMarshmallow());
	}

	@Test
	public void belowApi23PermissionsCountAsGranted() throws Exception {
		OverrideActivity activity = launch().get();
		// SDK_INT is lowered after launch, so only the checks that follow see API 22.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
		assertFalse(PermissionManager.IsMarshmallow());
		// Even a denied result is reported as OnPermit below API 23.
		activity.onRequestPermissionsResult(0, new String[] { CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(logged("Unity", "AndroidPermissionBridge.OnPermit()"));
	}

	@Test
	public void requestShowsTheSystemDialogUnlessGranted() throws Exception {
		OverrideActivity activity = launch().get();
		PermissionManager.requestPermission(CAMERA);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Request code 0 is the one the other tests pass back to onRequestPermissionsResult.
		assertEquals(0, request.requestCode);
		assertArrayEquals(new String[] { CAMERA }, request.requestedPermissions);
		// The request is not answered here, so nothing has reached Unity yet.
		assertFalse(logged("Unity", "AndroidPermissionBridge.OnPermit()"));
	}

	@Test
	public void grantedAlreadyPermitsAtOnce() throws Exception {
		OverrideActivity activity = launch().get();
		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		PermissionManager.requestPermission(CAMERA);
		// With the permission already held, no system request is made and OnPermit is sent at
		// once.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertTrue(logged("Unity", "AndroidPermissionBridge.OnPermit()"));
	}
}
