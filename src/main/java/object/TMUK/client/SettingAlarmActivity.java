/*
 * Reads the camera's motion-alarm switch and sensitivity through NativeCaller, shows them, lets
 * the user change them and writes them back. onCreate registers this activity as BridgeService's
 * setting listener and then asks for PARAMS_ALARM; onDestroy clears the listener again. The two
 * callbacks only store values and post to mHandler, which touches the widgets on the main thread
 * where the activity was built.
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
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import vstc2.nativecaller.NativeCaller;

/**
 * The camera's motion alarm, on or off, and its sensitivity: read from the camera, changed,
 * written back.
 */
public class SettingAlarmActivity extends Activity implements View.OnClickListener,
		BridgeService.AlarmListener {
	/**
	 * Message kinds for mHandler: PARAMS repaints the widgets from the fields, and RESULT carries
	 * the camera's answer to a write in arg1, where 0 closes the screen and any other value shows
	 * a failure toast.
	 */
	private static final int PARAMS = 0, RESULT = 1;
	private static final String[] SENSITIVITIES = { "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "10" };
	private String strDID;
	/**
	 * Defaults shown until the camera answers; motionArmed is 1 when armed, and sensitivity runs 1
	 * to 10 like SENSITIVITIES.
	 */
	private int motionArmed = 0, sensitivity = 5;
	private CheckBox cbxMotion;
	private TextView tvSensitivity;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == PARAMS) {
				cbxMotion.setChecked(motionArmed == 1);
				tvSensitivity.setText(String.valueOf(sensitivity));
			} else if (msg.arg1 == 0) {
				finish();
			} else {
				Toast.makeText(SettingAlarmActivity.this, R.string.alerm_set_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strDID = getIntent().getStringExtra("cameraid");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingalarm);
		cbxMotion = (CheckBox) findViewById(R.id.alerm_cbx_move_layout);
		tvSensitivity = (TextView) findViewById(R.id.alerm_tv_sensitivity);
		tvSensitivity.setOnClickListener(this);
		findViewById(R.id.alerm_ok).setOnClickListener(this);
		findViewById(R.id.alerm_cancel).setOnClickListener(this);
		// The listener is set before the request goes out, so an answer that comes back at once
		// still finds this activity.
		BridgeService.setSettingListener(this);
		NativeCaller.PPPPGetSystemParams(strDID, NativeCaller.PARAMS_ALARM);
	}

	@Override
	protected void onDestroy() {
		BridgeService.setSettingListener(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alerm_tv_sensitivity:
			new AlertDialog.Builder(this).setTitle(R.string.alerm_detector_sensitivity)
					.setItems(SENSITIVITIES, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Dialog rows are 0-based: picking "7" gives which = 6 and stores
							// sensitivity 7.
							sensitivity = which + 1;
							tvSensitivity.setText(SENSITIVITIES[which]);
						}
					}).show();
			break;
		case R.id.alerm_ok:
			// Sends the checkbox as 1 or 0 with the current sensitivity; the outcome arrives
			// through callBackSetResult.
			NativeCaller.PPPPAlarmSetting(strDID, cbxMotion.isChecked() ? 1 : 0, sensitivity);
			break;
		case R.id.alerm_cancel:
			finish();
			break;
		}
	}

	@Override
	public void callBackAlarmParams(String did, int motionArmed, int sensitivity) {
		// Answers for another camera ID are dropped.
		if (did.equals(strDID)) {
			this.motionArmed = motionArmed;
			this.sensitivity = sensitivity;
			mHandler.sendEmptyMessage(PARAMS);
		}
	}

	@Override
	public void callBackSetResult(String did, int type, int result) {
		// Only results for this camera and for alarm parameters reach the handler; the result code
		// rides in arg1.
		if (did.equals(strDID) && type == NativeCaller.PARAMS_ALARM) {
			mHandler.obtainMessage(RESULT, result, 0).sendToTarget();
		}
	}
}
