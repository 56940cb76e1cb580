/*
 * Hosts a bottom tab bar whose touchable layouts swap child activities into one container through
 * the LocalActivityManager, passing login data from the launching intent to every child.
 * tabPosition records the selected tab (1 grid, 2 local pictures, 3 list, 4 more). Each go method
 * highlights its own tab, resets the tab tabPosition names, then stores its own number and calls
 * ShowScreen. Horizontal flings longer than MINLEN step through the same go methods. Back asks
 * before finishing, a "back" broadcast sends the task to the background, and onDestroy clears
 * location-camera rows, calls NativeCaller.Free and stops BridgeService.
 */
package object.TMUK.client;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import object.p2pipcam.utils.DatabaseUtil;

import vstc2.nativecaller.NativeCaller;

public class MainActivity extends ActivityGroup implements View.OnTouchListener {

	private DatabaseUtil dbUtil = null;
	/**
	 * Starts at 1 to match the grid child shown in onCreate and highlighted in findView; each go
	 * method's switch relies on it naming the tab that is still highlighted.
	 */
	private int tabPosition = 1;
	/**
	 * Exit-dialog back-press state: timeTag 0 means no press is recorded yet, 1 means timeOne
	 * holds the first press time in seconds.
	 */
	private int timeTag = 0;
	private int timeOne = 0;
	private int timeTwo = 0;
	private String accname;
	private String accpwd;
	/**
	 * Becomes -1 when the intent has no such extra; only the value 0 makes name and password get
	 * read and forwarded.
	 */
	private int isThirdLogin;
	private String OpenId = null;
	/**
	 * Minimum horizontal distance, in pixels as returned by MotionEvent.getX, that a fling must
	 * cover to change tabs.
	 */
	private final int MINLEN=100;
	
	private AlertDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("info", "mian-oncreate");
		// 取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The flag keeps the screen on while this window, and the child views drawn into it, are
		// visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.buttom_main);
		dbUtil = new DatabaseUtil(this);
		// Must run before the first ShowScreen, which copies these fields into the child's intent.
		getData();
		// 查找所有控件
		findView();
		// 添加监听
		setListener();
		// 显示第一个子Activity
		ShowScreen(CamerGridActivity.class);

		// 注册广播
		receiver = new MyBroadCast();
		// Only the "back" action is received; the receiver is unregistered again in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("back");
		registerReceiver(receiver, filter);

