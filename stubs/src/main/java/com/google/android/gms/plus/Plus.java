// Stand-in for Google Play services' Plus entry point, which no registry reached here serves.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {

	public static final Api API = new Api();
}
