// Stand-in for Google Play services' saved games, which no registry reached here serves; the game's
// server is not rebuilt. A small server held in memory keeps each account's snapshots by name, with
// their bytes and a version, and keeps a commit made from an outdated version as a conflict until it
// is resolved. Resolving a conflict that a newer one has replaced hands back the newer one.
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

public class Snapshots {

	public static class OpenSnapshotResult {

		private final Status mStatus;
		private final Snapshot mSnapshot;
		private final Snapshot mConflictingSnapshot;
		private final String mConflictId;

		OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot, String conflictId) {
			mStatus = new Status(statusCode);
			mSnapshot = snapshot;
			mConflictingSnapshot = conflictingSnapshot;
			mConflictId = conflictId;
		}

		public Status getStatus() {
			return mStatus;
		}

		public Snapshot getSnapshot() {
			return mSnapshot;
		}

		public Snapshot getConflictingSnapshot() {
			return mConflictingSnapshot;
		}

		public String getConflictId() {
			return mConflictId;
		}
	}

	public static class CommitSnapshotResult {

		private final Status mStatus;

		CommitSnapshotResult(int statusCode) {
			mStatus = new Status(statusCode);
		}

		public Status getStatus() {
			return mStatus;
		}
	}

	/** The server's copy of one snapshot, and a commit that came in against an older version. */
	private static class Stored {
		byte[] data = new byte[0];
		int version;
		Snapshot conflicting;
		String conflictId;
	}

	private static final int MAX_DATA_SIZE = 3 * 1024 * 1024;

	private final Map<String, Stored> mStore = new HashMap<String, Stored>();
	private int mConflictCount;

	public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
		Stored stored = mStore.get(key(client, name));
		if (stored == null && createIfNotFound) {
			stored = new Stored();
			mStore.put(key(client, name), stored);
		}
		if (stored == null) {
			return opened(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null, null);
		}
		Snapshot snapshot = new Snapshot(name, stored.version, stored.data);
		if (stored.conflictId != null) {
			return opened(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, snapshot, stored.conflicting, stored.conflictId);
		}
		return opened(GamesStatusCodes.STATUS_OK, snapshot, null, null);
	}

	public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		Stored stored = mStore.get(key(client, snapshot.mName));
		if (stored.version != snapshot.mVersion) {
			stored.conflicting = snapshot;
			stored.conflictId = snapshot.mName + "#" + (++mConflictCount);
			return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT));
		}
		store(stored, snapshot);
		snapshot.getSnapshotContents().mClosed = true;
		return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult(GamesStatusCodes.STATUS_OK));
	}

	public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		Stored stored = mStore.get(key(client, snapshot.mName));
		if (stored != null && stored.conflictId != null && !stored.conflictId.equals(conflictId)) {
			return open(client, snapshot.mName, false);
		}
		if (stored == null || conflictId == null || !conflictId.equals(stored.conflictId)) {
			return opened(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT_MISSING, null, null, null);
		}
		stored.conflicting = null;
		stored.conflictId = null;
		store(stored, snapshot);
		return opened(GamesStatusCodes.STATUS_OK, new Snapshot(snapshot.mName, stored.version, stored.data), null, null);
	}

	/** The snapshot is closed and nothing of it is kept. */
	public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
		snapshot.getSnapshotContents().mClosed = true;
	}

	/** Each account's snapshots are kept apart. */
	private static String key(GoogleApiClient client, String name) {
		return client.getAccountName() + "/" + name;
	}

	private static void store(Stored stored, Snapshot snapshot) {
		stored.data = snapshot.getSnapshotContents().mData.clone();
		stored.version++;
	}

	private static PendingResult<OpenSnapshotResult> opened(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot, String conflictId) {
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(statusCode, snapshot, conflictingSnapshot, conflictId));
	}

	/**
	 * Always 3 MB here, whatever the client; the real call can report a larger limit.
	 */
	public int getMaxDataSize(GoogleApiClient client) {
		return MAX_DATA_SIZE;
	}

	public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
		return new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
				.putExtra("title", title)
				.putExtra("allowAddButton", allowAddButton)
				.putExtra("allowDelete", allowDelete)
				.putExtra("maxSnapshots", maxSnapshots);
	}
}
