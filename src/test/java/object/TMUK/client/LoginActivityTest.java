/*
 * Drives the sign-in screen from start to finish. Each test gets a fresh local CameraWebServer
 * from TestSupport.startServer, which also points the JVM's HTTP proxy at it; tearDown stops the
 * server and calls NativeCaller.Free. A sign-in fills the two fields and clicks login, then the
 * test polls the main looper until LoginActivity starts an intent or shows a toast. Tests that go
 * on into MainActivity call TestSupport.bridgeService first, because MainActivity binds
 * BridgeService, and then take the camera list tab from its LocalActivityManager.
 */
package object.TMUK.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import object.p2pipcam.adapter.CameraMainListViewAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.CameraWebServer;
import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * A new server is made in every setUp; some tests stop it early so the service cannot be
	 * reached.
	 */
	private CameraWebServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
		NativeCaller.Free();
	}

	@Test
	public void launcherOpensTheLoginScreen() {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent is looked up from the manifest as the launcher would do it, so the
		// test fails if another activity becomes the entry point.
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
		// isShown also needs every ancestor to be visible, so this checks that the checkbox is
		// really on screen and not only that its own flag is set.
		assertTrue(activity.findViewById(R.id.login_cb_savepwd).isShown());
	}

	@Test
	public void signsInAndOpensTheCameraList() {
		LoginActivity login = signIn("demo", "demo123");
		Intent main = TestSupport.waitForStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("demo", main.getStringExtra("name"));
		// A default of -1 tells a missing extra apart from 0, which marks an account login; the QQ
		// and Weibo tests expect 1 for a third-party login.
		assertEquals(0, main.getIntExtra("isThirdLogin", -1));

		// This must come before MainActivity is built, since its tabs bind BridgeService through
		// the shadowed bindService.
		TestSupport.bridgeService();
		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		CamerGridActivity grid = (CamerGridActivity) mainActivity.getLocalActivityManager()
				.getActivity("CamerGridActivity");
		assertEquals(2, grid.listAdapter.getCount());
		// statuslist is static and fills as camera statuses come back on other threads, so the
		// test polls it instead of reading it once; 2 matches the two cameras in the adapter.
		TestSupport.waitFor(() -> CameraMainListViewAdapter.statuslist.size() == 2);
	}

	@Test
	public void signsInWithQQAsAThirdPartyLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qq_oauth).performClick();
		Intent main = TestSupport.waitForStarted(login);
		assertEquals(1, main.getIntExtra("isThirdLogin", -1));
		assertEquals("QQOPENID00000000000000000000001", main.getStringExtra("OpenId"));
		UserSettingActivity account = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		ListView rows = (ListView) account.findViewById(R.id.user_set_list);
		// Row 1 of the account settings list must end with the QQ nickname, which shows the
		// third-party profile was kept after sign-in.
		assertTrue(((String) rows.getAdapter().getItem(1)).endsWith("QQ Tester"));

		TestSupport.bridgeService();
		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		CamerGridActivity grid = (CamerGridActivity) mainActivity.getLocalActivityManager()
				.getActivity("CamerGridActivity");
		assertEquals("ABC-100002-BCDE", grid.listAdapter.getItemContent(0).get("cameraid"));
	}

	@Test
	public void signsInWithWeibo() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.sina_oauth).performClick();
		Intent main = TestSupport.waitForStarted(login);
		assertEquals(1, main.getIntExtra("isThirdLogin", -1));
		assertEquals("1234567890", main.getStringExtra("OpenId"));
	}

	@Test
	public void aCancelledQQSignInStaysOnTheLoginScreen() {
		// With social.identities naming a file that does not exist, the QQ click must start
		// nothing and leave the screen open. System properties are JVM-wide, so the finally block
		// clears this one for later tests.
		System.setProperty("social.identities", "no-such-file");
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(R.id.qq_oauth).performClick();
			// Runs whatever the click posted to the main looper before the test checks that
			// nothing was started.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(login).getNextStartedActivity());
			assertTrue(!login.isFinishing());
		} finally {
			System.clearProperty("social.identities");
		}
	}

	@Test
	public void eachWrongInputGivesItsMessage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The fields keep their text between clicks, so each step changes one input and the
		// expected message moves on: empty account, empty password, wrong password for demo, then
		// an unknown account.
		login.findViewById(R.id.login_btn_login).performClick();
		TestSupport.waitForToast(login.getString(R.string.login_account_emput));

		((EditText) login.findViewById(R.id.login_edit_account)).setText("demo");
		login.findViewById(R.id.login_btn_login).performClick();
		TestSupport.waitForToast(login.getString(R.string.login_password_emput));

		((EditText) login.findViewById(R.id.login_edit_pwd)).setText("wrong");
		login.findViewById(R.id.login_btn_login).performClick();
		TestSupport.waitForToast(login.getString(R.string.login_account_pwd_nomatch));

		((EditText) login.findViewById(R.id.login_edit_account)).setText("nobody");
		login.findViewById(R.id.login_btn_login).performClick();
		TestSupport.waitForToast(login.getString(R.string.login_account_account_nomatch));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aServerThatDoesNotAnswerGivesTheTimeOutMessage() {
		// Stopping the server leaves the proxy properties on its port, so the login request cannot
		// connect and must end in the time-out toast.
		server.stop();
		LoginActivity login = signIn("demo", "demo123");
		TestSupport.waitForToast(login.getString(R.string.login_timeout));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anAnswerThatIsNotTheServicesGivesAnErrorAndEndsTheProgress() throws IOException {
		server.stop();
		// Port 0 lets the JDK pick a free port. The page answers every path with plain HTML
		// instead of the service's reply.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", exchange -> {
			byte[] body = "<html><body>Welcome to the network</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		System.setProperty("http.proxyPort", String.valueOf(page.getAddress().getPort()));
		try {
			LoginActivity login = signIn("demo", "demo123");
			// This is taken right after the click, and the test expects it to be the progress
			// dialog; it then checks that the error closes it.
			Dialog progress = ShadowDialog.getLatestDialog();
			TestSupport.waitForToast(login.getString(R.string.unknow_error));
			assertFalse(progress.isShowing());
			assertNull(shadowOf(login).getNextStartedActivity());
		} finally {
			page.stop(0);
		}
	}

	@Test
	public void rememberedPasswordRefillsTheFields() {
		ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
		((EditText) first.get().findViewById(R.id.login_edit_account)).setText("demo");
		((EditText) first.get().findViewById(R.id.login_edit_pwd)).setText("demo123");
		// The click ticks the save-password box; pause and stop then end the first screen before a
		// fresh one is built, and the new screen must read the account and password back.
		first.get().findViewById(R.id.login_cb_savepwd).performClick();
		first.pause().stop();

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("demo", ((EditText) again.findViewById(R.id.login_edit_account)).getText().toString());
		assertEquals("demo123", ((EditText) again.findViewById(R.id.login_edit_pwd)).getText().toString());
	}

	@Test
	public void backAsksBeforeLeaving() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Sends a full key press, down then up, as the hardware back key would.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.exit_alert), shadowOf(dialog).getMessage().toString());
		// The question alone must not close the screen; only the positive button finishes it, once
		// the looper has run its posted work.
		assertFalse(login.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
	}

	/**
	 * Fills both fields of a fresh LoginActivity and clicks login without waiting; each caller
	 * waits for the toast or started intent it expects.
	 */
	private static LoginActivity signIn(String name, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_edit_account)).setText(name);
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText(pwd);
		login.findViewById(R.id.login_btn_login).performClick();
		return login;
	}
}
