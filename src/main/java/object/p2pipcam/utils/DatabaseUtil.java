/*
 * Wraps one SQLite database, camera.db, with six tables keyed by camera ID: the camera list, a
 * copy of it with a status column, pictures and videos, first pictures, presets by position, and
 * flow records. open() must run before any other method, since they all use mDb, and close() ends
 * that session. Camera rows are saved per ID by update-then-insert, while pictures, first pictures
 * and presets are plain inserts, so one ID can have many of those rows. Changes to a camera are
 * written to both camera tables, and the boolean results only report the camera table.
 */
package object.p2pipcam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The local database: the account's cameras, their last known status, the pictures and videos
 * taken of each camera, the first picture of each camera, the preset pictures and the flow
 * records. Calls between open() and close() only.
 */
public class DatabaseUtil {
	private static final String DATABASE_NAME = "camera.db";
	/**
	 * onUpgrade does nothing, so raising this number runs no migration and the old tables are kept
	 * as they are.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_CAMERA = "camera";
	private static final String TABLE_CAMERA_STATUS = "camerastatus";
	private static final String TABLE_VIDEO_PICTURE = "videopicture";
	private static final String TABLE_FIRST_PIC = "firstpic";
	private static final String TABLE_PRESENT = "present";
	private static final String TABLE_FLOW = "flowcurrent";

	private static final String KEY_ID = "_id";
	private static final String KEY_NAME = "name";
	private static final String KEY_DID = "did";
	private static final String KEY_USER = "user";
	private static final String KEY_PWD = "pwd";
	private static final String KEY_STATUS = "status";
	private static final String KEY_FILEPATH = "filepath";
	private static final String KEY_TYPE = "type";
	private static final String KEY_DATE = "date";
	private static final String KEY_POSITION = "position";
	private static final String KEY_FLOW = "flow";

	/**
	 * Values of the type column; queries and deletes match them exactly.
	 */
	private static final String TYPE_PICTURE = "picture";
	private static final String TYPE_VIDEO = "video";

	private final Context context;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Creates all six tables the first time the database is opened.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The ID column has no unique constraint; one row per ID is kept only by putCamera.
			db.execSQL("create table " + TABLE_CAMERA + " (" + KEY_ID
					+ " integer primary key autoincrement, " + KEY_NAME
					+ " text, " + KEY_DID + " text not null, " + KEY_USER
					+ " text, " + KEY_PWD + " text)");
			// Same columns as the camera table plus a text status.
			db.execSQL("create table " + TABLE_CAMERA_STATUS + " (" + KEY_ID
					+ " integer primary key autoincrement, " + KEY_NAME
					+ " text, " + KEY_DID + " text not null, " + KEY_USER
					+ " text, " + KEY_PWD + " text, " + KEY_STATUS + " text)");
			db.execSQL("create table " + TABLE_VIDEO_PICTURE + " (" + KEY_ID
					+ " integer primary key autoincrement, " + KEY_DID
					+ " text not null, " + KEY_FILEPATH + " text, " + KEY_TYPE
					+ " text, " + KEY_DATE + " text)");
			db.execSQL("create table " + TABLE_FIRST_PIC + " (" + KEY_ID
					+ " integer primary key autoincrement, " + KEY_DID
					+ " text not null, " + KEY_FILEPATH + " text)");
			db.execSQL("create table " + TABLE_PRESENT + " (" + KEY_ID
					+ " integer primary key autoincrement, " + KEY_DID
					+ " text not null, " + KEY_POSITION + " text, "
					+ KEY_FILEPATH + " text)");
			// Flow records store an integer per camera ID.
			db.execSQL("create table " + TABLE_FLOW + " (" + KEY_ID
					+ " integer primary key autoincrement, " + KEY_DID
					+ " text not null, " + KEY_FLOW + " integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DatabaseUtil(Context context) {
		this.context = context;
	}

