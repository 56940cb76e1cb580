/*
 * Receives the P2P library's callbacks in a bound service and routes each kind to whoever
 * registered for it. Connection states and snapshots go to the camera list activity held in a
 * field. Video frames, search results and setting data go to static listeners that screens set and
 * clear themselves; each setter replaces the previous listener, so only the latest screen of a
 * kind gets data. Alarms are moved to the main thread, ring according to the stored alert setting
 * and are rebroadcast inside the app. The library callback is attached in onCreate and detached in
 * onDestroy.
 */
package object.TMUK.client;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import object.p2pipcam.utils.RingtonePlayUtil;
import object.p2pipcam.utils.SettingData;

import vstc2.nativecaller.NativeCaller;

/**
 * Receives the reports of the P2P library and hands them to the activity that is bound to it and
 * to the open settings screen; rings a camera's alarm and broadcasts it.
 */
public class BridgeService extends Service implements NativeCaller.Callback {
	private static final String CAMER_GRID_TAG = "CamerGridActivity";
	/**
	 * Static so it can be reached without the service instance. It is set in onCreate before the
	 * callback is attached, so alarmHandler always finds it.
	 */
	public static RingtonePlayUtil ringTonePlayUtil;
	private ControllerBinder mBinder = new ControllerBinder();
	private CamerGridActivity camerGridActivity = null;
	/**
	 * Holds one search receiver at a time, so AddCameraActivity and SearchActivity replace each
	 * other here.
	 */
	private static SearchResultListener searchResultListener = null;

	// 局域网搜索结果的接收者
	public interface SearchResultListener {
		void onSearchResult(String mac, String name, String did, String ip,
				int port);
	}

	/**
	 * Passing null stops delivery, and search results then go nowhere.
	 */
	public static void setSearchResultListener(SearchResultListener listener) {
		searchResultListener = listener;
	}

	// 正在播放视频的界面（PlayActivity、PlayActivity_four）
	public interface PlayListener {
		void onVideoFrame(String did, byte[] bImage, int len);
	}

	private static PlayListener playListener = null;

	public static void setPlayListener(PlayListener listener) {
		playListener = listener;
	}

	// 打开的设置界面：相机参数和设置结果
	public interface SettingListener {
		void callBackSetResult(String did, int type, int result);
	}

	/**
	 * These sub-interfaces let one field hold any settings screen. Each params callback below is
	 * delivered only when the screen implements the matching sub-interface, while set results go
	 * to any screen.
	 */
	public interface WifiListener extends SettingListener {
		void callBackWifiParams(String did, String ssid, String key);
	}

	public interface UserListener extends SettingListener {
		void callBackUserParams(String did, String user, String pwd);
	}

	public interface AlarmListener extends SettingListener {
		void callBackAlarmParams(String did, int motionArmed, int sensitivity);
	}

	public interface DateListener extends SettingListener {
		void callBackDateParams(String did, long now, int timeZone);
	}

	public interface SdcardListener extends SettingListener {
		void callBackSdcardParams(String did, int total, int free);
	}

	private static SettingListener settingListener = null;

	public static void setSettingListener(SettingListener listener) {
		settingListener = listener;
	}

	// 报警：按SettingData的报警方式响铃，并广播给相机列表
	private Handler alarmHandler = new Handler() {
		public void handleMessage(Message msg) {
			String did = msg.getData().getString("did");
			// The new object is discarded, and only SettingData's static fields are read after it.
			new SettingData(BridgeService.this);
			// alertWay becomes the position of the stored name in alertWayArrayName. For example,
			// it is 1 when the name equals the second entry, or -1 when it matches none.
			int alertWay = Arrays.asList(SettingData.alertWayArrayName).indexOf(
					SettingData.alertWay);
			Log.i("info", "BridgeService alarm did:" + did + " alertWay:" + alertWay);
			ringTonePlayUtil.playRingtone(SettingData.ringtonePath, alertWay);
			// setPackage limits the alarm broadcast to receivers in this app.
			Intent intent = new Intent("com.intent.ALARM");
			intent.setPackage(getPackageName());
			intent.putExtra("did", did);
			sendBroadcast(intent);
		}
	};