		mydetector = new MyGestureDetector();
		mGustureDetector = new GestureDetector(this, mydetector);
	}

	/**
	 * 获取传递的数据
	 */
	private void getData() {
		Intent it = getIntent();
		isThirdLogin=it.getIntExtra("isThirdLogin", -1);
		OpenId= it.getStringExtra("OpenId");
		// For any other value accname and accpwd stay null and only OpenId travels on to the
		// children.
		if(isThirdLogin==0){
		  accname = it.getStringExtra("name");
		  accpwd = it.getStringExtra("pwd");
		}
		Log.i("info", "Mian--- accname"+accname+"----isThirdLogin"+isThirdLogin);
	}

	private void setListener() {

		layoutVidicon.setOnTouchListener(this);
		layoutPic.setOnTouchListener(this);
		layoutVid.setOnTouchListener(this);
		layoutMore.setOnTouchListener(this);
		layoutAbout.setOnTouchListener(this);

	}

	private LinearLayout layoutVidicon, layoutPic, layoutVid, layoutMore,
			layoutAbout;
	private LinearLayout container;
	private TextView textView_vidicon, textView_pic, textView_vido,
			textView_about;
	private ImageView imageView_vidicon, imageView_pic, imageView_vido,
			imageView_about;

	private void findView() {
		layoutVidicon = (LinearLayout) findViewById(R.id.main_layout_vidicon);
		layoutPic = (LinearLayout) findViewById(R.id.main_layout_pic);
		layoutVid = (LinearLayout) findViewById(R.id.main_layout_vid);
		layoutMore = (LinearLayout) findViewById(R.id.main_layout_more);
		layoutAbout = (LinearLayout) findViewById(R.id.main_layout_about);
		container = (LinearLayout) findViewById(R.id.container);
		imageView_about = (ImageView) findViewById(R.id.main_img_about);
		imageView_pic = (ImageView) findViewById(R.id.main_img_picture);
		imageView_vido = (ImageView) findViewById(R.id.main_img_vid);
		imageView_vidicon = (ImageView) findViewById(R.id.main_img_vidicon);

		textView_about = (TextView) findViewById(R.id.main_tv_about);
		textView_pic = (TextView) findViewById(R.id.main_tv_picture);
		textView_vido = (TextView) findViewById(R.id.main_tv_vid);
		textView_vidicon = (TextView) findViewById(R.id.main_tv_vidicon);
		
		// Start with the grid tab highlighted so the bar agrees with tabPosition 1.
		imageView_vidicon.setImageResource(R.drawable.vidicon_bottom_no);
		textView_vidicon.setTextColor(0xff3cc09f);
	}

	/**
	 * Acts on ACTION_DOWN only and returns false, leaving the event unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.main_layout_vidicon:
				goCamerGridActivity();
				break;
			case R.id.main_layout_pic:
				goLocalPicAndVideoActivity();
				break;
			case R.id.main_layout_vid:
				goCamerListViewActivity();
				break;

			case R.id.main_layout_about:
				goMoreActivity();
				break;

			}
		}
		return false;
	}

	/**
	 * Highlights the more tab with an opaque 0xff111111 background; deselected tabs get 0x111111,
	 * whose alpha byte is zero, so they turn transparent.
	 */
	private void goMoreActivity() {
		layoutAbout.setBackgroundColor(0xff111111);
		imageView_about.setImageResource(R.drawable.about_press);
		textView_about.setTextColor(0xff3cc09f);

		// There is no case 4, so touching the already selected tab only re-applies its highlight
		// and reloads its screen.
		switch (tabPosition) {
		case 1:
			layoutVidicon.setBackgroundColor(0x111111);
			imageView_vidicon.setImageResource(R.drawable.vidicon_bottom);
			textView_vidicon.setTextColor(0xffc0c0c0);
			break;
		case 2:
			layoutPic.setBackgroundColor(0x111111);
			imageView_pic.setImageResource(R.drawable.main_picture);
			textView_pic.setTextColor(0xffc0c0c0);
			break;
		case 3:
			layoutVid.setBackgroundColor(0x111111);
			imageView_vido.setImageResource(R.drawable.main_video);
			textView_vido.setTextColor(0xffc0c0c0);
			break;
		}

		// Assigned after the switch, because the switch must read the previous tab to reset it.
		tabPosition = 4;
		ShowScreen(MoreActivity.class);

	}

	private void goCamerListViewActivity() {
		layoutVid.setBackgroundColor(0xff111111);
		imageView_vido.setImageResource(R.drawable.vedio_press);
		textView_vido.setTextColor(0xff3cc09f);

		// Example: from tab 1 this resets the grid icon and text to grey, then tabPosition becomes
		// 3.
		switch (tabPosition) {
		case 1:
			layoutVidicon.setBackgroundColor(0x111111);
			imageView_vidicon.setImageResource(R.drawable.vidicon_bottom);
			textView_vidicon.setTextColor(0xffc0c0c0);
			break;
		case 2:
			layoutPic.setBackgroundColor(0x111111);
			imageView_pic.setImageResource(R.drawable.main_picture);
			textView_pic.setTextColor(0xffc0c0c0);
			break;
		case 4:
			layoutAbout.setBackgroundColor(0x111111);
			imageView_about.setImageResource(R.drawable.about);
			textView_about.setTextColor(0xffc0c0c0);
			break;
		}
		tabPosition = 3;
		ShowScreen(MoreSettingListViewActivity.class);
	}

	private void goLocalPicAndVideoActivity() {
		layoutPic.setBackgroundColor(0xff111111);
		imageView_pic.setImageResource(R.drawable.pict_press);
		textView_pic.setTextColor(0xff3cc09f);

		// Case 2 is absent, so reselecting the pictures tab leaves its highlight in place.
		switch (tabPosition) {
		case 1:
			layoutVidicon.setBackgroundColor(0x111111);
			imageView_vidicon.setImageResource(R.drawable.vidicon_bottom);
			textView_vidicon.setTextColor(0xffc0c0c0);
			break;
		case 3:
			layoutVid.setBackgroundColor(0x111111);
			imageView_vido.setImageResource(R.drawable.main_video);
			textView_vido.setTextColor(0xffc0c0c0);
			break;
		case 4:
			layoutAbout.setBackgroundColor(0x111111);
			imageView_about.setImageResource(R.drawable.about);
			textView_about.setTextColor(0xffc0c0c0);
			break;
		}
		tabPosition = 2;
		ShowScreen(LocalPicAndVideoActivity.class);
	}

	private void goCamerGridActivity() {
		layoutVidicon.setBackgroundColor(0xff111111);
		imageView_vidicon.setImageResource(R.drawable.vidicon_bottom_no);
		textView_vidicon.setTextColor(0xff3cc09f);

		// Resets whichever of tabs 2 to 4 was selected; from 1 nothing is reset.
		switch (tabPosition) {
		case 2:
			layoutPic.setBackgroundColor(0x111111);
			imageView_pic.setImageResource(R.drawable.main_picture);
			textView_pic.setTextColor(0xffc0c0c0);
			break;
		case 3:
			layoutVid.setBackgroundColor(0x111111);
			imageView_vido.setImageResource(R.drawable.main_video);
			textView_vido.setTextColor(0xffc0c0c0);
			break;
		case 4:
			layoutAbout.setBackgroundColor(0x111111);
			imageView_about.setImageResource(R.drawable.about);
			textView_about.setTextColor(0xffc0c0c0);
			break;
		}
		tabPosition = 1;
		ShowScreen(CamerGridActivity.class);
	}

	private MyBroadCast receiver;

	/**
	 * Any broadcast with the "back" action moves the whole task to the background without
	 * finishing this activity.
	 */
	private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			moveTaskToBack(true);
		}
	}

	private MyGestureDetector mydetector;
	private GestureDetector mGustureDetector;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the gesture detector before normal dispatch, so flings are seen even
		// over child views; its result is ignored, so dispatch itself is unchanged.
		mGustureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Example: a fling from x 400 to x 250 gives disX 150, above 100, and counts as right
			// to left.
			float x1 = e1.getX();
			float x2 = e2.getX();
			float disX;
			if(x1-x2>0){
			disX=x1-x2;
			}
			else{
			 disX=x2-x1;
			}
			// Right to left steps to the next tab (1 to 2, 2 to 3, 3 to 4); at tab 4 nothing
			// happens.
			if (x1 > x2 && disX>MINLEN) {// 从右向左划

				if (tabPosition == 1) {
					goLocalPicAndVideoActivity();
				} else if (tabPosition == 2) {// 本地图片
					goCamerListViewActivity();
				} else if (tabPosition == 3) {// 视频
					goMoreActivity();
				}
				

			} else if (x1 < x2 && disX>MINLEN) {// 从左向右划
             
				// Left to right steps to the previous tab; at tab 1 nothing happens.
				if (tabPosition == 3) {// 视频
					goLocalPicAndVideoActivity();
				} else if (tabPosition == 4) {// 更多选项
					goCamerListViewActivity();
				} else if (tabPosition == 2) {// 本地图片
					goCamerGridActivity();
				}

			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so it opens the confirmation dialog instead of closing the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("info", "mian back");
			showSureDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showSureDialog() {
		Log.i("info","showSureDialog()---main");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.eye4);

			builder.setMessage(R.string.exit_alert);

			builder.setPositiveButton(R.string.str_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					});

			builder.setNegativeButton(R.string.str_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Clearing the tag makes the next back press inside a dialog start a
							// new timing.
							timeTag = 0;
							dialog.dismiss();
						}
					});

			dialog = builder.create();
			dialog.show();
			// Set after show; while the dialog is up, two back key events within 3 seconds send
			// the task to the background.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog1, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						Date date = new Date();
						if (timeTag == 0) {
							timeTag = 1;
							// Milliseconds divided by 1000 and cast to int give whole seconds.
							timeOne = (int) (date.getTime() / 1000);
						} else if (timeTag == 1) {
							timeTwo = (int) (date.getTime() / 1000);
							// Example: timeOne 1000 and timeTwo 1002 differ by 2, so the task goes
							// back; at 1005 the gap is 5, timeTag stays 1 and another dialog is
							// shown.
							if ((timeTwo - timeOne) <= 3) {
								moveTaskToBack(true);
								timeTag = 0;
								dialog.dismiss();
							} else {
								timeTag = 1;
								showSureDialog();
							}

						}
					}
					// Returning false lets the dialog's own key handling run as well.
					return false;
				}
			});

		}

	/**
	 * Passes the login extras to the given class and shows its window inside the container, with
	 * the simple class name as the child's id.
	 */
	private void ShowScreen(Class clzz) {
		LocalActivityManager lam = getLocalActivityManager();
		String id = clzz.getSimpleName();
		Log.i("info", "Mian--id"+id);
		Intent intent = new Intent(this, clzz);
		if(isThirdLogin==0){
          intent.putExtra("accname", accname);
		  intent.putExtra("accpwd", accpwd);
		}
		// isThirdLogin and OpenId are added whatever the login type, so a child can tell which
		// extras to expect.
		intent.putExtra("isThirdLogin", isThirdLogin);
		intent.putExtra("OpenId", OpenId);
		Log.i("info", "thirdLoginOpenId===" + OpenId);
		Window childWindow = lam.startActivity(id, intent);
		View view = childWindow.getDecorView();
		// Clearing the container first leaves only one child's decor view on screen.
		container.removeAllViews();
		container.setVisibility(View.VISIBLE);
		container.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("info", "mian-onDestroy");
		// The table is opened, rows deleted and closed again, as the rows are only needed while
		// this activity lives.
		dbUtil.open();
		dbUtil.deleteLocationCamera();
		dbUtil.close();
		unregisterReceiver(receiver);
		// Native cleanup runs before BridgeService is stopped.
		NativeCaller.Free();
		Intent intent = new Intent();
		intent.setClass(this, BridgeService.class);
		stopService(intent);
	}

}
