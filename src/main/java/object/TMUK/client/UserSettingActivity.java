/*
 * Shows a settings list whose first row opens the user-edit screen and whose second row shows a QQ
 * login name read from shared preferences. The account name and password arrive as intent extras
 * and are passed on to EditUserInfoActivity when the first row is tapped. A gesture detector sees
 * every touch and closes the screen on a long left-to-right fling.
 */
package object.TMUK.client;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.adapter.SettingListAdapter;

/**
 * 
 * @Description  用户设置
 */
public class UserSettingActivity extends Activity implements OnItemClickListener{
	private ListView mList = null;
	private List<String> listItems;
	/**
	 * These values are list positions: they must match the order in which initData adds rows.
	 */
	private final int PWD = 0;
	private final int QQ_LOGIN = 1;
	private final int DEL_CHILD = 2;
	private final int LOOK_CHILD = 3;
	
	private String qqName;//qq登陆名称
	private String UserName = null;
	private String UserPwd = null;
	
	private GestureDetector mGustureDetector; //手势
	private MyGestureDetector mydetector;//手势
	private final int MINLEN = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_set);
		Button btnBack = (Button)findViewById(R.id.back);
		btnBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserSettingActivity.this.finish();
			}
		});
		// initData calls getQQloginName first, so qqName is set before the second row's text is
		// built.
		initData();
		
		//把标题栏得图片作为层的背景
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.user_set_top);
		Bitmap bitmap=BitmapFactory.decodeResource(this.getResources(), R.drawable.top_bg);
		BitmapDrawable drawable=new BitmapDrawable(bitmap);
		// Repeating on both axes tiles the title image across the whole header layout instead of
		// stretching it.
		drawable.setTileModeXY(Shader.TileMode.REPEAT , Shader.TileMode.REPEAT);
		drawable.setDither(true);
		layout.setBackgroundDrawable(drawable);
		getDataFrom();//获取data
		mydetector = new MyGestureDetector();
		mGustureDetector = new GestureDetector(this, mydetector );
	}
	 //手势
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		 // Feeding every event to the detector before normal dispatch lets a fling register even
		 // when it starts over the list; the detector's result is ignored so child views still get
		 // the touch.
		 mGustureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
		
	}
	private void getDataFrom() {
		Intent it = getIntent();
		// Either extra is null if the caller omitted it, and that null is forwarded as-is at click
		// time.
		UserName = it.getStringExtra("accuser");
		UserPwd = it.getStringExtra("accpwd");
		Log.i("info","UserSettingActivity:"+UserName);
	}

	private void initData() {
		getQQloginName();
		mList = (ListView)findViewById(R.id.user_set_list);
		listItems = new ArrayList<String>();
		listItems.add(this.getResources().getString(R.string.user_pwd));
		listItems.add(this.getResources().getString(R.string.qqLogin_info)+"     "+qqName);
		final SettingListAdapter adapter = new SettingListAdapter(this,listItems);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(this);
	}

	@Override
	protected void onPause() {
		 super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		switch(position) {
		case PWD:
			//编辑用户信息
			Intent it = new Intent(this, EditUserInfoActivity.class);
			it.putExtra("username", UserName);
			it.putExtra("userpwd", UserPwd);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// Only re-reads the preference into qqName; the row text built in initData stays as it
		// was.
		case QQ_LOGIN://QQ登录    
			getQQloginName();
			break;
		}
		
	}
	private void getQQloginName() {
		SharedPreferences sp = this.getSharedPreferences("qq_username", Activity.MODE_PRIVATE);
		// Falls back to "No info" when no QQ login name has been saved.
		qqName = sp.getString("qqLoginName", "No info");
	}
	
	
	//手势
	class MyGestureDetector extends SimpleOnGestureListener {
		//onFling()在手指离开屏幕时候触发
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			//两个坐标点的值（x1为起点，x2为终点）
			float x1 = e1.getX();
			float x2 = e2.getX();	
			// Only left-to-right flings count, so x2 is greater than x1 here.
			if(x1 < x2) {
				float dis;
				if((x1 - x2) > 0) {
					dis = x1 - x2;
				}else{
					dis = x2 - x1;
				}
				// For example, x1 = 50 and x2 = 200 give a distance of 150, above the 100-pixel
				// minimum, so the screen closes with a slide-out-to-right animation.
				if(dis>MINLEN) {
					UserSettingActivity.this.finish();
					UserSettingActivity.this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}	
	}

}
