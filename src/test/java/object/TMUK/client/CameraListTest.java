/*
 * Drives the camera list: a demo sign-in through MainActivity, whose embedded CamerGridActivity is
 * taken from the LocalActivityManager. Status reports are injected by calling
 * BridgeService.onPPPPMsgNotify directly. Results are checked in three places: the adapter's
 * listItems, the local DatabaseUtil tables, and the server's stored ids, read back by loading a
 * fresh grid. The static lists of CameraMainListViewAdapter and PresentAdapter outlive the
 * activities, so they are cleared after each test, along with NativeCaller.Free and stopping the
 * server. Most steps wait on a condition over listItems rather than on the screen.
 */
package object.TMUK.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import object.p2pipcam.adapter.CameraMainListViewAdapter;
import object.p2pipcam.adapter.PresentAdapter;
import object.p2pipcam.utils.DatabaseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.CameraWebServer;
import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
	/**
	 * Camera ids the tests expect from the server and the LAN search. FRONT and GARAGE are demo's
	 * two cameras, GARDEN belongs to the OpenId account, and OFFICE is row 3 of the search.
	 */
	private static final String FRONT = "ABC-100001-ABCD";
	private static final String GARAGE = "ABC-100003-CDEF";
	private static final String GARDEN = "ABC-100002-BCDE";
	private static final String OFFICE = "ABC-100004-DEFG";
	private static final String QQ_OPENID = "QQOPENID00000000000000000000001";

	private CameraWebServer server;
	/**
	 * The tests call its onPPPPMsgNotify directly to inject a status for a camera id.
	 */
	private BridgeService service;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		service = TestSupport.bridgeService();
	}

	@After
	public void tearDown() {
		server.stop();
		NativeCaller.Free();
		// Both lists are static and survive the activity, so without clearing them the next test
		// would start with this test's cameras and presets.
		CameraMainListViewAdapter.statuslist.clear();
		PresentAdapter.list.clear();
	}

	@Test
	public void statusAndSnapshotReachTheList() {
		CamerGridActivity grid = gridOf(signedIn("demo", "demo123"));
		ListView list = (ListView) grid.findViewById(R.id.listviewCamera);
		// Waits for two rows that both show the online text, before checking the first row's name
		// and video flag.
		TestSupport.waitFor(() -> list.getChildCount() == 2
				&& rowStatus(list, 0).equals(grid.getString(R.string.pppp_status_online))
				&& rowStatus(list, 1).equals(grid.getString(R.string.pppp_status_online)));
		assertEquals("Front door", ((TextView) list.getChildAt(0).findViewById(R.id.camerName)).getText());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.video_flag).getVisibility());
		// The snapshots are checked in the adapter's data rather than on screen, with a wait of
		// their own.
		TestSupport.waitFor(() -> grid.listAdapter.listItems.get(0).get("camera_snapshot") != null
				&& grid.listAdapter.listItems.get(1).get("camera_snapshot") != null);
	}

	@Test
	public void tappingAnOfflineCameraReconnectsIt() {
		CamerGridActivity grid = onlineGrid();
		// the library reports that the camera timed out
		service.onPPPPMsgNotify(FRONT, 0, 7);
		// status reads listItems, so this waits until the report has reached the adapter's data.
		TestSupport.waitFor(() -> status(grid, FRONT) == 7);
		ListView list = (ListView) grid.findViewById(R.id.listviewCamera);
		// Tapping row 0, which holds FRONT, must bring it back to 2, the value onlineGrid waits
		// for.
		list.performItemClick(list.getChildAt(0), 0, 0);
		TestSupport.waitFor(() -> status(grid, FRONT) == 2);
	}

	@Test
	public void pullingDownReconnectsTheOfflineCameras() {
		CamerGridActivity grid = onlineGrid();
		View pull = grid.findViewById(R.id.ipcammain);
		// Two rounds show that a finished refresh lets a second pull start. Without the two-second
		// idle, the refresh would still be running when the second pull comes.
		for (int round = 0; round < 2; round++) {
			// the library reports a time-out and a failed connection
			service.onPPPPMsgNotify(FRONT, 0, 7);
			service.onPPPPMsgNotify(GARAGE, 0, 3);
			TestSupport.waitFor(() -> status(grid, FRONT) == 7 && status(grid, GARAGE) == 3);
			pullDown(pull);
			TestSupport.waitFor(() -> status(grid, FRONT) == 2 && status(grid, GARAGE) == 2);
			// the refresh ends after two seconds; then the list can be pulled again
			shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		}
	}

	@Test
	public void addsACameraPickedFromTheLanSearch() {
		CamerGridActivity grid = onlineGrid();
		grid.findViewById(R.id.imgAddDevice).performClick();
		AddCameraActivity add = Robolectric.buildActivity(AddCameraActivity.class,
				TestSupport.waitForStarted(grid)).setup().get();
		((EditText) add.findViewById(R.id.editDevName)).setText("Office");
		((EditText) add.findViewById(R.id.editPwd)).setText("4321");

		add.findViewById(R.id.btn_searchCamera).performClick();
		// The search shows its results in a dialog; four are expected, and row 3 is OFFICE.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView found = (ListView) dialog.findViewById(R.id.listView);
		TestSupport.waitFor(() -> found.getAdapter().getCount() == 4);
		// Picking a row must copy its id into editDID and close the dialog.
		found.performItemClick(null, 3, 3);
		assertEquals(OFFICE, ((EditText) add.findViewById(R.id.editDID)).getText().toString());
		assertFalse(dialog.isShowing());

		add.findViewById(R.id.btnAdd).performClick();
		assertTrue(add.isFinishing());
		// The new camera becomes row 2 and reaches 2. It must then be stored locally and on the
		// server, after the existing two and in the same order.
		TestSupport.waitFor(() -> grid.listAdapter.getCount() == 3 && status(grid, OFFICE) == 2);
		assertEquals("Office", grid.listAdapter.getItemContent(2).get("camera_name"));
		assertEquals(Arrays.asList(FRONT, GARAGE, OFFICE), storedIds());
		assertEquals(Arrays.asList(FRONT, GARAGE, OFFICE), serverIds(grid));
	}

	@Test
	public void searchButtonLeadsToAddCameraWithTheFoundId() {
		CamerGridActivity grid = onlineGrid();
		grid.findViewById(R.id.imgSearchDevice).performClick();
		Intent started = TestSupport.waitForStarted(grid);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
		ListView found = (ListView) search.findViewById(R.id.searchcamera_listview);
		TestSupport.waitFor(() -> found.getAdapter().getCount() == 4);
		// Row 1 of the search is GARDEN; the id must arrive in AddCameraActivity through the
		// intent the search starts.
		found.performItemClick(null, 1, 1);

		Intent addIntent = TestSupport.waitForStarted(search);
		assertEquals(AddCameraActivity.class.getName(), addIntent.getComponent().getClassName());
		AddCameraActivity add = Robolectric.buildActivity(AddCameraActivity.class, addIntent).setup().get();
		assertEquals(GARDEN, ((EditText) add.findViewById(R.id.editDID)).getText().toString());
	}

	@Test
	public void editsAndDeletesACameraThroughItsSettings() {
		CamerGridActivity grid = onlineGrid();
		SettingActivity edit = settingsOf(grid, 0);
		((EditText) edit.findViewById(R.id.setting_name)).setText("Porch");
		// Leaving the settings screen saves the rename; the success toast and the new name in row
		// 0 confirm it.
		edit.findViewById(R.id.back).performClick();
		TestSupport.waitForToast(grid.getString(R.string.setting_editcamera_success));
		assertEquals("Porch", grid.listAdapter.getItemContent(0).get("camera_name"));
		// The edited camera reconnects and returns to 2.
		TestSupport.waitFor(() -> status(grid, FRONT) == 2);

		// the presets PlayActivity left for the first camera
		Map<String, Object> presetsOfFirst = new HashMap<String, Object>();
		// Only the first camera's preset entry is present, and deleting row 1 must leave it in the
		// list.
		PresentAdapter.list.add(presetsOfFirst);
		SettingActivity delete = settingsOf(grid, 1);
		delete.findViewById(R.id.btn_delete).performClick();
		confirm(grid.getString(R.string.del_alert));
		TestSupport.waitForToast(grid.getString(R.string.setting_deletecamer_success));
		assertTrue(delete.isFinishing());
		TestSupport.waitFor(() -> grid.listAdapter.getCount() == 1);
		assertEquals(Collections.singletonList(presetsOfFirst), PresentAdapter.list);
		assertEquals(Collections.singletonList(FRONT), storedIds());
		// A fresh grid from the same intent loads again, and must show both the rename and the
		// deletion.
		CamerGridActivity again = Robolectric.buildActivity(CamerGridActivity.class, grid.getIntent()).setup().get();
		assertEquals(1, again.listAdapter.getCount());
		assertEquals("Porch", again.listAdapter.getItemContent(0).get("camera_name"));
	}

	@Test
	public void theThirdTabListsTheCamerasAndBackAsksBeforeLeaving() {
		MainActivity main = signedIn("demo", "demo123");
		CamerGridActivity grid = gridOf(main);
		TestSupport.waitFor(() -> status(grid, FRONT) == 2 && status(grid, GARAGE) == 2);
		// The tab list fills only after both cameras are at 2, so row 1 shows the online text.
		ListView list = thirdTab(main);
		TestSupport.waitFor(() -> list.getChildCount() == 2);
		assertEquals("Front door", ((TextView) list.getChildAt(0).findViewById(R.id.cameraDevName)).getText());
		assertEquals("Garage", ((TextView) list.getChildAt(1).findViewById(R.id.cameraDevName)).getText());
		assertEquals(main.getString(R.string.pppp_status_online),
				((TextView) list.getChildAt(1).findViewById(R.id.textPPPPStatus)).getText());

		// Back on MainActivity asks the exit question, and confirming it finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm(main.getString(R.string.exit_alert));
		assertTrue(main.isFinishing());
	}

	@Test
	public void backOnTheExitQuestionSendsTheAppToTheBackground() {
		MainActivity main = signedIn("demo", "demo123");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exit_alert), shadowOf(asked).getMessage().toString());
		assertFalse(main.isFinishing());
		// back on the question at once sends the app to the background
		asked.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		asked.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back on the question moves the task to the background without finishing it, and closes
		// the dialog.
		assertTrue(shadowOf(main).isTaskMovedToBack());
		assertFalse(asked.isShowing());
	}

	@Test
	public void aDownloadWithoutItsLengthShowsNoNegativeProgress() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Sets the server's updateChunked field by reflection before the grid starts, so the
		// update check sees it from its first request.
		ReflectionHelpers.setField(server, "updateChunked", true);
		CamerGridActivity grid = gridOf(signedIn("demo", "demo123"));
		// Waits for the update dialog, recognised by its isupdate view, and then accepts it.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.isupdate) != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitForToast(grid.getString(R.string.downloadinstall));
		TextView progress = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		// Right after the download starts, the progress text must read 0%.
		assertEquals(grid.getString(R.string.alreadydown) + "0%", progress.getText().toString());
	}

	@Test
	public void aQQAccountDeletesACameraFromMoreCameraSettings() {
		Intent login = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("isThirdLogin", 1).putExtra("OpenId", QQ_OPENID);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login).setup().get();
		CamerGridActivity grid = gridOf(main);
		TestSupport.waitFor(() -> status(grid, GARDEN) == 2);
		// A down-touch on main_layout_about switches tab, after which MoreActivity exists in the
		// LocalActivityManager.
		main.findViewById(R.id.main_layout_about).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		main.getLocalActivityManager().getActivity("MoreActivity").findViewById(R.id.camera_set)
				.performClick();
		MoreSettingListViewActivity cameraSettings = Robolectric.buildActivity(
				MoreSettingListViewActivity.class, TestSupport.waitForStarted(main)).setup().get();
		ListView list = (ListView) cameraSettings.findViewById(R.id.camera_listview);
		TestSupport.waitFor(() -> list.getChildCount() == 1);

		list.performItemClick(list.getChildAt(0), 0, 0);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				TestSupport.waitForStarted(cameraSettings)).setup().get();
		settings.findViewById(R.id.btn_delete).performClick();
		confirm(main.getString(R.string.del_alert));
		TestSupport.waitForToast(main.getString(R.string.setting_deletecamer_success));
		// The deletion must reach both this settings list and the grid, and afterwards the server
		// keeps no ids for the account.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 0 && grid.listAdapter.getCount() == 0);
		assertEquals(0, serverIds(grid).size());
	}

	@Test
	public void onlyOnlineCamerasAreInTheOnlineListEachOnce() {
		CamerGridActivity grid = onlineGrid();
		addByBroadcast("Office", OFFICE, "wrong");
		addByBroadcast("Nobody", "ABC-999999-ZZZZ", "");
		addByBroadcast("Typo", "12345", "");
		// Each added camera ends in a status of its own: 8 for Office with its wrong password, 6
		// for Nobody and 5 for Typo. Rows 2 to 4 show these as wrong-password, not-online and
		// invalid-id text.
		TestSupport.waitFor(() -> status(grid, OFFICE) == 8 && status(grid, "ABC-999999-ZZZZ") == 6
				&& status(grid, "12345") == 5);
		ListView list = (ListView) grid.findViewById(R.id.listviewCamera);
		// boundStatus is used because rows 2 to 4 may be off screen, where getChildAt has no view.
		assertEquals(grid.getString(R.string.pppp_status_wrongpwd), boundStatus(list, 2));
		assertEquals(grid.getString(R.string.device_not_on_line), boundStatus(list, 3));
		assertEquals(grid.getString(R.string.pppp_status_invalid_id), boundStatus(list, 4));
		// statuslist holds only FRONT and GARAGE, each once, because online() fails on a duplicate
		// id. The three failing cameras stay out.
		assertEquals("{" + FRONT + "=Front door, " + GARAGE + "=Garage}", online());
		assertEquals(1, CameraMainListViewAdapter.statuslist.get(0).get("camera_type"));

		// a renamed camera is listed online once, under its new name
		Object snapshot = grid.listAdapter.listItems.get(0).get("camera_snapshot");
		// camera_option 2 with the same old and new id changes only the name and password of
		// FRONT.
		Intent rename = new Intent("object.ipcam.client.camerainforeceiver")
				.setPackage(grid.getPackageName()).putExtra("camera_option", 2)
				.putExtra("camera_old_id", FRONT).putExtra("cameraid", FRONT)
				.putExtra("camera_name", "Porch").putExtra("camera_pwd", "123456");
		grid.sendBroadcast(rename);
		TestSupport.waitFor(() -> "Porch".equals(grid.listAdapter.listItems.get(0).get("camera_name"))
				&& status(grid, FRONT) == 2
				&& grid.listAdapter.listItems.get(0).get("camera_snapshot") != snapshot);
		// After the rename FRONT is still listed once, now under its new name.
		assertEquals("{" + FRONT + "=Porch, " + GARAGE + "=Garage}", online());
	}

	@Test
	public void addingRefusesEmptyFieldsAndAListedId() {
		CamerGridActivity grid = onlineGrid();
		grid.findViewById(R.id.imgAddDevice).performClick();
		AddCameraActivity add = Robolectric.buildActivity(AddCameraActivity.class,
				TestSupport.waitForStarted(grid)).setup().get();
		add.findViewById(R.id.btnAdd).performClick();
		// Both toasts are read at once without waiting, so these checks happen on the click
		// itself.
		assertEquals(add.getString(R.string.input_camera_name), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.editDevName)).setText("Again");
		add.findViewById(R.id.btnAdd).performClick();
		assertEquals(add.getString(R.string.input_camera_id), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.editDID)).setText(FRONT);
		add.findViewById(R.id.btnAdd).performClick();
		// Runs any posted work first, so an addition made late would still show in the checks
		// below.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, grid.listAdapter.getCount());
		assertEquals("Front door", grid.listAdapter.getItemContent(0).get("camera_name"));
		assertEquals(Arrays.asList(FRONT, GARAGE), storedIds());
	}

	@Test
	public void theServerRefusesDeletingACameraTwice() {
		CamerGridActivity grid = onlineGrid();
		SettingActivity first = settingsOf(grid, 1);
		// Both screens are opened before either deletes, so the second asks the server about a
		// camera it no longer has.
		SettingActivity second = settingsOf(grid, 1);
		first.findViewById(R.id.btn_delete).performClick();
		confirm(grid.getString(R.string.del_alert));
		TestSupport.waitFor(() -> grid.listAdapter.getCount() == 1);

		second.findViewById(R.id.btn_delete).performClick();
		confirm(grid.getString(R.string.del_alert));
		TestSupport.waitForToast(grid.getString(R.string.setting_deletecamer_nocamera));
		assertFalse(second.isFinishing());
	}

	@Test
	public void theDatabaseKeepsOneRowACameraAndUpdatesAndDeletesBothTables() {
		DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication()).open();
		db.createCamera("Front door", FRONT, "admin", "123456");
		// Creating FRONT twice leaves one row, which holds the second call's values.
		db.createCamera("Front", FRONT, "admin", "654321");
		// Writes the second table, which getAllCamera reads back with a fifth column.
		db.createCameraStatus("Front", FRONT, "admin", "654321", "2");
		assertEquals(Collections.singletonList(Arrays.asList("Front", FRONT, "admin", "654321")),
				rows(db.fetchAllCameras(), 4));

		// Updating by the old id also changes the id. updateCameraUser then changes name and
		// password in both tables, keeping user admin.
		assertTrue(db.updateCamera(FRONT, "Porch", OFFICE, "admin", "4321"));
		assertTrue(db.updateCameraUser(OFFICE, "Office", "1111"));
		assertEquals(Collections.singletonList(Arrays.asList("Office", OFFICE, "admin", "1111")),
				rows(db.fetchAllCameras(), 4));
		assertEquals(Collections.singletonList(Arrays.asList("Office", OFFICE, "admin", "1111", "2")),
				rows(db.getAllCamera(), 5));
		// An update keyed by FRONT, an id that no longer exists after the change to OFFICE,
		// reports false.
		assertFalse(db.updateCamera(FRONT, "Porch", FRONT, "admin", ""));

		assertTrue(db.deleteCamera(OFFICE));
		// A second delete of the same id reports false, and both tables are empty afterwards.
		assertFalse(db.deleteCamera(OFFICE));
		assertEquals(0, rows(db.getAllCamera(), 5).size());
		db.close();
	}

	private static MainActivity signedIn(String name, String pwd) {
		Intent login = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("name", name).putExtra("pwd", pwd).putExtra("isThirdLogin", 0);
		return Robolectric.buildActivity(MainActivity.class, login).setup().get();
	}

	private static CamerGridActivity gridOf(MainActivity main) {
		// The grid runs embedded in MainActivity under the id CamerGridActivity, so it is taken
		// from there rather than built.
		return (CamerGridActivity) main.getLocalActivityManager().getActivity("CamerGridActivity");
	}

	/** The camera list of demo with both its cameras online and their snapshots in. */
	private static CamerGridActivity onlineGrid() {
		CamerGridActivity grid = gridOf(signedIn("demo", "demo123"));
		TestSupport.waitFor(() -> status(grid, FRONT) == 2 && status(grid, GARAGE) == 2
				&& grid.listAdapter.listItems.get(0).get("camera_snapshot") != null
				&& grid.listAdapter.listItems.get(1).get("camera_snapshot") != null);
		return grid;
	}

	/** Touches the third tab and returns its list. */
	private static ListView thirdTab(MainActivity main) {
		main.findViewById(R.id.main_layout_vid).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		return (ListView) main.getLocalActivityManager().getActivity("MoreSettingListViewActivity")
				.findViewById(R.id.camera_listview);
	}

	private static int status(CamerGridActivity grid, String did) {
		for (Map<String, Object> item : grid.listAdapter.listItems) {
			if (did.equals(item.get("cameraid"))) {
				return (Integer) item.get("pppp_status");
			}
		}
		// An id that is not listed gives Integer.MIN_VALUE, which no wait condition here matches,
		// so a wait keeps going instead of failing on a null.
		return Integer.MIN_VALUE;
	}

	private static String rowStatus(ListView list, int row) {
		// Reads the view on screen, so it works only for rows that currently have a child view.
		return ((TextView) list.getChildAt(row).findViewById(R.id.camerstatu)).getText().toString();
	}

	/** The status text of a row as the list binds it, whether or not it is on screen. */
	private static String boundStatus(ListView list, int row) {
		// A null convertView makes the adapter bind a new row each call.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.camerstatu)).getText().toString();
	}

	/** The online list as id=name, checking that it holds each camera once. */
	private static String online() {
		// A TreeMap sorts by id, so the string is stable: FRONT (100001) comes before GARAGE
		// (100003). The size check catches an id listed twice.
		Map<Object, Object> online = new TreeMap<Object, Object>();
		for (Map<String, Object> camera : CameraMainListViewAdapter.statuslist) {
			online.put(camera.get("cameraid"), camera.get("camera_name"));
		}
		assertEquals(online.size(), CameraMainListViewAdapter.statuslist.size());
		return online.toString();
	}

	/** Opens the settings of a row with a long press, as a person does. */
	private static SettingActivity settingsOf(CamerGridActivity grid, int row) {
		ListView list = (ListView) grid.findViewById(R.id.listviewCamera);
		// Calls the long-click listener directly, with the row as both position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		return Robolectric.buildActivity(SettingActivity.class, TestSupport.waitForStarted(grid))
				.setup().get();
	}

	private static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the message first ensures the right dialog is confirmed. The idle afterwards
		// runs the work the click posts.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void addByBroadcast(String name, String did, String pwd) {
		// camera_option 1 adds a camera, always with user admin.
		Intent add = new Intent("object.ipcam.client.camerainforeceiver")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("camera_option", 1).putExtra("camera_name", name)
				.putExtra("cameraid", did).putExtra("camera_user", "admin").putExtra("camera_pwd", pwd);
		RuntimeEnvironment.getApplication().sendBroadcast(add);
	}

	private static MotionEvent touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		// x is fixed at 100; only y matters to the pull.
		return MotionEvent.obtain(now, now, action, 100, y, 0);
	}

	private static void pullDown(View view) {
		// The press lands at y 10, so releasing at 300 is 290 below it. For a PullToRefreshView,
		// the first move starts the pull and the release passes its 80.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300));
	}

	private static List<String> storedIds() {
		DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication()).open();
		List<String> ids = new ArrayList<String>();
		for (List<String> row : rows(db.fetchAllCameras(), 4)) {
			// Column 1 after _id is the id; the four columns are name, id, user and password.
			ids.add(row.get(1));
		}
		db.close();
		return ids;
	}

	/** The camera ids the server keeps for the account, as a new camera list loads them. */
	private static List<String> serverIds(CamerGridActivity grid) {
		CamerGridActivity fresh = Robolectric.buildActivity(CamerGridActivity.class, grid.getIntent())
				.setup().get();
		List<String> ids = new ArrayList<String>();
		for (Map<String, Object> item : fresh.listAdapter.listItems) {
			ids.add((String) item.get("cameraid"));
		}
		return ids;
	}

	/** The columns after _id of each row. */
	private static List<List<String>> rows(Cursor cursor, int columns) {
		List<List<String>> rows = new ArrayList<List<String>>();
		while (cursor.moveToNext()) {
			List<String> row = new ArrayList<String>();
			for (int i = 1; i <= columns; i++) {
				// Starts at 1 to skip _id. The cursor is read from its start and closed
				// afterwards.
				row.add(cursor.getString(i));
			}
			rows.add(row);
		}
		cursor.close();
		return rows;
	}

	@Test
	public void aCameraThatReportsItsTypeWhileOnlineIsListedOnlineOnce() {
		CamerGridActivity grid = onlineGrid();
		// the library reports that the online camera now goes through a relay
		service.onPPPPMsgNotify(FRONT, 1, 2);
		// Waits for the type report to reach listItems as camera_type 2, while the status stays
		// online.
		TestSupport.waitFor(() -> Integer.valueOf(2)
				.equals(grid.listAdapter.listItems.get(0).get("camera_type")));
		// Binds row 0 once more, and the online list must still hold FRONT once afterwards.
		boundStatus((ListView) grid.findViewById(R.id.listviewCamera), 0);
		assertEquals("{" + FRONT + "=Front door, " + GARAGE + "=Garage}", online());
	}
}
