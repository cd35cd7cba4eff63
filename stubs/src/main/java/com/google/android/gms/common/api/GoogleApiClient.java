// Stand-in for Google Play services' API client, which no registry reached here serves; sign-in is
// not rebuilt. Signed in means that the device holds a Google account: connect looks for one with
// Android's AccountManager, and without one fails with the system's add-account screen as the
// resolution.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashSet;
import java.util.Set;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {

		private final GoogleApiClient mClient;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mClient = new GoogleApiClient(context, callbacks, failedListener);
		}

		public Builder addApi(Api api) {
			mClient.mApis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private final Set<Api> mApis = new HashSet<Api>();
	private Account mAccount;

	private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mContext = context;
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	/**
	 * Answers inside connect(). Play services calls back later on the main thread.
	 */
	public void connect() {
		Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
		if (accounts.length > 0) {
			mAccount = accounts[0];
			mCallbacks.onConnected(null);
		} else {
			mFailedListener.onConnectionFailed(new ConnectionResult(new Intent(Settings.ACTION_ADD_ACCOUNT)));
		}
	}

	public void disconnect() {
		mAccount = null;
	}

	public boolean isConnected() {
		return mAccount != null;
	}

	/** The signed-in account, whose saved games and achievements the server keeps. */
	public String getAccountName() {
		return mAccount == null ? null : mAccount.name;
	}
}
