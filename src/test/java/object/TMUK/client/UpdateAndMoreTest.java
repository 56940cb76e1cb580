/*
 * Covers the update check on the More tab and on the camera list, plus the About and logout
 * entries. Each test starts its own server because some need it stopped before the first request;
 * startServer().stop() leaves the proxy on a port where nothing listens. Dialogs shown from
 * background replies are found with waitForDialog, which polls every shown AlertDialog, and
 * assertNoOffer checks that none holds the isupdate view. External storage is reported mounted
 * before each test, and NativeCaller.Free runs after each one.
 */
package object.TMUK.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.CameraWebServer;
import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndMoreTest {

	@Before
	public void sdCardMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		NativeCaller.Free();
	}

	@Test
	public void moreOffersTheNewerVersionAndHandsTheDownloadToTheInstaller() throws IOException {
		CameraWebServer server = TestSupport.startServer();
		try {
			MoreActivity more = moreTab(mainActivity().get());
			more.findViewById(R.id.check_update).performClick();
			AlertDialog offer = waitForDialog(d -> String.valueOf(shadowOf(d).getMessage()).equals(
					"Current version: 1.0, new version: 1.1"));
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			Intent install = TestSupport.waitForStarted(more);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The installed file must match the server's update.apk byte for byte, read from a
			// path relative to the working directory.
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/update.apk")),
					Files.readAllBytes(Paths.get(install.getData().getPath())));
		} finally {
			server.stop();
		}
	}

	@Test
	public void theCameraListOffersTheNewerVersionAndDeletesADownloadThatIsNotThisAppsPackage() {
		CameraWebServer server = TestSupport.startServer();
		try {
			CamerGridActivity grid = cameraList();
			// The list's offer is recognised by its custom view holding isupdate, not by its
			// message.
			AlertDialog offer = waitForDialog(d -> d.findViewById(R.id.isupdate) != null);
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			TestSupport.waitForToast(grid.getString(R.string.downloadinstall));
			// After the download, the file on external storage must be gone and no installer may
			// be started.
			assertFalse(new File(Environment.getExternalStorageDirectory(), "update.apk").exists());
			assertNull(shadowOf(grid).getNextStartedActivity());
		} finally {
			server.stop();
		}
	}

	@Test
	public void anOlderVersionIsNotOffered() {
		// the update data offers 0.10, older than the app's 1.0
		CameraWebServer server = TestSupport.startServer();
		// Set by reflection before any request, so every reply from this server offers 0.10.
		ReflectionHelpers.setField(server, "version", "0.10");
		try {
			MoreActivity more = Robolectric.buildActivity(MoreActivity.class, tabIntent(MoreActivity.class)).setup().get();
			more.findViewById(R.id.check_update).performClick();
			waitForDialog(d -> String.valueOf(shadowOf(d).getMessage()).equals(more.getString(R.string.updateversion)));

			cameraList();
			// The test waits for this info log line as the sign that the list's own check has run,
			// so assertNoOffer cannot pass just because the reply has not yet come.
			TestSupport.waitFor(() -> TestSupport.logged("info", "catch---start0"));
			assertNoOffer();
		} finally {
			server.stop();
		}
	}

	@Test
	public void aFailedCheckOrDownloadEndsItsProgressWithAMessage() {
		// Starts and stops a server only to leave the proxy properties on a closed port.
		TestSupport.startServer().stop();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, tabIntent(MoreActivity.class)).setup().get();
		more.findViewById(R.id.check_update).performClick();
		// Taken right after the click and expected to be the searching dialog, which the failure
		// has to close.
		Dialog searching = ShadowDialog.getLatestDialog();
		TestSupport.waitForToast(more.getString(R.string.unknow_error));
		assertFalse(searching.isShowing());

		// startServer rewrites the proxy properties to the new server's port, so the next check
		// reaches it.
		CameraWebServer server = TestSupport.startServer();
		more.findViewById(R.id.check_update).performClick();
		AlertDialog offer = waitForDialog(d -> String.valueOf(shadowOf(d).getMessage())
				.startsWith(more.getString(R.string.updates)));
		// The server is stopped after the offer arrives and before it is accepted, so the download
		// itself fails.
		server.stop();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Dialog downloading = ShadowDialog.getLatestDialog();
		// Two toasts in all are expected: the error from the first check and the one from the
		// failed download.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(more.getString(R.string.unknow_error), ShadowToast.getTextOfLatestToast());
		assertFalse(downloading.isShowing());
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void anUnreachableServerOffersNothing() {
		TestSupport.startServer().stop();
		cameraList();
		TestSupport.waitFor(() -> ShadowLog.getLogsForTag("info").stream()
				.anyMatch(l -> l.msg.startsWith("\u7f51\u7edc\u5f02\u5e38")));
		assertNoOffer();
	}

	@Test
	public void aboutOpensTheVendorSiteAndLogoutReturnsToSignIn() {
		CameraWebServer server = TestSupport.startServer();
		try {
			ActivityController<MainActivity> main = mainActivity();
			MoreActivity more = moreTab(main.get());
			more.findViewById(R.id.more_about).performClick();
			Intent site = TestSupport.waitForStarted(more);
			assertEquals(Intent.ACTION_VIEW, site.getAction());
			assertEquals("http://www.vendor.example/", site.getDataString());

			more.findViewById(R.id.btn_exitLogin).performClick();
			AlertDialog sure = waitForDialog(d -> String.valueOf(shadowOf(d).getMessage())
					.equals(more.getString(R.string.exit_login_info)));
			// Confirming the logout question must start LoginActivity and finish the More tab.
			sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent login = TestSupport.waitForStarted(more);
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertTrue(more.isFinishing());
		} finally {
			server.stop();
		}
	}

	/** MainActivity as LoginActivity starts it for the account demo. */
	private static ActivityController<MainActivity> mainActivity() {
		// BridgeService must be in place before MainActivity is built, because its tabs bind it.
		TestSupport.bridgeService();
		Intent signedIn = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("name", "demo").putExtra("pwd", "demo123").putExtra("isThirdLogin", 0);
		return Robolectric.buildActivity(MainActivity.class, signedIn).setup();
	}

	private static MoreActivity moreTab(MainActivity main) {
		// A DOWN event alone on the About tab switches to it; the tab's activity is then looked up
		// by its id in the LocalActivityManager.
		main.findViewById(R.id.main_layout_about)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		return (MoreActivity) main.getLocalActivityManager().getActivity("MoreActivity");
	}

	/** CamerGridActivity with the extras MainActivity gives its tabs. */
	private static CamerGridActivity cameraList() {
		TestSupport.bridgeService();
		return Robolectric.buildActivity(CamerGridActivity.class, tabIntent(CamerGridActivity.class)).setup().get();
	}

	private static Intent tabIntent(Class<?> tab) {
		// Tabs receive the account as accname and accpwd, not as the name and pwd extras that
		// MainActivity itself gets.
		return new Intent(RuntimeEnvironment.getApplication(), tab).putExtra("accname", "demo")
				.putExtra("accpwd", "demo123").putExtra("isThirdLogin", 0);
	}

	private static AlertDialog waitForDialog(Predicate<AlertDialog> wanted) {
		AlertDialog[] found = new AlertDialog[1];
		TestSupport.waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// Only dialogs still showing count, and the last match in shown order wins.
				if (dialog instanceof AlertDialog && dialog.isShowing() && wanted.test((AlertDialog) dialog)) {
					found[0] = (AlertDialog) dialog;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static void assertNoOffer() {
		// Idling first lets any dialog posted by a reply appear before the check; with no dialogs
		// shown, the check passes.
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertNull(dialog.findViewById(R.id.isupdate));
		}
	}
}
