// Stand-in for the camera P2P device library (a device: not rebuilt). A plain simulation of the
// cameras listed in stubs/vstc2/cameras.txt that lets the app's code run: it reports connection
// status, p2p mode, snapshots and LAN search results to the Callback the app registers.
package vstc2.nativecaller;

import android.util.Log;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class NativeCaller {

	/**
	 * Receives the library's reports, on the library's own threads. Further kinds of report are
	 * further methods here.
	 */
	public interface Callback {
		/** type 0: connection status (param is its code); type 1: p2p mode (param 1). */
		void onPPPPMsgNotify(String did, int type, int param);

		/** A JPEG snapshot of an online camera. */
		void onPPPPSnapshotNotify(String did, byte[] bImage, int len);

		/** A camera found on the LAN by StartSearch. */
		void onSearchResult(String mac, String name, String did, String ip, int port);
	}

	private static final String CAMERA_FILE = "stubs/vstc2/cameras.txt";
	// letters, digits, letters, e.g. ABCD-123456-ABCDE
	private static final Pattern DID_SHAPE = Pattern
			.compile("[A-Za-z]+-?[0-9]+-?[A-Za-z]+");

	private static final int MSG_TYPE_STATUS = 0;
	private static final int MSG_TYPE_MODE = 1;
	private static final int STATUS_CONNECTING = 0;
	private static final int STATUS_ONLINE = 2;
	private static final int STATUS_INVALID_ID = 5;
	private static final int STATUS_NOT_ON_LINE = 6;
	private static final int STATUS_WRONG_PWD = 8;

	// id, user, password, name, mac, ip, port
	private static List<String[]> cameras;
	private static Callback callback;
	// did -> token of its current connection; a report is delivered only for the current token
	private static final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private static int serial = 0;
	private static int searching = 0;

	public static synchronized void SetCallback(Callback cb) {
		callback = cb;
	}

	/** The init string is the library's own and is taken as it is. */
	public static synchronized void PPPPInitial(String svr) {
		loadCameras();
	}

	public static void PPPPNetworkDetect() {
		// the simulated cameras need no network detection
	}

	public static void StartPPPP(final String did, final String user,
			final String pwd) {
		final int token;
		synchronized (NativeCaller.class) {
			loadCameras();
			token = ++serial;
			sessions.put(did, token);
		}
		start("PPPP-" + did, new Runnable() {
			public void run() {
				if (!pause(50)
						|| !report(did, token, MSG_TYPE_STATUS, STATUS_CONNECTING)
						|| !pause(200)) {
					return;
				}
				int status = connect(did, user, pwd);
				if (!report(did, token, MSG_TYPE_STATUS, status)
						|| status != STATUS_ONLINE || !pause(50)
						|| !report(did, token, MSG_TYPE_MODE, 1) || !pause(100)) {
					return;
				}
				byte[] image = snapshot(did);
				Callback cb = current(did, token);
				if (cb != null && image != null) {
					cb.onPPPPSnapshotNotify(did, image, image.length);
				}
			}
		});
	}

	public static synchronized void StopPPPP(String did) {
		sessions.remove(did);
	}

	public static synchronized void Free() {
		sessions.clear();
		searching = 0;
	}

	public static void StartSearch() {
		final int token;
		final List<String[]> found;
		synchronized (NativeCaller.class) {
			loadCameras();
			token = ++serial;
			searching = token;
			found = new ArrayList<String[]>(cameras);
		}
		start("PPPP-search", new Runnable() {
			public void run() {
				for (String[] c : found) {
					if (!pause(100)) {
						return;
					}
					Callback cb;
					synchronized (NativeCaller.class) {
						cb = searching == token ? callback : null;
					}
					if (cb == null) {
						return;
					}
					cb.onSearchResult(c[4], c[3], c[0], c[5],
							Integer.parseInt(c[6]));
				}
			}
		});
	}

	public static synchronized void StopSearch() {
		searching = 0;
	}

	private static synchronized int connect(String did, String user, String pwd) {
		if (did == null || !DID_SHAPE.matcher(did).matches()) {
			return STATUS_INVALID_ID;
		}
		for (String[] c : cameras) {
			if (c[0].equalsIgnoreCase(did)) {
				return c[1].equals(user) && c[2].equals(pwd) ? STATUS_ONLINE
						: STATUS_WRONG_PWD;
			}
		}
		return STATUS_NOT_ON_LINE;
	}

	private static synchronized Callback current(String did, int token) {
		Integer t = sessions.get(did);
		return t != null && t.intValue() == token ? callback : null;
	}

	private static boolean report(String did, int token, int type, int param) {
		Callback cb = current(did, token);
		if (cb == null) {
			return false;
		}
		cb.onPPPPMsgNotify(did, type, param);
		return true;
	}

	private static boolean pause(long ms) {
		try {
			Thread.sleep(ms);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}

	private static void start(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	// a small solid picture whose colour tells the cameras apart
	private static byte[] snapshot(String did) {
		BufferedImage image = new BufferedImage(160, 120,
				BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((did.toUpperCase().hashCode() & 0xff) / 255f,
				0.6f, 0.8f);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			return ImageIO.write(image, "jpg", out) ? out.toByteArray() : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static void loadCameras() {
		if (cameras != null) {
			return;
		}
		cameras = new ArrayList<String[]>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(CAMERA_FILE), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] fields = line.split(",", -1);
					if (fields.length == 7) {
						cameras.add(fields);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			Log.i("info", "NativeCaller: no camera table " + CAMERA_FILE);
		}
		Log.i("info", "NativeCaller: cameras " + cameras.size());
	}
}
