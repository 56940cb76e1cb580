/*
 * Changes the logged-in account's password through a SOAP web service. doEdit validates the three
 * fields on the main thread, stores the passwords in fields and starts a worker thread running
 * editRunnable. The worker maps the service's reply to a string resource id and posts it as the
 * message's what to resultHandler. On success the remembered password in the "userinfo"
 * preferences is replaced, and LoginActivity is started in a fresh task with isLogin "1".
 */
package object.TMUK.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 修改账号密码；成功后记住的登录密码换成新密码，并像注销一样回到登录界面用它重新登录
 */
public class EditUserInfoActivity extends Activity implements View.OnClickListener {
	private static final String serviceNameSpace = "http://127.0.0.1/";
	private static final String updatePwd = "UpdateUserPwd2";
	private static final String guid = "YOUR_SERVICE_GUID";
	private static final String ConnectionURL = "http://webservice.example/Service.asmx";

	private EditText oldPwd, newPwd, surePwd;
	private ProgressDialog progressdialog;
	/**
	 * Written by doEdit before the worker starts and read by the worker; Thread.start makes those
	 * writes visible to it.
	 */
	private String userName, oldPassword, newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_user_pwd);
		// The account name comes only from the launching intent and is not checked here.
		userName = getIntent().getStringExtra("username");
		oldPwd = (EditText) findViewById(R.id.edit_pwd);
		newPwd = (EditText) findViewById(R.id.edit_new_pwd);
		surePwd = (EditText) findViewById(R.id.edit_pwd_affirm);
		Button btnOk = (Button) findViewById(R.id.edit_user_btnAdd);
		btnOk.setOnClickListener(this);
		Button btnCancel = (Button) findViewById(R.id.edit_user_btnCancel);
		btnCancel.setOnClickListener(this);
		progressdialog = new ProgressDialog(this);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdialog.setMessage(getResources().getString(R.string.login_progress));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_user_btnAdd:
			doEdit();
			break;
		case R.id.edit_user_btnCancel:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		}
	}

	private void doEdit() {
		oldPassword = oldPwd.getText().toString().trim();
		newPassword = newPwd.getText().toString().trim();
		String sure = surePwd.getText().toString().trim();
		int error = 0;
		// Checks run in order and only the first failure is shown, so an empty old or new password
		// is reported before an empty or mismatching confirmation.
		if (oldPassword.equals("") || newPassword.equals("")) {
			error = R.string.pwdempty;
		} else if (sure.equals("")) {
			error = R.string.ensuerpwdempty;
		} else if (!newPassword.equals(sure)) {
			error = R.string.wrong_twopwd;
		}
		if (error != 0) {
			Toast.makeText(this, getResources().getText(error), Toast.LENGTH_SHORT).show();
			return;
		}
		// The spinner stays up until resultHandler dismisses it, whatever the outcome.
		progressdialog.show();
		new Thread(editRunnable).start();
	}

	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressdialog.dismiss();
			// msg.what is always one of the string ids chosen in editRunnable, so it can be shown
			// directly.
			Toast.makeText(getApplicationContext(), getResources().getText(msg.what), Toast.LENGTH_LONG).show();
			if (msg.what == R.string.edit_userpwd_success) {
				// commit writes synchronously, so the login screen started next reads the new
				// password.
				getSharedPreferences("userinfo", MODE_PRIVATE).edit().putString("userpwd", newPassword).commit();
				Intent intentLogin = new Intent(EditUserInfoActivity.this, LoginActivity.class);
				intentLogin.putExtra("isLogin", "1");
				// CLEAR_TASK together with NEW_TASK removes every activity of the task, leaving
				// login as the only screen.
				intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intentLogin);
				finish();
			}
		}
	};

	Runnable editRunnable = new Runnable() {
		@Override
		public void run() {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			SoapObject request = new SoapObject(serviceNameSpace, updatePwd);
			request.addProperty("name", userName);
			request.addProperty("oldpwd", oldPassword);
			request.addProperty("newpwd", newPassword);
			request.addProperty("guid", guid);
			envelope.bodyOut = request;
			// dotNet adjusts ksoap2's encoding for a .NET-style service. The SOAP action used
			// below is the namespace plus the method name.
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			HttpTransportSE httpse = new HttpTransportSE(ConnectionURL);
			httpse.debug = true;
			// Any reply other than "30" or "31", a null response or a parse error leaves this
			// failure message. Only an IOException turns it into the timeout message.
			int answer = R.string.edit_userpwd_fail;
			try {
				httpse.call(serviceNameSpace + updatePwd, envelope);
				if (envelope.getResponse() != null) {
					String result = envelope.getResponse().toString();
					Log.i("info", "edit-pwd-result:" + result);
					if (result.equals("30")) {
						answer = R.string.edit_userpwd_success;
					} else if (result.equals("31")) {
						answer = R.string.edit_userpwd_wrongpwd;
					}
				}
			} catch (IOException e) {
				answer = R.string.login_timeout;
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			resultHandler.sendEmptyMessage(answer);
		}
	};
}