	public class ControllerBinder extends Binder {
		public BridgeService getBridgeService() {
			return BridgeService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("info", "BridgeService onCreate");
		ringTonePlayUtil = RingtonePlayUtil.getInstance(this);
		NativeCaller.SetCallback(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("info", "BridgeService onBind");
		return mBinder;
	}

	@Override
	public void onDestroy() {
		Log.i("info", "BridgeService onDestroy");
		// Detaching first keeps the library from calling into a destroyed service.
		NativeCaller.SetCallback(null);
		super.onDestroy();
	}

	// 保存相机列表界面，并连接列表中的每一个相机
	public void CamerGridActivityInitNativeCaller(CamerGridActivity activity,
			List<Map<String, Object>> items) {
		// Each map must hold "cameraid", "camera_user" and "camera_pwd" as Strings, the same names
		// AddCameraActivity sends. StartPPPP is called once per item, and an empty list only
		// stores the activity.
		camerGridActivity = activity;
		for (Map<String, Object> item : items) {
			String did = (String) item.get("cameraid");
			String user = (String) item.get("camera_user");
			String pwd = (String) item.get("camera_pwd");
			Log.i("info", "BridgeService StartPPPP did:" + did);
			NativeCaller.StartPPPP(did, user, pwd);
		}
	}

	public void unbindSetNull(String tag) {
		Log.i("info", "BridgeService unbindSetNull:" + tag);
		// Only the camera list tag clears the reference; any other tag is just logged.
		if (CAMER_GRID_TAG.equals(tag)) {
			camerGridActivity = null;
		}
	}

	@Override
	public void onPPPPMsgNotify(String did, int type, int param) {
		Log.i("info", "BridgeService PPPPMsgNotify did:" + did + " type:" + type
				+ " param:" + param);
		// Reading the field once into a local means a concurrent unbind between the check and the
		// call cannot cause a null dereference. The other callbacks copy their listener the same
		// way.
		CamerGridActivity activity = camerGridActivity;
		if (activity != null) {
			activity.setPPPPMsgNotifyData(did, type, param);
		}
	}

	@Override
	public void onPPPPSnapshotNotify(String did, byte[] bImage, int len) {
		Log.i("info", "BridgeService PPPPSnapshotNotify did:" + did + " len:" + len);
		CamerGridActivity activity = camerGridActivity;
		if (activity != null) {
			activity.setPPPPSnapshotNotify(did, bImage, len);
		}
	}

	@Override
	public void onPPPPVideoFrameNotify(String did, byte[] bImage, int len) {
		PlayListener listener = playListener;
		if (listener != null) {
			listener.onVideoFrame(did, bImage, len);
		}
	}

	@Override
	public void onSearchResult(String mac, String name, String did, String ip,
			int port) {
		Log.i("info", "BridgeService SearchResult did:" + did + " ip:" + ip);
		SearchResultListener listener = searchResultListener;
		if (listener != null) {
			listener.onSearchResult(mac, name, did, ip, port);
		}
	}

	@Override
	public void onWifiParams(String did, String ssid, String key) {
		SettingListener listener = settingListener;
		// instanceof is false for null, so no separate null check is needed.
		if (listener instanceof WifiListener) {
			((WifiListener) listener).callBackWifiParams(did, ssid, key);
		}
	}

	@Override
	public void onUserParams(String did, String user, String pwd) {
		SettingListener listener = settingListener;
		if (listener instanceof UserListener) {
			((UserListener) listener).callBackUserParams(did, user, pwd);
		}
	}

	@Override
	public void onAlarmParams(String did, int motionArmed, int sensitivity) {
		SettingListener listener = settingListener;
		if (listener instanceof AlarmListener) {
			((AlarmListener) listener).callBackAlarmParams(did, motionArmed, sensitivity);
		}
	}

	@Override
	public void onDateParams(String did, long now, int timeZone) {
		SettingListener listener = settingListener;
		if (listener instanceof DateListener) {
			((DateListener) listener).callBackDateParams(did, now, timeZone);
		}
	}

	@Override
	public void onSdcardParams(String did, int total, int free) {
		SettingListener listener = settingListener;
		if (listener instanceof SdcardListener) {
			((SdcardListener) listener).callBackSdcardParams(did, total, free);
		}
	}

	@Override
	public void onSetResult(String did, int type, int result) {
		Log.i("info", "BridgeService SetResult did:" + did + " type:" + type + " result:" + result);
		SettingListener listener = settingListener;
		// Set results reach any registered screen, whichever sub-interface it implements.
		if (listener != null) {
			listener.callBackSetResult(did, type, result);
		}
	}

	@Override
	public void onAlarmNotify(String did, int alarmType) {
		Log.i("info", "BridgeService AlarmNotify did:" + did + " type:" + alarmType);
		// The message carries only the id; alarmType is logged and then dropped.
		Bundle bd = new Bundle();
		bd.putString("did", did);
		Message msg = alarmHandler.obtainMessage();
		msg.setData(bd);
		alarmHandler.sendMessage(msg);
	}
}
