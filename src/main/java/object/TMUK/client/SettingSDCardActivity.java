/*
 * Reads the camera's SD card size and free space through NativeCaller and offers to format it.
 * onCreate registers this activity as the setting listener and asks for PARAMS_SDCARD; callbacks
 * store the numbers and post to mHandler, which updates the views on the main thread. Formatting
 * asks for confirmation first, and a successful format triggers a fresh read while the screen
 * stays open.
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

import vstc2.nativecaller.NativeCaller;

/**
 * The camera's SD card: its size and free space read from the camera; formatting it.
 */
public class SettingSDCardActivity extends Activity implements View.OnClickListener,
		BridgeService.SdcardListener {
	/**
	 * PARAMS repaints the sizes; RESULT carries the format outcome in arg1, 0 meaning success.
	 */
	private static final int PARAMS = 0, RESULT = 1;
	private String strDID;
	/**
	 * Megabytes as received; a total of 0 is read as no card.
	 */
	private int total = 0, free = 0;
	private TextView tvTotal, tvRemain, tvState;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == PARAMS) {
				tvTotal.setText(total + " MB");
				tvRemain.setText(free + " MB");
				// Presence is judged from total alone.
				tvState.setText(total > 0 ? R.string.sdcard_inserted
						: R.string.sdcard_no_inserted);
			} else if (msg.arg1 == 0) {
				Toast.makeText(SettingSDCardActivity.this, R.string.sdcard_set_success,
						Toast.LENGTH_SHORT).show();
				// After a successful format the card is read again so the shown sizes are fresh,
				// and unlike the other setting screens this one stays open.
				NativeCaller.PPPPGetSystemParams(strDID, NativeCaller.PARAMS_SDCARD);
			} else {
				Toast.makeText(SettingSDCardActivity.this, R.string.sdcard_set_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strDID = getIntent().getStringExtra("cameraid");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingsdcard);
		tvTotal = (TextView) findViewById(R.id.tv_sd_total);
		tvRemain = (TextView) findViewById(R.id.tv_sd_remain);
		tvState = (TextView) findViewById(R.id.tv_state);
		findViewById(R.id.btn_format).setOnClickListener(this);
		BridgeService.setSettingListener(this);
		NativeCaller.PPPPGetSystemParams(strDID, NativeCaller.PARAMS_SDCARD);
	}

	@Override
	protected void onDestroy() {
		BridgeService.setSettingListener(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The only click target is btn_format; while total is 0, including before the first answer
		// arrives, it refuses and sends nothing.
		if (total == 0) {
			Toast.makeText(this, R.string.sdcard_no_inserted_format_faile, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Formatting only starts from the positive button; cancel does nothing.
		new AlertDialog.Builder(this).setMessage(R.string.sdcard_formatsd)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						NativeCaller.PPPPFormatSD(strDID);
					}
				}).setNegativeButton(R.string.str_cancel, null).show();
	}

	@Override
	public void callBackSdcardParams(String did, int total, int free) {
		// Answers for another camera ID are dropped.
		if (did.equals(strDID)) {
			this.total = total;
			this.free = free;
			mHandler.sendEmptyMessage(PARAMS);
		}
	}

	@Override
	public void callBackSetResult(String did, int type, int result) {
		// Only SD card results for this camera reach the handler.
		if (did.equals(strDID) && type == NativeCaller.PARAMS_SDCARD) {
			mHandler.obtainMessage(RESULT, result, 0).sendToTarget();
		}
	}
}