	public DatabaseUtil open() {
		// getWritableDatabase creates the file and runs onCreate on first use; a new helper is
		// made on every open.
		mDbHelper = new DatabaseHelper(context);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Closing the helper also closes mDb; open must run again before any further call.
		mDbHelper.close();
	}

	private ContentValues cameraValues(String name, String did, String user,
			String pwd) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_DID, did);
		values.put(KEY_USER, user);
		values.put(KEY_PWD, pwd);
		return values;
	}

	// 一个did只保存一行：已有则更新
	private void putCamera(String table, ContentValues values, String did) {
		// Update first and insert only when no row matched: saving "cam1" twice leaves one row
		// holding the second values. If several rows already share the ID, all of them are
		// updated.
		if (mDb.update(table, values, KEY_DID + "=?", new String[] { did }) == 0) {
			mDb.insert(table, null, values);
		}
	}

	public void createCamera(String name, String did, String user, String pwd) {
		Log.i("info", "DatabaseUtil createCamera did:" + did);
		putCamera(TABLE_CAMERA, cameraValues(name, did, user, pwd), did);
	}

	public void createCameraStatus(String name, String did, String user,
			String pwd, String status) {
		// Same upsert as createCamera, with the status added.
		ContentValues values = cameraValues(name, did, user, pwd);
		values.put(KEY_STATUS, status);
		putCamera(TABLE_CAMERA_STATUS, values, did);
	}

	public boolean deleteCamera(String did) {
		// Removes the camera from both tables; the result only tells whether the camera table had
		// a row.
		String[] args = new String[] { did };
		mDb.delete(TABLE_CAMERA_STATUS, KEY_DID + "=?", args);
		return mDb.delete(TABLE_CAMERA, KEY_DID + "=?", args) > 0;
	}

	public boolean updateCamera(String oldDid, String name, String did,
			String user, String pwd) {
		// Rewrites name, ID, user and password of the rows found by oldDid in both tables;
		// pictures, first pictures, presets and flow rows keyed by oldDid are left unchanged.
		ContentValues values = cameraValues(name, did, user, pwd);
		String[] args = new String[] { oldDid };
		mDb.update(TABLE_CAMERA_STATUS, values, KEY_DID + "=?", args);
		return mDb.update(TABLE_CAMERA, values, KEY_DID + "=?", args) > 0;
	}

	public boolean updateCameraUser(String did, String name, String pwd) {
		// Only name and password change; the user stays as stored.
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_PWD, pwd);
		String[] args = new String[] { did };
		mDb.update(TABLE_CAMERA_STATUS, values, KEY_DID + "=?", args);
		return mDb.update(TABLE_CAMERA, values, KEY_DID + "=?", args) > 0;
	}

	// 列：0 _id, 1 name, 2 did, 3 user, 4 pwd
	public Cursor fetchAllCameras() {
		// Sorted by _id, which an update keeps, so cameras stay in the order they were first
		// saved.
		return mDb.query(TABLE_CAMERA, new String[] { KEY_ID, KEY_NAME,
				KEY_DID, KEY_USER, KEY_PWD }, null, null, null, null, KEY_ID);
	}

	// 列：0 _id, 1 name, 2 did, 3 user, 4 pwd, 5 status
	public Cursor getAllCamera() {
		// Same order as fetchAllCameras, read from the table with the status column.
		return mDb.query(TABLE_CAMERA_STATUS, new String[] { KEY_ID, KEY_NAME,
				KEY_DID, KEY_USER, KEY_PWD, KEY_STATUS }, null, null, null,
				null, KEY_ID);
	}

	// 列：0 did, 1 pwd
	public Cursor getPwdCamera() {
		// Only ID and password, in first-saved order.
		return mDb.query(TABLE_CAMERA, new String[] { KEY_DID, KEY_PWD }, null,
				null, null, null, KEY_ID);
	}

	public void deleteLocationCamera() {
		// Empties the camera table; the status table is cleared separately by
		// deleteLocationCameraStatus.
		mDb.delete(TABLE_CAMERA, null, null);
	}

	public void deleteLocationCameraStatus() {
		mDb.delete(TABLE_CAMERA_STATUS, null, null);
	}

	public boolean deleteFlowcurrent(String did) {
		// Returns true if any flow row for the ID was removed.
		return mDb.delete(TABLE_FLOW, KEY_DID + "=?", new String[] { did }) > 0;
	}

	public Cursor queryFirstpic(String did) {
		// Can return several rows, since addFirstpic always inserts; the oldest comes first.
		return mDb.query(TABLE_FIRST_PIC, new String[] { KEY_ID, KEY_DID,
				KEY_FILEPATH }, KEY_DID + "=?", new String[] { did }, null,
				null, KEY_ID);
	}

	public long addFirstpic(String did, String filepath) {
		ContentValues values = new ContentValues();
		values.put(KEY_DID, did);
		values.put(KEY_FILEPATH, filepath);
		// Returns the new row ID, or -1 if the insert failed.
		return mDb.insert(TABLE_FIRST_PIC, null, values);
	}

	// 拍照：一张图片一行，date 为 yyyy-MM-dd
	public long createPicture(String did, String filepath, String date) {
		ContentValues values = new ContentValues();
		values.put(KEY_DID, did);
		values.put(KEY_FILEPATH, filepath);
		values.put(KEY_TYPE, TYPE_PICTURE);
		values.put(KEY_DATE, date);
		// Returns the new row ID, or -1 if the insert failed.
		return mDb.insert(TABLE_VIDEO_PICTURE, null, values);
	}

	private Cursor queryVideoOrPicture(String did, String type) {
		// Shared by the picture and video queries; rows come back oldest first.
		return mDb.query(TABLE_VIDEO_PICTURE, new String[] { KEY_ID, KEY_DID,
				KEY_FILEPATH, KEY_TYPE, KEY_DATE }, KEY_DID + "=? and "
				+ KEY_TYPE + "=?", new String[] { did, type }, null, null,
				KEY_ID);
	}

	// 列：_id, did, filepath, type, date
	public Cursor queryAllPicture(String did) {
		return queryVideoOrPicture(did, TYPE_PICTURE);
	}

	public Cursor queryAllVideo(String did) {
		return queryVideoOrPicture(did, TYPE_VIDEO);
	}

	/**
	 * All three values must match; every duplicate row that matches is removed.
	 */
	public boolean deleteVideoOrPicture(String did, String filepath, String type) {
		return mDb.delete(TABLE_VIDEO_PICTURE, KEY_DID + "=? and "
				+ KEY_FILEPATH + "=? and " + KEY_TYPE + "=?", new String[] {
				did, filepath, type }) > 0;
	}

	public long createPresent(String did, String position, String filepath) {
		ContentValues values = new ContentValues();
		values.put(KEY_DID, did);
		values.put(KEY_POSITION, position);
		values.put(KEY_FILEPATH, filepath);
		// Always inserts, so saving the same position twice leaves two rows.
		return mDb.insert(TABLE_PRESENT, null, values);
	}

	// 列：_id, did, position, filepath
	public Cursor queryAllPresent(String did, String position) {
		// Returns every row saved for that ID and position, oldest first.
		return mDb.query(TABLE_PRESENT, new String[] { KEY_ID, KEY_DID,
				KEY_POSITION, KEY_FILEPATH }, KEY_DID + "=? and "
				+ KEY_POSITION + "=?", new String[] { did, position }, null,
				null, KEY_ID);
	}

	public boolean deleteOnePresent(String did, String position) {
		// Removes all rows for that ID and position, duplicates included.
		return mDb.delete(TABLE_PRESENT, KEY_DID + "=? and " + KEY_POSITION
				+ "=?", new String[] { did, position }) > 0;
	}
}
