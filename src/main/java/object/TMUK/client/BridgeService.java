package object.TMUK.client;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Map;

import object.p2pipcam.utils.RingtonePlayUtil;

import vstc2.nativecaller.NativeCaller;

/**
 * Receives the reports of the P2P library and hands them to the activity that is bound to it.
 */
public class BridgeService extends Service implements NativeCaller.Callback {
	private static final String CAMER_GRID_TAG = "CamerGridActivity";
	public static RingtonePlayUtil ringTonePlayUtil;
	private ControllerBinder mBinder = new ControllerBinder();
	private CamerGridActivity camerGridActivity = null;
	private static SearchResultListener searchResultListener = null;

	// 局域网搜索结果的接收者
	public interface SearchResultListener {
		void onSearchResult(String mac, String name, String did, String ip,
				int port);
	}

	public static void setSearchResultListener(SearchResultListener listener) {
		searchResultListener = listener;
	}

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
		NativeCaller.SetCallback(null);
		super.onDestroy();
	}

	// 保存相机列表界面，并连接列表中的每一个相机
	public void CamerGridActivityInitNativeCaller(CamerGridActivity activity,
			List<Map<String, Object>> items) {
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
		if (CAMER_GRID_TAG.equals(tag)) {
			camerGridActivity = null;
		}
	}

	@Override
	public void onPPPPMsgNotify(String did, int type, int param) {
		Log.i("info", "BridgeService PPPPMsgNotify did:" + did + " type:" + type
				+ " param:" + param);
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
	public void onSearchResult(String mac, String name, String did, String ip,
			int port) {
		Log.i("info", "BridgeService SearchResult did:" + did + " ip:" + ip);
		SearchResultListener listener = searchResultListener;
		if (listener != null) {
			listener.onSearchResult(mac, name, did, ip, port);
		}
	}
}
