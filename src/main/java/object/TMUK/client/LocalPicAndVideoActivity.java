/*
 * Lists the cameras stored in the local database with their counts. A tap loads that camera's
 * picture paths and opens the picture viewer on the first one. The list is rebuilt from the
 * database in every onResume, and each database use opens and closes DatabaseUtil around a single
 * query.
 */
package object.TMUK.client;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.p2pipcam.adapter.LocationPicAndVideoAdapter;
import object.p2pipcam.utils.DatabaseUtil;

/**
 * 本地图片：每个摄像机的图片和录像数量，点击有图片的摄像机进入图片浏览
 */
public class LocalPicAndVideoActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	private LocationPicAndVideoAdapter adapter;
	private DatabaseUtil dbUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("info", "LocalPicAndVideoActivity onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.location_pic_video);
		dbUtil = new DatabaseUtil(this);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// The smaller screen side divided by five is passed to the adapter. For example, 720 by
		// 1280 gives 720, and then 144.
		int wh = width > height ? height : width;
		adapter = new LocationPicAndVideoAdapter(this, this, wh / 5);
		listView = (ListView) findViewById(R.id.listviewCamera);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	// 回到本页（切换标签或看完图片）时重新读取摄像机和数量
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first keeps cameras from an earlier visit from being listed twice.
		adapter.listItems.clear();
		dbUtil.open();
		Cursor cursor = dbUtil.getAllCamera();
		while (cursor.moveToNext()) {
			// Columns 1 to 4 of each row are passed in order, and column 0 is skipped.
			adapter.AddCamera(cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4));
		}
		cursor.close();
		dbUtil.close();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the adapter's own list, so position matches the rebuilt rows.
		Map<String, Object> camera = adapter.listItems.get(position);
		String did = (String) camera.get("cameraid");
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String date = null;
		dbUtil.open();
		Cursor cursor = dbUtil.queryAllPicture(did);
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("path", cursor.getString(cursor.getColumnIndex("filepath")));
			list.add(map);
			// Only the first row's date is kept and sent to the viewer.
			if (date == null) {
				date = cursor.getString(cursor.getColumnIndex("date"));
			}
		}
		cursor.close();
		dbUtil.close();
		// A camera without pictures shows a toast instead of an empty viewer.
		if (list.size() == 0) {
			Toast.makeText(this, R.string.localpic_no, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, ShowLocalPictureActivity.class);
		intent.putExtra("did", did);
		intent.putExtra("camera_name", (String) camera.get("camera_name"));
		intent.putExtra("date", date);
		intent.putExtra("position", 0);
		// An ArrayList of HashMaps is Serializable, so the whole list fits in the extra; position
		// 0 starts the viewer at the first row.
		intent.putExtra("list", list);
		startActivity(intent);
	}
}
