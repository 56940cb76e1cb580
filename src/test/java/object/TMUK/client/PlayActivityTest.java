/*
 * Reaches the live views the way a user does. cameraList builds MainActivity with the extras the
 * login screen passes and takes its camera list tab. tapFirstCamera waits until both of demo's
 * cameras have a status and clicks row 0, and each test then builds PlayActivity from the intent
 * the list started. setUp starts the local server and BridgeService first, since MainActivity
 * binds the service. The grid field holds the list built by the latest helper call, so a test can
 * hand PlayActivity's result back to it.
 */
package object.TMUK.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import object.p2pipcam.adapter.CameraMainListViewAdapter;
import object.p2pipcam.utils.DatabaseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.CameraWebServer;
import vstc2.nativecaller.NativeCaller;

/** Live view of one camera (PlayActivity) and of the online cameras at once (PlayActivity_four). */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
	private CameraWebServer server;
	private CamerGridActivity grid;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.bridgeService();
	}

	@After
	public void tearDown() {
		NativeCaller.Free();
		server.stop();
	}

	@Test
	public void tappingAnOnlineCameraShowsItsVideo() {
		Intent intent = tapFirstCamera();
		assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(grid.listAdapter.getItemContent(0).get("cameraid"), intent.getStringExtra("cameraid"));

		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		Bitmap first = frame(play);
		assertEquals(160, first.getWidth());
		// To show that frames keep arriving, the test waits until the surface holds a different
		// Bitmap object from the first one, compared by identity.
		TestSupport.waitFor(() -> frame(play) != first);
	}

	@Test
	public void eachPictureIsNamedByItsTimeAndRecordedForTheCamera() throws InterruptedException {
		Intent intent = tapFirstCamera();
		String did = intent.getStringExtra("cameraid");
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		frame(play);
		// The minute is read before and after the clicks, so a minute boundary between them still
		// matches one of the two values.
		String before = new SimpleDateFormat("HH_mm").format(new Date());
		// two pictures within one second
		play.findViewById(R.id.ptz_takepic).performClick();
		// The pause keeps the clicks at least 2 ms apart, so their names, which end in
		// milliseconds, differ; a shared name would leave one file instead of the two asserted
		// below.
		Thread.sleep(2);
		play.findViewById(R.id.ptz_takepic).performClick();
		String after = new SimpleDateFormat("HH_mm").format(new Date());
		TestSupport.waitForToast(play.getString(R.string.ptz_takepic_ok));

		File[] files = new File(Environment.getExternalStorageDirectory(), "eye4/takepic").listFiles();
		assertEquals(2, files.length);
		List<String> paths = new ArrayList<String>();
		for (File file : files) {
			String name = file.getName();
			// Characters 11 to 15 of the name are the HH_mm part that follows the yyyy-MM-dd date
			// and its underscore.
			assertTrue(name, Arrays.asList(before, after).contains(name.substring(11, 16)));
			// The full form is the date, then hour, minute and second, then three-digit
			// milliseconds, then the camera id and .jpg.
			assertTrue(name, name.matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d{3}_" + did + "\\.jpg"));
			paths.add(file.getAbsolutePath());
		}

		DatabaseUtil db = new DatabaseUtil(play).open();
		Cursor pictures = db.queryAllPicture(did);
		assertEquals(2, pictures.getCount());
		while (pictures.moveToNext()) {
			// remove checks both that each row's path is one of the saved files and that no file
			// is matched twice.
			assertTrue(paths.remove(pictures.getString(pictures.getColumnIndex("filepath"))));
			// The date column must hold the first ten characters of the file name, which are its
			// yyyy-MM-dd part.
			assertEquals(files[0].getName().substring(0, 10), pictures.getString(pictures.getColumnIndex("date")));
		}
		db.close();
	}

	@Test
	public void leavingMakesTheLastFrameTheCameraCoverPicture() {
		Intent intent = tapFirstCamera();
		String did = intent.getStringExtra("cameraid");
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		Bitmap shown = frame(play);
		play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(play.isFinishing());
		// Back must end the view with result code 2 and return the camera id and the very Bitmap
		// last shown as extras.
		assertEquals(2, shadowOf(play).getResultCode());
		Intent result = shadowOf(play).getResultIntent();
		assertEquals(did, result.getStringExtra("did"));
		assertSame(shown, result.getParcelableExtra("bmp"));

		// External storage is reported mounted before the result is delivered, because the check
		// below expects the cover to have been written to a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Delivers the result to the list as if PlayActivity had returned. The first row's
		// snapshot must then draw the same Bitmap, and the database must list a first picture
		// whose file exists.
		shadowOf(grid).receiveResult(intent, 2, result);
		Drawable cover = (Drawable) grid.listAdapter.listItems.get(0).get("camera_snapshot");
		assertSame(shown, ((BitmapDrawable) cover).getBitmap());
		DatabaseUtil db = new DatabaseUtil(grid).open();
		Cursor firstpic = db.queryFirstpic(did);
		assertTrue(firstpic.moveToFirst());
		assertTrue(new File(firstpic.getString(firstpic.getColumnIndex("filepath"))).exists());
		db.close();
	}

	@Test
	public void aPresetKeepsItsPictureWhenTheCameraIsOpenedAgain() {
		Intent intent = tapFirstCamera();
		ActivityController<PlayActivity> first = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		frame(first.get());
		ViewGroup row = (ViewGroup) ((ListView) first.get().findViewById(R.id.presentlist)).getChildAt(1);
		// Only a DOWN event is sent to the set button of preset row 1; the test expects that to
		// store the current frame as the preset's picture.
		long now = SystemClock.uptimeMillis();
		row.findViewById(R.id.presentadapter_set).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The first view is destroyed before the second is built, so the check below sees only
		// what the reopened screen loads.
		first.pause().stop().destroy();

		PlayActivity again = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		// A width of 160 marks a video frame, as the first test asserts; row 0 was never set, so
		// it must show something else.
		assertEquals(160, presetPicture(again, 1).getIntrinsicWidth());
		assertTrue(presetPicture(again, 0).getIntrinsicWidth() != 160);
	}

	@Test
	public void fourCamerasShowsEachOnlineCameraWithItsVideo() {
		grid = cameraList("demo", "demo123");
		TestSupport.waitFor(() -> CameraMainListViewAdapter.statuslist.size() == 2);
		grid.findViewById(R.id.ptz_vert_muscreen).performClick();
		Intent intent = TestSupport.waitForStarted(grid);
		assertEquals(PlayActivity_four.class.getName(), intent.getComponent().getClassName());
		// The list holds one camera id per online camera, and both of demo's cameras are online
		// here.
		assertEquals(2, intent.getStringArrayListExtra("didlist").size());

		PlayActivity_four four = Robolectric.buildActivity(PlayActivity_four.class, intent).setup().get();
		ViewGroup cells = (ViewGroup) four.findViewById(R.id.l1);
		assertEquals(2, cells.getChildCount());
		for (int i = 0; i < 2; i++) {
			// The second child of each cell must come to show a frame 160 pixels wide.
			ImageView view = (ImageView) ((ViewGroup) cells.getChildAt(i)).getChildAt(1);
			TestSupport.waitFor(() -> view.getDrawable().getIntrinsicWidth() == 160);
		}
	}

	@Test
	public void withNoCameraOnlineFourCamerasSaysSo() {
		// The account named empty has no online camera, so the button must only show the alert_no
		// message and start nothing.
		grid = cameraList("empty", "empty123");
		grid.findViewById(R.id.ptz_vert_muscreen).performClick();
		assertEquals(grid.getString(R.string.alert_no),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(grid).getNextStartedActivity());
	}

	/** The camera list as MainActivity shows it after signing in. */
	private static CamerGridActivity cameraList(String name, String pwd) {
		Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("name", name).putExtra("pwd", pwd).putExtra("isThirdLogin", 0);
		return (CamerGridActivity) Robolectric.buildActivity(MainActivity.class, main).setup().get()
				.getLocalActivityManager().getActivity("CamerGridActivity");
	}

	/** Taps the first camera of demo's list once it is online; the intent that starts. */
	private Intent tapFirstCamera() {
		grid = cameraList("demo", "demo123");
		TestSupport.waitFor(() -> CameraMainListViewAdapter.statuslist.size() == 2);
		ListView list = (ListView) grid.findViewById(R.id.listviewCamera);
		// Clicks row 0 as a ListView item click with id 0; the started intent is then taken from
		// the list activity's queue.
		list.performItemClick(list.getChildAt(0), 0, 0);
		return TestSupport.waitForStarted(grid);
	}

	/** Waits for a video frame on the live view; the frame shown. */
	private static Bitmap frame(PlayActivity play) {
		ImageView surface = (ImageView) play.findViewById(R.id.playSurface);
		// The surface has no drawable until the first frame arrives, so this polls until one is
		// set.
		TestSupport.waitFor(() -> surface.getDrawable() != null);
		return ((BitmapDrawable) surface.getDrawable()).getBitmap();
	}

	private static Drawable presetPicture(PlayActivity play, int row) {
		ListView list = (ListView) play.findViewById(R.id.presentlist);
		// Rows are the ListView's current child views, counted from the first row laid out. The
		// picture is the background of the row's image, not its source.
		return ((ViewGroup) list.getChildAt(row)).findViewById(R.id.presentadapter_img).getBackground();
	}
}
