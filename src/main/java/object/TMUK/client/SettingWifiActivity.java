/*
 * Reads the Wi-Fi name and key the camera uses, lets both be edited and writes them back through
 * NativeCaller. onCreate asks for both the Wi-Fi and the user parameters; the user answer only
 * supplies the camera password for the later broadcast. Callbacks store values and post to
 * mHandler on the main thread, and on a successful write the camera list is told to reconnect
 * before the screen closes.
 */
package object.TMUK.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import vstc2.nativecaller.NativeCaller;

/**
 * The Wi-Fi network the camera joins: read from the camera, changed, written back; after a change
 * the camera list reconnects the camera with its current password, read from the camera.
 */
public class SettingWifiActivity extends Activity implements View.OnClickListener,
		BridgeService.WifiListener, BridgeService.UserListener {
	/**
	 * PARAMS fills the fields; RESULT carries the camera's answer in arg1, 0 meaning accepted.
	 */
	private static final int PARAMS = 0, RESULT = 1;
	/**
	 * cameraPwd stays null until the user answer arrives; sendReconnect sends whatever it holds at
	 * that moment.
	 */
	private String strDID, cameraName, cameraPwd;
	/**
	 * Values last read from the camera, used both to fill the fields and to detect an unchanged
	 * save.
	 */
	private String ssid = "", key = "";
	private EditText etSsid, etPwd;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == PARAMS) {
				etSsid.setText(ssid);
				etPwd.setText(key);
			} else if (msg.arg1 == 0) {
				Toast.makeText(SettingWifiActivity.this, R.string.wifi_set_success,
						Toast.LENGTH_SHORT).show();
				sendReconnect();
				finish();
			} else {
				Toast.makeText(SettingWifiActivity.this, R.string.wifi_set_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		cameraName = intent.getStringExtra("camera_name");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingwifi);
		etSsid = (EditText) findViewById(R.id.wifi_tv_name);
		etPwd = (EditText) findViewById(R.id.wifi_edit_pwd);
		findViewById(R.id.wifi_ok).setOnClickListener(this);
		findViewById(R.id.wifi_cancel).setOnClickListener(this);
		BridgeService.setSettingListener(this);
		// Two separate requests; their answers can come in either order, each handled by its own
		// callback.
		NativeCaller.PPPPGetSystemParams(strDID, NativeCaller.PARAMS_WIFI);
		NativeCaller.PPPPGetSystemParams(strDID, NativeCaller.PARAMS_USER);
	}

	@Override
	protected void onDestroy() {
		BridgeService.setSettingListener(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifi_ok:
			// The name is trimmed but the key is not, so spaces in a key count.
			String newSsid = etSsid.getText().toString().trim();
			String newKey = etPwd.getText().toString();
			// Compared with the values last read; if neither changed only a toast is shown and
			// nothing is written.
			if (newSsid.equals(ssid) && newKey.equals(key)) {
				Toast.makeText(this, R.string.wifi_notchange, Toast.LENGTH_SHORT).show();
			} else {
				NativeCaller.PPPPWifiSetting(strDID, newSsid, newKey);
			}
			break;
		case R.id.wifi_cancel:
			finish();
			break;
		}
	}

	// 相机换了网络，让相机列表重新连接它
	private void sendReconnect() {
		// Kept inside this app by setPackage; uses camera_option 5 with the same ID as old and
		// current id and the password read from the camera.
		Intent intent = new Intent("object.ipcam.client.camerainforeceiver");
		intent.setPackage(getPackageName());
		intent.putExtra("camera_option", 5);
		intent.putExtra("camera_name", cameraName);
		intent.putExtra("cameraid", strDID);
		intent.putExtra("camera_old_id", strDID);
		intent.putExtra("camera_pwd", cameraPwd);
		sendBroadcast(intent);
	}

	@Override
	public void callBackWifiParams(String did, String ssid, String key) {
		if (did.equals(strDID)) {
			Log.i("info", "SettingWifiActivity ssid:" + ssid);
			this.ssid = ssid;
			this.key = key;
			mHandler.sendEmptyMessage(PARAMS);
		}
	}

	@Override
	public void callBackUserParams(String did, String user, String pwd) {
		// Only the password is kept, and nothing is repainted.
		if (did.equals(strDID)) {
			cameraPwd = pwd;
		}
	}

	@Override
	public void callBackSetResult(String did, int type, int result) {
		// Only Wi-Fi results for this camera reach the handler.
		if (did.equals(strDID) && type == NativeCaller.PARAMS_WIFI) {
			mHandler.obtainMessage(RESULT, result, 0).sendToTarget();
		}
	}
}
