package jp.co.melvinor.palmrjp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayerActivity;

import jp.co.melvinor.gamehelper.GameHelper;
import jp.co.melvinor.mtdebug.MtDebug;
import jp.co.melvinor.plugin.PermissionManager;
import jp.co.melvinor.savegame.SaveGame;

public class OverrideActivity extends UnityPlayerActivity {

	// Private members
	private final static String TAG = "OverrideActivity";
	private GameHelper mGameHelper;
	private SaveGame mSaveGame;

	// Flags used to specify which Game clients to connect to
	public final static int CLIENT_NONE = 0x00;
	public final static int CLIENT_GAMES = 1;
	public final static int CLIENT_PLUS = 2;
	public final static int CLIENT_SNAPSHOT = 8;
	/**
	 * Bit flags combined by OR, so any subset can be passed to setRequestedClients.
	 */
	public final static int CLIENT_ALL = CLIENT_GAMES | CLIENT_PLUS | CLIENT_SNAPSHOT;

	// Protected members which are available to sub-classes
	protected int mRequestedClients = CLIENT_NONE;
	protected boolean mConnectOnStart = false;

	/**
	 * Default constructor which requests all clients; onCreate instantiates the SaveGame API
	 */
	public OverrideActivity() {

		// Set debugging
		MtDebug.SetEnable(true);
		MtDebug.info(TAG, "[OAct] ctor");

		// Request all clients (Games, Plus, Snapshots)
		setRequestedClients(CLIENT_ALL);

	}

	/**
	 * GameHelper is built here and not in the constructor so the requested clients and
	 * connect-on-start flag set earlier are applied.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		MtDebug.info(TAG, "[OAct] onCreate");
		super.onCreate(savedInstanceState);

		// Log the API Level
		MtDebug.info(TAG, "Device API Level-" + Build.VERSION.SDK_INT);

		// Initialize GameHelper with the requested clients
		initializeGameHelper();

		// Create and initialize SaveGame
		mSaveGame = new SaveGame(this, mGameHelper.getApiClient());
		MtDebug.info(TAG, "SaveGame instantiate completed.");

	}

	@Override
	public void onStart() {
		MtDebug.info(TAG, "[OAct] onStart");
		super.onStart();
		// Assumes onCreate already created mGameHelper; starting it after super.onStart keeps the
		// activity started before sign-in begins.
		mGameHelper.onStart(this);
	}

	@Override
	public void onStop() {
		MtDebug.info(TAG, "[OAct] onStop");
		super.onStop();
		mGameHelper.onStop();
	}

	@Override
	public void onRestart() {
		MtDebug.info(TAG, "[OAct] onRestart");
		super.onRestart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result is passed straight to GameHelper, which handles sign-in resolution results; super
		// is not called.
		mGameHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets the client flags to request during init time
	 * 
	 * @param clients
	 */
	protected void setRequestedClients(int clients) {
		mRequestedClients = clients;
	}

	/**
	 * Sets the connectOnStart flag (true - automatic, false - manual). Default
	 * is <b>false</b>. <br/>
	 * If set to <b>true</b>, it will automatically attempt to sign-in on load.
	 * If set to <b>false</b>, you will have to
	 * manually trigger sign-in.<br/>
	 * <i>GameHelper->beginUserInitiatedSignIn()</i>
	 * 
	 * @param connectOnStart
	 */
	protected void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	/**
	 * Returns the GameHelper instance used by OverrideActivity.<br/>
	 * Instantiates GameHelper if is null. (see
	 * initializeGameHelper() for details on the configuration)
	 * 
	 * @return GameHelper instance for use by sub-classes
	 */
	public GameHelper getGameHelper() {
		// Lazy creation: configuration is read once, so later changes to mRequestedClients or
		// mConnectOnStart have no effect on an existing instance.
		if (mGameHelper == null) {
			mGameHelper = new GameHelper(this, mRequestedClients);
			mGameHelper.enableDebugLog(true);
			mGameHelper.setShowErrorDialogs(false);
			mGameHelper.setConnectOnStart(mConnectOnStart);
		}
		return mGameHelper;
	}

	/**
	 * Initializes the GameHelper object used by this application.
	 */
	protected void initializeGameHelper() {

		// Instantiate GameHelper
		getGameHelper();

		// Create Google Sign in Listener class
		GameHelper.GameHelperListener googleListener = new GameHelper.GameHelperListener() {

			@Override
			public void onSignInSucceeded() {
				MtDebug.info(TAG, "Sign-in with Google successful!");
				// Sign-in can report success while the API client is not yet connected, so a
				// reconnect is requested.
				if (!mGameHelper.getApiClient()
					.isConnected()) {
					mGameHelper.reconnectClient();
				}
			}

			@Override
			public void onSignInFailed() {
				MtDebug.info(TAG, "Sign-in with Google failed!");
			}
		};

		// Setup the GameHelper with the Google Sign in Listener
		mGameHelper.setup(googleListener);
		// Zero automatic attempts, so sign-in happens only after beginUserInitiatedSignIn.
		mGameHelper.setMaxAutoSignInAttempts(0);

	}

	protected void testGameHelper() {
		if (mGameHelper.isSignedIn()) {
			if (mGameHelper.getApiClient() != null
				&& mGameHelper.getApiClient()
				.isConnected()) {
				MtDebug.info(TAG, "GameHelper is connected!");
				Games.Achievements.unlock(mGameHelper.getApiClient(),
					"CgkI1oTM1dkXEAIQAQ");
			} else {
				MtDebug.info(TAG, "GameHelper is not connected!");
			}
		} else {
			MtDebug.info(TAG, "GameHelper is not signed in with Google!");
			// Avoids starting a second sign-in flow while one is still in progress.
			if (!mGameHelper.isConnecting()) {
				mGameHelper.beginUserInitiatedSignIn();
			}
		}
	}

	// ----------------------------
	// PERMISSION SETTINGS

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			// Request code 0 matches the code PermissionManager.requestPermission uses; only the
			// first permission is checked. An interrupted request comes with empty arrays and is
			// reported as denied.
			case 0:
				if (permissions.length > 0) CallPermissionEvent(grantResults , permissions[0]);
				else PermissionManager.permissionDenied();
				break;
		}
	}

	/**
	 * Below API 23 permissions are granted at install, so grant is reported without looking at the
	 * results.
	 */
	private void CallPermissionEvent(@NonNull int[] grantResults ,@NonNull String permission) {
		// 権限の問題が無いなら動作
		if(Build.VERSION.SDK_INT < 23) {
			//Androidのバージョンの動作
			PermissionManager.permissionGranted();
		}else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			//権限取得に成功したときの動作
			PermissionManager.permissionGranted();
		} else if (shouldShowRequestPermissionRationale(permission)) {
			//権限取得に失敗したときの動作
			PermissionManager.permissionDenied();
		} else {
			//ユーザが「今後は許可しない」のチェックをした場合
			//設定から権限から変更してください
			Intent it = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			// When the rationale is not to be shown, the user chose never to ask again, so the app
			// settings screen is opened to allow changing it there.
			Uri uri = Uri.fromParts("package", getPackageName(), null);
			it.setData(uri);
			startActivity(it);

			PermissionManager.permissionDenied();
		}
	}
}
