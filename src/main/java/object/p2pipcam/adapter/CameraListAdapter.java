/*
 * Backs a list view of cameras with an in-memory list of per-camera maps, and draws each camera's
 * name, ID, P2P mode and connection status. Callers add, edit, delete and update cameras by their
 * DID. Each such method walks listItems while holding the adapter's monitor and matches on the
 * "cameraid" entry. Drawing has a side effect: getView keeps the static statuslist in step with
 * each row's status, adding a five-field key map for rows shown online and dropping it otherwise.
 * The type, edit and delete methods rebuild the same key so they can find and fix that entry, and
 * touching a row hands its current status code to the grid activity.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.TMUK.client.CamerGridActivity;
import object.TMUK.client.R;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.DatabaseUtil;

public class CameraListAdapter extends BaseAdapter {
	private static final String LOG_TAG = "CameraListAdapter";
	
	/**
	 * Shared across all instances because it is static. Each entry is a HashMap with the keys
	 * camera_name, cameraid, camera_user, camera_pwd and camera_type. HashMap equality compares
	 * contents, so contains, indexOf and remove find an entry by value rather than by identity.
	 */
	public static List<Map<String, Object>> statuslist = new ArrayList<Map<String, Object>>();
	
	private CamerGridActivity camerGridActivity;
	
	private DatabaseUtil dbUtil = null;

	private LayoutInflater inflater = null;
	private Context context = null;

	public CameraListAdapter(Context ct, CamerGridActivity camerGridActivity) {
		this.camerGridActivity=camerGridActivity;
		context = ct;
		inflater = LayoutInflater.from(ct);
		// getNumber opens and closes this helper on every call, so it is not held open between
		// calls.
		dbUtil = new DatabaseUtil(context);
		// Clears the shared online list, so a new adapter starts with no camera marked online; any
		// other adapter instance loses its entries too.
		statuslist.clear();
	}

	/**
	 * Counts the stored pictures for one DID by opening the database and taking the row count of
	 * queryAllPicture. It closes both the cursor and the database before returning and does not
	 * touch listItems.
	 */
	public int getNumber(String did) {
		int picNumber = 0;
		dbUtil.open();
		Cursor cursor = dbUtil.queryAllPicture(did);

		picNumber = cursor.getCount();
		cursor.close();
		dbUtil.close();
		return picNumber;
	}

	@Override
	public int getCount() {
		// Locked like the mutators, so the count matches the list while another thread adds or
		// removes rows under the same monitor.
		synchronized (this) {
			return listItems.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as the item; callers that need the row data use
		// getItemCamera or getItemContent.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized (this) {
			CameraListItem cameraListItem;
			// The child views are looked up once per inflated row and cached in the tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				cameraListItem = new CameraListItem();
				convertView = inflater.inflate(R.layout.camera_list_item, null);
				cameraListItem.Number = (TextView) convertView.findViewById(R.id.tv_pic_num);
				cameraListItem.devName = (TextView) convertView.findViewById(R.id.cameraDevName);
				cameraListItem.devID = (TextView) convertView.findViewById(R.id.cameraDevID);
				cameraListItem.devType = (TextView) convertView.findViewById(R.id.textPPPPMode);
				cameraListItem.devStatus = (TextView) convertView.findViewById(R.id.textPPPPStatus);
				cameraListItem.imgBtnSetting = (ImageButton) convertView.findViewById(R.id.imgBtnPPPPSetting);
				convertView.setTag(cameraListItem);
			} else {
				cameraListItem = (CameraListItem) convertView.getTag();
			}

			Drawable image = (Drawable) listItems.get(position).get("camera_snapshot");

			Map<String, Object> mapItem = listItems.get(position);
			cameraListItem.devName.setText((String) mapItem.get("camera_name"));
			cameraListItem.devID.setText((String) mapItem.get("cameraid"));
			int p2p_mode;
			// Unboxes the stored Integer. AddCamera and UpdateCamera store -1, which falls to the
			// default and shows the unknown mode until UpdataCameraType sets 1 or 2.
			switch ((Integer) mapItem.get("camera_type")) {
			case 1:
				p2p_mode = R.string.pppp_mode_p2p_normal;
				break;

			case 2:
				p2p_mode = R.string.pppp_mode_p2p_relay;
				break;

			default:
				p2p_mode = R.string.pppp_mode_unknown;
			}

			cameraListItem.devType.setText(p2p_mode);
			// A new listener is made on each bind and carries this row's position, replacing the
			// one left by the view's previous binding when the view is recycled.
			MyOnTouchLister myLister = new MyOnTouchLister(position);
			convertView.setOnTouchListener(myLister);

			// Every status code maps to a label. Code 2 also puts this row's key into statuslist
			// if it is absent, and every other code, including the initial -1, removes the key if
			// present. The key leaves out snapshot and status, so the same camera yields an equal
			// map whichever branch built it.
			int statecode = (Integer) mapItem.get("pppp_status");
			int status;
			switch (statecode) {
			case 0:
				status = R.string.pppp_status_connecting;
				// 当状态为连接状态则不将其加入到 statuslist 列表中。
				Map<String, Object> statuslistmapConnecting = new HashMap<String, Object>();
				statuslistmapConnecting.put("camera_name", listItems.get(position).get("camera_name"));
				statuslistmapConnecting.put("cameraid", listItems.get(position).get("cameraid"));
				statuslistmapConnecting.put("camera_user", listItems.get(position).get("camera_user"));
				statuslistmapConnecting.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				statuslistmapConnecting.put("camera_type", listItems.get(position).get("camera_type"));
				synchronized (this) {
					if (statuslist.contains(statuslistmapConnecting)) {
						statuslist.remove(statuslistmapConnecting);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;

			case 1:
				status = R.string.pppp_status_initialing;
				// 当状态为初始化状态则不将其加入到 statuslist 列表中。
				Map<String, Object> statuslistmapInitialing = new HashMap<String, Object>();
				statuslistmapInitialing.put("camera_name", listItems.get(position).get("camera_name"));
				statuslistmapInitialing.put("cameraid", listItems.get(position).get("cameraid"));
				statuslistmapInitialing.put("camera_user", listItems.get(position).get("camera_user"));
				statuslistmapInitialing.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				statuslistmapInitialing.put("camera_type", listItems.get(position).get("camera_type"));
				synchronized (this) {
					if (statuslist.contains(statuslistmapInitialing)) {
						statuslist.remove(statuslistmapInitialing);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;

			case 2:
				status = R.string.pppp_status_online;
				// 当状态为在线状态则将其加入到 statuslist 列表中。
				Map<String, Object> statuslistmap = new HashMap<String, Object>();
				statuslistmap.put("camera_name", listItems.get(position).get("camera_name"));
				statuslistmap.put("cameraid", listItems.get(position).get("cameraid"));
				statuslistmap.put("camera_user", listItems.get(position).get("camera_user"));
				statuslistmap.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				statuslistmap.put("camera_type", listItems.get(position).get("camera_type"));
				synchronized (this) {
					// The contains check keeps statuslist free of duplicates when the same online
					// row is bound again and again while scrolling.
					if (!statuslist.contains(statuslistmap)) {
						statuslist.add(statuslistmap);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;

			case 3:
				status = R.string.pppp_status_connect_failed;
				// 当状态为无法连接状态则不将其加入到 statuslist 列表中。
				Map<String, Object> statuslistmapConnectFailed = new HashMap<String, Object>();
				statuslistmapConnectFailed.put("camera_name", listItems.get(position).get("camera_name"));
				statuslistmapConnectFailed.put("cameraid", listItems.get(position).get("cameraid"));
				statuslistmapConnectFailed.put("camera_user", listItems.get(position).get("camera_user"));
				statuslistmapConnectFailed.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				statuslistmapConnectFailed.put("camera_type", listItems.get(position).get("camera_type"));
				synchronized (this) {
					if (statuslist.contains(statuslistmapConnectFailed)) {
						statuslist.remove(statuslistmapConnectFailed);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;

			case 4:
				status = R.string.pppp_status_disconnect;
				// 当状态为断开状态则不将其加入到 statuslist 列表中。
				Map<String, Object> statuslistmapDisconnect = new HashMap<String, Object>();
				statuslistmapDisconnect.put("camera_name", listItems.get(position).get("camera_name"));
				statuslistmapDisconnect.put("cameraid", listItems.get(position).get("cameraid"));
				statuslistmapDisconnect.put("camera_user", listItems.get(position).get("camera_user"));
				statuslistmapDisconnect.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				statuslistmapDisconnect.put("camera_type", listItems.get(position).get("camera_type"));
				synchronized (this) {
					if (statuslist.contains(statuslistmapDisconnect)) {
						statuslist.remove(statuslistmapDisconnect);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;

			case 5:
				status = R.string.pppp_status_invalid_id;
				// 当状态为无效ID时不将其加入到 statuslist 列表中。
				Map<String, Object> statuslistmapInvalidId = new HashMap<String, Object>();
				statuslistmapInvalidId.put("camera_name", listItems.get(position).get("camera_name"));
				statuslistmapInvalidId.put("cameraid", listItems.get(position).get("cameraid"));
				statuslistmapInvalidId.put("camera_user", listItems.get(position).get("camera_user"));
				statuslistmapInvalidId.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				statuslistmapInvalidId.put("camera_type", listItems.get(position).get("camera_type"));
				synchronized (this) {
					if (statuslist.contains(statuslistmapInvalidId)) {
						statuslist.remove(statuslistmapInvalidId);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;

			case 6:
				status = R.string.device_not_on_line;
				// 当状态为离线状态时不将其加入到 statuslist 列表中
				Map<String, Object> statuslistmapNotOnLine = new HashMap<String, Object>();
				statuslistmapNotOnLine.put("camera_name", listItems.get(position).get("camera_name"));
				statuslistmapNotOnLine.put("cameraid", listItems.get(position).get("cameraid"));
				statuslistmapNotOnLine.put("camera_user", listItems.get(position).get("camera_user"));
				statuslistmapNotOnLine.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				statuslistmapNotOnLine.put("camera_type", listItems.get(position).get("camera_type"));
				synchronized (this) {
					if (statuslist.contains(statuslistmapNotOnLine)) {
						statuslist.remove(statuslistmapNotOnLine);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;
				
			case 7:
				status = R.string.pppp_status_connect_timeout;
				// 当状态为连接超时时不将其加入到 statuslist 列表中。
				Map<String, Object> statuslistmapTimeout = new HashMap<String, Object>();
				statuslistmapTimeout.put("camera_name", listItems.get(position).get("camera_name"));
				statuslistmapTimeout.put("cameraid", listItems.get(position).get("cameraid"));
				statuslistmapTimeout.put("camera_user", listItems.get(position).get("camera_user"));
				statuslistmapTimeout.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				statuslistmapTimeout.put("camera_type", listItems.get(position).get("camera_type"));
				synchronized (this) {
					if (statuslist.contains(statuslistmapTimeout)) {
						statuslist.remove(statuslistmapTimeout);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;
			
			case 8:
				status = R.string.pppp_status_wrongpwd;
				// 当状态为密码错误时不将其加入到 statuslist 列表中。
				Map<String, Object> statuslistmapWrongPwd = new HashMap<String, Object>();
				statuslistmapWrongPwd.put("camera_name", listItems.get(position).get("camera_name"));
				statuslistmapWrongPwd.put("cameraid", listItems.get(position).get("cameraid"));
				statuslistmapWrongPwd.put("camera_user", listItems.get(position).get("camera_user"));
				statuslistmapWrongPwd.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				statuslistmapWrongPwd.put("camera_type", listItems.get(position).get("camera_type"));
				synchronized (this) {
					if (statuslist.contains(statuslistmapWrongPwd)) {
						statuslist.remove(statuslistmapWrongPwd);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;
			default:
				status = R.string.pppp_status_unknown;
				// 当状态不确定时不将其加入到 statuslist 列表中。
				Map<String, Object> statuslistmapUnknown = new HashMap<String, Object>();
				statuslistmapUnknown.put("camera_name", listItems.get(position).get("camera_name"));
				statuslistmapUnknown.put("cameraid", listItems.get(position).get("cameraid"));
				statuslistmapUnknown.put("camera_user", listItems.get(position).get("camera_user"));
				statuslistmapUnknown.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				statuslistmapUnknown.put("camera_type", listItems.get(position).get("camera_type"));
				synchronized (this) {
					if (statuslist.contains(statuslistmapUnknown)) {
						statuslist.remove(statuslistmapUnknown);
						System.out.println(statuslist.size() + "***************");
					}
				}
			}

			cameraListItem.devStatus.setText(status);
		}
		return convertView;
	}

	/**
	 * Returns the live row map, not a copy, so writes by the caller change what getView and the
	 * update methods see.
	 */
	public Map<String, Object> getItemCamera(int position) {
		return listItems.get(position);
	}

	// 添加摄像头
	public boolean AddCamera(String strName, String strDID, String strUser, String strPwd) {
		// CheckCameraInfo returns false when the DID is already present, so a duplicate is
		// rejected before anything is added.
		if (false == CheckCameraInfo(strDID)) {// 检查是否已经存在相同ID的摄像头
			return false;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("camera_snapshot", null);
		map.put("camera_name", strName);
		map.put("cameraid", strDID);
		map.put("camera_user", strUser);
		map.put("camera_pwd", strPwd);
		// Type and status start at -1. getView renders -1 through its default branches as unknown
		// mode and unknown status, and never adds such a row to statuslist.
		map.put("camera_type", -1);
		map.put("pppp_status", -1);

		synchronized (this) {
			listItems.add(map);
		}

		return true;
	}

	// UpdataCameraStatus：根据摄像头id更新连接状态，状态有变化时返回true
	public boolean UpdataCameraStatus(String strDID, int status) {

		// Only the first row with the DID is examined. The method returns false both when no row
		// matches and when the stored status already equals the new one, so true means the next
		// redraw will show something new. statuslist is not touched here; it changes the next time
		// getView binds the row.
		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strdid = (String) mapItem.get("cameraid");

				if (!strDID.equals(strdid)) {
					continue;
				}

				int _status = (Integer) mapItem.get("pppp_status");

				if (_status == status) {
					return false;
				}
				mapItem.put("pppp_status", status);

				return true;
			}
		}
		return false;
	}

	// UpdataCameraType：根据摄像头id更新摄像头p2p类型
	public boolean UpdataCameraType(String strDID, int type) {

		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strdid = (String) mapItem.get("cameraid");

				if (!strDID.equals(strdid)) {
					continue;
				}

				int _type = (Integer) mapItem.get("camera_type");

				if (_type == type) {
					return false;
				}
				// the row's entry in the online list, keyed by the old type, takes the new one
				Map<String, Object> statuslistmap = new HashMap<String, Object>(mapItem);
				statuslistmap.remove("camera_snapshot");
				statuslistmap.remove("pppp_status");
				// The copy equals the key getView built while the row was online, because
				// camera_type still holds the old value at this point; that is why the key is
				// built before the row's type is overwritten below. Changing the stored entry's
				// type in place keeps it equal to later keys built with the new type. Example: a
				// row online with type -1 is keyed with -1; after a call with 2, both mapItem and
				// the statuslist entry carry 2.
				int online = statuslist.indexOf(statuslistmap);
				if (online >= 0) {
					statuslist.get(online).put("camera_type", type);
				}
				mapItem.put("camera_type", type);

				return true;
			}
		}
		return false;
	}

	/**
	 * Unlocked scan that does not stop at the first hit, so the last row with the DID wins. With
	 * no match, the bean comes back with none of its setters called. Unlike getListItems, it
	 * leaves status unset.
	 */
	public CameraParamsBean getCameraParams(String strDID) {
		CameraParamsBean cameraParamsBean = new CameraParamsBean();
		for (int i = 0; i < listItems.size(); i++) {
			Map<String, Object> mapItem = listItems.get(i);
			String strdid = (String) mapItem.get("cameraid");

			if (strdid.equals(strDID)) {
				String name = (String) mapItem.get("camera_name");
				String user = (String) mapItem.get("camera_user");
				String pwd = (String) mapItem.get("camera_pwd");
				cameraParamsBean.setDid(strDID);
				cameraParamsBean.setName(name);
				cameraParamsBean.setUser(user);
				cameraParamsBean.setPwd(pwd);
			}
		}

		return cameraParamsBean;
	}

	// 检查是否已经存在同样ID的设备
	private boolean CheckCameraInfo(String strDID) {
		// True when the DID is free and false when some row already uses it; an empty list gives
		// true.
		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				String strdid = (String) listItems.get(i).get("cameraid");
				if (strdid.equals(strDID)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Builds a fresh map with the six name, ID, credential, type and status fields and leaves out
	 * the snapshot, so the caller can change it without affecting the row. A position at or past
	 * the end returns null.
	 */
	public Map<String, Object> getItemContent(int pos) {
		synchronized (this) {
			if (pos >= listItems.size())
				return null;

			Map<String, Object> mapItem = listItems.get(pos);
			String name = (String) mapItem.get("camera_name");
			String did = (String) mapItem.get("cameraid");
			String user = (String) mapItem.get("camera_user");
			String pwd = (String) mapItem.get("camera_pwd");
			int type = (Integer) mapItem.get("camera_type");
			int status = (Integer) mapItem.get("pppp_status");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("camera_name", name);
			map.put("cameraid", did);
			map.put("camera_user", user);
			map.put("camera_pwd", pwd);
			map.put("camera_type", type);
			map.put("pppp_status", status);
			return map;
		}
	}

	// 遍历集合生成摄像头参数列表
	public ArrayList<CameraParamsBean> getListItems() {
		// Builds one bean per row in list order, without the P2P type or snapshot. The loop reads
		// listItems without taking the adapter's lock.
		ArrayList<CameraParamsBean> list = new ArrayList<CameraParamsBean>();
		for (int i = 0; i < listItems.size(); i++) {
			CameraParamsBean bean = new CameraParamsBean();
			Map<String, Object> map = listItems.get(i);
			// 从map中获取需要的数据
			String name = (String) map.get("camera_name");
			String did = (String) map.get("cameraid");
			String user = (String) map.get("camera_user");
			String pwd = (String) map.get("camera_pwd");
			int status = (Integer) map.get("pppp_status");
			bean.setDid(did);
			bean.setName(name);
			bean.setPwd(pwd);
			bean.setStatus(status);
			bean.setUser(user);
			list.add(bean);
		}
		return list;
	}

	public boolean delCamera(String strDID) {
		Log.d(LOG_TAG, "Call delCamera");
		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				String strdid = (String) listItems.get(i).get("cameraid");
				// The key is built for every row before the DID comparison. On the matching row it
				// must be built before the row's map is cleared, since clearing empties the very
				// map its values are read from.
				Map<String, Object> statuslistmap = new HashMap<String, Object>();
				statuslistmap.put("camera_name", listItems.get(i).get("camera_name"));
				statuslistmap.put("camera_user", listItems.get(i).get("camera_user"));
				statuslistmap.put("cameraid", listItems.get(i).get("cameraid"));
				statuslistmap.put("camera_pwd", listItems.get(i).get("camera_pwd"));
				statuslistmap.put("camera_type", listItems.get(i).get("camera_type"));
				if (strDID.equals(strdid)) {
					// Emptying the map before dropping it also wipes it for any caller still
					// holding it from getItemCamera.
					listItems.get(i).clear();
					listItems.remove(i);
					if (statuslist.contains(statuslistmap)) {
						statuslist.remove(statuslistmap);
					}
					// Returning right after the removal matters, because size was read before the
					// loop and continuing would index past the shortened list.
					return true;
				}
			}
		}
		return false;
	}

	// UpdateCamera更新摄像头
	public boolean UpdateCamera(String oldDID, String strName, String strDID, String strUser, String strPwd) {
		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strdid = (String) mapItem.get("cameraid");

				if (!oldDID.equals(strdid)) {
					continue;
				}

				// the online list's key of the row before it changes, as in delCamera
				Map<String, Object> statuslistmap = new HashMap<String, Object>(mapItem);
				statuslistmap.remove("camera_snapshot");
				statuslistmap.remove("pppp_status");
				// Removing the old key drops the entry if the row was online. The row is then
				// reset so its type and status read -1, which getView shows as unknown until
				// UpdataCameraStatus and UpdataCameraType store new values; the snapshot is kept.
				statuslist.remove(statuslistmap);
				mapItem.put("camera_name", strName);
				mapItem.put("cameraid", strDID);
				mapItem.put("camera_user", strUser);
				mapItem.put("camera_pwd", strPwd);
				mapItem.put("camera_type", -1);
				mapItem.put("pppp_status", -1);
				return true;
			}
		}
		return false;
	}

	// 根据摄像头ID更新快照图片
	public boolean UpdateCameraImage(String strDID, Drawable bmimage) {
		// Stores the drawable on the first row with the DID. getView reads this key, while
		// getItemContent and getListItems do not copy it.
		synchronized (this) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strdid = (String) mapItem.get("cameraid");

				if (!strDID.equals(strdid)) {
					continue;
				}

				mapItem.put("camera_snapshot", bmimage);
				return true;
			}
		}
		return false;
	}

	/**
	 * Holds the child views of one inflated row; getView stores it as the row's tag and reuses it
	 * for recycled views.
	 */
	public final class CameraListItem {
		public TextView Number;
		public TextView devName;
		public TextView devID;
		public TextView devType;
		public TextView devStatus;
		public ImageButton imgBtnSetting;
	}

	/**
	 * Each row map holds camera_snapshot, camera_name, cameraid, camera_user, camera_pwd,
	 * camera_type and pppp_status. getView and the mutators use it while holding the adapter's
	 * monitor, though getCameraParams and getListItems read it without the lock.
	 */
	public ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

	/**
	 * Captures the row position at bind time and looks the status up only when touched, so it
	 * reports the current code even if the status changed after the row was drawn.
	 */
	private class MyOnTouchLister implements View.OnTouchListener {
		private int position;

		public MyOnTouchLister(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int statecode = (Integer) listItems.get(position).get("pppp_status");
			CamerGridActivity.changerCameraStatus(statecode);
			// Returning false leaves the touch unconsumed, so the list's own click and scroll
			// handling still receives it.
			return false;
		}
	}
}
