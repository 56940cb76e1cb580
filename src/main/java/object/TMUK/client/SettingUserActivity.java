/*
 * Reads the camera's user name and password through NativeCaller, lets the password be edited and
 * writes both back. onCreate registers this activity as the setting listener and asks for
 * PARAMS_USER; callbacks store values and post to mHandler on the main thread. When the camera
 * accepts, a broadcast tells the camera list the new password and the screen closes; on failure a
 * toast is shown and the screen stays.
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
import android.widget.TextView;
import android.widget.Toast;

import vstc2.nativecaller.NativeCaller;

/**
 * The camera's user and password: read from the camera, the password changed and written back;
 * then the camera list takes the new password.
 */
public class SettingUserActivity extends Activity implements View.OnClickListener,
		BridgeService.UserListener {
	/**
	 * PARAMS repaints the fields; RESULT carries the camera's answer in arg1, 0 meaning accepted.
	 */
	private static final int PARAMS = 0, RESULT = 1;
	private String strDID, cameraName;
	/**
	 * Start empty, so saving before the camera answers sends an empty user name.
	 */
	private String user = "", pwd = "";
	private TextView tvUser;
	private EditText etPwd;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == PARAMS) {
				tvUser.setText(user);
				etPwd.setText(pwd);
			} else if (msg.arg1 == 0) {
				Toast.makeText(SettingUserActivity.this, R.string.user_set_success,
						Toast.LENGTH_SHORT).show();
				// Sent only after the camera accepts, and it carries pwd as taken in onClick.
				sendUserChanged();
				finish();
			} else {
				Toast.makeText(SettingUserActivity.this, R.string.user_set_failed,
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
		setContentView(R.layout.settinguser);
		tvUser = (TextView) findViewById(R.id.textView3);
		etPwd = (EditText) findViewById(R.id.edit_pwd);
		findViewById(R.id.user_ok).setOnClickListener(this);
		findViewById(R.id.user_cancel).setOnClickListener(this);
		BridgeService.setSettingListener(this);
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
		case R.id.user_ok:
			// pwd is overwritten before the camera confirms; the user name cannot be edited and
			// goes back as it was read.
			pwd = etPwd.getText().toString();
			NativeCaller.PPPPUserSetting(strDID, user, pwd);
			break;
		case R.id.user_cancel:
			finish();
			break;
		}
	}

	// 相机列表用新密码重新连接，并保存到服务器
	private void sendUserChanged() {
		// Kept inside this app by setPackage; uses camera_option 3 and gives the same ID as both
		// old and current id, with the current user and password.
		Intent intent = new Intent("object.ipcam.client.camerainforeceiver");
		intent.setPackage(getPackageName());
		intent.putExtra("camera_option", 3);
		intent.putExtra("camera_name", cameraName);
		intent.putExtra("cameraid", strDID);
		intent.putExtra("camera_old_id", strDID);
		intent.putExtra("camera_user", user);
		intent.putExtra("camera_pwd", pwd);
		sendBroadcast(intent);
	}

	@Override
	public void callBackUserParams(String did, String user, String pwd) {
		// Answers for another camera ID are dropped.
		if (did.equals(strDID)) {
			Log.i("info", "SettingUserActivity user:" + user);
			this.user = user;
			this.pwd = pwd;
			mHandler.sendEmptyMessage(PARAMS);
		}
	}

	@Override
	public void callBackSetResult(String did, int type, int result) {
		// Only user results for this camera reach the handler.
		if (did.equals(strDID) && type == NativeCaller.PARAMS_USER) {
			mHandler.obtainMessage(RESULT, result, 0).sendToTarget();
		}
	}
}
