/*
 * Lists locally stored cameras with their saved picture and video counts and a cover image, one
 * row per map in the public listItems. AddCamera appends maps under a lock on the adapter. Each
 * getView bind runs three database queries, each opening and closing the database: picture count,
 * video count, then getFristPic, which leaves the row count in PicNumber and the image in firstPic
 * for getView to read next.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.TMUK.client.LocalPicAndVideoActivity;
import object.TMUK.client.R;
import object.p2pipcam.utils.DatabaseUtil;

public class LocationPicAndVideoAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private DatabaseUtil dbUtil = null;
	private LocalPicAndVideoActivity activity;
	private int PicNumber;
	private Drawable firstPic;
	private int wh;

	/**
	 * Filled through AddCamera; getView reads camera_name and cameraid from each map.
	 */
	public ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

	public LocationPicAndVideoAdapter(Context ct,
			LocalPicAndVideoActivity activity, int wh) {
		this.activity = activity;
		this.context = ct;
		this.wh = wh;
		inflater = LayoutInflater.from(context);
		dbUtil = new DatabaseUtil(context);
	}

	/**
	 * 根据DID获取拍照张数
	 * 
	 * @param did
	 * @return
	 */
	public int getPicNumber(String did) {
		// Counts the picture rows for did, e.g. 4 stored pictures give 4, and closes the database
		// before returning.
		int picNumber = 0;
		dbUtil.open();
		Cursor cPic = dbUtil.queryAllPicture(did);
		picNumber = cPic.getCount();
		cPic.close();
		dbUtil.close();
		return picNumber;
	}

	/**
	 * 根据DID获取录像数量
	 * 
	 * @param did
	 * @return
	 */
	public int getVideoNumber(String did) {
		// Same pattern as getPicNumber, counting the video rows for did.
		int VideoNumber = 0;
		dbUtil.open();
		Cursor cVideo = dbUtil.queryAllVideo(did);
		VideoNumber = cVideo.getCount();
		cVideo.close();
		dbUtil.close();
		return VideoNumber;
	}

	public int getCount() {
		return listItems.size();
	}

	/**
	 * Returns the position, not the map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CameraListItem mCamera = null;
		if (convertView == null) {

			// A new row inflates the layout and caches its views in a CameraListItem tag; recycled
			// rows reuse that tag.
			mCamera = new CameraListItem();
			// 调用xml文件布置一个对象对象
			convertView = inflater.inflate(
					R.layout.location_pic_video_item, null);
			mCamera.imgFrist = (ImageView) convertView.findViewById(R.id.img);
			mCamera.camId = (TextView) convertView
					.findViewById(R.id.location_pic_video_did);
			mCamera.camPicNumber = (TextView) convertView
					.findViewById(R.id.pic_sum);
			mCamera.camVideoNumber = (TextView) convertView
					.findViewById(R.id.vid_sum);
			convertView.setTag(mCamera);
		} else {
			mCamera = (CameraListItem) convertView.getTag();
		}
		// 界面显示
		FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(wh,
				wh);
		// Every bind resets the thumbnail to a wh by wh square, e.g. wh 150 gives 150 by 150.
		mCamera.imgFrist.setLayoutParams(wrapParams);

		Map<String, Object> map = listItems.get(position);
		String cameName = (String) map.get("camera_name");
		String did = (String) map.get("cameraid");
		int numberPic = getPicNumber(did);
		String picText = String.valueOf(numberPic);
		int numberVideo = getVideoNumber(did);
		String videoText = String.valueOf(numberVideo);
		// The camera name goes into the camId view, and counts are wrapped, e.g. 3 pictures show
		// as "( 3 )".
		mCamera.camId.setText(cameName);
		mCamera.camPicNumber.setText("( " + picText + " )");
		mCamera.camVideoNumber.setText("( " + videoText + " )");
		Log.i("info", "did:" + did + "pic:" + picText + "----video:"
				+ videoText);
		// Must precede the check below, which reads the PicNumber and firstPic it sets.
		getFristPic(did);

		// 很具PIC的数量判断是否显示首页封面图
		if (PicNumber == 1) {
			// Only a single first-picture row shows the stored cover; zero rows or several fall
			// back to no_pic.
			mCamera.imgFrist.setBackgroundDrawable(firstPic);
		} else {
			mCamera.imgFrist.setBackgroundResource(R.drawable.no_pic);
		}
		return convertView;
	}

	/**
	 * 用于增加摄相机
	 * 
	 * @param camera_name
	 * @param cameraid
	 * @param camera_user
	 * @param camera_pwd
	 * @return
	 */
	public boolean AddCamera(String camera_name, String cameraid,
			String camera_user, String camera_pwd) {
		// No duplicate check: the same cameraid added twice gives two rows, and the result is
		// always true.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("camera_snapshot", null);
		map.put("camera_name", camera_name);
		map.put("cameraid", cameraid);
		map.put("camera_user", camera_user);
		map.put("camera_pwd", camera_pwd);
		synchronized (this) {
			listItems.add(map);
		}
		return true;
	}

	/**
	 * 获取第一个PIC作为首页
	 * 
	 * @return
	 */
	public Drawable getFristPic(String did) {
		dbUtil.open();
		Cursor mCursor = dbUtil.queryFirstpic(did);
		// The loop decodes every row's filepath and keeps only the last bitmap, which stays null
		// when there are no rows.
		PicNumber = mCursor.getCount();
		Bitmap bit = null;
		while (mCursor.moveToNext()) {
			String filepath = mCursor.getString(mCursor
					.getColumnIndex("filepath"));
			bit = BitmapFactory.decodeFile(filepath);
		}
		mCursor.close();
		dbUtil.close();
		// Wraps even a null bitmap, so firstPic is always a drawable object.
		firstPic = new BitmapDrawable(bit);
		return firstPic;
	}

	public final class CameraListItem {
		public ImageView imgFrist;
		public TextView camId;
		public TextView camPicNumber;
		public TextView camVideoNumber;
	}

}
