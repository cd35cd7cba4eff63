/*
 * Reads and writes game save data as Play Games snapshots named from an integer key, and allows
 * one operation at a time through mState. readSavedGames and writeSavedGames check the connection
 * and the waiting state, then run the blocking open (and, for writes, the commit) on an AsyncTask.
 * Results reach the caller only through fields, which are read once isWaiting returns true. When
 * an open or resolve reports a snapshot conflict, saveConflictData keeps both snapshots, their
 * bytes and the conflict id, and resolveConflict later uses them to pick a side. The dialog
 * helpers post AlertDialogs to the UI thread and record dismissal and selection in flags that can
 * be polled.
 */
package jp.co.melvinor.savegame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.melvinor.mtdebug.MtDebug;

public class SaveGame {

	public static final String TAG = "SaveGame";

	/**
	 * Number of resolveConflict attempts; each attempt that returns another conflict refreshes the
	 * stored snapshots before the next try, so at most three resolve calls are made.
	 */
	static private final int MAX_RESOLVE_COUNT = 3; // コンフリクト解決の試行回数

	/**
	 * mState holds one of these values; each public operation starts only from STATE_WAITING, and
	 * every path through the background tasks returns it to STATE_WAITING.
	 */
	private static final int STATE_WAITING = 0; // 実行待ち
	private static final int STATE_LOADING_STATE = 1; // セーブデータ読み込み中(セーブデータコード用)
	private static final int STATE_UPDATING_STATE = 3; // セーブデータ書き込み中(セーブデータコード用)
	private static final int STATE_RESOLVING_STATE = 4; // コンフリクト解決中(セーブデータコード用)

	private boolean DEBUG = false;
	/**
	 * When true, the background tasks show a non-cancelable progress dialog around each blocking
	 * await.
	 */
	private boolean USE_SYSTEM_DEFAULT_UI = true;

	/**
	 * Request code sent with the snapshot selection intent; the activity's onActivityResult
	 * receives it back.
	 */
	private static final int RC_SAVED_GAMES = 9009;

	/**
	 * Heap-backed buffers filled by the load or conflict paths; getLocalVersion and
	 * getServerVersion hand out their backing arrays, and clean sets both to null.
	 */
	private ByteBuffer mLocalData;
	private ByteBuffer mServerData;
	private String mConflictID;
	/**
	 * Snapshot handles kept from a conflicting result; clean does not clear them, so they stay
	 * until the next conflict replaces them.
	 */
	private Snapshot mServerSnapshot;
	private Snapshot mLocalSnapshot;
	private boolean mUseServerVersion;

	private Activity mActivity;
	/**
	 * Volatile because the AsyncTask threads write these while the caller's thread polls them
	 * through the getters.
	 */
	private volatile int mState;
	private volatile boolean mIsConflict;
	private volatile boolean mIsResolveConflictFailed;
	private volatile int mStatusCode;

	/**
	 * Created on first use and reused by every later progress dialog call.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Each flag is set false when its dialog is posted and true once the user presses a button or
	 * cancels, so a poller can wait on it.
	 */
	private boolean mIsDissmissedInfoDialog;
	private boolean mIsDissmissedConfirmDialog;
	private boolean mIsDissmissedSelectDialog;
	private boolean mIsDissmissedListViewDialog;
	private boolean mIsDissmissedSelectCancelableDialog;
	private boolean mIsCanceledConfirmDialog;

	/**
	 * Dialog results: a boolean for the confirm dialog, and zero-based indices that are -1 when
	 * nothing was picked.
	 */
	private boolean mConfirmedResult;
	private int mSelectedNum;
	private int mListViewSelectedNum;
	private int mSelectCancelableSelectedNum;
	private int mSelectCancelableSelectedButton;

	/**
	 * Default texts used by the no-argument dialog helpers.
	 */
	private String mUITitle;
	private String mUIMessage;
	private String mUIOk;
	private String mUICancel;

	private String[] mUIItems;
	private String[] mUISubItems;
	private GoogleApiClient mGoogleApiClient;
	private String mMessageUpdating = "Now update...";
	private String mMessageCommitting = "Now committing...";
	private String mMessageLoading = "Now Loading...";

	/**
	 * Upper bound for each open and commit await: 15000 milliseconds, that is 15 seconds.
	 */
	private static final long SYNC_TIME_MAX = 15000L;
	private static final TimeUnit SYNC_TIME_UNIT = TimeUnit.MILLISECONDS;

