// Stand-in for the camera P2P device library (a device: not rebuilt). A plain simulation of the
// cameras listed in stubs/vstc2/cameras.txt that lets the app's code run: it reports connection
// status, p2p mode, snapshots, video frames and LAN search results to the Callback the app
// registers, and keeps each camera's presets. Each camera's settings (Wi-Fi, user, motion alarm,
// date, SD card; defaults in stubs/vstc2/settings.txt) are kept, answered and changed within the
// camera's limits, and an armed camera reports a motion alarm raised by RaiseMotionAlarm.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

		/** Answers to PPPPGetSystemParams, one a kind of parameters. */
		void onWifiParams(String did, String ssid, String key);

		void onUserParams(String did, String user, String pwd);

		void onAlarmParams(String did, int motionArmed, int sensitivity);

		/** now: the camera's clock in seconds since 1970; timeZone: seconds east of GMT. */
		void onDateParams(String did, long now, int timeZone);

		/** Sizes in MB; total 0: no card. */
		void onSdcardParams(String did, int total, int free);

		/** Answer to a setting of the PARAMS_ kind type: 0 done, -1 refused. */
		void onSetResult(String did, int type, int result);

		/** An alarm (ALARM_MOTION) of a connected camera. */
		void onAlarmNotify(String did, int alarmType);

		/** A video frame (a JPEG) of a stream started by StartStream. */
		void onPPPPVideoFrameNotify(String did, byte[] bImage, int len);
	}

	private static final String CAMERA_FILE = "stubs/vstc2/cameras.txt";
	private static final String SETTINGS_FILE = "stubs/vstc2/settings.txt";

	public static final int PARAMS_WIFI = 0;
	public static final int PARAMS_USER = 1;
	public static final int PARAMS_ALARM = 2;
	public static final int PARAMS_DATE = 3;
	public static final int PARAMS_SDCARD = 4;
	public static final int ALARM_MOTION = 1;
	// letters, digits, letters, e.g. ABC-123456-ABCD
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
	// did (upper case) -> its row of settings.txt, see settings(did)
	private static Map<String, String[]> settings;
	private static Callback callback;
	// did -> token of its current connection; a report is delivered only for the current token
	private static final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private static int serial = 0;
	private static int searching = 0;
	// cameras StartPPPP has connected; did -> token of its current video stream
	private static final Set<String> connected = new HashSet<String>();
	private static final Map<String, Integer> streams = new HashMap<String, Integer>();
	// did -> pan position of the camera (it turns slowly while streaming); did#n -> preset n
	private static final Map<String, Integer> positions = new HashMap<String, Integer>();

	public static synchronized void SetCallback(Callback cb) {
		callback = cb;
	}

	/** The init string is the library's own and is taken as it is. */
	public static synchronized void PPPPInitial(String svr) {
		// The svr argument is ignored in this stub, which only loads its camera table, unlike the
		// library, which starts its P2P layer with that init string.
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
				// The stub decides the outcome by looking up the camera table, where the library
				// reaches the device over the network.
				int status = connect(did, user, pwd);
				synchronized (NativeCaller.class) {
					if (status == STATUS_ONLINE && current(did, token) != null) {
						connected.add(did);
					}
				}
				// the p2p mode comes before the online status: the app lists an online camera
				// together with its mode
				if (status == STATUS_ONLINE && !report(did, token, MSG_TYPE_MODE, 1)
						|| !report(did, token, MSG_TYPE_STATUS, status)
						|| status != STATUS_ONLINE || !pause(100)) {
					return;
				}
				byte[] image = snapshot(did, -1);
				Callback cb = current(did, token);
				if (cb != null && image != null) {
					cb.onPPPPSnapshotNotify(did, image, image.length);
				}
			}
		});
	}

	public static synchronized void StopPPPP(String did) {
		sessions.remove(did);
		connected.remove(did);
	}

	/** Sends a connected camera's video, a few frames a second, until StopStream. */
	public static void StartStream(final String did) {
		final int token;
		synchronized (NativeCaller.class) {
			token = ++serial;
			streams.put(did, token);
		}
		start("PPPP-stream-" + did, new Runnable() {
			public void run() {
				while (pause(250)) {
					Callback cb;
					int pan;
					synchronized (NativeCaller.class) {
						Integer t = streams.get(did);
						if (t == null || t.intValue() != token) {
							return;
						}
						if (!connected.contains(did) || callback == null) {
							continue;
						}
						cb = callback;
						pan = (position(did) + 4) % 160;
						positions.put(did, pan);
					}
					byte[] frame = snapshot(did, pan);
					if (frame != null) {
						cb.onPPPPVideoFrameNotify(did, frame, frame.length);
					}
				}
			}
		});
	}

	public static synchronized void StopStream(String did) {
		streams.remove(did);
	}

	/** Keeps the camera's present position as preset n. */
	public static synchronized void SetPreset(String did, int n) {
		if (connected.contains(did)) {
			positions.put(did + "#" + n, position(did));
		}
	}

	/** Turns the camera to preset n, if it was set. */
	public static synchronized void GotoPreset(String did, int n) {
		Integer pan = positions.get(did + "#" + n);
		if (connected.contains(did) && pan != null) {
			positions.put(did, pan);
		}
	}

	private static synchronized int position(String did) {
		Integer pan = positions.get(did);
		return pan == null ? 0 : pan.intValue();
	}

	public static synchronized void Free() {
		sessions.clear();
		connected.clear();
		streams.clear();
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

	/** Asks a connected camera for its parameters of the PARAMS_ kind type. */
	public static void PPPPGetSystemParams(final String did, final int type) {
		start("PPPP-params-" + did, new Runnable() {
			public void run() {
				if (!pause(100)) {
					return;
				}
				Callback cb;
				String[] s;
				String[] c;
				synchronized (NativeCaller.class) {
					cb = connected.contains(did) ? callback : null;
					s = settings(did).clone();
					c = camera(did).clone();
				}
				if (cb == null) {
					return;
				}
				if (type == PARAMS_WIFI) {
					cb.onWifiParams(did, s[0], s[1]);
				} else if (type == PARAMS_USER) {
					cb.onUserParams(did, c[1], c[2]);
				} else if (type == PARAMS_ALARM) {
					cb.onAlarmParams(did, Integer.parseInt(s[2]), Integer.parseInt(s[3]));
				} else if (type == PARAMS_DATE) {
					cb.onDateParams(did, System.currentTimeMillis() / 1000
							+ Long.parseLong(s[7]), Integer.parseInt(s[4]));
				} else if (type == PARAMS_SDCARD) {
					cb.onSdcardParams(did, Integer.parseInt(s[5]), Integer.parseInt(s[6]));
				}
			}
		});
	}

	public static void PPPPWifiSetting(String did, String ssid, String key) {
		set(did, PARAMS_WIFI, ssid, key);
	}

	public static void PPPPUserSetting(String did, String user, String pwd) {
		set(did, PARAMS_USER, user, pwd);
	}

	public static void PPPPAlarmSetting(String did, int motionArmed, int sensitivity) {
		set(did, PARAMS_ALARM, String.valueOf(motionArmed), String.valueOf(sensitivity));
	}

	/** now 0 keeps the camera's clock and sets the time zone alone. */
	public static void PPPPDatetimeSetting(String did, long now, int timeZone) {
		set(did, PARAMS_DATE, String.valueOf(now), String.valueOf(timeZone));
	}

	public static void PPPPFormatSD(String did) {
		set(did, PARAMS_SDCARD);
	}

	/** Motion in front of the camera: a connected camera whose motion alarm is armed reports it. */
	public static void RaiseMotionAlarm(final String did) {
		start("PPPP-alarm-" + did, new Runnable() {
			public void run() {
				Callback cb;
				synchronized (NativeCaller.class) {
					cb = connected.contains(did) && "1".equals(settings(did)[2]) ? callback
							: null;
				}
				if (cb != null) {
					cb.onAlarmNotify(did, ALARM_MOTION);
				}
			}
		});
	}

	private static void set(final String did, final int type, final String... values) {
		start("PPPP-set-" + did, new Runnable() {
			public void run() {
				if (!pause(100)) {
					return;
				}
				Callback cb;
				boolean done;
				synchronized (NativeCaller.class) {
					cb = callback;
					done = connected.contains(did) && apply(settings(did), camera(did), type, values);
				}
				if (cb != null) {
					cb.onSetResult(did, type, done ? 0 : -1);
				}
			}
		});
	}

	// the camera takes a setting only within its limits
	private static boolean apply(String[] s, String[] c, int type, String[] v) {
		if (type == PARAMS_WIFI) {
			// a network name, and a WPA key of 8 to 63 characters or none for an open network
			int key = v[1].length();
			if (v[0].length() == 0 || key != 0 && (key < 8 || key > 63)) {
				return false;
			}
			s[0] = v[0];
			s[1] = v[1];
		} else if (type == PARAMS_USER) {
			if (v[0].length() == 0) {
				return false;
			}
			c[1] = v[0];
			c[2] = v[1];
		} else if (type == PARAMS_ALARM) {
			int sensitivity = Integer.parseInt(v[1]);
			if (sensitivity < 1 || sensitivity > 10) {
				return false;
			}
			s[2] = v[0];
			s[3] = v[1];
		} else if (type == PARAMS_DATE) {
			int zone = Integer.parseInt(v[1]);
			if (zone < -12 * 3600 || zone > 14 * 3600) {
				return false;
			}
			long now = Long.parseLong(v[0]);
			if (now != 0) {
				s[7] = String.valueOf(now - System.currentTimeMillis() / 1000);
			}
			s[4] = v[1];
		} else if (type == PARAMS_SDCARD) {
			// formatting frees the whole card; there is none to format when the size is 0
			if ("0".equals(s[5])) {
				return false;
			}
			s[6] = s[5];
		} else {
			return false;
		}
		return true;
	}

	// the row of cameras.txt: id, user, password, name, mac, ip, port
	private static synchronized String[] camera(String did) {
		loadCameras();
		for (String[] c : cameras) {
			if (c[0].equalsIgnoreCase(did)) {
				return c;
			}
		}
		return new String[7];
	}

	// the row of settings.txt: ssid, wifi key, motion alarm, sensitivity, time zone, SD total,
	// SD free, and the camera clock's offset from this one in seconds
	private static synchronized String[] settings(String did) {
		loadCameras();
		if (settings == null) {
			settings = new HashMap<String, String[]>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(SETTINGS_FILE), "UTF-8"));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						String[] f = line.trim().split(",", -1);
						if (f.length == 8 && !f[0].startsWith("#")) {
							settings.put(f[0].toUpperCase(), new String[] { f[1], f[2],
									f[3], f[4], f[5], f[6], f[7], "0" });
						}
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				Log.i("info", "NativeCaller: no settings table " + SETTINGS_FILE);
			}
		}
		String[] s = settings.get(did == null ? "" : did.toUpperCase());
		return s != null ? s : new String[] { "", "", "0", "5", "0", "0", "0", "0" };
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

	// a small solid picture whose colour tells the cameras apart; a light band marks the pan
	// position of a video frame (none when pan is -1)
	private static byte[] snapshot(String did, int pan) {
		BufferedImage image = new BufferedImage(160, 120,
				BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((did.toUpperCase().hashCode() & 0xff) / 255f,
				0.6f, 0.8f);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, pan >= 0 && Math.abs(x - pan) < 4 ? 0xffffff : rgb);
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
