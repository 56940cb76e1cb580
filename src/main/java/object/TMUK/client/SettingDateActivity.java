/*
 * Shows the camera's clock and time zone, lets the user pick a whole-hour zone or take the phone's
 * time and zone, and writes the choice back. now holds seconds since the epoch and timeZone an
 * offset in seconds east of GMT; showTime renders both. As in the other setting screens, onCreate
 * registers the listener and requests PARAMS_DATE, and the callbacks store fields and post to
 * mHandler, which updates the views on the main thread. A write result of 0 shows success and
 * closes the screen; anything else shows a failure toast.
 */
package object.TMUK.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import vstc2.nativecaller.NativeCaller;

/**
 * The camera's date, time and time zone: read from the camera, the zone chosen or the phone's
 * time taken, written back.
 */
public class SettingDateActivity extends Activity implements View.OnClickListener,
		BridgeService.DateListener {
	private static final int PARAMS = 0, RESULT = 1;
	// whole hours from GMT-12 to GMT+13
	private static final String[] ZONES = new String[26];
	static {
		// Index i maps to an offset of (i - 12) hours: index 0 is "GMT-12:00", index 12 is
		// "GMT+00:00" and index 25 is "GMT+13:00".
		for (int i = 0; i < ZONES.length; i++) {
			ZONES[i] = zoneName((i - 12) * 3600);
		}
	}
	private String strDID;
	/**
	 * Camera time in seconds since the epoch, either as received or as taken from the phone.
	 */
	private long now;
	/**
	 * Seconds from GMT; the zone dialog only sets whole hours, but the phone can give others, such
	 * as 19800 for GMT+05:30.
	 */
	private int timeZone;
	/**
	 * Set once the phone's time has been taken, and never cleared; it decides whether date_ok
	 * sends the phone's current time or 0.
	 */
	private boolean syncPhone = false;
	private TextView tvDeviceTime, tvTimeZone;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == PARAMS) {
				showTime();
			} else if (msg.arg1 == 0) {
				Toast.makeText(SettingDateActivity.this, R.string.date_setting_success,
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(SettingDateActivity.this, R.string.date_setting_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strDID = getIntent().getStringExtra("cameraid");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingdate);
		tvDeviceTime = (TextView) findViewById(R.id.date_tv_device_time);
		tvTimeZone = (TextView) findViewById(R.id.date_edit_timezone);
		tvTimeZone.setOnClickListener(this);
		findViewById(R.id.date_btn_checkout).setOnClickListener(this);
		findViewById(R.id.date_ok).setOnClickListener(this);
		findViewById(R.id.date_cancel).setOnClickListener(this);
		BridgeService.setSettingListener(this);
		NativeCaller.PPPPGetSystemParams(strDID, NativeCaller.PARAMS_DATE);
	}

	@Override
	protected void onDestroy() {
		BridgeService.setSettingListener(null);
		super.onDestroy();
	}

	private static String zoneName(int seconds) {
		// Works on the absolute value so the sign is written once in front: -16200 s gives 270
		// minutes and "GMT-04:30".
		int minutes = Math.abs(seconds) / 60;
		return String.format("GMT%s%02d:%02d", seconds < 0 ? "-" : "+", minutes / 60,
				minutes % 60);
	}

	private void showTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formats in the camera's zone rather than the phone's, by building a fixed-offset zone;
		// SimpleTimeZone takes milliseconds, hence the factor 1000.
		format.setTimeZone(new SimpleTimeZone(timeZone * 1000, zoneName(timeZone)));
		// now is in seconds, while Date wants milliseconds.
		tvDeviceTime.setText(format.format(new Date(now * 1000)));
		tvTimeZone.setText(zoneName(timeZone));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_edit_timezone:
			new AlertDialog.Builder(this).setTitle(R.string.date_device_timezone)
					.setItems(ZONES, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Same mapping as ZONES: row 20 gives (20 - 12) * 3600 = 28800 s,
							// "GMT+08:00"; now is not changed, so the shown clock moves with the
							// zone.
							timeZone = (which - 12) * 3600;
							showTime();
						}
					}).show();
			break;
		case R.id.date_btn_checkout:
			// 与手机时间同步
			syncPhone = true;
			now = System.currentTimeMillis() / 1000;
			// The offset is taken at this instant, so daylight saving in force now is counted.
			timeZone = TimeZone.getDefault().getOffset(now * 1000) / 1000;
			showTime();
			break;
		case R.id.date_ok:
			// When syncing, the time at the moment of sending is used rather than the saved now;
			// otherwise 0 goes out together with the chosen zone.
			NativeCaller.PPPPDatetimeSetting(strDID,
					syncPhone ? System.currentTimeMillis() / 1000 : 0, timeZone);
			break;
		case R.id.date_cancel:
			finish();
			break;
		}
	}

	@Override
	public void callBackDateParams(String did, long now, int timeZone) {
		// Answers for another camera ID are dropped.
		if (did.equals(strDID)) {
			this.now = now;
			this.timeZone = timeZone;
			mHandler.sendEmptyMessage(PARAMS);
		}
	}

	@Override
	public void callBackSetResult(String did, int type, int result) {
		// Only date results for this camera reach the handler; the result code rides in arg1.
		if (did.equals(strDID) && type == NativeCaller.PARAMS_DATE) {
			mHandler.obtainMessage(RESULT, result, 0).sendToTarget();
		}
	}
}
