// Stand-in for Google Play services' snapshot, which no registry reached here serves: a saved game
// as opened, with the version of the server's copy that it was opened at.
package com.google.android.gms.games.snapshot;

public class Snapshot {

	final String mName;
	final int mVersion;
	private final SnapshotContents mContents;

	Snapshot(String name, int version, byte[] data) {
		mName = name;
		mVersion = version;
		mContents = new SnapshotContents(data);
	}

	public SnapshotContents getSnapshotContents() {
		return mContents;
	}
}
