/*
 * Lists the cameras stored in the local database and opens SettingActivity for the tapped one. It
 * forwards this screen's login extras plus that camera's name, id, user, password, status and list
 * position. getData builds the list in onCreate and rebuilds it on every later onResume. A
 * com.setting.del broadcast removes one row by position without rereading the database. Every
 * touch also passes through a gesture detector, so a long, nearly horizontal left-to-right fling
 * closes the screen.
 */
package object.TMUK.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.p2pipcam.adapter.CameralistviewAdapter;
import object.p2pipcam.utils.DatabaseUtil;

public class MoreSettingListViewActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * True only between onCreate and the first onResume, so that first resume skips a second
	 * database read.
	 */
	private boolean isFirst = false;
	List<Map<String, String>> listItems;
	private ListView listview;
	private CameralistviewAdapter adapter;
	private DatabaseUtil dbUtil = null;
	private Map<String, String> map;
	private String accname;
	private String accpwd;
	private int isThirdLogin = -1;
	/**
	 * Scratch fields overwritten for each cursor row in getData.
	 */
	private String name, did, user, pwd, stauts;
	private Context cx;
	private DelBroadReciver delreceiver = null;
	/**
	 * Action the receiver is registered for; the sender supplies the row index as backPosition.
	 */
	private final static String DEL_ACTION = "com.setting.del";
	/**
	 * Shorter screen side in pixels, set by findView; the adapter receives a fifth of it.
	 */
	private int wh;

	private final int MINLEN = 250; // 设置Fling动作有效最小的距离
	/**
	 * Both limits are in pixels and are compared with absolute distances in onFling.
	 */
	private final int MAXLEN = 50; // 设置Fling动作上下移动最大距离
	private GestureDetector mGustureDetector;
	private MyGestureDetector mydetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.i("info", "CamerListViewActivity oncrate");
		super.onCreate(savedInstanceState);
		// Reads isThirdLogin before the layout is set, so onItemClick can forward it.
		getDataFromOthers();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_listview);
		dbUtil = new DatabaseUtil(this);
		isFirst = true;
		// findView must run before the adapter is built, since it sets listview and wh, e.g. a
		// 720x1280 display gives wh 720 and a size argument of 144.
		findView();
		getData();
		adapter = new CameralistviewAdapter(this, listItems, wh / 5);
		listview.setAdapter(adapter);

		delreceiver = new DelBroadReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DEL_ACTION);
		// Registered here and unregistered in onDestroy, tying the receiver to this activity's
		// lifetime.
		registerReceiver(delreceiver, filter);
		mydetector = new MyGestureDetector(); // 初始化手势监听对象
		mGustureDetector = new GestureDetector(this, mydetector);

	}

	private void getDataFromOthers() {
		isThirdLogin = getIntent().getIntExtra("isThirdLogin", -1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is ignored and the event still goes through normal dispatch, so
		// list taps keep working.
		mGustureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("info", "isFirst:" + isFirst);
		if (!isFirst) {
			getData();
			// A freshly built list replaces the adapter's, so rows removed by broadcast are
			// replaced by what the database now holds.
			adapter.setList(listItems);
			adapter.notifyDataSetChanged();
		}
		isFirst = false;
	}

	@Override
	protected void onDestroy() {
		Log.i("info", "MoreSettingListViewActivity ondestory");
		super.onDestroy();
		unregisterReceiver(delreceiver);
	}

	private void getData() {
		listItems = new ArrayList<Map<String, String>>();
		dbUtil.open();
		Cursor cursor = dbUtil.getAllCamera();
		int count = cursor.getCount();
		Log.i("info", "1!!!!!!!!!!!=" + count);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				map = new HashMap<String, String>();
				// Columns are read by index 1 to 5 and column 0 is unused, so the query's column
				// order must match this mapping.
				name = cursor.getString(1);
				did = cursor.getString(2);
				user = cursor.getString(3);
				pwd = cursor.getString(4);
				stauts = cursor.getString(5);

				map.put("camera_name", name);
				map.put("cameraid", did);
				map.put("camera_user", user);
				map.put("camera_pwd", pwd);
				map.put("pppp_status", stauts);
				listItems.add(map);
				Log.i("info", "did:" + did);
			}
			// The cursor and the database are closed on every call; the next getData reopens the
			// database.
			cursor.close();

		}
		dbUtil.close();
	}

	private void findView() {
		TextView tv = (TextView) findViewById(R.id.camera_title);
		tv.setText(getResources().getText(R.string.setcamera_choies));

		listview = (ListView) findViewById(R.id.camera_listview);
		listview.setOnItemClickListener(this);
		Button btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(this);
		RelativeLayout topRelativeLayout = (RelativeLayout) findViewById(R.id.top_relativeLayout);
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.top_bg);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable.setDither(true);
		topRelativeLayout.setBackgroundDrawable(drawable);
		int width, height;
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		wh = (height < width ? height : width);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Login extras are read from the launching intent at click time, not from fields set in
		// onCreate.
		Intent it = getIntent();
		accname = it.getStringExtra("accname");
		accpwd = it.getStringExtra("accpwd");
		Map<String, String> maping = listItems.get(position);
		String tempname = maping.get("camera_name");
		String tempdid = maping.get("cameraid");
		String tempuser = maping.get("camera_user");
		String temppass = maping.get("camera_pwd");
		String tempstatus = maping.get("pppp_status");
		Log.d("new", position + "----name:" + tempname + "----did:" + tempdid
				+ "---accname:" + accname + "-----isThirdLogin" + isThirdLogin);
		Intent intentVid = new Intent(this, SettingActivity.class);
		intentVid.putExtra("accname", accname);
		intentVid.putExtra("accpwd", accpwd);
		intentVid.putExtra("isThirdLogin", isThirdLogin);
		intentVid.putExtra("OpenId", it.getStringExtra("OpenId"));
		intentVid.putExtra("camera_name", tempname);
		intentVid.putExtra("cameraid", tempdid);
		intentVid.putExtra("camera_pwd", temppass);
		intentVid.putExtra("camera_user", tempuser);
		intentVid.putExtra("pppp_status", tempstatus);
		// selectPosition is the row's index in the current listItems.
		intentVid.putExtra("selectPosition", position);
		startActivity(intentVid);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	class DelBroadReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Defaults to -1 when the extra is missing and is passed to removeItem unchanged.
			int position = intent.getIntExtra("backPosition", -1);

			if (action.equals(DEL_ACTION)) {
				adapter.removeItem(position);
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 手势监听类
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			float x1 = e1.getX();
			float x2 = e2.getX();
			float y1 = e1.getY();
			float y2 = e2.getY();
			float disX = x1 - x2 > 0 ? x1 - x2 : x2 - x1;
			float disY = y1 - y2 > 0 ? y1 - y2 : y2 - y1;
			// Closes only on a left-to-right fling over 250 px across and under 50 px up or down,
			// e.g. x 100 to 400 with a y change of 20; the superclass result is still returned.
			if (x1 < x2 && disX > MINLEN && disY < MAXLEN) {
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
			return super.onFling(e1, e2, velocityX, velocityY);

		}

	}

}
