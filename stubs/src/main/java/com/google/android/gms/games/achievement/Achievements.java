// Stand-in for Google Play services' achievements, which no registry reached here serves: keeps the
// ids unlocked for each account in memory, and logs each unlock.
package com.google.android.gms.games.achievement;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

public class Achievements {

	private final Set<String> mUnlocked = new HashSet<String>();

	public synchronized void unlock(GoogleApiClient client, String id) {
		mUnlocked.add(client.getAccountName() + "/" + id);
		Log.i("Achievements", "Unlocked " + id + " for " + client.getAccountName());
	}
}
