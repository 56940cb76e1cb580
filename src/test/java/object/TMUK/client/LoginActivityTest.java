package object.TMUK.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import object.p2pipcam.adapter.CameraMainListViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CameraWebServer;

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

	@Test
	public void signsInAndOpensTheCameraList() {
		CameraWebServer server = TestSupport.startServer();
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((EditText) login.findViewById(R.id.login_edit_account)).setText("demo");
			((EditText) login.findViewById(R.id.login_edit_pwd)).setText("demo123");
			login.findViewById(R.id.login_btn_login).performClick();
			Intent main = TestSupport.waitForStarted(login);
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

			TestSupport.bridgeService();
			MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
			CamerGridActivity grid = (CamerGridActivity) mainActivity.getLocalActivityManager()
					.getActivity("CamerGridActivity");
			assertEquals(2, grid.listAdapter.getCount());
			TestSupport.waitFor(() -> CameraMainListViewAdapter.statuslist.size() == 2);
		} finally {
			server.stop();
		}
	}
}
