package jp.co.melvinor.gamehelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

/**
 * Signs the player in to Google Play services and keeps the API client that the other parts of the
 * plug-in are handed. The sign-in screen comes up for beginUserInitiatedSignIn, and for a connection
 * that the player did not start only within the allowed number of automatic attempts.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Told how a sign-in ended.
	 */
	public interface GameHelperListener {
		void onSignInSucceeded();

		void onSignInFailed();
	}

	private final static String TAG = "GameHelper";

	// Client flags, combined by OR as OverrideActivity does
	public final static int CLIENT_GAMES = 1;
	public final static int CLIENT_PLUS = 2;
	public final static int CLIENT_SNAPSHOT = 8;

	// Request code of the sign-in screen, whose answer comes back through onActivityResult
	private final static int RC_RESOLVE = 9001;

	private Activity mActivity;
	private final int mRequestedClients;
	private boolean mDebugLog = false;
	private boolean mShowErrorDialogs = true;
	private boolean mConnectOnStart = true;
	/**
	 * Caps only sign-in screens for connections the player did not start. Zero means such a
	 * connection fails at once.
	 */
	private int mMaxAutoSignInAttempts = 3;
	/**
	 * Never reset here, so the cap covers the helper's whole life and not each onStart.
	 */
	private int mAutoSignInAttempts = 0;
	private boolean mUserInitiated = false;
	private boolean mConnecting = false;
	private GameHelperListener mListener;
	private GoogleApiClient mGoogleApiClient;

	public GameHelper(Activity activity, int clients) {
		mActivity = activity;
		mRequestedClients = clients;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	public void setShowErrorDialogs(boolean show) {
		mShowErrorDialogs = show;
	}

	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	public void setMaxAutoSignInAttempts(int max) {
		mMaxAutoSignInAttempts = max;
	}

	/**
	 * Keeps the listener and builds the API client with the APIs of the requested clients.
	 */
	public void setup(GameHelperListener listener) {
		mListener = listener;
		// The helper is both callbacks. setup must run before onStart or connect, which use the
		// client without a null check.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		if ((mRequestedClients & CLIENT_GAMES) != 0) {
			builder.addApi(Games.API);
		}
		if ((mRequestedClients & CLIENT_PLUS) != 0) {
			builder.addApi(Plus.API);
		}
		if ((mRequestedClients & CLIENT_SNAPSHOT) != 0) {
			builder.addApi(Drive.API);
		}
		mGoogleApiClient = builder.build();
	}

	/**
	 * Null until setup has run.
	 */
	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public void onStart(Activity activity) {
		mActivity = activity;
		if (mConnectOnStart) {
			connect();
		}
	}

	public void onStop() {
		debugLog("onStop: disconnecting");
		// After this isSignedIn is false. The next onStart connects again only when
		// connect-on-start is set.
		mGoogleApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		// Already connected: report success again without opening a second connection.
		if (isSignedIn()) {
			mListener.onSignInSucceeded();
			return;
		}
		mUserInitiated = true;
		connect();
	}

	/**
	 * Takes the sign-in screen's answer: OK connects again, anything else ends the attempt.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Answers to other requests are left alone, so mConnecting keeps its value.
		if (requestCode != RC_RESOLVE) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			connect();
		} else {
			giveUp("sign-in screen answered " + resultCode);
		}
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	public void reconnectClient() {
		connect();
	}

	private void connect() {
		debugLog("connecting");
		// Set before connecting. A client that answers inside connect() clears it in onConnected,
		// and setting it afterwards would leave it true.
		mConnecting = true;
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("connected");
		mConnecting = false;
		// Cleared so that a later connection the player did not start counts against the automatic
		// attempts again.
		mUserInitiated = false;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A player-started sign-in always gets the screen when one exists. Otherwise the screen
		// comes up only while attempts remain, so with 3 allowed the fourth automatic failure
		// gives up.
		if (result.hasResolution() && (mUserInitiated || mAutoSignInAttempts < mMaxAutoSignInAttempts)) {
			// Player-started sign-ins never use up automatic attempts.
			if (!mUserInitiated) {
				mAutoSignInAttempts++;
			}
			debugLog("starting the sign-in screen");
			// mConnecting stays true until onActivityResult takes the answer.
			result.startResolutionForResult(mActivity, RC_RESOLVE);
		} else {
			giveUp("no sign-in screen for this connection");
		}
	}

	private void giveUp(String reason) {
		debugLog("sign-in failed: " + reason);
		mConnecting = false;
		mUserInitiated = false;
		// The dialog comes up before the listener hears of the failure.
		if (mShowErrorDialogs) {
			new AlertDialog.Builder(mActivity).setMessage("Sign-in failed.").setPositiveButton(android.R.string.ok, null).show();
		}
		mListener.onSignInFailed();
	}

	private void debugLog(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}
}
