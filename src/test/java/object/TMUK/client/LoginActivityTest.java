package object.TMUK.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherOpensTheLoginScreen() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		EditText account = (EditText) activity.findViewById(R.id.login_edit_account);
		EditText password = (EditText) activity.findViewById(R.id.login_edit_pwd);
		assertEquals(View.VISIBLE, account.getVisibility());
		assertEquals(View.VISIBLE, password.getVisibility());
		Button login = (Button) activity.findViewById(R.id.login_btn_login);
		Button register = (Button) activity.findViewById(R.id.login_btn_register);
		assertEquals(activity.getString(R.string.login), login.getText().toString());
		assertEquals(activity.getString(R.string.login_register), register.getText().toString());
		assertTrue(activity.findViewById(R.id.login_cb_savepwd).isShown());
	}
}
