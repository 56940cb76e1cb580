/*
 * Binds a list of camera maps to rows of the cameralistview_item layout, one row per map. getView
 * reuses a ViewHolder kept as the row's tag, sizes the thumbnail, colours the texts by
 * pppp_status, then calls getFristPic. getFristPic opens the database, stores the camera's
 * first-picture row count in PicNumber and the decoded image in firstPic, which getView reads
 * straight after, so these fields pass state between the two calls.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import java.util.List;
import java.util.Map;

import object.TMUK.client.R;
import object.p2pipcam.utils.DatabaseUtil;

public class CameralistviewAdapter extends BaseAdapter {
	private Context context = null;
	/**
	 * Each map must carry camera_name, cameraid and pppp_status, since getView reads all three.
	 */
	private List<Map<String, String>> listmap = null;
	private LayoutInflater inflater;
	private DatabaseUtil dbUtil;
	/**
	 * PicNumber and firstPic are written by getFristPic and hold only the last camera queried.
	 */
	private int PicNumber;
	private Drawable firstPic;
	private int wh;

	public CameralistviewAdapter(Context ct, List<Map<String, String>> list,
			int wh) {
		this.context = ct;
		this.listmap = list;
		this.wh = wh;
		inflater = LayoutInflater.from(context);
		dbUtil = new DatabaseUtil(context);
	}

	/**
	 * Empties the current list, which a caller may still hold, before adopting the new one;
	 * passing the current list back in therefore leaves the adapter empty.
	 */
	public List<Map<String, String>> setList(
			List<Map<String, String>> listmap2) {
		listmap.clear();
		this.listmap = listmap2;
		return listmap2;
	}

	public int getCount() {
		synchronized (this) {
			return listmap.size();
		}
	}

	/**
	 * Returns the position itself, not the row's map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared field holding the holder of the last row bound; each getView call overwrites it.
	 */
	private ViewHolder holder;
	private class ViewHolder {
		TextView name;
		TextView did;
		TextView status;
		ImageView imgFrist;
		TextView name_title;
		TextView status_title;
		TextView textPPPPStatus_title;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cameralistview_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.cameraDevName);
			holder.name_title= (TextView) convertView.findViewById(R.id.cameraDevName_title);
			holder.imgFrist = (ImageView) convertView.findViewById(R.id.img);
			holder.status = (TextView) convertView.findViewById(R.id.textPPPPStatus);
			holder.status_title = (TextView) convertView.findViewById(R.id.textPPPPStatus_title);
			holder.textPPPPStatus_title= (TextView) convertView
					.findViewById(R.id.textPPPPStatus_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind resets the thumbnail to a square, e.g. wh 120 gives 120 by 120.
		FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(wh,
				wh);
		holder.imgFrist.setLayoutParams(wrapParams);
		Map<String, String> map = listmap.get(position);
		String cameName = map.get("camera_name");
		String did = map.get("cameraid");
		holder.name.setText(cameName);
		String status = map.get("pppp_status");
		Log.i("info","CameralistviewAdapter="+status);
		// Only the exact string "2" takes the online branch; any other value shows the not-online
		// text in grey, and a map without pppp_status makes this call throw NullPointerException.
		if (status.equals("2")) {
			holder.status.setText(R.string.pppp_status_online);
			holder.status.setTextColor(Color.parseColor("#ff000000"));
			holder.name.setTextColor(Color.parseColor("#ff000000"));
			holder.name_title.setTextColor(Color.parseColor("#ff000000"));
			holder.textPPPPStatus_title.setTextColor(Color.parseColor("#ff000000"));
		} else {
			holder.status.setText(R.string.device_not_on_line);
			holder.status.setTextColor(Color.parseColor("#A1A1A1"));
			holder.status_title.setTextColor(Color.parseColor("#A1A1A1"));
			holder.name.setTextColor(Color.parseColor("#A1A1A1"));
			holder.name_title.setTextColor(Color.parseColor("#A1A1A1"));
			holder.textPPPPStatus_title.setTextColor(Color.parseColor("#A1A1A1"));
		}
		// Must run before the check below: it sets PicNumber and firstPic, which the following lines
		// read.
		getFristPic(did);
		// 很具PIC的数量判断是否显示首页封面图
		if (PicNumber == 1) {
			// Exactly one first-picture row shows the stored cover; zero rows or several, say 3,
			// fall back to no_pic.
			holder.imgFrist.setBackgroundDrawable(firstPic);
		} else {
			holder.imgFrist.setBackgroundResource(R.drawable.no_pic);
		}
		return convertView;
	}

	/**
	 * Removes by index and shifts later rows up; the list view changes only after
	 * notifyDataSetChanged.
	 */
	public void removeItem(int position) {
		listmap.remove(position);

	}

	/**
	 * 获取第一个PIC作为首页
	 * 
	 * @return
	 */
	public Drawable getFristPic(String did) {
		dbUtil.open();
		Cursor mCursor = dbUtil.queryFirstpic(did);
		// The loop decodes each row's filepath in turn and keeps only the last bitmap, which stays
		// null when there are no rows.
		PicNumber = mCursor.getCount();
		Bitmap bit = null;
		while (mCursor.moveToNext()) {
			String filepath = mCursor.getString(mCursor
					.getColumnIndex("filepath"));
			bit = BitmapFactory.decodeFile(filepath);
		}
		mCursor.close();
		dbUtil.close();
		// Built even from a null bitmap, so firstPic is always a drawable object.
		firstPic = new BitmapDrawable(bit);
		return firstPic;
	}
}
