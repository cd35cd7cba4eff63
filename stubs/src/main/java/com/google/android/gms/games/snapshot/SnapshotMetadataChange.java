// Stand-in for Google Play services' snapshot metadata change, which no registry reached here serves.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {

	public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();
}
