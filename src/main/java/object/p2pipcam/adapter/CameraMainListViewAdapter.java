/*
 * Keeps an in-memory list of cameras, one HashMap per row with the keys camera_snapshot,
 * camera_name, cameraid, camera_user, camera_pwd, camera_type and pppp_status, and draws each row
 * for a list view. Callers add, edit, delete and update rows by camera id through the public
 * methods. getView then binds a row: its image is the stored snapshot, else a picture loaded
 * through DatabaseUtil, else a placeholder, and its status code picks the label and the play icon.
 * While binding, getView also keeps the static statuslist in step, holding a five-key copy of a
 * row for as long as that row's last bound status was online. UpdataCameraType, delCamera and
 * UpdateCamera edit that list too, because its entries match rows only by equal values.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.TMUK.client.CamerGridActivity;
import object.TMUK.client.R;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.DatabaseUtil;

public class CameraMainListViewAdapter extends BaseAdapter {
	
	private static final String LOG_TAG = "CameraListAdapter";

	private LayoutInflater inflater 		= null;
	private Context context 			= null;
	/**
	 * Each row map must hold Integer values under camera_type and pppp_status and a String under
	 * cameraid, because getView and several methods cast or unbox them. AddCamera puts -1 in both
	 * number fields.
	 */
	public ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	
	/**
	 * Static, so every adapter instance shares it, and each constructor clears it. Entries carry
	 * only name, id, user, password and type, with no snapshot or status, so List.contains and
	 * remove match them by HashMap value equality.
	 */
	public static List<Map<String,Object>> statuslist = new ArrayList<Map<String,Object>>();
	
	private CamerGridActivity camerGridActivity;
	
	/**
	 * Side length in pixels of the square snapshot view, taken from the constructor's wh.
	 */
	private int width;
	
	private DatabaseUtil dbUtil;
	/**
	 * picNumber and firstPic are written by each getFristPic call and are overwritten on every row
	 * bind, so they only hold meaning right after that call.
	 */
	private int picNumber;
	private Drawable firstPic;
	
	
	public CameraMainListViewAdapter(Context ct, CamerGridActivity camerGridActivity ,int wh){
		this.camerGridActivity=camerGridActivity;
		context=ct;
		inflater = LayoutInflater.from(ct);
		this.width = wh;
		// Creating a new adapter drops the online entries of any earlier one. getView adds them
		// back as rows bind with status 2.
		statuslist.clear();
		dbUtil = new DatabaseUtil(context);
    }

	@Override
	public int getCount() {
		// Locks on the adapter so the count agrees with writers that hold the same lock.
		synchronized(this) { 
		   return listItems.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map. Use getItemCamera or getItemContent to get
		// the row data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		synchronized(this) { 
			CameraListItem cameraListItem = null;
					
			// View-holder pattern: child views are looked up once per inflated row and reused
			// through the tag when the list recycles convertView.
			if (convertView == null) {			
				cameraListItem = new CameraListItem();
				convertView = inflater.inflate(R.layout.mian_camera_listview, null);
				cameraListItem.imgSnapShot = (ImageView)convertView.findViewById(R.id.imagecamer);
				cameraListItem.devName = (TextView)convertView.findViewById(R.id.camerName);
				cameraListItem.play = (ImageView)convertView.findViewById(R.id.video_flag);
				cameraListItem.devStatus = (TextView)convertView.findViewById(R.id.camerstatu);
				convertView.setTag(cameraListItem);
			}else{
				cameraListItem = (CameraListItem)convertView.getTag();
			}
			
			// Reapplied on every bind, so a recycled view is resized as well. For example, wh =
			// 240 gives a 240 by 240 image.
			FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(width,width);
			cameraListItem.imgSnapShot.setLayoutParams(lp);

			Drawable drawable = (Drawable) listItems.get(position).get("camera_snapshot");
			//获取第一张图片信息
			String did = (String) listItems.get(position).get("cameraid");
			// Besides returning a drawable, this sets picNumber and firstPic, which the fallback below
			// reads. It must run before that check. It also opens the database on every row bind.
			getFristPic(did);
			// Priority is the snapshot set by UpdateCameraImage, then the database picture when
			// picNumber is non-zero, then R.drawable.no_pic.
			if(drawable != null){
				cameraListItem.imgSnapShot.setBackgroundDrawable(drawable);
			}else{
				if(picNumber!=0){
					cameraListItem.imgSnapShot.setBackgroundDrawable(firstPic);
				}else{
					cameraListItem.imgSnapShot.setBackgroundResource(R.drawable.no_pic);
				}
				
			}
			
			Map<String, Object> mapItem = listItems.get(position);
			cameraListItem.devName.setText((String) mapItem.get("camera_name"));
			
			// Unboxing throws if camera_type is missing. The outer switch has only a default
			// branch, so every type takes the same path.
			int devtype = ((Integer) mapItem.get("camera_type")).intValue();
			switch(devtype){
			default:
				// A new listener is set on each bind and replaces the old one on a recycled view,
				// so it always carries the row's current position.
				MyOnTouchLister myLister = new MyOnTouchLister(position);
				convertView.setOnTouchListener(myLister);
				
				int status = (Integer) mapItem.get("pppp_status");
				int resid = R.string.pppp_status_unknown;
				Map<String,Object> statuslistmap;
				// Only online cameras are kept in statuslist; every other status removes the camera from it
				switch (status) {
				case 0:
					resid = R.string.pppp_status_connecting;
					 // Every case builds the same five-key map from the row. A fresh map finds a
					 // stored entry only when all five values are equal. For example, if
					 // camera_type changed after the entry was added, contains is false.
					 statuslistmap = new HashMap<String,Object>();
					statuslistmap.put("camera_name", listItems.get(position).get("camera_name"));
					statuslistmap.put("cameraid",listItems.get(position).get("cameraid"));
					statuslistmap.put("camera_user", listItems.get(position).get("camera_user"));
					statuslistmap.put("camera_pwd", listItems.get(position).get("camera_pwd"));
					statuslistmap.put("camera_type", listItems.get(position).get("camera_type"));
					// Nested synchronized on the same object is re-entrant and adds no further
					// locking.
					synchronized(this){
						if(statuslist.contains(statuslistmap)){
							statuslist.remove(statuslistmap);
							System.out.println(statuslist.size()+"***************");
						}
					}
					break;
				case 1:
					resid = R.string.pppp_status_initialing;
					statuslistmap = new HashMap<String,Object>();
					statuslistmap.put("camera_name", listItems.get(position).get("camera_name"));
					statuslistmap.put("cameraid",listItems.get(position).get("cameraid"));
					statuslistmap.put("camera_user", listItems.get(position).get("camera_user"));
					statuslistmap.put("camera_pwd", listItems.get(position).get("camera_pwd"));
					statuslistmap.put("camera_type", listItems.get(position).get("camera_type"));
					synchronized(this){
						if(statuslist.contains(statuslistmap)){
							statuslist.remove(statuslistmap);
							System.out.println(statuslist.size()+"***************");
						}
					}
					break;
				case 3:
					resid = R.string.pppp_status_connect_failed;
					statuslistmap = new HashMap<String,Object>();
					statuslistmap.put("camera_name", listItems.get(position).get("camera_name"));
					statuslistmap.put("cameraid",listItems.get(position).get("cameraid"));
					statuslistmap.put("camera_user", listItems.get(position).get("camera_user"));
					statuslistmap.put("camera_pwd", listItems.get(position).get("camera_pwd"));
					statuslistmap.put("camera_type", listItems.get(position).get("camera_type"));
					synchronized(this){
						if(statuslist.contains(statuslistmap)){
							statuslist.remove(statuslistmap);
							System.out.println(statuslist.size()+"***************");
						}
					}
					break;
				case 4:
					resid = R.string.pppp_status_disconnect;
					statuslistmap = new HashMap<String,Object>();
					statuslistmap.put("camera_name", listItems.get(position).get("camera_name"));
					statuslistmap.put("cameraid",listItems.get(position).get("cameraid"));
					statuslistmap.put("camera_user", listItems.get(position).get("camera_user"));
					statuslistmap.put("camera_pwd", listItems.get(position).get("camera_pwd"));
					statuslistmap.put("camera_type", listItems.get(position).get("camera_type"));
					synchronized(this){
						if(statuslist.contains(statuslistmap)){
							statuslist.remove(statuslistmap);
							System.out.println(statuslist.size()+"***************");
						}
					}
					break;
				case 5:
					resid = R.string.pppp_status_invalid_id;
					statuslistmap = new HashMap<String,Object>();
					statuslistmap.put("camera_name", listItems.get(position).get("camera_name"));
					statuslistmap.put("cameraid",listItems.get(position).get("cameraid"));
					statuslistmap.put("camera_user", listItems.get(position).get("camera_user"));
					statuslistmap.put("camera_pwd", listItems.get(position).get("camera_pwd"));
					statuslistmap.put("camera_type", listItems.get(position).get("camera_type"));
					synchronized(this){
						if(statuslist.contains(statuslistmap)){
							statuslist.remove(statuslistmap);
							System.out.println(statuslist.size()+"***************");
						}
					}
					break;
				case 2:
					resid = R.string.pppp_status_online;
					//把在线camera加入到list中
					statuslistmap = new HashMap<String,Object>();
					statuslistmap.put("camera_name", listItems.get(position).get("camera_name"));
					statuslistmap.put("cameraid",listItems.get(position).get("cameraid"));
					statuslistmap.put("camera_user", listItems.get(position).get("camera_user"));
					statuslistmap.put("camera_pwd", listItems.get(position).get("camera_pwd"));
					statuslistmap.put("camera_type", listItems.get(position).get("camera_type"));
					synchronized(this){
						// The contains check keeps at most one entry per camera. A row bound
						// online three times is added only once.
						if(!statuslist.contains(statuslistmap)){
							statuslist.add(statuslistmap);
							System.out.println(statuslist.size()+"***************");
						}
					}
					break;
				case 6:
					resid = R.string.device_not_on_line;
					statuslistmap = new HashMap<String,Object>();
					statuslistmap.put("camera_name", listItems.get(position).get("camera_name"));
					statuslistmap.put("cameraid",listItems.get(position).get("cameraid"));
					statuslistmap.put("camera_user", listItems.get(position).get("camera_user"));
					statuslistmap.put("camera_pwd", listItems.get(position).get("camera_pwd"));
					statuslistmap.put("camera_type", listItems.get(position).get("camera_type"));
					synchronized (this) {
					if(statuslist.contains(statuslistmap)){
							statuslist.remove(statuslistmap);
							System.out.println(statuslist.size()+"***************");
						}
					}
					break;
				case 7:
					resid = R.string.pppp_status_connect_timeout;
					statuslistmap = new HashMap<String,Object>();
					statuslistmap.put("camera_name", listItems.get(position).get("camera_name"));
					statuslistmap.put("cameraid",listItems.get(position).get("cameraid"));
					statuslistmap.put("camera_user", listItems.get(position).get("camera_user"));
					statuslistmap.put("camera_pwd", listItems.get(position).get("camera_pwd"));
					statuslistmap.put("camera_type", listItems.get(position).get("camera_type"));
					synchronized(this){
						if(statuslist.contains(statuslistmap)){
						statuslist.remove(statuslistmap);
						System.out.println(statuslist.size()+"***************");
					}}
					break;
				case 8:
					resid = R.string.pppp_status_wrongpwd;
					statuslistmap = new HashMap<String,Object>();
					statuslistmap.put("camera_name", listItems.get(position).get("camera_name"));
					statuslistmap.put("cameraid",listItems.get(position).get("cameraid"));
					statuslistmap.put("camera_user", listItems.get(position).get("camera_user"));
					statuslistmap.put("camera_pwd", listItems.get(position).get("camera_pwd"));
					statuslistmap.put("camera_type", listItems.get(position).get("camera_type"));
					synchronized(this){
					if(statuslist.contains(statuslistmap)){
							statuslist.remove(statuslistmap);
						System.out.println(statuslist.size()+"***************");
					}}
					break;
				// Also covers the -1 that AddCamera and UpdateCamera store, so a new or edited row
				// shows the unknown label and leaves statuslist.
				default:
					resid = R.string.pppp_status_unknown;
					statuslistmap = new HashMap<String,Object>();
					statuslistmap.put("camera_name", listItems.get(position).get("camera_name"));
					statuslistmap.put("cameraid",listItems.get(position).get("cameraid"));
					statuslistmap.put("camera_user", listItems.get(position).get("camera_user"));
					statuslistmap.put("camera_pwd", listItems.get(position).get("camera_pwd"));
					statuslistmap.put("camera_type", listItems.get(position).get("camera_type"));
					synchronized(this){
						if(statuslist.contains(statuslistmap)){
							statuslist.remove(statuslistmap);
							System.out.println(statuslist.size()+"***************");
						}
					}
					break;
				}
				// The play icon is shown only for status 2, the only case that picks
				// pppp_status_online.
				if (resid == R.string.pppp_status_online) {
					cameraListItem.play.setVisibility(View.VISIBLE);
				} else {
					cameraListItem.play.setVisibility(View.GONE);
				}
				// setText(int) loads the chosen string resource.
				cameraListItem.devStatus.setText(resid);

			}
		}
		return convertView;
	}

	/**
	 * Only the bitmap from the last row the loop reads is kept. When the query returns no rows,
	 * bmp stays null and firstPic is rebuilt anyway. getView uses firstPic only when picNumber is
	 * non-zero.
	 */
	public Drawable getFristPic(String did) {
		// The database is opened and closed on each call, which means on every row bind.
		dbUtil.open();
		Cursor cursor = dbUtil.queryFirstpic(did);
		// The number of rows from the query. Zero makes getView use the placeholder.
		picNumber = cursor.getCount();
		String filePath;
		Bitmap bmp = null;
		while(cursor.moveToNext()) {
			filePath = cursor.getString(cursor.getColumnIndex("filepath"));
			// BitmapFactory.decodeFile returns null for a file it cannot decode, and that null
			// replaces any earlier bitmap in the loop.
			bmp = BitmapFactory.decodeFile(filePath);
		}
		cursor.close();
		dbUtil.close();
		firstPic  = new BitmapDrawable(bmp);
		return firstPic;
		
	}
	/**
	 * Returns the live row map without locking. Writes to it change the adapter's data directly.
	 */
	public Map<String, Object> getItemCamera(int position){
		return listItems.get(position);
	}

	/**
	 * Returns false and changes nothing when the id is already listed. A new row has no snapshot,
	 * and its type and status are -1.
	 */
	public boolean AddCamera(String strName, String strDID, String strUser, String strPwd) {
		if (!CheckCameraInfo(strDID)) {
			return false;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("camera_snapshot", null);
		map.put("camera_name", strName);
		map.put("cameraid", strDID);
		map.put("camera_user", strUser);
		map.put("camera_pwd", strPwd);
		map.put("camera_type", -1);
		map.put("pppp_status", -1);
		synchronized(this) { 	
			listItems.add(map);
		}
		return true;
	}

	/**
	 * Returns true only when a matching row's status actually changes. For example, a row at -1
	 * updated to 2 returns true, updating to 2 again returns false, and an unknown id returns
	 * false. did must not be null.
	 */
	public boolean UpdataCameraStatus(String did, int status) {
		synchronized(this){ 
		
			boolean b_Ret = false;
			int size = listItems.size();
			for (int i=0; i<size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strDID  = (String)mapItem.get("cameraid");
				
				if (did.equals(strDID)) {
					int _status = ((Integer)mapItem.get("pppp_status")).intValue();
					if (_status == status) {
						b_Ret = false;
					} else {
						mapItem.put("pppp_status", status);
						b_Ret = true;
					}
					break;
				}
			}
			return b_Ret;
		}
	}
	
	/**
	 * Uses the same return rule as UpdataCameraStatus: true only when the stored type differs from
	 * the new one.
	 */
	public boolean UpdataCameraType(String did, int type) {
		synchronized(this) { 
		
			boolean b_Ret = false;
			int size = listItems.size();
			for (int i=0; i<size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strDID  = (String)mapItem.get("cameraid");
				if (did.equals(strDID)) {
					int _type = ((Integer)mapItem.get("camera_type")).intValue();
					if (_type == type) {
						b_Ret = false;
					} else {
						// the row's entry in the online list, keyed by the old type, takes the new one
						Map<String,Object> statuslistmap = new HashMap<String,Object>(mapItem);
						statuslistmap.remove("camera_snapshot");
						statuslistmap.remove("pppp_status");
						// The copy still holds the old type, so it equals the stored online entry,
						// if there is one.
						int online = statuslist.indexOf(statuslistmap);
						if (online >= 0) {
							statuslist.get(online).put("camera_type", type);
						}
						mapItem.put("camera_type", type);
						Log.i("info", "cameraMianAdapter-UpdataCameraType--type"+type);
						b_Ret = true;
					}
					break;
				}
			}
			return b_Ret;
		}
	}


	/**
	 * Takes no lock and does not stop at the first match, so the last matching row wins. If no row
	 * matches, the bean comes back with none of its setters called. Type and status are not
	 * copied.
	 */
	public CameraParamsBean getCameraParams(String did){
		CameraParamsBean cameraParamsBean = new CameraParamsBean();
		for(int i = 0;i<listItems.size();i++){
			Map<String, Object> mapItem = listItems.get(i);
			String strdid = (String)mapItem.get("cameraid");
			if(strdid.equals(did)){
				String name = (String) mapItem.get("camera_name");
				String user = (String) mapItem.get("camera_user");
				String pwd = (String) mapItem.get("camera_pwd");
				cameraParamsBean.setDid(did);
				cameraParamsBean.setName(name);
				cameraParamsBean.setUser(user);
				cameraParamsBean.setPwd(pwd);
			}
		}
		return cameraParamsBean;
	}
	
	/**
	 * Returns true when no row has this id, which is what AddCamera needs before adding. A row
	 * with a null cameraid would throw here.
	 */
	private boolean CheckCameraInfo(String did) {
		synchronized(this) { 
			int size = listItems.size();
			for (int i=0; i<size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strdid = (String)mapItem.get("cameraid");
				if(strdid.equals(did)){return false;}
			}
			return true;
		}
	}



	/**
	 * Returns a copy of six fields with the snapshot left out, or null when pos is at or past the
	 * end. A negative pos throws from ArrayList.get.
	 */
	public Map<String,Object> getItemContent(int pos) {
		synchronized(this) { 
			if(pos >= listItems.size())
				return null;
			
			Map<String, Object> mapItem = listItems.get(pos);
			String name = (String) mapItem.get("camera_name");
			String did = (String) mapItem.get("cameraid");
			String user = (String) mapItem.get("camera_user");
			String pwd = (String) mapItem.get("camera_pwd");
			int type = ((Integer) mapItem.get("camera_type")).intValue();
			int status = ((Integer) mapItem.get("pppp_status")).intValue();
			
			Map<String, Object> mapRet = new HashMap<String, Object>();
			mapRet.put("camera_name", name);
			mapRet.put("cameraid", did);
			mapRet.put("camera_user", user);
			mapRet.put("camera_pwd", pwd);
			mapRet.put("camera_type", type);
			mapRet.put("pppp_status", status);
			
			return mapRet;
		}
	}
	
	/**
	 * Builds one bean per row, in list order, without locking. camera_type is not copied into the
	 * bean.
	 */
	public ArrayList<CameraParamsBean> getListItems(){
		ArrayList<CameraParamsBean> list = new ArrayList<CameraParamsBean>();
		CameraParamsBean bean;
		for(int i=0; i<listItems.size(); i++){
			bean = new CameraParamsBean();
			Map<String,Object> map = listItems.get(i);
			String name = (String) map.get("camera_name");
			String did = (String) map.get("cameraid");
			String user = (String) map.get("camera_user");
			String pwd = (String) map.get("camera_pwd");
			int status = ((Integer) map.get("pppp_status")).intValue();
			bean.setDid(did);
			bean.setName(name);
			bean.setPwd(pwd);
			bean.setStatus(status);
			bean.setUser(user);
			list.add(bean);
		}
		return list;
	}


	public boolean delCamera(String did) {
		Log.d(LOG_TAG, "Call delCamera");
		synchronized(this) { 
			boolean b_Ret = false;
			int size = listItems.size();
			for (int i=0; i<size; i++) {
				String strDID  = (String)listItems.get(i).get("cameraid");
				// The key map is built for each row before the id check, from the row's values
				// before they are cleared below.
				Map<String,Object> statuslistmap = new HashMap<String,Object>();
				statuslistmap.put("camera_name", listItems.get(i).get("camera_name"));
				statuslistmap.put("camera_user",listItems.get(i).get("camera_user"));
				statuslistmap.put("cameraid",listItems.get(i).get("cameraid"));
				statuslistmap.put("camera_pwd", listItems.get(i).get("camera_pwd"));
				statuslistmap.put("camera_type", listItems.get(i).get("camera_type"));
				if (did.equals(strDID)) {
					// clear empties the map object itself, so any reference taken earlier through
					// getItemCamera sees an empty map afterwards.
					listItems.get(i).clear();
					listItems.remove(i);
					if(statuslist.contains(statuslistmap)){
						statuslist.remove(statuslistmap);
					}
					b_Ret = true;
					// The break is needed because removal shifts the indexes while size stays
					// cached. Continuing the loop would read past the end.
					break;
				}
			}
			return b_Ret;
		}
	}
	
	/**
	 * Finds the row by oldDID and rewrites its fields. Type and status reset to -1, so the row
	 * shows the unknown label until new updates arrive. The snapshot is kept.
	 */
	public boolean UpdateCamera(String oldDID, String name, String did, String user, String pwd) {
		synchronized(this) { 
		
			boolean b_Ret = false;
			int size = listItems.size();
			for (int i=0; i<size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strDID  = (String)mapItem.get("cameraid");
				if (oldDID.equals(strDID)) {
					// the online list's key of the row before it changes, as in delCamera
					Map<String,Object> statuslistmap = new HashMap<String,Object>(mapItem);
					statuslistmap.remove("camera_snapshot");
					statuslistmap.remove("pppp_status");
					// List.remove(Object) does nothing when no equal entry exists.
					statuslist.remove(statuslistmap);
					mapItem.put("camera_name", name);
					mapItem.put("cameraid", did);
					mapItem.put("camera_user", user);
					mapItem.put("camera_pwd", pwd);
					mapItem.put("camera_type", -1);
					mapItem.put("pppp_status", -1);
					b_Ret = true;
					break;
				}
			}
			return b_Ret;
		}
	}
	
	/**
	 * A stored drawable takes priority over the database picture in getView. Passing null brings
	 * back the fallback.
	 */
	public boolean UpdateCameraImage(String did, Drawable drawable) {
		synchronized(this) { 
		
			boolean b_Ret = false;
			int size = listItems.size();
			for (int i=0; i<size; i++) {
				Map<String, Object> mapItem = listItems.get(i);
				String strDID  = (String)mapItem.get("cameraid");
				if (did.equals(strDID)) {
					mapItem.put("camera_snapshot", drawable);
					b_Ret = true;
					break;
				}
			}
			return b_Ret;
		}
	}
	
	/**
	 * Remembers the row position from bind time and reports that row's status whenever the row is
	 * touched.
	 */
	private class MyOnTouchLister implements View.OnTouchListener {
	     
	    private int position;
	     
		public MyOnTouchLister(int pos) {
			position = pos;
		}
		
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	// Reads the status when the touch happens, not when the row was bound. A position past
        	// the current end throws.
        	int status = ((Integer) listItems.get(position).get("pppp_status")).intValue();
        	CamerGridActivity.changerCameraStatus(status);
        	// Returning false leaves the touch unconsumed, so the view's click and other touch
        	// handling still receive the event.
        	return false;
        }
	}
	/**
	 * Holder stored in each row view's tag. getView fills only imgSnapShot, play, devName and
	 * devStatus.
	 */
	public final class CameraListItem{		 
    	public ImageView  imgSnapShot;
    	public ImageButton  imgBtnSetting;
    	public ImageView play;
    	public TextView devName;
    	public TextView devID;
    	public TextView devType;
    	public TextView devStatus;
    
    } 
}
