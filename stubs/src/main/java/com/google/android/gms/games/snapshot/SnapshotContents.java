// Stand-in for Google Play services' snapshot contents, which no registry reached here serves: the
// bytes of one opened snapshot.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {

	byte[] mData;

	SnapshotContents(byte[] data) {
		mData = data.clone();
	}

	public byte[] readFully() throws IOException {
		return mData.clone();
	}

	public void writeBytes(byte[] content) {
		mData = content.clone();
	}
}
