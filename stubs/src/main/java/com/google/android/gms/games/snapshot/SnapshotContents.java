// Stand-in for Google Play services' snapshot contents, which no registry reached here serves: the
// bytes of one opened snapshot, which can no longer be used once it is closed.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {

	byte[] mData;
	boolean mClosed;

	SnapshotContents(byte[] data) {
		mData = data.clone();
	}

	public byte[] readFully() throws IOException {
		if (mClosed) throw new IOException("closed");
		return mData.clone();
	}

	public void writeBytes(byte[] content) {
		if (mClosed) throw new IllegalStateException("closed");
		mData = content.clone();
	}
}