	/**
	 * Starts in STATE_WAITING with no conflict recorded; no operation is accepted until the client
	 * is connected.
	 */
	public SaveGame(Activity activity, GoogleApiClient apiClient) {
		mGoogleApiClient = apiClient;
		mActivity = activity;
		mState = STATE_WAITING;
		mIsConflict = false;
		mIsResolveConflictFailed = false;
		mUseServerVersion = false;
	}

	public boolean isConflict() {
		return mIsConflict;
	}

	public boolean isResolveConflictFailed() {
		return mIsResolveConflictFailed;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	/**
	 * Only stores the choice; resolveConflict overwrites it with its own argument.
	 */
	public void setUseServerVersion(boolean useServerVersion) {
		this.mUseServerVersion = useServerVersion;
	}

	/**
	 * Runs synchronously on the calling thread and blocks on each await with no timeout. It
	 * returns false and sets status 2 when disconnected, or 1 when another operation is running.
	 * It reuses the snapshots and conflict id saved by saveConflictData, so a conflict must have
	 * been reported first.
	 */
	public boolean resolveConflict(int appStateKey, boolean useServerVersion) {

		boolean accept = false;
		if (!isConnected()) {
			this.mStatusCode = 2;
		} else if (this.mState == STATE_WAITING) {
			this.mState = STATE_RESOLVING_STATE;
			this.mUseServerVersion = useServerVersion;
			MtDebug.info(TAG, "mUseServerVersion : " + this.mUseServerVersion);
			MtDebug.info(TAG, "mConflictID : " + this.mConflictID);
			MtDebug.info(TAG, "mServerSnapshot : " + this.mServerSnapshot);
			MtDebug.info(TAG, "mLocalSnapshot : " + this.mLocalSnapshot);

			// Example: if the first resolve returns another conflict, saveConflictData replaces
			// the id and snapshots, and the second pass resolves with those new values; after
			// three conflicted passes accept stays false.
			int count = 0;
			while ( count < MAX_RESOLVE_COUNT ) {
				try {
					MtDebug.info(TAG, "resole count = " + count);
					if (this.mUseServerVersion == true) {
						// Any status other than a conflict ends the loop as accepted, even a
						// failure; only a successful result holds an open snapshot, and it is
						// discarded here to close it.
						Snapshots.OpenSnapshotResult result = Games.Snapshots.resolveConflict(this.mGoogleApiClient, this.mConflictID, this.mServerSnapshot).await();
						if (result.getStatus().getStatusCode() != GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
							if (result.getStatus().isSuccess()) Games.Snapshots.discardAndClose(this.mGoogleApiClient, result.getSnapshot());
							accept = true;
							break;
						} else {
							saveConflictData(result);
						}
					} else {
						Snapshots.OpenSnapshotResult localResult = Games.Snapshots.resolveConflict(this.mGoogleApiClient, this.mConflictID, this.mLocalSnapshot).await();
						if (localResult.getStatus().getStatusCode() != GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
							if (localResult.getStatus().isSuccess()) Games.Snapshots.discardAndClose(this.mGoogleApiClient, localResult.getSnapshot());
							accept = true;
							break;
						} else {
							// Stores the newer conflict so the next attempt targets its id and
							// snapshot.
							saveConflictData(localResult);

							MtDebug.info(TAG, "resolveConflict : Resolving conflict failed,try again.. ");
						}
					}
				} catch (Exception e) {
					// Any exception ends the retries with accept still false; the message and the
					// outermost stack frame go to standard error.
					System.err.println(e.getClass().getName() + ": " + e.getMessage());
					System.err.println("\tat" + e.getStackTrace()[e.getStackTrace().length - 1]);
					break;
				}
				count += 1;
			}

			// Returns to waiting and clears the conflict data and buffers whether or not the
			// resolve succeeded; mStatusCode keeps its earlier value.
			this.mState = STATE_WAITING;
			clean();
			if (accept) {
				this.mIsResolveConflictFailed = false;
			} else {
				this.mIsResolveConflictFailed = true;
			}
		} else {
			this.mStatusCode = 1;
		}

		return accept;
	}

	/**
	 * When connected and idle, accepts the request and returns true at once; the load finishes
	 * later on an AsyncTask, and isWaiting returns true once it is done. A rejection sets status 2
	 * for no connection or 1 for a busy state.
	 */
	public boolean readSavedGames(int appStateKey) {

		boolean accept = false;
		if (!isConnected()) {
			this.mStatusCode = 2;
		} else if (this.mState != STATE_WAITING) {
			this.mStatusCode = 1;
		} else {
			this.mState = STATE_LOADING_STATE;
			// Clears any earlier conflict and data so the getters reflect only this load.
			clean();
			final String snapshotName = makeSnapshotName(appStateKey);

			AsyncTask<Void, Void, Void> asyncload = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					Snapshots.OpenSnapshotResult sores;

					if (USE_SYSTEM_DEFAULT_UI == true) showProgressDialog(mMessageLoading);
					// The false argument opens without creating, so a missing name yields a
					// failing status rather than a new snapshot.
					sores = Games.Snapshots.open(mGoogleApiClient, snapshotName, false).await(SYNC_TIME_MAX, SYNC_TIME_UNIT);
					if (USE_SYSTEM_DEFAULT_UI == true) dissmissProgressDialog();

					// A null result is counted as a timeout and ends the task.
					if (sores == null) {
						mStatusCode = GamesStatusCodes.STATUS_TIMEOUT;
						mState = STATE_WAITING;
						return null;
					}
					mStatusCode = sores.getStatus().getStatusCode();
					if (sores.getStatus().isSuccess()) {
						try {
							// The bytes are copied into a native-order buffer; getLocalVersion
							// later returns its backing array.
							byte[] localBytes = sores.getSnapshot().getSnapshotContents().readFully();
							if (localBytes != null) {
								mLocalData = ByteBuffer.allocate(localBytes.length);
								mLocalData.order(ByteOrder.nativeOrder());
								mLocalData.put(localBytes);
								MtDebug.info(TAG,  "local data is " + fromByteBufferToUTF8String(mLocalData)  );
							}
						} catch (IOException e) {
							MtDebug.info(TAG, "Exception reading snapshot when loading: " + e.getMessage());
						}
						// Nothing is committed on a read, so the snapshot is discarded to close
						// it.
						Games.Snapshots.discardAndClose(mGoogleApiClient, sores.getSnapshot());
					} else {
						if (sores.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
							// On a conflict both versions are stored and isConflict becomes true;
							// the caller then picks a side through resolveConflict.
							saveConflictData(sores);
							MtDebug.info(TAG, "ReadSavedGames : open snapshot conflicted when loading! ");
						} else {
							MtDebug.info(TAG, "ReadSavedGames : open snapshot failed when loading! ");
						}
					}
					// Set last, after the status and data, so a caller that sees isWaiting reads
					// this load's outcome.
					mState = STATE_WAITING;
					return null;
				}
			};

			asyncload.execute();
			accept = true;
		}

