/*
 * Drives the sign-in, registration and account-settings screens by filling their fields and
 * clicking their buttons, with a CameraWebServer started before each test and stopped after it.
 * Each step waits for the toast or started activity the screen produces before acting again. A
 * registration is proven by a later sign-in that reaches MainActivity. Changing a password is
 * proven by the sign-in screen coming back with the new password filled in.
 */
package object.TMUK.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CameraWebServer;

/** Registering an account and changing its password, against the web service replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private CameraWebServer server;

	@Before
	public void setUp() {
		// Paired with stop in tearDown, which JUnit runs even when a test fails, so no server is
		// left running.
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registersAnAccountThatCanSignIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_btn_register).performClick();
		// Robolectric records the started intent instead of launching it, so the test builds
		// RegisterActivity from that intent itself.
		Intent started = shadowOf(login).getNextStartedActivity();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
		fill(register, R.id.registeruser, "alice", R.id.registerpwd, "secret",
				R.id.registersurepwd, "secret", R.id.registeremail, "alice@example.com");
		register.findViewById(R.id.ok).performClick();
		TestSupport.waitForToast(register.getString(R.string.register_success));
		// A successful registration closes the screen, and the fresh sign-in below shows the
		// server kept the account.
		assertTrue(register.isFinishing());

		assertSignsIn("alice", "secret");
	}

	@Test
	public void registerChecksEachFieldAndTheServerAnswer() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row holds the expected toast, then the fields to fill with demo. The fields are
		// filled in form order, so the first empty one decides the message. The third row, for
		// example, fills name and password and expects the confirm-password message.
		int[][] cases = {
				{ R.string.user_name_no_empty },
				{ R.string.pwdempty, R.id.registeruser },
				{ R.string.ensuerpwdempty, R.id.registeruser, R.id.registerpwd },
				{ R.string.emailempty, R.id.registeruser, R.id.registerpwd, R.id.registersurepwd },
		};
		for (int[] c : cases) {
			// Clears all four fields before each case, so text left over from the previous case
			// cannot hide an empty one.
			fill(register, R.id.registeruser, "", R.id.registerpwd, "", R.id.registersurepwd, "",
					R.id.registeremail, "");
			for (int i = 1; i < c.length; i++) {
				((EditText) register.findViewById(c[i])).setText("demo");
			}
			register.findViewById(R.id.ok).performClick();
			TestSupport.waitForToast(register.getString(c[0]));
		}
		// Every field is filled but the two passwords differ, so only the mismatch check can
		// refuse.
		fill(register, R.id.registeruser, "demo", R.id.registerpwd, "a", R.id.registersurepwd, "b",
				R.id.registeremail, "demo@example.com");
		register.findViewById(R.id.ok).performClick();
		TestSupport.waitForToast(register.getString(R.string.wrong_twopwd));

		((EditText) register.findViewById(R.id.registersurepwd)).setText("a");
		// With matching passwords the request reaches the server, which refuses the name demo that
		// the other tests sign in with.
		register.findViewById(R.id.ok).performClick();
		TestSupport.waitForToast(register.getString(R.string.register_repeat));
		// A refused registration must leave the screen open.
		assertFalse(register.isFinishing());
	}

	@Test
	public void changesThePasswordFromTheAccountSettings() {
		// a sign-in that remembers its password
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit()
				.putString("username", "demo").putString("userpwd", "demo123").putBoolean("checkPwd", true).commit();
		// The account extras UserSettingActivity is opened with.
		Intent fromMore = new Intent().putExtra("accuser", "demo").putExtra("accpwd", "demo123");
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, fromMore)
				.setup().get();
		ListView list = (ListView) settings.findViewById(R.id.user_set_list);
		// Row 0 of the settings list starts the password editor, built below from the recorded
		// intent.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent started = shadowOf(settings).getNextStartedActivity();
		EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, started)
				.setup().get();

		// The old password is wrong while the new ones match, so only the old-password check can
		// fail.
		fill(edit, R.id.edit_pwd, "wrong", R.id.edit_new_pwd, "new123", R.id.edit_pwd_affirm, "new123");
		edit.findViewById(R.id.edit_user_btnAdd).performClick();
		TestSupport.waitForToast(edit.getString(R.string.edit_userpwd_wrongpwd));

		((EditText) edit.findViewById(R.id.edit_pwd_affirm)).setText("other");
		// The old password is still wrong, yet the mismatch message is the one shown, so comparing
		// the new passwords takes precedence over the old-password check.
		edit.findViewById(R.id.edit_user_btnAdd).performClick();
		TestSupport.waitForToast(edit.getString(R.string.wrong_twopwd));

		fill(edit, R.id.edit_pwd, "demo123", R.id.edit_new_pwd, "new123", R.id.edit_pwd_affirm, "new123");
		edit.findViewById(R.id.edit_user_btnAdd).performClick();
		TestSupport.waitForToast(edit.getString(R.string.edit_userpwd_success));
		assertTrue(edit.isFinishing());

		// back at the sign-in as after a logout, which refills and signs in with the new password
		Intent again = TestSupport.waitForStarted(edit);
		assertEquals("1", again.getStringExtra("isLogin"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
		// The new password must reach both the refilled field and the extra passed on to the next
		// screen.
		assertEquals("new123", ((EditText) login.findViewById(R.id.login_edit_pwd)).getText().toString());
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("new123", TestSupport.waitForStarted(login).getStringExtra("pwd"));
	}

	private static void assertSignsIn(String name, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, R.id.login_edit_account, name, R.id.login_edit_pwd, pwd);
		login.findViewById(R.id.login_btn_login).performClick();
		Intent main = TestSupport.waitForStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	/**
	 * Takes alternating view id and text, so the arguments must come in pairs and each id must
	 * name an EditText.
	 */
	private static void fill(Activity activity, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}
}
