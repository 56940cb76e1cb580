/*
 * Shows one row per entry in PlayActivity.namearray, each with a thumbnail, a button whose touch
 * calls PlayActivity.setPreset and an image and label whose clicks call gotoPreset. Thumbnails are
 * stored on external storage as JPEG files, and their paths are recorded through DatabaseUtil
 * under the device ID and row position. getView reads them back through getpath and getsdcard. Six
 * static lists, one for each of rows 0 to 5, cache the loaded drawables; add and updater write new
 * snapshots to disk, the database and those lists. The file, database and list methods all lock on
 * the adapter instance, and nesting is fine because Java monitors are reentrant.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.TMUK.client.PlayActivity;
import object.TMUK.client.R;
import object.p2pipcam.utils.DatabaseUtil;

public class PresentAdapter extends BaseAdapter {
	/**
	 * Reassigned on every getView call, so after a pass it refers to the holder of the last row
	 * bound, not to any particular row.
	 */
	public ViewHolder holder = null;
	/**
	 * Cache for row 0; list1 to list5 serve rows 1 to 5 in the same way. Each element is a map
	 * with a single "camera_snapshot" Drawable. Only index listposotion is ever displayed; lower
	 * indices are padded with PlayActivity.defaultSnapshot so that index can be set. Being static,
	 * these lists are shared by every adapter instance.
	 */
	public static ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	public static ArrayList<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
	public static ArrayList<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
	public static ArrayList<Map<String, Object>> list3 = new ArrayList<Map<String, Object>>();
	public static ArrayList<Map<String, Object>> list4 = new ArrayList<Map<String, Object>>();
	public static ArrayList<Map<String, Object>> list5 = new ArrayList<Map<String, Object>>();
	private Context context;
	private PlayActivity playactivity;
	private DatabaseUtil dbUtil;
	/**
	 * Slot this adapter reads and writes in each of the six lists; it is fixed at construction.
	 */
	public final int listposotion;
	public ArrayList<String> listpath;
	private String[] namearray;
	private String strDID;
	/**
	 * Absolute path of the file most recently targeted by addsdcard; add reads the snapshot back
	 * from here straight after writing.
	 */
	private String path;
	/**
	 * Row index of the last updater call.
	 */
	private int pos;

	/**
	 * Clears all six static caches, so building a new adapter discards snapshots cached by any
	 * earlier one; getView refills them from disk and the database as rows are drawn.
	 */
	public PresentAdapter(Context context, PlayActivity play, String strDID,
			int listposoiton) {
		this.context = context;
		this.strDID = strDID;
		playactivity = play;
		listposotion = listposoiton;
		// Keeps the array reference taken at construction, and getCount follows its length.
		namearray = PlayActivity.namearray;
		listpath = new ArrayList<String>();
		dbUtil = new DatabaseUtil(context);
		list.clear();
		list1.clear();
		list2.clear();
		list3.clear();
		list4.clear();
		list5.clear();
	}

	@Override
	public int getCount() {
		// Rows past index 5 match none of getView's branches, so their image keeps whatever
		// background the inflated or recycled view already had.
		return namearray.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than row data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized (this) {
			// A recycled view already carries its ViewHolder as its tag, so the findViewById
			// lookups run only when a view is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.persentadapter_list_cell, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.presentadapter_img);
				holder.setpresent = (ImageButton) convertView
						.findViewById(R.id.presentadapter_set);
				holder.getpresent = (TextView) convertView
						.findViewById(R.id.presentadapter_get);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.getpresent.setText(namearray[position]);
			
			// Row 0: first load the stored snapshot into list, then choose what to display from
			// list at listposotion.
			if (position == 0) {
				 // Null when the database has no row for this device and row; nothing is cached
				 // then, and the display checks below decide alone.
				 String fpath = getpath(position);
				 if(fpath == null){
					 
				 }else{
					 
				 // addsdcard names files strDID followed by the single row digit, so this slice
				 // drops the last character and keeps the 15 before it. For example, with a
				 // 15-character ID and row 0, the path ends in that ID plus "0", and the slice
				 // returns the ID. A match therefore needs strDID to be exactly 15 characters, and
				 // fpath must be at least 16 characters long.
				 String fileDID = fpath.substring(fpath.length()-16, fpath.length()-1);
				 if(fileDID.equals(strDID)){
				 Drawable snapshot = getsdcard(fpath);
				 // Null when the file no longer exists or cannot be decoded; the cache is then
				 // left as it is.
				 if (snapshot==null) {
					
				}else{
				 Map<String, Object> map = new HashMap<String, Object>();
				 map.put("camera_snapshot", snapshot);
				 // The add grows the list by one every time this branch runs; only the slot at
				 // listposotion is then overwritten.
				 list.add(map);
				 // Padding trace with an empty list and listposotion 2: after the add, size is 1.
				 // The loop then appends two defaults and sets index 0 and 1 to them, giving
				 // [default, default, default]. set(2, map) then puts the snapshot in the slot
				 // this adapter reads.
				 if(list.size() <= listposotion){
					 for (int i = 0; i < listposotion; i++) {
						 Map<String, Object> map1 = new HashMap<String, Object>();
						 map1.put("camera_snapshot",PlayActivity.defaultSnapshot);
						 list.add(map1);
						 list.set(i, map1);
					}
				 }
				 list.set(listposotion, map);
				}
				 }
				 }
				// Shows the vidicon drawable when the list is empty, too short to reach
				// listposotion, or holds a null snapshot there; otherwise it shows the cached
				// drawable.
				if (list.size() == 0) {
					holder.img.setBackgroundResource(R.drawable.vidicon);
				} else {
					if (list.size() <= listposotion) {
						holder.img.setBackgroundResource(R.drawable.vidicon);
					} else {
						Drawable drawable = (Drawable) list.get(listposotion)
								.get("camera_snapshot");
						if (drawable != null) {
							holder.img.setBackgroundDrawable(drawable);
						} else {
							holder.img.setBackgroundResource(R.drawable.vidicon);
						}
					}
				}
			} else if (position == 1) {
				// Rows 1 to 5 repeat row 0's steps against list1 to list5; only the list used and
				// the console printing differ.
				String fpath = getpath(position);
				 if(fpath == null){
					 
				 }else{
					 
				 String fileDID = fpath.substring(fpath.length()-16, fpath.length()-1);
				 System.out.println(fileDID+">>>>>>>>>>>>>>>>>>>>>>>");
				 if(fileDID.equals(strDID)){
				 Drawable snapshot = getsdcard(fpath);
				 if (snapshot==null) {
					
				}else{
				 Map<String, Object> map = new HashMap<String, Object>();
				 map.put("camera_snapshot", snapshot);
				 list1.add(map);
				 if(list1.size() <= listposotion){
					 for (int i = 0; i < listposotion; i++) {
						 Map<String, Object> map1 = new HashMap<String, Object>();
						 map1.put("camera_snapshot",PlayActivity.defaultSnapshot);
						 list1.add(map1);
						 list1.set(i, map1);
					}
				 }
				 list1.set(listposotion, map);
				}
				 }
				 }
				if (list1.size() == 0) {
					holder.img.setBackgroundResource(R.drawable.vidicon);
				} else {
					if (list1.size() <= listposotion) {
						holder.img.setBackgroundResource(R.drawable.vidicon);
					} else {
						Drawable drawable1 = (Drawable) list1.get(listposotion)
								.get("camera_snapshot");
						if (drawable1 == null) {
							holder.img.setBackgroundResource(R.drawable.vidicon);
						} else {
							holder.img.setBackgroundDrawable(drawable1);
						}
					}
				}
			} else if (position == 2) {
				String fpath = getpath(position);
				 if(fpath == null){
					 
				 }else{
					 
				 String fileDID = fpath.substring(fpath.length()-16, fpath.length()-1);
				 System.out.println(fileDID+">>>>>>>>>>>>>>>>>>>>>>>");
				 if(fileDID.equals(strDID)){
				 Drawable snapshot = getsdcard(fpath);
				 if (snapshot==null) {
					
				}else{
				 Map<String, Object> map = new HashMap<String, Object>();
				 map.put("camera_snapshot", snapshot);
				 list2.add(map);
				 if(list2.size() <= listposotion){
					 for (int i = 0; i < listposotion; i++) {
						 Map<String, Object> map1 = new HashMap<String, Object>();
						 map1.put("camera_snapshot",PlayActivity.defaultSnapshot);
						 list2.add(map1);
						 list2.set(i, map1);
					}
				 }
				 list2.set(listposotion, map);
				}
				 }
				 }
				if (list2.size() == 0) {
					holder.img.setBackgroundResource(R.drawable.vidicon);
				} else {
					if (list2.size() <= listposotion) {
						holder.img.setBackgroundResource(R.drawable.vidicon);
					} else {
						Drawable drawable2 = (Drawable) list2.get(listposotion)
								.get("camera_snapshot");
						if (drawable2 == null) {
							holder.img.setBackgroundResource(R.drawable.vidicon);
						} else {
							holder.img.setBackgroundDrawable(drawable2);
						}
					}
				}
			} else if (position == 3) {
				String fpath = getpath(position);
				 if(fpath == null){
					 
				 }else{
					 
				 String fileDID = fpath.substring(fpath.length()-16, fpath.length()-1);
				 System.out.println(fileDID+">>>>>>>>>>>>>>>>>>>>>>>");
				 if(fileDID.equals(strDID)){
				 Drawable snapshot = getsdcard(fpath);
				 if (snapshot==null) {
					
				}else{
				 Map<String, Object> map = new HashMap<String, Object>();
				 map.put("camera_snapshot", snapshot);
				 list3.add(map);
				 if(list3.size() <= listposotion){
					 for (int i = 0; i < listposotion; i++) {
						 Map<String, Object> map1 = new HashMap<String, Object>();
						 map1.put("camera_snapshot",PlayActivity.defaultSnapshot);
						 list3.add(map1);
						 list3.set(i, map1);
					}
				 }
				 list3.set(listposotion, map);
				}
				 }
				 }
				if (list3.size() == 0) {
					holder.img.setBackgroundResource(R.drawable.vidicon);
				} else {
					if (list3.size() <= listposotion) {
						holder.img.setBackgroundResource(R.drawable.vidicon);
					} else {
						Drawable drawable3 = (Drawable) list3.get(listposotion)
								.get("camera_snapshot");
						if (drawable3 == null) {
							holder.img.setBackgroundResource(R.drawable.vidicon);
						} else {
							holder.img.setBackgroundDrawable(drawable3);
						}
					}
				}
			} else if (position == 4) {
				String fpath = getpath(position);
				System.out.println(fpath+"!!!!!!!!!!>>>>>>>>>>>>>>>>>>>>>>");
				 if(fpath == null){
					 
				 }else{
					 
				 String fileDID = fpath.substring(fpath.length()-16, fpath.length()-1);
				 System.out.println(fileDID+">>>>>>>>>>>>>>>>>>>>>>>");
				 if(fileDID.equals(strDID)){
				 Drawable snapshot = getsdcard(fpath);
				 if (snapshot==null) {
					
				}else{
				 Map<String, Object> map = new HashMap<String, Object>();
				 map.put("camera_snapshot", snapshot);
				 list4.add(map);
				 if(list4.size() <= listposotion){
					 for (int i = 0; i < listposotion; i++) {
						 Map<String, Object> map1 = new HashMap<String, Object>();
						 map1.put("camera_snapshot",PlayActivity.defaultSnapshot);
						 list4.add(map1);
						 list4.set(i, map1);
					}
				 }
				 list4.set(listposotion, map);
				}
				 }
				 }
				if (list4.size() == 0) {
					holder.img.setBackgroundResource(R.drawable.vidicon);
				} else {
					if (list4.size() <= listposotion) {
						holder.img.setBackgroundResource(R.drawable.vidicon);
					} else {
						Drawable drawable4 = (Drawable) list4.get(listposotion)
								.get("camera_snapshot");
						if (drawable4 == null) {
							holder.img.setBackgroundResource(R.drawable.vidicon);
						} else {
							holder.img.setBackgroundDrawable(drawable4);
						}
					}
				}
			} else if (position == 5) {
				String fpath = getpath(position);
				System.out.println(fpath+"!!!!!!!!!!>>>>>>>>>>>>>>>>>>>>>>");
				 if(fpath == null){
					 
				 }else{
					 
				 String fileDID = fpath.substring(fpath.length()-16, fpath.length()-1);
				 System.out.println(fileDID+">>>>>>>>>>>>>>>>>>>>>>>");
				 if(fileDID.equals(strDID)){
				 Drawable snapshot = getsdcard(fpath);
				 if (snapshot==null) {
					
				}else{
				 Map<String, Object> map = new HashMap<String, Object>();
				 map.put("camera_snapshot", snapshot);
				 list5.add(map);
				 if(list5.size() <= listposotion){
					 for (int i = 0; i < listposotion; i++) {
						 Map<String, Object> map1 = new HashMap<String, Object>();
						 map1.put("camera_snapshot",PlayActivity.defaultSnapshot);
						 list5.add(map1);
						 list5.set(i, map1);
					}
				 }
				 list5.set(listposotion, map);
				}
				 }
				 }
				if (list5.size() == 0) {
					holder.img.setBackgroundResource(R.drawable.vidicon);
				} else {
					if (list5.size() <= listposotion) {
						holder.img.setBackgroundResource(R.drawable.vidicon);
					} else {
						Drawable drawable5 = (Drawable) list5.get(listposotion)
								.get("camera_snapshot");
						if (drawable5 == null) {
							holder.img.setBackgroundResource(R.drawable.vidicon);
						} else {
							holder.img.setBackgroundDrawable(drawable5);
						}
					}
				}
			}
			// New listeners are attached on every bind, so a recycled view always reports the
			// position it is currently showing.
			holder.setpresent.setOnTouchListener(new PresentOnTouchListener(position));
			MyClickListener pictureListener = new MyClickListener(position);
			holder.img.setOnClickListener(pictureListener);
			// The image and the label share one listener; onClick tells them apart by view ID and
			// treats both the same way.
			holder.getpresent.setOnClickListener(pictureListener);
			return convertView;
		}

	}

	/**
	 * Saves the drawable as a JPEG for this device and row, and records the path in the database
	 * when compression succeeds.
	 */
	private void addsdcard(int position, Drawable drawable) {
		synchronized (this) {
			// Each row has its own directory, "present/photo" plus the row number under external
			// storage, created on first use.
			File dir = new File(Environment.getExternalStorageDirectory(),
					"present/photo" + position);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The file name is strDID followed by the row number, with no extension; getView's
			// substring check depends on this layout.
			File file = new File(dir, strDID + position);
			// Set before the write is attempted, so path points at this file even if compression
			// or opening the stream fails.
			path = file.getAbsolutePath();
			System.out.println("addsdcard......................" + path);
			try (FileOutputStream fos = new FileOutputStream(file)) {
				// The drawable must be a BitmapDrawable; any other type throws ClassCastException,
				// which is not caught here.
				BitmapDrawable bd = (BitmapDrawable) drawable;
				Bitmap bmp = bd.getBitmap();
				// Quality 100. The database row is added only when compress returns true, and
				// try-with-resources closes the stream either way.
				if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
					fos.flush();
					dbUtil.open();
					dbUtil.createPresent(strDID, position + "", path);
					dbUtil.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns null for a null path or a missing file. Drawable.createFromPath can also return null
	 * when the file does not decode.
	 */
	private Drawable getsdcard(String path) {
		synchronized (this) {
			Drawable drawable = null;
			if (path != null) {
				File file = new File(path);
				if (file.exists()) {
					drawable = Drawable.createFromPath(path);
					return drawable;
				}
			}
			return drawable;
		}
	}
	/**
	 * Looks up the stored file path for this device and row through DatabaseUtil.
	 */
	private String getpath(int position){
		synchronized (this) {
			String filepath = null;
				dbUtil.open();
				Cursor cursor = dbUtil.queryAllPresent(strDID, position+"");
				// Walks every matching row and keeps the last one's filepath, so with several rows
				// the latest returned wins; it stays null when there are none.
				while(cursor.moveToNext()){
					filepath = cursor.getString(cursor.getColumnIndex("filepath"));
					
				}
				cursor.close();
				dbUtil.close();
				return filepath;
		}
	}

	/**
	 * Writes the drawable, then decodes from the path argument rather than from the path field
	 * addsdcard just set, so the caller must pass the matching path for the map to hold the new
	 * image.
	 */
	private Map<String, Object> getMap(int position, Drawable drawable,String path) {
		addsdcard(position, drawable);
		Drawable drawable1 = getsdcard(path);
		Map<String, Object> mapc = new HashMap<String, Object>();
		mapc.put("camera_snapshot", drawable1);
		return mapc;
	}

	/**
	 * Stores a new snapshot for the given row on disk, in the database and in that row's cache at
	 * listposotion. Every branch returns true.
	 */
	public boolean add(int position, Drawable drawable) {
		synchronized (this) {
			int i;
			if (position == 0) {
				// With listposotion 0, the add followed by set(0) leaves the new map as the only
				// element of an empty list. On a non-empty list, index 0 is replaced and the
				// appended copy stays at the end.
				if (listposotion == 0) {
					 addsdcard(position, drawable);
					 // Reads back from the file addsdcard just targeted, so the cache holds the
					 // decoded JPEG rather than the caller's drawable; it is null if no file
					 // exists there.
					 Drawable drawable1 = getsdcard(path);
					 Map<String, Object> mapc = new HashMap<String, Object>();
					 mapc.put("camera_snapshot", drawable1);
					 list.add(mapc);
					 list.set(listposotion, mapc);
				} else if (listposotion > 0) {
					if (list.size() == 0) {
						// The list starts empty, so each add lands at index i and the set replaces
						// it with the same map. After the loop the size equals listposotion; with
						// listposotion 3, for example, size is 3 and the next add lands at index
						// 3.
						for (i = 0; i < listposotion; i++) {
							Map<String, Object> mapc = new HashMap<String, Object>();
							mapc.put("camera_snapshot", PlayActivity.defaultSnapshot);
							list.add(mapc);
							list.set(i, mapc);
						}
						addsdcard(position, drawable);
						 Drawable drawable1 = getsdcard(path);
						 Map<String, Object> mapc = new HashMap<String, Object>();
						 mapc.put("camera_snapshot", drawable1);
						 list.add(mapc);
						 list.set(listposotion, mapc);
						return true;
					} else if (list.size() > 0) {
						// Requires the list to already hold at least listposotion entries, because
						// get(i) runs up to listposotion - 1 and the set after the append needs
						// index listposotion to exist.
						for (i = 0; i < listposotion; i++) {
							if (list.get(i).equals("") || (list.get(i) == null)) {
								Map<String, Object> mapc = new HashMap<String, Object>();
								mapc.put("camera_snapshot", PlayActivity.defaultSnapshot);
								list.add(mapc);
								list.set(i, mapc);
							}
						}
						addsdcard(position, drawable);
						 Drawable drawable1 = getsdcard(path);
						 Map<String, Object> mapc = new HashMap<String, Object>();
						 mapc.put("camera_snapshot", drawable1);
						 list.add(mapc);
						 list.set(listposotion, mapc);
						return true;
					}
				}
			} else if (position == 1) {
				// Rows 1 to 5 follow row 0's structure on their own lists, except that the
				// non-zero-slot branches read the file back through getpath.
				if (listposotion == 0) {
					 addsdcard(position, drawable);
					 Drawable drawable1 = getsdcard(path);
					 Map<String, Object> mapc = new HashMap<String, Object>();
					 mapc.put("camera_snapshot", drawable1);
					 list1.add(mapc);
					 list1.set(listposotion, mapc);
				} else if (listposotion > 0) {
					if (list1.size() == 0) {
						for (i = 0; i < listposotion; i++) {
							Map<String, Object> mapc = new HashMap<String, Object>();
							mapc.put("camera_snapshot", PlayActivity.defaultSnapshot);
							list1.add(mapc);
							list1.set(i, mapc);
						}
						addsdcard(position, drawable);
						 // getpath returns the latest database row for this device and row, which
						 // is the one addsdcard just added when compression succeeded.
						 Drawable drawable1 = getsdcard(getpath(position));
						 Map<String, Object> mapc = new HashMap<String, Object>();
						 mapc.put("camera_snapshot", drawable1);
						 list1.add(mapc);
						 list1.set(listposotion, mapc);
						return true;
					} else if (list1.size() > 0) {
						for (i = 0; i < listposotion; i++) {
							if (list1.get(i).equals("")
									|| (list1.get(i) == null)) {
								Map<String, Object> mapc = new HashMap<String, Object>();
								mapc.put("camera_snapshot", PlayActivity.defaultSnapshot);
								list1.add(mapc);
								list1.set(i, mapc);
							}
						}
						addsdcard(position, drawable);
						 Drawable drawable1 = getsdcard(getpath(position));
						 Map<String, Object> mapc = new HashMap<String, Object>();
						 mapc.put("camera_snapshot", drawable1);
						 list1.add(mapc);
						 list1.set(listposotion, mapc);
						return true;
					}
				}
			} else if (position == 2) {
				if (listposotion == 0) {
					 addsdcard(position, drawable);
					 Drawable drawable1 = getsdcard(path);
					 Map<String, Object> mapc = new HashMap<String, Object>();
					 mapc.put("camera_snapshot", drawable1);
					 list2.add(mapc);
					 list2.set(listposotion, mapc);
				} else if (listposotion > 0) {
					if (list2.size() == 0) {
						for (i = 0; i < listposotion; i++) {
							Map<String, Object> mapc = new HashMap<String, Object>();
							mapc.put("camera_snapshot", PlayActivity.defaultSnapshot);
							list2.add(mapc);
							list2.set(i, mapc);
						}
						addsdcard(position, drawable);
						 Drawable drawable1 = getsdcard(getpath(position));
						 Map<String, Object> mapc = new HashMap<String, Object>();
						 mapc.put("camera_snapshot", drawable1);
						 list2.add(mapc);
						 list2.set(listposotion, mapc);
						return true;
					} else if (list2.size() > 0) {
						for (i = 0; i < listposotion; i++) {
							if (list2.get(i).equals("")
									|| (list2.get(i) == null)) {
								Map<String, Object> mapc = new HashMap<String, Object>();
								mapc.put("camera_snapshot", PlayActivity.defaultSnapshot);
								list2.add(mapc);
								list2.set(i, mapc);
							}
						}
						addsdcard(position, drawable);
						 Drawable drawable1 = getsdcard(getpath(position));
						 Map<String, Object> mapc = new HashMap<String, Object>();
						 mapc.put("camera_snapshot", drawable1);
						 list2.add(mapc);
						 list2.set(listposotion, mapc);
						return true;
					}
				}
			} else if (position == 3) {
				if (listposotion == 0) {
					 addsdcard(position, drawable);
					 Drawable drawable1 = getsdcard(path);
					 Map<String, Object> mapc = new HashMap<String, Object>();
					 mapc.put("camera_snapshot", drawable1);
					 list3.add(mapc);
					 list3.set(listposotion, mapc);
				} else if (listposotion > 0) {
					if (list3.size() == 0) {
						for (i = 0; i < listposotion; i++) {
							Map<String, Object> mapc = new HashMap<String, Object>();
							mapc.put("camera_snapshot", PlayActivity.defaultSnapshot);
							list3.add(mapc);
							list3.set(i, mapc);
						}
						addsdcard(position, drawable);
						 Drawable drawable1 = getsdcard(getpath(position));
						 Map<String, Object> mapc = new HashMap<String, Object>();
						 mapc.put("camera_snapshot", drawable1);
						 list3.add(mapc);
						 list3.set(listposotion, mapc);
						return true;
					} else if (list3.size() > 0) {
						for (i = 0; i < listposotion; i++) {
							if (list3.get(i).equals("")
									|| (list3.get(i) == null)) {
								Map<String, Object> mapc = new HashMap<String, Object>();
								mapc.put("camera_snapshot", PlayActivity.defaultSnapshot);
								list3.add(mapc);
								list3.set(i, mapc);
							}
						}
						addsdcard(position, drawable);
						 Drawable drawable1 = getsdcard(getpath(position));
						 Map<String, Object> mapc = new HashMap<String, Object>();
						 mapc.put("camera_snapshot", drawable1);
						 list3.add(mapc);
						 list3.set(listposotion, mapc);
						return true;
					}
				}
			} else if (position == 4) {
				if (listposotion == 0) {
					 addsdcard(position, drawable);
					 Drawable drawable1 = getsdcard(path);
					 Map<String, Object> mapc = new HashMap<String, Object>();
					 mapc.put("camera_snapshot", drawable1);
					 list4.add(mapc);
					 list4.set(listposotion, mapc);
				} else if (listposotion > 0) {
					if (list4.size() == 0) {
						for (i = 0; i < listposotion; i++) {
							Map<String, Object> mapc = new HashMap<String, Object>();
							mapc.put("camera_snapshot", PlayActivity.defaultSnapshot);
							list4.add(mapc);
							list4.set(i, mapc);
						}
						addsdcard(position, drawable);
						 Drawable drawable1 = getsdcard(getpath(position));
						 Map<String, Object> mapc = new HashMap<String, Object>();
						 mapc.put("camera_snapshot", drawable1);
						 list4.add(mapc);
						 list4.set(listposotion, mapc);
						return true;
					} else if (list4.size() > 0) {
						for (i = 0; i < listposotion; i++) {
							if (list4.get(i).equals("")
									|| (list4.get(i) == null)) {
								Map<String, Object> mapc = new HashMap<String, Object>();
								mapc.put("camera_snapshot", PlayActivity.defaultSnapshot);
								list4.add(mapc);
								list4.set(i, mapc);
							}
						}
						addsdcard(position, drawable);
						 Drawable drawable1 = getsdcard(getpath(position));
						 Map<String, Object> mapc = new HashMap<String, Object>();
						 mapc.put("camera_snapshot", drawable1);
						 list4.add(mapc);
						 list4.set(listposotion, mapc);
						return true;
					}
				}
			} else if (position == 5) {
				if (listposotion == 0) {
					 addsdcard(position, drawable);
					 Drawable drawable1 = getsdcard(path);
					 Map<String, Object> mapc = new HashMap<String, Object>();
					 mapc.put("camera_snapshot", drawable1);
					 list5.add(mapc);
					 list5.set(listposotion, mapc);
				} else if (listposotion > 0) {
					if (list5.size() == 0) {
						for (i = 0; i < listposotion; i++) {
							Map<String, Object> mapc = new HashMap<String, Object>();
							mapc.put("camera_snapshot", PlayActivity.defaultSnapshot);
							list5.add(mapc);
							list5.set(i, mapc);
						}
						addsdcard(position, drawable);
						 Drawable drawable1 = getsdcard(getpath(position));
						 Map<String, Object> mapc = new HashMap<String, Object>();
						 mapc.put("camera_snapshot", drawable1);
						 list5.add(mapc);
						 list5.set(listposotion, mapc);
						return true;
					} else if (list5.size() > 0) {
						for (i = 0; i < listposotion; i++) {
							if (list5.get(i).equals("")
									|| (list5.get(i) == null)) {
								Map<String, Object> mapc = new HashMap<String, Object>();
								mapc.put("camera_snapshot", PlayActivity.defaultSnapshot);
								list5.add(mapc);
								list5.set(i, mapc);
							}
						}
						addsdcard(position, drawable);
						 Drawable drawable1 = getsdcard(getpath(position));
						 Map<String, Object> mapc = new HashMap<String, Object>();
						 mapc.put("camera_snapshot", drawable1);
						 list5.add(mapc);
						 list5.set(listposotion, mapc);
						return true;
					}
				}
			}
			// Reached when listposotion is 0 or the row is outside 0 to 5; those cases also report
			// true.
			return true;
		}
	}

	/**
	 * Replaces the cached snapshot at listposotion for the given row, rewrites its file and
	 * database row, then redraws the list. It always returns false.
	 */
	public boolean updater(int position, Drawable drawable) {
		synchronized (this) {
			pos = position;
			if (position == 0) {
				// The list must already hold a map at listposotion; this same map object is reused
				// and reinserted at the same index, so the order of entries is kept.
				Map<String, Object> map = list.get(listposotion);
				if (list.get(listposotion) == null) {

				} else {
					list.remove(listposotion);
					dbUtil.open();
					// The old stored row for this device and row is deleted before addsdcard
					// records the new path.
					dbUtil.deleteOnePresent(strDID, position + "");
					dbUtil.close();
				}
				addsdcard(position, drawable);
				// Caches the caller's drawable directly rather than re-reading the written file,
				// unlike add.
				map.put("camera_snapshot", drawable);
				list.add(listposotion, map);
			} else if (position == 1) {
				Map<String, Object> map = list1.get(listposotion);
				if (list1.get(listposotion) == null) {

				} else {
					list1.remove(listposotion);
					dbUtil.open();
					dbUtil.deleteOnePresent(strDID, position + "");
					dbUtil.close();
				}
				addsdcard(position, drawable);
				map.put("camera_snapshot", drawable);
				list1.add(listposotion, map);
			} else if (position == 2) {
				Map<String, Object> map = list2.get(listposotion);
				if (list2.get(listposotion) == null) {

				} else {
					list2.remove(listposotion);
					dbUtil.open();
					dbUtil.deleteOnePresent(strDID, position + "");
					dbUtil.close();
				}
				addsdcard(position, drawable);
				map.put("camera_snapshot", drawable);
				list2.add(listposotion, map);
			} else if (position == 3) {
				Map<String, Object> map = list3.get(listposotion);
				if (list3.get(listposotion) == null) {

				} else {
					list3.remove(listposotion);
					dbUtil.open();
					dbUtil.deleteOnePresent(strDID, position + "");
					dbUtil.close();
				}
				addsdcard(position, drawable);
				map.put("camera_snapshot", drawable);
				list3.add(listposotion, map);

			} else if (position == 4) {
				Map<String, Object> map = list4.get(listposotion);
				if (list4.get(listposotion) == null) {

				} else {
					list4.remove(listposotion);
					dbUtil.open();
					dbUtil.deleteOnePresent(strDID, position + "");
					dbUtil.close();
				}
				addsdcard(position, drawable);
				map.put("camera_snapshot", drawable);
				list4.add(listposotion, map);
			} else if (position == 5) {
				Map<String, Object> map = list5.get(listposotion);
				if (list5.get(listposotion) == null) {

				} else {
					list5.remove(listposotion);
					dbUtil.open();
					dbUtil.deleteOnePresent(strDID, position + "");
					dbUtil.close();
				}
				addsdcard(position, drawable);
				map.put("camera_snapshot", drawable);
				list5.add(listposotion, map);
			}
			// Makes the list call getView again, which reloads each row from the database and disk
			// into the caches.
			notifyDataSetChanged();
			return false;
		}

	}

	/**
	 * Views of one row, attached to its cell as the tag so recycled cells skip findViewById.
	 */
	public final class ViewHolder {
		ImageView img;
		ImageButton setpresent;
		TextView getpresent;
	}

	/**
	 * Calls PlayActivity.setPreset with the row's position as soon as the button is pressed down.
	 */
	public class PresentOnTouchListener implements View.OnTouchListener {
		private int position;
		public ImageButton img;

		public PresentOnTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Keeps the last touched button in a public field.
			img = (ImageButton) v;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				playactivity.setPreset(position);
				break;
			}
			// Returns false so the event is not consumed and the button's normal press handling
			// still runs.
			return false;
		}
	}

	/**
	 * Recalls the preset for the row through PlayActivity.gotoPreset when its image or label is
	 * clicked.
	 */
	public class MyClickListener implements android.view.View.OnClickListener {
		private int position;

		public MyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			System.out.println(v.getId());
			// Both known IDs lead to the same call; any other view is ignored.
			switch (v.getId()) {
			case R.id.presentadapter_img:
				playactivity.gotoPreset(position);
				break;
			case R.id.presentadapter_get:
				playactivity.gotoPreset(position);
				break;
			default:
				break;
			}
		}

	}

}
