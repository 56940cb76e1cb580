/*
 * Tests the local pictures screens by writing JPEG files plus DatabaseUtil rows for the front door
 * camera and browsing them in ShowLocalPictureActivity. One test signs in through MainActivity and
 * goes from the pictures tab to the browser, shares and deletes, then returns to the tab's updated
 * count. The others build the browser directly with the extras the tab passes. Deletions are
 * checked on disk and in the picture table, and sharing through the started chooser, the QQ
 * parameter dialog and log lines. Helpers idle the main looper after each action so the browser's
 * labels and bars are updated before asserting.
 */
package object.TMUK.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.p2pipcam.utils.DatabaseUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.CameraWebServer;
import social.Identities;
import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class LocalPicturesTest {
	/**
	 * Device id used in picture file names and database rows, and passed to the browser as did.
	 */
	private static final String FRONT_DOOR = "ABC-100001-ABCD";

	@After
	public void tearDown() {
		// Only the native layer is freed here; the web server is started and stopped inside the
		// one test that needs it.
		NativeCaller.Free();
	}

	@Test
	public void theSecondTabOpensACamerasPicturesToShareAndDelete() throws IOException {
		CameraWebServer server = TestSupport.startServer();
		try {
			TestSupport.bridgeService();
			Intent signedIn = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
					.putExtra("name", "demo").putExtra("pwd", "demo123").putExtra("isThirdLogin", 0);
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, signedIn).setup();
			// Placed after sign-in; the tab still shows 2 for the front door, so it counts
			// pictures when it is shown.
			List<String> paths = placePictures("09_15", "18_40");

			main.get().findViewById(R.id.main_layout_pic)
					.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			LocalPicAndVideoActivity tab = (LocalPicAndVideoActivity) main.get().getLocalActivityManager()
					.getActivity("LocalPicAndVideoActivity");
			ListView cameras = (ListView) tab.findViewById(R.id.listviewCamera);
			assertEquals("Front door", rowText(cameras, 0, R.id.location_pic_video_did));
			assertEquals("( 2 )", rowText(cameras, 0, R.id.pic_sum));
			assertEquals("Garage", rowText(cameras, 1, R.id.location_pic_video_did));

			// Garage has no pictures, so its click shows localpic_no and starts nothing.
			cameras.performItemClick(null, 1, 1);
			assertTrue(ShadowToast.showedToast(tab.getString(R.string.localpic_no)));
			cameras.performItemClick(null, 0, 0);
			Intent open = TestSupport.waitForStarted(tab);
			assertEquals(ShowLocalPictureActivity.class.getName(), open.getComponent().getClassName());

			ShowLocalPictureActivity browse = Robolectric.buildActivity(ShowLocalPictureActivity.class, open)
					.setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Front door", text(browse, R.id.takepic_title));
			assertEquals(2, ((Gallery) browse.findViewById(R.id.showlocalpic_gallery)).getCount());

			browse.findViewById(R.id.btn_shared).performClick();
			// This share choice starts a system chooser whose wrapped send intent streams the
			// first picture file.
			popupView(browse, R.id.shared_by_qqzone).performClick();
			Intent chooser = shadowOf(browse).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Uri.fromFile(new File(paths.get(0))), send.getParcelableExtra(Intent.EXTRA_STREAM));

			browse.findViewById(R.id.btn_delete).performClick();
			// Deletes the shown picture, index 0, after confirming; the file must be gone.
			confirm();
			assertFalse(new File(paths.get(0)).exists());
			browse.findViewById(R.id.back).performClick();
			// Going back returns result code 1 with the remaining one-entry list.
			assertEquals(1, shadowOf(browse).getResultCode());
			assertEquals(1, ((List<?>) shadowOf(browse).getResultIntent().getSerializableExtra("list")).size());

			// Pausing and resuming the main screen makes the tab count again, now 1.
			main.pause().resume();
			assertEquals("( 1 )", rowText(cameras, 0, R.id.pic_sum));
		} finally {
			server.stop();
		}
	}

	@Test
	public void showsTheTimeFromTheFileNameAndATapTogglesTheBars() throws IOException {
		// Three pictures opened at index 1: the time label comes from the 14_30 part of its file
		// name, and 3/2 is total count over position plus one.
		ShowLocalPictureActivity browse = open(placePictures("07_05", "14_30", "23_59"), 1);
		assertEquals("Taken at: 14:30", text(browse, R.id.takepic_time));
		assertEquals("Pictures: 3/2", text(browse, R.id.picdesc));
		assertEquals("2024-05-06", text(browse, R.id.takepic_date));

		select(browse, 2);
		assertEquals(browse.getString(R.string.takepicture_time) + "23:59", text(browse, R.id.takepic_time));
		assertEquals(browse.getString(R.string.sum_pic) + "3/3", text(browse, R.id.picdesc));

		View top = browse.findViewById(R.id.top);
		// After 1500 ms the bars have hidden on their own; each tap then toggles them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.GONE, top.getVisibility());
		tap(browse);
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, browse.findViewById(R.id.bottom).getVisibility());
		tap(browse);
		assertEquals(View.GONE, top.getVisibility());
	}

	@Test
	public void deletesOneAtTheStartTheMiddleAndTheEnd() throws IOException {
		// Five pictures; the deletes below remove 10_01 at the start, 10_03 in the middle and
		// 10_05 at the end, leaving 10_02 and 10_04.
		List<String> paths = placePictures("10_01", "10_02", "10_03", "10_04", "10_05");
		ShowLocalPictureActivity browse = open(paths, 0);
		String time = browse.getString(R.string.takepicture_time);
		String sum = browse.getString(R.string.sum_pic);

		browse.findViewById(R.id.btn_delete).performClick();
		confirm();
		// After deleting index 0 the next picture, 10:02, moves into place: 4 left, showing the
		// first.
		assertEquals(time + "10:02", text(browse, R.id.takepic_time));
		assertEquals(sum + "4/1", text(browse, R.id.picdesc));

		select(browse, 1);
		Gallery gallery = (Gallery) browse.findViewById(R.id.showlocalpic_gallery);
		gallery.getSelectedView().performLongClick();
		// Long-press menu item 0 deletes only the selected picture, 10:03; 10:04 then shows as 2
		// of 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		confirm();
		assertEquals(time + "10:04", text(browse, R.id.takepic_time));
		assertEquals(sum + "3/2", text(browse, R.id.picdesc));

		select(browse, 2);
		browse.findViewById(R.id.btn_delete).performClick();
		confirm();
		// Deleting the last one, 10:05, selects the picture before it, 10:04, now 2 of 2.
		assertEquals(time + "10:04", text(browse, R.id.takepic_time));
		assertEquals(sum + "2/2", text(browse, R.id.picdesc));

		assertEquals(2, gallery.getCount());
		boolean[] kept = { false, true, false, true, false };
		for (int i = 0; i < paths.size(); i++) {
			assertEquals(paths.get(i), kept[i], new File(paths.get(i)).exists());
		}
		assertEquals(2, pictureRows());
	}

	@Test
	public void deletesAllThroughTheMenu() throws IOException {
		List<String> paths = placePictures("11_11", "12_12", "13_13");
		ShowLocalPictureActivity browse = open(paths, 1);
		((Gallery) browse.findViewById(R.id.showlocalpic_gallery)).getSelectedView().performLongClick();
		// Menu item 1 deletes every picture of the list, files and rows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		confirm();

		for (String path : paths) {
			assertFalse(path, new File(path).exists());
		}
		assertEquals(0, pictureRows());
		assertEquals(0, ((Gallery) browse.findViewById(R.id.showlocalpic_gallery)).getCount());
		assertEquals(View.VISIBLE, browse.findViewById(R.id.localpic_tv_nopic).getVisibility());
		assertEquals(browse.getString(R.string.sum_pic) + "0", text(browse, R.id.picdesc));
		// the delete button, shown again with the bars, has nothing left to delete
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		browse.findViewById(R.id.btn_delete).performClick();
		assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
		// nor the share button anything to share
		ShadowWindowManagerImpl windows = Shadow.extract(browse.getWindowManager());
		int shown = windows.getViews().size();
		browse.findViewById(R.id.btn_shared).performClick();
		assertEquals(shown, windows.getViews().size());
	}

	@Test
	public void aPictureIsSharedToQQAndWithAQQSessionToQQWeibo() throws IOException {
		List<String> paths = placePictures("08_00");
		ShowLocalPictureActivity browse = open(paths, 0);
		browse.findViewById(R.id.btn_shared).performClick();
		popupView(browse, R.id.shared_by_qq).performClick();

		Dialog params = ShadowDialog.getLatestDialog();
		// The QQ dialog comes filled with the picture's path; committing it closes it and the
		// share result is waited for in the log.
		assertEquals(paths.get(0), ((EditText) params.findViewById(R.id.shareqq_image_url)).getText().toString());
		((EditText) params.findViewById(R.id.shareqq_title)).setText("Front door");
		params.findViewById(R.id.shareqq_commit).performClick();
		assertFalse(params.isShowing());
		TestSupport.waitFor(() -> TestSupport.logged("info", "JSONObject{\"ret\":0}"));

		// the session a QQ sign-in saved lets QQ Weibo post the picture
		browse.getSharedPreferences("qq_username", 0).edit().putString("qqopenid", Identities.get("qq.openid"))
				.putString("qqToken", Identities.get("qq.access_token"))
				.putString("expires_in", Identities.get("qq.expires_in")).commit();
		popupView(browse, R.id.shared_by_qqweibo).performClick();
		assertTrue(TestSupport.logged("Tencent", "t/add_pic_t -> 0"));

		// and QQ still shares the picture with that session
		popupView(browse, R.id.shared_by_qq).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(params, again);
		again.findViewById(R.id.shareqq_commit).performClick();
		// Both QQ shares, the first and this one, leave a shareToQQ -> 0 line, so the count
		// reaches 2 only after the second.
		TestSupport.waitFor(() -> ShadowLog.getLogsForTag("Tencent").stream()
				.filter(l -> l.msg.equals("shareToQQ -> 0")).count() == 2);
	}

	/** Pictures of the front door camera as PlayActivity writes them: file plus database row. */
	private static List<String> placePictures(String... times) throws IOException {
		// Same folder the browser reads from; mkdirs is needed on a fresh emulated storage.
		File dir = new File(Environment.getExternalStorageDirectory(), "eye4/takepic");
		dir.mkdirs();
		DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication());
		db.open();
		List<String> paths = new ArrayList<String>();
		for (String time : times) {
			// Name is a date, the given hour_minute, a fixed seconds part and the camera id; the
			// browser reads the shown time from the hour_minute part.
			File file = new File(dir, "2024-05-06_" + time + "_30_" + FRONT_DOOR + ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				// A real 4 by 3 JPEG so the gallery can decode each file.
				Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// The row stores the same absolute path as the file, so a delete can match file and
			// row.
			db.createPicture(FRONT_DOOR, file.getAbsolutePath(), "2024-05-06");
			paths.add(file.getAbsolutePath());
		}
		db.close();
		return paths;
	}

	/** ShowLocalPictureActivity with the extras LocalPicAndVideoActivity gives it. */
	private static ShowLocalPictureActivity open(List<String> paths, int position) {
		// Each entry carries only the path key, in a serializable ArrayList, as the tab passes it.
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String path : paths) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("path", path);
			list.add(map);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowLocalPictureActivity.class)
				.putExtra("did", FRONT_DOOR).putExtra("camera_name", "Front door").putExtra("date", "2024-05-06")
				.putExtra("position", position).putExtra("list", list);
		ShowLocalPictureActivity browse = Robolectric.buildActivity(ShowLocalPictureActivity.class, intent)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return browse;
	}

	private static int pictureRows() {
		DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication());
		db.open();
		Cursor cursor = db.queryAllPicture(FRONT_DOOR);
		int rows = cursor.getCount();
		cursor.close();
		db.close();
		return rows;
	}

	private static void select(ShowLocalPictureActivity browse, int position) {
		((Gallery) browse.findViewById(R.id.showlocalpic_gallery)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(ShowLocalPictureActivity browse) {
		View gallery = browse.findViewById(R.id.showlocalpic_gallery);
		float x = gallery.getWidth() / 2f, y = gallery.getHeight() / 2f;
		// Down and up 50 ms and 3 px apart, a short tap rather than a fling, so the gallery treats
		// it as a single tap.
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x + 3, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A view of the share popup the activity shows. */
	private static View popupView(Activity activity, int id) {
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
		List<View> roots = windows.getViews();
		// Walks the window roots from the newest, so the latest popup wins when an older one has
		// the same view id; fails if none shows it.
		for (int i = roots.size() - 1; i >= 0; i--) {
			View view = roots.get(i).findViewById(id);
			if (view != null) {
				return view;
			}
		}
		throw new AssertionError("no popup shows view " + id);
	}
}
