/*
 * Helpers shared by the Robolectric test classes. Tests start the server through startServer and
 * call bridgeService before building MainActivity. They wait on background threads only through
 * waitFor, which waitForStarted and waitForToast build on.
 */
package object.TMUK.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.Flags;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.CameraWebServer;
import vstc2.nativecaller.NativeCaller;

/**
 * What the system does around the app in a test: the web service replacement with the app's host
 * names pointed at it, the BridgeService the app binds, and waiting for background reports.
 */
final class TestSupport {

	private TestSupport() {
	}

	/** Starts the web service replacement and points the app's host names at it. */
	static CameraWebServer startServer() {
		CameraWebServer server = CameraWebServer.start(0);
		// These are the JVM-wide standard proxy properties, so every HTTP request, whatever its
		// host name, goes to this server without a DNS lookup. Port 0 lets the server take a free
		// port, which getPort reports.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/**
	 * Creates BridgeService as the system would and hands its binder to the app's bindService.
	 * Also turns off the SDK-sandbox check of activity launches, which the host cannot answer and
	 * which MainActivity's LocalActivityManager would otherwise run for each tab.
	 */
	static BridgeService bridgeService() {
		Application app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS",
				new CustomFeatureFlags((name, flag) -> false));
		BridgeService service = Robolectric.buildService(BridgeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BridgeService.class), service.onBind(null));
		NativeCaller.PPPPInitial("");
		return service;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling before each check runs whatever background threads posted to the main thread.
			// The condition is always tried once, even after the deadline has passed.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// After about ten seconds of 20 ms rounds the wait fails with "timed out".
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	static Intent waitForStarted(Activity activity) {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so it is stored the moment it is
		// seen; the one-element array lets the lambda write it out.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Waits for a toast with this text. */
	static void waitForToast(String text) {
		// showedToast looks at every toast shown so far, so a matching earlier toast also ends the
		// wait.
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Whether this message was logged under this tag. */
	static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
	}
}
