// Stand-in for Google Play services' games entry point, which no registry reached here serves; the
// game's server is not rebuilt, and an in-memory one stands in for it.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {

	public static final Api API = new Api();
	public static final Achievements Achievements = new Achievements();
	public static final Snapshots Snapshots = new Snapshots();
}
