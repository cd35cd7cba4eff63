// Stand-in for Google Play services' pending result, which no registry reached here serves. The
// in-memory server answers at once, so waiting hands back the answer.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {

	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public R await() {
		return mResult;
	}

	/**
	 * Never times out, unlike Play services.
	 */
	public R await(long time, TimeUnit unit) {
		return mResult;
	}
}
