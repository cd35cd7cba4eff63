package jp.co.melvinor.palmrjp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jp.co.melvinor.plugin.PermissionManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Unity's part for the tests and the example: starts the activity that the launcher intent
 * names, plays the player at the sign-in screen, and reaches private members as JNI does.
 */
public final class UnityHost {

	/** Starts the launcher's activity through onCreate, onStart and onResume, as a new process. */
	@SuppressWarnings("unchecked")
	public static ActivityController<OverrideActivity> launch() throws Exception {
		// PermissionManager keeps the activity in a static that outlives a test. Clearing it makes
		// each launch register its new activity.
		Field cache = PermissionManager.class.getDeclaredField("_UnityActivity");
		cache.setAccessible(true);
		cache.set(null, null);
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<OverrideActivity> launched = (Class<OverrideActivity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start and resume, as a freshly started process would.
		return Robolectric.buildActivity(launched, intent).setup();
	}

	/** Begins sign-in, adds a Google account at the sign-in screen, and answers OK. */
	public static void signIn(OverrideActivity activity) {
		activity.getGameHelper().beginUserInitiatedSignIn();
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// The account is added after the screen starts and before OK, so the reconnect that OK
		// triggers finds it.
		addAccount(activity);
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
	}

	public static void addAccount(Context context) {
		// The stub client looks only for accounts of type com.google.
		shadowOf(AccountManager.get(context)).addAccount(new Account("player@example.com", "com.google"));
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		// Only fields declared by the object's own class are found, not inherited ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	public static void call(Object owner, String name, Class<?>[] types, Object... args) throws Exception {
		// Parameter types must match the declaration exactly. A subclass of a declared type is not
		// found.
		Method method = owner.getClass().getDeclaredMethod(name, types);
		method.setAccessible(true);
		method.invoke(owner, args);
	}

	public static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Matches the whole message, not a part of it.
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}
}
