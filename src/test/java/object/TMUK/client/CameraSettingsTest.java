/*
 * Drives the camera settings screens end to end under Robolectric. Each test signs in to the
 * camera grid against a local web server and the bridge service, and waits until both rows report
 * pppp_status 2. It then long-presses the first camera to reach SettingActivity and opens one of
 * its rows. Edits are checked by what comes back: a toast, the grid adapter's stored password and
 * reconnect status, or a fresh activity built from the same intent that reads the values back from
 * the simulated camera. The alarm tests store a ringtone and alert way through SettingData, raise
 * a motion alarm through NativeCaller and watch the static RingtonePlayUtil.media.
 */
package object.TMUK.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import object.p2pipcam.utils.RingtonePlayUtil;
import object.p2pipcam.utils.SettingData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.CameraWebServer;
import vstc2.nativecaller.NativeCaller;

/**
 * The camera settings SettingActivity opens for an online camera, and the alarm that rings and is
 * stopped, from the camera list of the account demo (Front door, then Garage).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
	/**
	 * Device id of the grid's first row, so status(0) and the adapter's row 0 refer to it; used to
	 * force its status and to raise alarms on it.
	 */
	private static final String FRONT_DOOR = "ABC-100001-ABCD";
	/**
	 * Row positions in SettingActivity's list; open() asserts the class each row starts, so a
	 * reordered list fails there instead of silently testing another screen.
	 */
	private static final int WIFI = 0, USER = 1, ALARM = 2, DATE = 3, SDCARD = 4, RINGTONE = 5;
	private final Application app = RuntimeEnvironment.getApplication();
	private CameraWebServer server;
	/**
	 * The camera list whose listAdapter holds each camera's pppp_status and camera_pwd; the
	 * settings screens report changes back to it.
	 */
	private CamerGridActivity grid;

	@Before
	public void setUp() {
		// Server and bridge service are started before the grid is built, so the grid's setup has
		// them to talk to.
		server = TestSupport.startServer();
		TestSupport.bridgeService();
		Intent intent = new Intent(app, CamerGridActivity.class).putExtra("accname", "demo")
				.putExtra("accpwd", "demo123").putExtra("isThirdLogin", 0);
		grid = Robolectric.buildActivity(CamerGridActivity.class, intent).setup().get();
		// Every test assumes both cameras start connected; later waits on status 2 only mean
		// something once this has held.
		TestSupport.waitFor(() -> status(0) == 2 && status(1) == 2);
	}

	@After
	public void tearDown() {
		server.stop();
		NativeCaller.Free();
		// the simulated cameras start again from their data files
		ReflectionHelpers.setStaticField(NativeCaller.class, "cameras", null);
		ReflectionHelpers.setStaticField(NativeCaller.class, "settings", null);
		// Releasing the shared player and clearing the static media lets the next test's checks on
		// RingtonePlayUtil.media == null start out true.
		BridgeService.ringTonePlayUtil.releasePlayRingtone();
		RingtonePlayUtil.media = null;
	}

	private int status(int position) {
		// Reads the row map's pppp_status; if the key is missing the null Integer fails on
		// unboxing rather than returning a default.
		return (Integer) grid.listAdapter.getItemContent(position).get("pppp_status");
	}

	/** Long press on the camera, then the row of SettingActivity's list; builds the screen. */
	private <T extends Activity> T open(int row, Class<T> screen) {
		// Each call builds a new SettingActivity; tests that open two screens from one settings
		// screen keep it from settings() and use the three-argument overload.
		return open(settings(), row, screen);
	}

	private SettingActivity settings() {
		ListView cameras = (ListView) grid.findViewById(R.id.listviewCamera);
		// Calls the long-click listener directly for position 0 with no row view; the grid is
		// expected to start SettingActivity for that camera.
		cameras.getOnItemLongClickListener().onItemLongClick(cameras, null, 0, 0);
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
		// the activity started since the last one.
		Intent started = shadowOf(grid).getNextStartedActivity();
		return Robolectric.buildActivity(SettingActivity.class, started).setup().get();
	}

	private <T extends Activity> T open(SettingActivity setting, int row, Class<T> screen) {
		ListView rows = (ListView) setting.findViewById(R.id.settinglist);
		// A freshly inflated row view is passed so the click goes through the list's item-click
		// listener as a real tap would.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		Intent started = shadowOf(setting).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void chooseItem(int which) {
		// Clicks an item of whichever alert dialog was shown last, so it must follow the click
		// that opened the wanted list dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	@Test
	public void wifiChangeMakesTheCameraListReconnect() {
		SettingWifiActivity wifi = open(WIFI, SettingWifiActivity.class);
		TestSupport.waitFor(() -> text(wifi, R.id.wifi_tv_name).equals("HomeNet"));
		assertEquals("home2024", text(wifi, R.id.wifi_edit_pwd));
		// Forcing an unknown status takes the row out of the connected state, so the later wait on
		// status 2 proves a reconnect happened rather than reading the old value.
		grid.listAdapter.UpdataCameraStatus(FRONT_DOOR, 99);
		setText(wifi, R.id.wifi_tv_name, "Upstairs");
		setText(wifi, R.id.wifi_edit_pwd, "upstairs99");
		wifi.findViewById(R.id.wifi_ok).performClick();
		TestSupport.waitForToast(wifi.getString(R.string.wifi_set_success));
		assertTrue(wifi.isFinishing());
		// camera_option 5: the list connects the camera again with its password
		TestSupport.waitFor(() -> status(0) == 2);
		assertEquals("123456", grid.listAdapter.getItemContent(0).get("camera_pwd"));
	}

	@Test
	public void refusedWifiKeyKeepsTheScreenOpen() {
		SettingWifiActivity wifi = open(WIFI, SettingWifiActivity.class);
		TestSupport.waitFor(() -> text(wifi, R.id.wifi_tv_name).equals("HomeNet"));
		// Pressing OK with the loaded values unchanged is refused with wifi_notchange; a too-short
		// key is then refused with wifi_set_failed, and the screen stays open for both.
		wifi.findViewById(R.id.wifi_ok).performClick();
		TestSupport.waitForToast(wifi.getString(R.string.wifi_notchange));
		setText(wifi, R.id.wifi_edit_pwd, "short");
		wifi.findViewById(R.id.wifi_ok).performClick();
		TestSupport.waitForToast(wifi.getString(R.string.wifi_set_failed));
		assertFalse(wifi.isFinishing());
	}

	@Test
	public void newCameraPasswordReachesTheCameraListAndTheWebService() {
		// Kept so the Wi-Fi screen below opens from the same settings screen that already saw the
		// password change.
		SettingActivity setting = settings();
		SettingUserActivity user = open(setting, USER, SettingUserActivity.class);
		TestSupport.waitFor(() -> text(user, R.id.textView3).equals("admin"));
		assertEquals("123456", text(user, R.id.edit_pwd));
		setText(user, R.id.edit_pwd, "654321");
		user.findViewById(R.id.user_ok).performClick();
		TestSupport.waitForToast(user.getString(R.string.user_set_success));
		// camera_option 3: the list stores the password, reconnects with it and saves it
		TestSupport.waitForToast(user.getString(R.string.setting_editcamera_success));
		assertEquals("654321", grid.listAdapter.getItemContent(0).get("camera_pwd"));
		TestSupport.waitFor(() -> status(0) == 2);
		// Wi-Fi from the same settings screen: the list reconnects with the new password
		SettingWifiActivity wifi = open(setting, WIFI, SettingWifiActivity.class);
		TestSupport.waitFor(() -> text(wifi, R.id.wifi_tv_name).equals("HomeNet"));
		// Again knocks the row out of status 2 so the wait below observes a fresh reconnect, which
		// must use the new password.
		grid.listAdapter.UpdataCameraStatus(FRONT_DOOR, 99);
		setText(wifi, R.id.wifi_tv_name, "Upstairs");
		wifi.findViewById(R.id.wifi_ok).performClick();
		TestSupport.waitForToast(wifi.getString(R.string.wifi_set_success));
		TestSupport.waitFor(() -> status(0) == 2);
		assertEquals("654321", grid.listAdapter.getItemContent(0).get("camera_pwd"));
	}

	@Test
	public void swipingRightKeepsAChangedPassword() {
		SettingActivity setting = settings();
		setText(setting, R.id.setting_pwd, "654321");
		long start = SystemClock.uptimeMillis();
		// Four events 10 ms apart at y 300: down at x 50, moves at 150 and 250, up at 350, a
		// 300-pixel swipe to the right that should close the screen.
		for (int i = 0; i <= 3; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			setting.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, action, 50 + 100 * i, 300, 0));
		}
		assertTrue(setting.isFinishing());
		// camera_option 2: the list and the web service keep the new password
		TestSupport.waitForToast(setting.getString(R.string.setting_editcamera_success));
		assertEquals("654321", grid.listAdapter.getItemContent(0).get("camera_pwd"));
	}

	@Test
	public void alarmSettingIsWrittenToTheCamera() {
		SettingAlarmActivity alarm = open(ALARM, SettingAlarmActivity.class);
		// Waiting for the loaded sensitivity makes sure the camera's values arrived before they
		// are changed.
		TestSupport.waitFor(() -> text(alarm, R.id.alerm_tv_sensitivity).equals("5"));
		CheckBox motion = (CheckBox) alarm.findViewById(R.id.alerm_cbx_move_layout);
		assertTrue(motion.isChecked());
		motion.setChecked(false);
		alarm.findViewById(R.id.alerm_tv_sensitivity).performClick();
		// Item index 6 of the sensitivity list; the reopened screen shows it as 7.
		chooseItem(6);
		alarm.findViewById(R.id.alerm_ok).performClick();
		TestSupport.waitFor(alarm::isFinishing);

		// Building a new activity from the same intent makes it read the settings from the
		// simulated camera again, so this checks what was written, not what the first screen still
		// shows.
		SettingAlarmActivity again = Robolectric.buildActivity(SettingAlarmActivity.class,
				alarm.getIntent()).setup().get();
		TestSupport.waitFor(() -> text(again, R.id.alerm_tv_sensitivity).equals("7"));
		assertFalse(((CheckBox) again.findViewById(R.id.alerm_cbx_move_layout)).isChecked());
	}

	@Test
	public void timeZoneIsWrittenToTheCamera() {
		SettingDateActivity date = open(DATE, SettingDateActivity.class);
		TestSupport.waitFor(() -> text(date, R.id.date_edit_timezone).equals("GMT+08:00"));
		date.findViewById(R.id.date_edit_timezone).performClick();
		// Item index 13 of the time zone list, which the reopened screen reads back as GMT+01:00.
		chooseItem(13);
		date.findViewById(R.id.date_ok).performClick();
		TestSupport.waitForToast(date.getString(R.string.date_setting_success));

		SettingDateActivity again = Robolectric.buildActivity(SettingDateActivity.class,
				date.getIntent()).setup().get();
		TestSupport.waitFor(() -> text(again, R.id.date_edit_timezone).equals("GMT+01:00"));
	}

	@Test
	public void formattingFreesTheSdCard() {
		SettingSDCardActivity sd = open(SDCARD, SettingSDCardActivity.class);
		// Before formatting, 5120 of 7580 MB are free; after it the free space must equal the
		// total.
		TestSupport.waitFor(() -> text(sd, R.id.tv_sd_remain).equals("5120 MB"));
		assertEquals("7580 MB", text(sd, R.id.tv_sd_total));
		sd.findViewById(R.id.btn_format).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();
		TestSupport.waitForToast(sd.getString(R.string.sdcard_set_success));
		TestSupport.waitFor(() -> text(sd, R.id.tv_sd_remain).equals("7580 MB"));
	}

	@Test
	public void ringtoneAndAlertWayAreStoredThroughSettingData() throws Exception {
		File bell = ringtoneFile();
		SettingRingtoneActivity ringtone = open(RINGTONE, SettingRingtoneActivity.class);
		// With nothing stored yet the screen shows ring_not.
		assertEquals(ringtone.getString(R.string.ring_not), text(ringtone, R.id.tvSystemAllRing));
		ringtone.findViewById(R.id.reSystemAllRing).performClick();
		chooseItem(0);
		ringtone.findViewById(R.id.reAlertWay).performClick();
		// The stored alert_way checked below is the name text at index 2 of alert_way_array_name,
		// not the position clicked.
		chooseItem(SettingData.ALERT_ONCE);
		assertEquals("bell.ogg", text(ringtone, R.id.tvSystemAllRing));

		SharedPreferences prefs = app.getSharedPreferences(SettingData.PREFS_NAME,
				Context.MODE_PRIVATE);
		assertEquals(bell.getPath(), prefs.getString(SettingData.SETTING_RINGTONE_PATH, null));
		assertEquals("bell.ogg", prefs.getString(SettingData.SETTING_RINGTONE_NAME, null));
		assertEquals(app.getResources().getStringArray(R.array.alert_way_array_name)[2],
				prefs.getString("alert_way", null));
	}

	private File ringtoneFile() throws Exception {
		// Creates an empty file in the public ringtones folder, where the ringtone list is
		// expected to find it as bell.ogg.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
		dir.mkdirs();
		File bell = new File(dir, "bell.ogg");
		bell.createNewFile();
		// Registers the file with ShadowMediaPlayer as 1000 ms long with no preparation delay, so
		// the empty file can be prepared and played; the later idle times of 1500 and 3500 ms are
		// measured against this length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(bell)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		return bell;
	}

	/** Stores the ringtone and alert way as SettingRingtoneActivity does. */
	private void alertWay(File bell, int way) {
		SettingData data = new SettingData(app);
		data.putString(SettingData.SETTING_RINGTONE_PATH, bell.getPath());
		// Stores the alert way as its name from alertWayArrayName, the same form the ringtone
		// screen writes, not as an index.
		data.putString(data.ALERT_WAY, SettingData.alertWayArrayName[way]);
	}

	@Test
	public void motionAlarmRingsNamesTheCameraAndIsStopped() throws Exception {
		// Hand-to-stop keeps the tone playing until the dialog's positive button stops it and
		// clears media.
		alertWay(ringtoneFile(), SettingData.ALERT_HAND_TO_STOP);
		NativeCaller.RaiseMotionAlarm(FRONT_DOOR);
		TestSupport.waitFor(() -> alarmDialog("Front door") != null);
		assertTrue(RingtonePlayUtil.media.isPlaying());
		alarmDialog("Front door").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> RingtonePlayUtil.media == null);

		// Garage's motion alarm is off: it raises none
		NativeCaller.RaiseMotionAlarm("ABC-100003-CDEF");
		// Nothing should happen, so there is no state to wait for; a fixed sleep gives a
		// background alarm time to arrive, and idling runs anything it posted before asserting
		// that no dialog and no player appeared.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alarmDialog("Garage"));
		assertNull(RingtonePlayUtil.media);
	}

	private static AlertDialog alarmDialog(String camera) {
		// Matches the dialog by title, so the alarm dialog of one camera is told apart from
		// another's; returning null lets it serve as a waitFor condition.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog
					&& camera.equals(String.valueOf(shadowOf(dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void eachAlertWayRingsAsLongAsItSays() throws Exception {
		File bell = ringtoneFile();
		// once: the ringtone plays to its end
		alertWay(bell, SettingData.ALERT_ONCE);
		NativeCaller.RaiseMotionAlarm(FRONT_DOOR);
		TestSupport.waitFor(() -> RingtonePlayUtil.media != null
				&& RingtonePlayUtil.media.isPlaying());
		// Advances 1500 ms, past the 1000 ms tone, so a once-only tone has ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(RingtonePlayUtil.media.isPlaying());

		// until stopped: it goes on past its end
		alertWay(bell, SettingData.ALERT_HAND_TO_STOP);
		NativeCaller.RaiseMotionAlarm(FRONT_DOOR);
		TestSupport.waitFor(() -> RingtonePlayUtil.media.isPlaying());
		// 3500 ms is over three lengths of the tone; still playing means it repeats until stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertTrue(RingtonePlayUtil.media.isPlaying());
		// The explicit StopPlayBroadcast stops the tone and should leave media null.
		app.sendBroadcast(new Intent(app, object.p2pipcam.utils.StopPlayBroadcast.class));
		TestSupport.waitFor(() -> RingtonePlayUtil.media == null);

		// one minute: it stops by itself when the minute is over (here made short)
		ReflectionHelpers.setField(BridgeService.ringTonePlayUtil, "oneMinute", 300);
		// oneMinute lives on the static ringTonePlayUtil shared by all tests, so the finally block
		// puts 60000 back even when a wait fails.
		try {
			alertWay(bell, SettingData.ALERT_ONE_MINUTE);
			NativeCaller.RaiseMotionAlarm(FRONT_DOOR);
			// A one-minute tone loops; the second wait then shows the shortened minute ending it
			// on its own.
			TestSupport.waitFor(() -> RingtonePlayUtil.media != null
					&& RingtonePlayUtil.media.isLooping());
			TestSupport.waitFor(() -> RingtonePlayUtil.media == null);
		} finally {
			ReflectionHelpers.setField(BridgeService.ringTonePlayUtil, "oneMinute", 60000);
		}
	}

	@Test
	public void aStoppedOneMinuteRingtoneLeavesTheNextAlarmRinging() throws Exception {
		File bell = ringtoneFile();
		// A 1000 ms minute lets the test outlast it: the one-minute tone is stopped early, and the
		// following 1200 ms sleep is long enough for any timer it left behind to fire.
		ReflectionHelpers.setField(BridgeService.ringTonePlayUtil, "oneMinute", 1000);
		try {
			alertWay(bell, SettingData.ALERT_ONE_MINUTE);
			NativeCaller.RaiseMotionAlarm(FRONT_DOOR);
			TestSupport.waitFor(() -> RingtonePlayUtil.media != null
					&& RingtonePlayUtil.media.isPlaying());
			app.sendBroadcast(new Intent(app, object.p2pipcam.utils.StopPlayBroadcast.class));
			TestSupport.waitFor(() -> RingtonePlayUtil.media == null);

			// the next alarm rings until it is stopped, past the first one's minute
			alertWay(bell, SettingData.ALERT_HAND_TO_STOP);
			NativeCaller.RaiseMotionAlarm(FRONT_DOOR);
			TestSupport.waitFor(() -> RingtonePlayUtil.media != null
					&& RingtonePlayUtil.media.isPlaying());
			Thread.sleep(1200);
			// Still playing after that sleep shows the first alarm's minute did not stop the
			// second, hand-to-stop alarm.
			assertTrue(RingtonePlayUtil.media != null && RingtonePlayUtil.media.isPlaying());
		} finally {
			ReflectionHelpers.setField(BridgeService.ringTonePlayUtil, "oneMinute", 60000);
		}
	}
}
