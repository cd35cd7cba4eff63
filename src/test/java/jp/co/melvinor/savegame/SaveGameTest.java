/*
 * Checks SaveGame's snapshot writes, reads and conflict handling on a signed-in client, its size
 * limit and saved-games screen, and the dialogs whose answers the game reads from private fields.
 * Background work of every AsyncTask is held in a paused executor, so a test sees the operation
 * still pending; finish then runs it and idles the main looper, after which isWaiting turns true
 * as the game polls for. A key's snapshot is named "Snapshot-" plus the key, which lets tests open
 * it directly to look at what was committed or to play another device.
 */
package jp.co.melvinor.savegame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.melvinor.palmrjp.OverrideActivity;

import static jp.co.melvinor.palmrjp.UnityHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {

	/**
	 * Tasks queued here run only on runAll, which keeps each operation pending until the test lets
	 * it finish.
	 */
	private final PausedExecutorService mBackground = new PausedExecutorService();
	private OverrideActivity mActivity;
	private SaveGame mSaveGame;
	private GoogleApiClient mClient;

	@Before
	public void setUp() throws Exception {
		// Set before launch so that every task SaveGame starts afterwards goes through the paused
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(mBackground);
		mActivity = launch().get();
		mSaveGame = field(mActivity, "mSaveGame");
		mClient = mActivity.getGameHelper().getApiClient();
	}

	/** Lets the background work run, polling isWaiting() as the game does. */
	private void finish() {
		// Right after a start the operation is pending, so isWaiting is false; true means it has
		// finished and its result can be read.
		assertFalse(mSaveGame.isWaiting());
		mBackground.runAll();
		// Idling the main looper lets the task's completion, posted there, run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mSaveGame.isWaiting());
	}

	private void write(int key, String text) {
		assertTrue(mSaveGame.writeSavedGames(key, text.getBytes()));
		finish();
		assertEquals(GamesStatusCodes.STATUS_OK, mSaveGame.getStatusCode());
	}

	private String read(int key) {
		assertTrue(mSaveGame.readSavedGames(key));
		finish();
		byte[] local = mSaveGame.getLocalVersion();
		return local == null ? null : new String(local);
	}

	@Test
	public void writeCommitsTheBytes() throws Exception {
		// Before sign-in a write is refused at once, with status code 2.
		assertFalse(mSaveGame.writeSavedGames(7, "seven".getBytes()));
		assertEquals(2, mSaveGame.getStatusCode());

		signIn(mActivity);
		assertTrue(mSaveGame.writeSavedGames(7, "seven".getBytes()));
		// A second write while the first is pending is refused with status code 1, and the first
		// still finishes with STATUS_OK.
		assertFalse(mSaveGame.writeSavedGames(7, "busy".getBytes()));
		assertEquals(1, mSaveGame.getStatusCode());
		finish();
		assertEquals(GamesStatusCodes.STATUS_OK, mSaveGame.getStatusCode());
		// Opened without creating, so the assertion reads what the write committed.
		Snapshot stored = Games.Snapshots.open(mClient, "Snapshot-7", false).await().getSnapshot();
		assertArrayEquals("seven".getBytes(), stored.getSnapshotContents().readFully());
	}

	@Test
	public void readGivesTheBytesLastWritten() {
		signIn(mActivity);
		write(8, "eight");
		// The second write replaces the first, so the read gives "eight again".
		write(8, "eight again");
		assertEquals("eight again", read(8));
		assertEquals(GamesStatusCodes.STATUS_OK, mSaveGame.getStatusCode());

		// Key 404 was never written, so the read finds no snapshot: the local version is null and
		// the status is SNAPSHOT_NOT_FOUND.
		assertNull(read(404));
		assertEquals(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, mSaveGame.getStatusCode());
	}

	/** The test plays a second device that commits from a snapshot opened before the game's write. */
	private void conflict(String server, String other) throws Exception {
		// Opened before the game's write, so its later commit is stale and is answered with
		// STATUS_SNAPSHOT_CONFLICT.
		Snapshot stale = Games.Snapshots.open(mClient, "Snapshot-9", true).await().getSnapshot();
		write(9, server);
		stale.getSnapshotContents().writeBytes(other.getBytes());
		assertEquals(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT,
				Games.Snapshots.commitAndClose(mClient, stale, SnapshotMetadataChange.EMPTY_CHANGE).await().getStatus().getStatusCode());
		read(9);
		// The next read reports the conflict, with the other device's bytes as the local version
		// and the game's write as the server version.
		assertTrue(mSaveGame.isConflict());
		assertEquals(other, new String(mSaveGame.getLocalVersion()));
		assertEquals(server, new String(mSaveGame.getServerVersion()));
	}

	@Test
	public void conflictIsResolvedToTheChosenSide() throws Exception {
		signIn(mActivity);
		conflict("server", "other device");
		// setUseServerVersion(false) is set before both resolves, yet true yields the server's
		// bytes and false the other device's, so the second argument picks the side.
		mSaveGame.setUseServerVersion(false);
		assertTrue(mSaveGame.resolveConflict(9, true));
		assertEquals("server", read(9));
		// After resolving, a read finds no conflict.
		assertFalse(mSaveGame.isConflict());

		conflict("server again", "other device again");
		mSaveGame.setUseServerVersion(false);
		assertTrue(mSaveGame.resolveConflict(9, false));
		assertEquals("other device again", read(9));
	}

	@Test
	public void resolveFollowsAConflictThatCameInMeanwhile() throws Exception {
		signIn(mActivity);
		// Opened before the conflict is made, so its commit adds a further conflict after the game
		// has read the first; resolveConflict must still succeed and keep the server's bytes.
		Snapshot third = Games.Snapshots.open(mClient, "Snapshot-9", true).await().getSnapshot();
		conflict("server", "other device");
		third.getSnapshotContents().writeBytes("third device".getBytes());
		Games.Snapshots.commitAndClose(mClient, third, SnapshotMetadataChange.EMPTY_CHANGE).await();
		assertTrue(mSaveGame.resolveConflict(9, true));
		assertEquals("server", read(9));
	}

	@Test
	public void maxDataSizeAndSavedGamesScreen() {
		signIn(mActivity);
		// 3 * 1024 * 1024 is 3,145,728 bytes.
		assertEquals(3 * 1024 * 1024, mSaveGame.getMaxDataSize());
		mSaveGame.showSavedGamesUI();
		ShadowActivity.IntentForResult screen = shadowOf(mActivity).getNextStartedActivityForResult();
		// The screen is started for result under request code 9009, titled "Saved Games".
		assertEquals(9009, screen.requestCode);
		assertEquals("Saved Games", screen.intent.getStringExtra("title"));
	}

	/**
	 * Reflection looks up the private method by the arguments' runtime classes, so each argument
	 * must be exactly the declared parameter type, for example String or String[]; boxed or
	 * subclass values would not match. Idling the main looper lets a dialog posted there be shown
	 * before it is looked up.
	 */
	private AlertDialog show(String method, Object... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = args[i].getClass();
		}
		call(mSaveGame, method, types, args);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Clicking a button runs its listener, and idling lets any work it posts to the main looper
	 * finish before the fields are read.
	 */
	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dialogsHandTheAnswerToTheGame() throws Exception {
		String[] items = { "a", "b", "c" };
		press(show("showInfoDialog", "message", "title", "OK"), AlertDialog.BUTTON_POSITIVE);
		// Field names are spelled as SaveGame declares them.
		assertTrue(field(mSaveGame, "mIsDissmissedInfoDialog"));

		press(show("showConfirmDialog", "message", "title", "OK", "Cancel"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(field(mSaveGame, "mIsDissmissedConfirmDialog"));
		assertTrue(field(mSaveGame, "mConfirmedResult"));
		// Cancelling instead of pressing a button sets the canceled flag and leaves the confirmed
		// result false.
		show("showConfirmDialog", "message", "title", "OK", "Cancel").cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(field(mSaveGame, "mIsCanceledConfirmDialog"));
		assertFalse(field(mSaveGame, "mConfirmedResult"));

		AlertDialog select = show("showSelectDialog", "title", "OK", items);
		// The item chosen before OK is what the dialog stores: index 1.
		shadowOf(select).clickOnItem(1);
		press(select, AlertDialog.BUTTON_POSITIVE);
		assertTrue(field(mSaveGame, "mIsDissmissedSelectDialog"));
		assertEquals(1, (int) field(mSaveGame, "mSelectedNum"));

		AlertDialog list = show("showListViewDialog", "title", "OK", items, new String[] { "x", "y", "z" });
		ListView listView = (ListView) shadowOf(list).getView();
		// The list dialog's choice comes from its ListView; position 2 is stored as the selection.
		listView.performItemClick(null, 2, 2);
		press(list, AlertDialog.BUTTON_POSITIVE);
		assertTrue(field(mSaveGame, "mIsDissmissedListViewDialog"));
		assertEquals(2, (int) field(mSaveGame, "mListViewSelectedNum"));

		AlertDialog cancelable = show("showSelectCancelableDialog", "title", "OK", "Cancel", items);
		shadowOf(cancelable).clickOnItem(0);
		// The negative button still dismisses, keeping the checked item 0 and recording button 1.
		press(cancelable, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(field(mSaveGame, "mIsDissmissedSelectCancelableDialog"));
		assertEquals(0, (int) field(mSaveGame, "mSelectCancelableSelectedNum"));
		assertEquals(1, (int) field(mSaveGame, "mSelectCancelableSelectedButton"));

		// Each call is followed by an idle so that anything it posted to the main looper has run
		// before the check.
		call(mSaveGame, "showProgressDialog", new Class<?>[] { String.class }, "Now Loading...");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		call(mSaveGame, "dissmissProgressDialog", new Class<?>[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
	}
}