		return accept;
	}

	/**
	 * Returns the backing array of the buffer; null when no load or conflict has filled it.
	 */
	public byte[] getLocalVersion() {
		if (null == this.mLocalData) {
			MtDebug.info(TAG, "[mediator] local data is null.");
			return null;
		}
		return this.mLocalData.array();
	}

	public byte[] getServerVersion() {
		if (null == this.mServerData) {
			MtDebug.info(TAG, "[mediator] server data is null.");
			return null;
		}
		return this.mServerData.array();
	}

	/**
	 * Same acceptance rules and status codes as readSavedGames. The open creates the snapshot when
	 * the name is missing, then the bytes are written and committed with no metadata change.
	 */
	public boolean writeSavedGames(final int appStateKey, final byte[] serverVersion) {

		boolean accept = false;
		if (!isConnected()) {
			this.mStatusCode = 2;
		} else if (this.mState != SaveGame.STATE_WAITING) {
			this.mStatusCode = 1;
		} else {
			// Clears before the state changes, so conflict data from an earlier call is gone once
			// the write is accepted.
			this.clean();
			this.mState = SaveGame.STATE_UPDATING_STATE;
			final String snapshotName = this.makeSnapshotName(appStateKey);

			AsyncTask<Void, Void, Void> asyncwrite = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					Snapshots.OpenSnapshotResult sores;

					if (USE_SYSTEM_DEFAULT_UI == true) showProgressDialog(mMessageUpdating);
					sores = Games.Snapshots.open(mGoogleApiClient, snapshotName, true).await(SYNC_TIME_MAX, SYNC_TIME_UNIT);
					if (USE_SYSTEM_DEFAULT_UI == true) dissmissProgressDialog();

					if (sores == null) {
						mStatusCode = GamesStatusCodes.STATUS_TIMEOUT;
						mState = SaveGame.STATE_WAITING;
						return null;
					}
					mStatusCode = sores.getStatus().getStatusCode();
					if (sores.getStatus().isSuccess()) {
						mState = SaveGame.STATE_UPDATING_STATE;
						if (USE_SYSTEM_DEFAULT_UI == true) showProgressDialog(mMessageCommitting);
						// The whole contents are replaced by serverVersion.
						sores.getSnapshot().getSnapshotContents().writeBytes(serverVersion);
						Snapshots.CommitSnapshotResult cores = Games.Snapshots.commitAndClose(mGoogleApiClient, sores.getSnapshot(), SnapshotMetadataChange.EMPTY_CHANGE).await(SYNC_TIME_MAX,
								SYNC_TIME_UNIT);
						if (USE_SYSTEM_DEFAULT_UI == true) dissmissProgressDialog();
						// The state is reset only after the commit's status code is set, so a caller
						// that sees isWaiting() reads the commit's result.
						if (cores == null) {
							mStatusCode = GamesStatusCodes.STATUS_TIMEOUT;
							mState = SaveGame.STATE_WAITING;
							return null;
						}
						mStatusCode = cores.getStatus().getStatusCode();
						if (cores.getStatus().isSuccess()) {
							// This copy into a buffer feeds only the log line below.
							ByteBuffer sendData = ByteBuffer.allocate(serverVersion.length);
							sendData.order(ByteOrder.nativeOrder());
							sendData.put(serverVersion);
							MtDebug.info(TAG, "local data is " + fromByteBufferToUTF8String(sendData));
							MtDebug.info(TAG, "data.length = " + serverVersion.length);
							MtDebug.info(TAG, "writeSavedGame : commit success! commit data is -> " + toUTF8String(serverVersion));
						} else {
							// A conflicting commit is only logged; unlike the open path, nothing
							// is stored for resolveConflict.
							if (cores.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
								MtDebug.info(TAG, "WriteSavedGames : commit to snapshot conflicted when writing! ");
							} else {
								MtDebug.info(TAG, "WriteSavedGames : commit to snapshot failed when writing! ");
							}
						}
					} else {
						if (sores.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
							// On an open conflict both snapshots are stored so resolveConflict can
							// be called; the bytes are not written in this case.
							saveConflictData(sores);
							MtDebug.info(TAG, "WriteSavedGames : open snapshot conflicted when writing! ");
						} else {
							MtDebug.info(TAG, "WriteSavedGames : open snapshot failed when writing! ");
						}
					}
					mState = SaveGame.STATE_WAITING;
					return null;
				}
			};

			MtDebug.info(TAG, "---begin async write---");
			asyncwrite.execute();
			accept = true;
		}

		return accept;
	}

	/**
	 * Does nothing unless the status is a snapshot conflict. It clears earlier data and marks the
	 * conflict. It keeps the result's snapshot as the server side, the conflicting one as the
	 * local side, and the conflict id, then copies each side's bytes. A read failure on one side
	 * leaves that buffer null while the other may still be filled.
	 */
	private void saveConflictData(final Snapshots.OpenSnapshotResult sores) {
		if (sores.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
			this.clean();

			this.mIsConflict = true;
			this.mServerSnapshot = sores.getSnapshot();
			this.mLocalSnapshot = sores.getConflictingSnapshot();
			this.mConflictID = sores.getConflictId();

			try {
				byte[] localBytes = mLocalSnapshot.getSnapshotContents().readFully();
				if (localBytes != null) {
					mLocalData = ByteBuffer.allocate(localBytes.length);
					mLocalData.order(ByteOrder.nativeOrder());
					mLocalData.put(localBytes);
				}
			} catch (IOException e) {
				MtDebug.info(TAG, "saveConflictData : save local data failed when conflict occurs!");
			}
			try {
				byte[] serverBytes = mServerSnapshot.getSnapshotContents().readFully();
				if (serverBytes != null) {
					mServerData = ByteBuffer.allocate(serverBytes.length);
					mServerData.order(ByteOrder.nativeOrder());
					mServerData.put(serverBytes);
				}
			} catch (IOException e) {
				MtDebug.info(TAG, "saveConflictData : save server data failed when conflict occurs!");
			}
		}
	}

	/**
	 * Example: key 7 gives "Snapshot-7"; load, write and resolve with the same key all address the
	 * same snapshot.
	 */
	private String makeSnapshotName(int appStateKey) {
		return "Snapshot-" + appStateKey;
	}

	/**
	 * Also false when no client was passed to the constructor.
	 */
	public boolean isConnected() {
		return ((mGoogleApiClient != null) && (mGoogleApiClient.isConnected()));
	}

	public int getMaxDataSize() {
		return Games.Snapshots.getMaxDataSize(mGoogleApiClient);
	}

	public void showSavedGamesUI() {
		// Title "Saved Games", with the add and delete buttons allowed; -1 is the library's value
		// for no display limit.
		Intent intent = Games.Snapshots.getSelectSnapshotIntent(mGoogleApiClient, "Saved Games", true, true, -1);
		mActivity.startActivityForResult(intent, RC_SAVED_GAMES);
	}

	/**
	 * Buffers from ByteBuffer.allocate, as used here, are array-backed and take the first branch,
	 * which returns the backing array itself.
	 */
	private byte[] fromByteBufferToByteArray(ByteBuffer buffer) {
		if (buffer.hasArray()) {
			return buffer.array();
		} else {
			byte[] ret = new byte[buffer.capacity()];
			buffer.get(ret);
			return ret;
		}
	}

	private String fromByteBufferToUTF8String(ByteBuffer buffer) {
		return toUTF8String(fromByteBufferToByteArray(buffer));
	}

	private String toUTF8String(byte[] octets) {
		return new String(octets, Charset.forName("UTF-8"));
	}

	/**
	 * Leaves the snapshot fields and mState untouched.
	 */
	private void clean() {
		mIsConflict = false;
		mLocalData = null;
		mServerData = null;
		mConflictID = null;
	}

	public boolean isWaiting() {
		return (this.mState == STATE_WAITING);
	}

	private void showProgressDialog() {
		showProgressDialog(mUIMessage);
	}

	/**
	 * Posts to the UI thread, so the AsyncTask threads can call it; the user cannot dismiss the
	 * dialog, and it stays until dissmissProgressDialog runs.
	 */
	private void showProgressDialog(final String msg) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog == null) mProgressDialog = new ProgressDialog(mActivity);
				mProgressDialog.setMessage(msg);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		});
	}

	/**
	 * Also posted, so on the UI thread it runs after the show posted before it.
	 */
	private void dissmissProgressDialog() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) mProgressDialog.dismiss();
			}
		});
	}

	private void showProgressDialogBinding(final String pMessage) {
		showProgressDialog(pMessage);
	}

	private void showInfoDialog() {
		showInfoDialog(mUIMessage, mUITitle, mUIOk);
	}

	/**
	 * The flag is reset before posting, so a poller sees false until OK or back is pressed.
	 */
	private void showInfoDialog(final String pMessage, final String pTitle, final String pOk) {
		mIsDissmissedInfoDialog = false;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle(pTitle);
				builder.setMessage(pMessage);
				builder.setPositiveButton(pOk, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mIsDissmissedInfoDialog = true;
					}
				});
				builder.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mIsDissmissedInfoDialog = true;
					}
				});
				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(false);
				alert.show();
			}
		});
	}

	private void showConfirmDialog() {
		showConfirmDialog(mUIMessage, mUITitle, mUIOk, mUICancel);
	}

	/**
	 * Both flags are reset first. OK gives the result true and the negative button gives false;
	 * back also sets the canceled flag and gives false.
	 */
	private void showConfirmDialog(final String pMessage, final String pTitle, final String pOk, final String pCancel) {
		mIsDissmissedConfirmDialog = false;
		mIsCanceledConfirmDialog = false;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setCancelable(true);
				builder.setTitle(pTitle);
				builder.setMessage(pMessage);
				builder.setPositiveButton(pOk, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mIsDissmissedConfirmDialog = true;
						mConfirmedResult = true;
					}
				});
				builder.setNegativeButton(pCancel, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mIsDissmissedConfirmDialog = true;
						mConfirmedResult = false;
					}
				});
				builder.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mIsCanceledConfirmDialog = true;
						mIsDissmissedConfirmDialog = true;
						mConfirmedResult = false;
					}
				});

				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(false);
				alert.show();
			}
		});
	}

	private void showSelectDialog() {
		showSelectDialog(mUITitle, mUIOk, mUIItems);
	}

	/**
	 * The selection starts at -1 with no item checked. Tapping an item only records its index, and
	 * the dialog closes on OK; back resets the index to -1.
	 */
	private void showSelectDialog(final String pTitle, final String pOk, final String[] pItems) {
		mIsDissmissedSelectDialog = false;
		mSelectedNum = -1;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setCancelable(true);
				builder.setTitle(pTitle);
				builder.setSingleChoiceItems(pItems, -1, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelectedNum = which;
					}
				});
				builder.setPositiveButton(pOk, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mIsDissmissedSelectDialog = true;
					}
				});
				builder.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mSelectedNum = -1;
						mIsDissmissedSelectDialog = true;
					}
				});
				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(false);
				alert.show();
			}
		});
	}

	private void showListViewDialog() {
		showListViewDialog(mUITitle, mUIOk, mUIItems, mUISubItems);
	}

	/**
	 * pSubitems needs at least as many entries as pItems, since each index is read from both
	 * arrays.
	 */
	private void showListViewDialog(final String pTitle, final String pOk, final String[] pItems, final String[] pSubitems) {

		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < pItems.length; i++) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("item", pItems[i]);
			data.put("subitem", pSubitems[i]);
			dataList.add(data);
		}

		SimpleAdapter adapter = new SimpleAdapter(mActivity, dataList, android.R.layout.simple_list_item_2, new String[] { "item", "subitem" }, new int[] { android.R.id.text1,
				android.R.id.text2 });

		final ListView listview = new ListView(mActivity);

		// Resolves the theme's activated highlight color and uses it both as the row selector and
		// as the background of the selected row.
		TypedValue colorActivatedHighlight = new TypedValue();
		mActivity.getTheme().resolveAttribute(android.R.attr.colorActivatedHighlight, colorActivatedHighlight, true);
		final int color = ContextCompat.getColor(mActivity.getBaseContext(), colorActivatedHighlight.resourceId);
		listview.setSelector(new PaintDrawable(color));

		listview.setItemsCanFocus(true);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // 1つだけ選択できるように。
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> items, View row, int position, long id) {
				Log.i(TAG, "onItemClick: position = " + position);
				mListViewSelectedNum = position;
			}
		});

		// Reset just before posting, so the later setSelection call on the UI thread reads this
		// value unless a row was clicked first.
		mIsDissmissedListViewDialog = false;
		mListViewSelectedNum = -1;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setCancelable(true);
				builder.setTitle(pTitle);
				builder.setView(listview);
				builder.setPositiveButton(pOk, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mIsDissmissedListViewDialog = true;
					}
				});
				builder.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mListViewSelectedNum = -1;
						mIsDissmissedListViewDialog = true;
					}
				});

				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(false);
				alert.show();

				listview.setSelection(mListViewSelectedNum);
				View view = listview.getSelectedView();
				if (view != null) {
					view.setBackgroundColor(color);
				} else {
					Log.i(TAG, "getSelectedView() == null");
				}
			}
		});
	}

	private void showSelectCancelableDialog() {
		showSelectCancelableDialog(mUITitle, mUIOk, mUICancel, mUIItems);
	}

	/**
	 * The button value is 0 for OK, 1 for the negative button, and stays -1 when back cancels the
	 * dialog; unlike showSelectDialog, the chosen item index is kept on cancel.
	 */
	private void showSelectCancelableDialog(final String pTitle, final String pOk, final String pCancel, final String[] pItems) {
		mIsDissmissedSelectCancelableDialog = false;
		mSelectCancelableSelectedNum = -1;
		mSelectCancelableSelectedButton = -1;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setCancelable(true);
				builder.setTitle(pTitle);
				builder.setSingleChoiceItems(pItems, -1, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelectCancelableSelectedNum = which;
					}
				});
				builder.setPositiveButton(pOk, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelectCancelableSelectedButton = 0;
						mIsDissmissedSelectCancelableDialog = true;
					}
				});
				builder.setNegativeButton(pCancel, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelectCancelableSelectedButton = 1;
						mIsDissmissedSelectCancelableDialog = true;
					}
				});
				builder.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mIsDissmissedSelectCancelableDialog = true;
					}
				});
				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(false);
				alert.show();
			}
		});
	}

}
