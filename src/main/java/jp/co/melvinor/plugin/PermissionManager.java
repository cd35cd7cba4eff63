/*
 * Bridges Unity to Android runtime permissions. requestPermission asks the system with request
 * code 0 when hasPermission reports the permission missing, and otherwise reports success at once.
 * Outcomes reach Unity as OnPermit or OnDenied messages to the AndroidPermissionBridge object.
 */
package jp.co.melvinor.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class PermissionManager {

	private static Activity _UnityActivity = null;

	private static Activity GetActivity(){
		// Cached on first use, so later calls keep this activity even if
		// UnityPlayer.currentActivity changes.
		if (_UnityActivity == null){
			_UnityActivity = UnityPlayer.currentActivity;
		}
		return _UnityActivity;
	}

	public static void requestPermission(String permissionName) {

		Activity activity = GetActivity();

		//権限確認
		if (hasPermission(permissionName) == false) {
			// Code 0 must match the case in OverrideActivity.onRequestPermissionsResult, where the
			// answer arrives later.
			activity.requestPermissions(
				new String[]{permissionName}
				, 0);
		} else {
			permissionGranted();
		}
	}

	public static boolean hasPermission(String permissionName) {
		Activity activity = GetActivity();

		Context context = activity.getApplicationContext();
		// 指定した権限を持っているかどうかがintで返る
		int permissionCheck = context.checkCallingOrSelfPermission(
				permissionName);
		return permissionCheck == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean IsMarshmallow() {
		return Build.VERSION.SDK_INT >= 23;
	}

	public static void permissionDenied() {
		UnityPlayer.UnitySendMessage("AndroidPermissionBridge", "OnDenied", "");
	}
	public static void permissionGranted() {
		UnityPlayer.UnitySendMessage("AndroidPermissionBridge", "OnPermit", "");
	}
}
