// Stand-in for Google Play services' status, which no registry reached here serves: 0 is success.
package com.google.android.gms.common.api;

public class Status {

	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	/**
	 * Play services also counts negative codes as success.
	 */
	public boolean isSuccess() {
		return mStatusCode == 0;
	}
}
