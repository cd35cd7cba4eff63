// Stand-in for Google Play services' Drive entry point, which no registry reached here serves: saved
// games are kept in the player's Drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;

public final class Drive {

	public static final Api API = new Api();
}
