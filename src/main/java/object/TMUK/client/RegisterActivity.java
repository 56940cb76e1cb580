/*
 * Registers a new account through a SOAP web service. doRegister checks the fields on the main
 * thread, keeps the values in fields and starts registerRunnable on a new thread. The worker turns
 * the service's reply into a string resource id and posts it as what to resultHandler, which shows
 * it and closes the screen only on success.
 */
package object.TMUK.client;

import android.app.Activity;
import android.app.ProgressDialog;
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
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 注册账号
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	private static final String serviceNameSpace = "http://127.0.0.1/";
	private static final String register = "Register2";
	private static final String guid = "YOUR_SERVICE_GUID";
	private static final String ConnectionURL = "http://webservice.example/Service.asmx";

	private EditText user, pwd, surePwd, email;
	private ProgressDialog progressdialog;
	/**
	 * Set by doRegister before the worker starts; Thread.start makes them visible to the worker.
	 */
	private String name, password, mail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainregister);
		user = (EditText) findViewById(R.id.registeruser);
		pwd = (EditText) findViewById(R.id.registerpwd);
		surePwd = (EditText) findViewById(R.id.registersurepwd);
		email = (EditText) findViewById(R.id.registeremail);
		Button btnOk = (Button) findViewById(R.id.ok);
		btnOk.setOnClickListener(this);
		Button btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(this);
		progressdialog = new ProgressDialog(this);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdialog.setMessage(getResources().getString(R.string.login_progress));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			doRegister();
			break;
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		}
	}

	private void doRegister() {
		name = user.getText().toString().trim();
		password = pwd.getText().toString().trim();
		String sure = surePwd.getText().toString().trim();
		mail = email.getText().toString().trim();
		int error = 0;
		// The checks stop at the first failure in this order: name, password, confirmation, match,
		// then email. With an empty name, nothing else is reported.
		if (name.equals("")) {
			error = R.string.user_name_no_empty;
		} else if (password.equals("")) {
			error = R.string.pwdempty;
		} else if (sure.equals("")) {
			error = R.string.ensuerpwdempty;
		} else if (!password.equals(sure)) {
			error = R.string.wrong_twopwd;
		} else if (mail.equals("")) {
			error = R.string.emailempty;
		}
		if (error != 0) {
			Toast.makeText(this, getResources().getText(error), Toast.LENGTH_SHORT).show();
			return;
		}
		// Stays up until resultHandler dismisses it.
		progressdialog.show();
		new Thread(registerRunnable).start();
	}

	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressdialog.dismiss();
			Toast.makeText(getApplicationContext(), getResources().getText(msg.what), Toast.LENGTH_LONG).show();
			// On any other reply the screen stays open, so the input can be corrected.
			if (msg.what == R.string.register_success) {
				finish();
			}
		}
	};

	Runnable registerRunnable = new Runnable() {
		@Override
		public void run() {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			SoapObject request = new SoapObject(serviceNameSpace, register);
			request.addProperty("name", name);
			request.addProperty("pwd", password);
			request.addProperty("email", mail);
			request.addProperty("guid", guid);
			envelope.bodyOut = request;
			// dotNet changes ksoap2's encoding for a .NET-style service. The SOAP action is the
			// namespace plus the method name.
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			HttpTransportSE httpse = new HttpTransportSE(ConnectionURL);
			httpse.debug = true;
			// "10" selects register_success and "11" selects register_repeat. Any other reply, a
			// null response or a parse error keeps this message, and only an IOException replaces
			// it with the timeout message.
			int answer = R.string.register_wrong;
			try {
				httpse.call(serviceNameSpace + register, envelope);
				if (envelope.getResponse() != null) {
					String result = envelope.getResponse().toString();
					Log.i("info", "register-result:" + result);
					if (result.equals("10")) {
						answer = R.string.register_success;
					} else if (result.equals("11")) {
						answer = R.string.register_repeat;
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
