/*
 * Shows the settings screen for one camera. It reads camera and account values from the launching
 * intent and fills editable DID, name and password fields. When the connection status is 2, it
 * lists device setting pages that a row tap opens. Leaving by the back key, the back or OK button,
 * or a left-to-right fling saves a changed name locally and broadcasts the edits if the name or
 * password differs. The delete button asks for confirmation, then calls a SOAP delete service
 * chosen by login type, and only on success removes the camera locally, broadcasts the deletion
 * and closes. onCreate must read the intent before initData and findView, because both depend on
 * the values it sets.
 */
package object.TMUK.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.utils.DatabaseUtil;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SettingActivity extends Activity implements
		AdapterView.OnItemClickListener,View.OnClickListener {

	/**
	 * Namespace and endpoint shared by both SOAP deletes; each SOAP action sent is the namespace
	 * followed by the method name.
	 */
	private static final String serviceNameSpace = "http://127.0.0.1/";
	private static final String ConnectionURL = "http://webservice.example/Service.asmx";
	private static final String guid="{SERVICE-GUID-PLACEHOLDER}";
	/**
	 * Web method names: DeleteDevs2 is used when isThirdLogin is 0 and OauthDeleteDevs when it is
	 * 1.
	 */
	private static final String DeleteDevs = "DeleteDevs2";
	private static final String OauthDeleteDevs = "OauthDeleteDevs";
	private static final String LOG_TAG = "SettingActivity";
	private Button back;
	private ListView mListView = null;
	private EditText etDid, etName, etPwd;
	private List<String> listItems;
	private List<String> elistItems;
	private TextView tvSet, tvCameraName;
	private String newPwd;
	private Button delete;
	/**
	 * Filled from the intent in getDataFromOther; pwd keeps the original camera password so the
	 * field can be compared with it on exit.
	 */
	private String strDID, cameraName, user, accpwd,pwd;
	/**
	 * Parsed from the pppp_status extra; 2 shows the settings list and 8 prompts for a new
	 * password.
	 */
	private int status;
	private object.p2pipcam.utils.DatabaseUtil mDb;
	Context context;
	/**
	 * Row indexes into listItems, matching the order initData adds titles: sdcard is added fifth
	 * (4) and ringtone sixth (5).
	 */
	private final int WIFI = 0, USER = 1, ALERM = 2,DATETIME=3,ALERM_RING=5,SDCard=4;
	private int selectPosition;
	private GestureDetector mGustureDetector;
	private MyGestureDetector mydetector;
	private LinearLayout linearLayout1;
	private Button btn_ok;
	private final static String DEL_ACTION="com.setting.del";
	private boolean isDel=false;
	private DatabaseUtil dbUtil = null;
	/**
	 * Stays -1 when the extra is missing, and then the OK button in the delete dialog runs neither
	 * delete branch.
	 */
	private int isThirdLogin = -1;
	private String OpenId=null;
	/**
	 * Minimum horizontal fling distance, in pixels, for the swipe that closes the screen.
	 */
	private final int MINLEN = 100;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first, because initData and findView read status, strDID, cameraName and pwd,
		// which are set here.
		getDataFromOther();
		mDb = new object.p2pipcam.utils.DatabaseUtil(this);

		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.setting);

		initData();
		findView();
		// The adapter gets six titles only when status is 2; for any other status the list is
		// empty.
		object.p2pipcam.adapter.SettingListAdapter adapter = new object.p2pipcam.adapter.SettingListAdapter(this,listItems);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

		tvCameraName.setText(cameraName + " "+ getResources().getString(R.string.setting));
		mydetector = new MyGestureDetector();
		mGustureDetector = new GestureDetector(this, mydetector);
	}

	//手势监听
	@Override
	public boolean dispatchTouchEvent (MotionEvent ev) {

		// Passing every touch to the detector before normal dispatch lets a fling over any child
		// view close the screen, while the views still get the event.
		mGustureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Asks the server to remove camera did from account user and returns true only for the reply
	 * "21". Reply "20" (no such camera) and reply "22" (failed) each show their own toast and
	 * return false. Any other reply, a null reply, or an IOException or XmlPullParserException
	 * falls through to the generic failure toast, so a reply of "5" shows the fail toast and
	 * returns false.
	 */
	private boolean DeleteNetDevs(String user, String did) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		SoapObject request = new SoapObject(serviceNameSpace, DeleteDevs);
		// ksoap2 adds this property only when user is not null, while id and guid are always sent.
		request.addPropertyIfValue("user", user);
        request.addProperty("id", did);
        request.addProperty("guid", guid);
        Log.d("info", "DeleteNetDevs:"+did+"---user"+user);
		envelope.bodyOut = request;
		// dotNet makes ksoap2 encode the parameters in the form an ASP.NET service expects.
		envelope.dotNet = true;
		new MarshalBase64().register(envelope); // serialization
		HttpTransportSE httpse = new HttpTransportSE(ConnectionURL);

		httpse.debug = true;

		try {
			// Blocks until the server replies or the transport throws.
			httpse.call(serviceNameSpace + DeleteDevs, envelope);
			Log.d("info", "del_Response:"+envelope.getResponse());
			if (null != envelope.getResponse()) {
				String result = envelope.getResponse().toString();
				Log.i("info", "del-result:"+result);
				if (result.equals("21")) {//删除摄像头成功
					Toast.makeText(getApplicationContext(), getResources().getText(R.string.setting_deletecamer_success), Toast.LENGTH_LONG).show();
					return true;
				} else if (result.equals("20")) { //无此摄像头
					Toast.makeText(getApplicationContext(), getResources().getText(R.string.setting_deletecamer_nocamera), Toast.LENGTH_LONG).show();
					return false;
				} else if (result.equals("22")) {//删除摄像头失败
					Toast.makeText(getApplicationContext(), getResources().getText(R.string.setting_deletecamera_fail), Toast.LENGTH_LONG).show();
					return false;
				}
			} else {
				Log.i("info", "DeleteNetDevs null");
			}
		}catch (IOException e) {
			e.printStackTrace();

		} catch (XmlPullParserException e) {
			e.printStackTrace();

		}
		Toast.makeText(getApplicationContext(), getResources().getText(R.string.setting_deletecamera_fail), Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * Uses the same reply codes and fall-through as DeleteNetDevs, but names the account by Openid
	 * and calls OauthDeleteDevs.
	 */
	private boolean DeleteNetDevsByOpenId(String Openid, String did) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		SoapObject request = new SoapObject(serviceNameSpace, OauthDeleteDevs);
		request.addPropertyIfValue("Openid", Openid);
        request.addProperty("id", did);
        request.addProperty("guid", guid);
        Log.d("info", "DeleteNetDevsByNet:"+did+"---Openid"+Openid);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		new MarshalBase64().register(envelope); // serialization
		HttpTransportSE httpse = new HttpTransportSE(ConnectionURL);

		httpse.debug = true;

		try {
			httpse.call(serviceNameSpace + OauthDeleteDevs, envelope);
			Log.d("info", "del_Response:"+envelope.getResponse());
			if (null != envelope.getResponse()) {
				String result = envelope.getResponse().toString();
				Log.i("info", "del-result:"+result);
				if (result.equals("21")) {//删除摄像头成功
					Toast.makeText(getApplicationContext(), getResources().getText(R.string.setting_deletecamer_success), Toast.LENGTH_LONG).show();
					return true;
				} else if (result.equals("20")) { //无此摄像头
					Toast.makeText(getApplicationContext(), getResources().getText(R.string.setting_deletecamer_nocamera), Toast.LENGTH_LONG).show();
					return false;
				} else if (result.equals("22")) {//删除摄像头失败
					Toast.makeText(getApplicationContext(), getResources().getText(R.string.setting_deletecamera_fail), Toast.LENGTH_LONG).show();
					return false;
				}
			} else {
				Log.i("info", "\ufffd\ufffd\ufffd\ufffd\u03aanull\ufffd\ufffd");
			}
		}catch (IOException e) {
			e.printStackTrace();

		} catch (XmlPullParserException e) {
			e.printStackTrace();

		}
		Toast.makeText(getApplicationContext(), getResources().getText(R.string.setting_deletecamera_fail), Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * The server request sends strDID, while the local delete uses did; the only caller passes
	 * strDID, so both refer to the same camera. Cancel does nothing.
	 */
	private void showDelSureDialog(final String did)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.del_alert);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Log.i("info", "isThirdLogin"+isThirdLogin);
				if (0 == isThirdLogin) {
					if (DeleteNetDevs(user, strDID)) {
						// The local row is removed only after the server reports success, so a
						// failed request leaves the camera listed both locally and on the server.
						dbUtil.open();
						dbUtil.deleteCamera(did);
						dbUtil.close();
						setBackData();
						isDel = true;
					}
				} else if (1 == isThirdLogin) {
					if (DeleteNetDevsByOpenId(OpenId, strDID)) {
						dbUtil.open();
						dbUtil.deleteCamera(did);
						dbUtil.close();
						setBackData();
						isDel = true;
					}
				}
			}
		});
		builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});
		builder.show();
	}
	/**
	 * Reads the camera and account data passed in the intent.
	 */
	private void getDataFromOther() {
		Intent intent = this.getIntent();
		// Defaults when absent: isThirdLogin -1 and selectPosition 0.
		isThirdLogin = intent.getIntExtra("isThirdLogin", -1);
		selectPosition=intent.getIntExtra("selectPosition", 0);
		strDID = intent.getStringExtra("cameraid");
		cameraName = intent.getStringExtra("camera_name");
		user = intent.getStringExtra("accname");
		accpwd = intent.getStringExtra("accpwd");
		if (1 == isThirdLogin) {
			OpenId = intent.getStringExtra("OpenId");
		}
		pwd = intent.getStringExtra("camera_pwd");
		// pppp_status must be present and numeric, because Integer.parseInt throws on null or
		// non-digit text and onCreate then fails.
		status = Integer.parseInt(intent.getStringExtra("pppp_status"));
		Log.i("info","DID-----" +strDID+"user:"+user + "isThirdLogin:"+isThirdLogin);
	}

	/**
	 * The order of the listItems additions fixes the positions WIFI through ALERM_RING that
	 * onItemClick switches on.
	 */
	private void initData() {
		dbUtil = new DatabaseUtil(this);
		elistItems=new ArrayList<String>();
		listItems = new ArrayList<String>();
		Resources resources = getResources();


		elistItems.add(resources.getString(R.string.edit_camera));
		elistItems.add(resources.getString(R.string.delete_camera));

		if(status==2){
			listItems.add(resources.getString(R.string.setting_wifi));
			listItems.add(resources.getString(R.string.setting_user));
			listItems.add(resources.getString(R.string.setting_alerm));
			listItems.add(resources.getString(R.string.setting_time));
			listItems.add(resources.getString(R.string.setting_sdcard));
			listItems.add(resources.getString(R.string.setting_ringtone));
		}
	}

	/**
	 * Binds the views and fills them from the intent values. For status 8 it focuses and selects
	 * the password field, shows an error hint there and reveals the OK button.
	 */
	private void findView() {
		btn_ok=(Button)findViewById(R.id.edit_ok);
		delete=(Button)findViewById(R.id.btn_delete);
		delete.setOnClickListener(this);
		etDid = (EditText) findViewById(R.id.setting_did);
		etDid.setText(strDID);
		etName = (EditText) findViewById(R.id.setting_name);
		etName.setText(cameraName);
		etPwd = (EditText) findViewById(R.id.setting_pwd);
		etPwd.setText(pwd);
		mListView = (ListView) findViewById(R.id.settinglist);
		tvCameraName = (TextView) findViewById(R.id.tv_camera_setting);
		tvSet = (TextView) findViewById(R.id.tvset);
		linearLayout1=(LinearLayout) findViewById(R.id.linearLayout1);
		if (status == 2) {
			linearLayout1.setVisibility(View.VISIBLE);
		} else {
			linearLayout1.setVisibility(View.GONE);
		}
		
		if(status==8){
			etPwd.requestFocus();
			etPwd.setSelectAllOnFocus(true);
			etPwd.setError(getResources().getText(R.string.setting_updatepwdinfo));
			btn_ok.setVisibility(View.VISIBLE);
		}

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		
		//菜单顶端背景图片
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.top);
		// Tiles top_bg in both directions as the header background.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable.setDither(true);
		layout.setBackgroundDrawable(drawable);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent it;
		switch (position) {
		case WIFI:
			it = new Intent(SettingActivity.this, SettingWifiActivity.class);
			it.putExtra("cameraid", strDID);
			it.putExtra("camera_name", cameraName);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case USER:
			it = new Intent(SettingActivity.this, SettingUserActivity.class);
			it.putExtra("cameraid", strDID);
			it.putExtra("camera_name", cameraName);
			it.putExtra("camera_user", user);
			it.putExtra("accpwd", accpwd);
			it.putExtra("accname", user);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case ALERM:
			it = new Intent(SettingActivity.this, SettingAlarmActivity.class);
			it.putExtra("cameraid", strDID);
			it.putExtra("camera_name", cameraName);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case DATETIME:
			it = new Intent(SettingActivity.this, SettingDateActivity.class);
			it.putExtra("cameraid", strDID);
			it.putExtra("camera_name", cameraName);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;	
		// The ringtone page is started without any camera extras.
		case ALERM_RING:
			it = new Intent(SettingActivity.this, SettingRingtoneActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case SDCard:
			it = new Intent(SettingActivity.this, SettingSDCardActivity.class);
			it.putExtra("cameraid", strDID);
			it.putExtra("camera_name", cameraName);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		}
	}
	/**
	 * Broadcasts DEL_ACTION only inside this app's package, carrying the list position and DID so
	 * a receiver can drop that camera, then closes the screen.
	 */
	public void setBackData(){
    	Intent intent=new Intent(DEL_ACTION);
    	intent.setPackage(getPackageName());
    	Log.i("info","setBackData---"+selectPosition+"---"+strDID);
    	intent.putExtra("backPosition", selectPosition);
    	intent.putExtra("DID", strDID);
    	sendBroadcast(intent);
    	finish();
    }

	/**
	 * Compares the trimmed name field with cameraName. If they differ, it writes the new name and
	 * the current password field to the database and returns true. For example, "Door " against
	 * "Door" counts as unchanged.
	 */
	public boolean checkCamerName(){
		boolean bChanged=false;
		String camName=etName.getText().toString().trim();
		String camPwd=etPwd.getText().toString();
		if(!camName.equals(cameraName)){
			Log.i("info","backInfo()---camName");
			// 修改摄像头
			mDb.open();
			mDb.updateCameraUser(strDID, camName, camPwd);
			mDb.close();
			bChanged=true;
		}
		return bChanged;
	}
	/**
	 * Only compares and writes nothing. The field is not trimmed, so added spaces count as a
	 * change.
	 */
	public boolean checkCamerPwd(){
		boolean Changed=false;
		String camPwd=etPwd.getText().toString();
		if(!pwd.equals(camPwd)){
			Log.i("info","backInfo()---pwd");
			Changed=true;
		}
		return Changed;
	}
	/**
	 * Sends camera option 2 to the camera-info receiver inside this package. Both cameraid and
	 * camera_old_id carry strDID, so text typed into the DID field is never sent.
	 */
	public void sendBroadcast(){
		String camName=etName.getText().toString().trim();
		String camPwd=etPwd.getText().toString();
		Intent brocast = new Intent("object.ipcam.client.camerainforeceiver");
       	brocast.setPackage(getPackageName());
       	brocast.putExtra("camera_name", camName);
       	brocast.putExtra("cameraid", strDID);
       	brocast.putExtra("camera_user", user);
       	brocast.putExtra("camera_pwd", camPwd);
       	brocast.putExtra("camera_old_id", strDID);
       	brocast.putExtra("camera_option", 2);
       	sendBroadcast(brocast);
	}
	//返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Because of short-circuiting, checkCamerPwd runs only when the name is unchanged; the
			// broadcast still goes out if either value differs.
			if(checkCamerName()||checkCamerPwd()){
				sendBroadcast();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("info", "settingactivity destory");
	}

	/**
	 * Scans every row from getPwdCamera, with column 0 as the DID and column 1 as the password. A
	 * later matching row overwrites an earlier one, and newPwd keeps its old value if no row
	 * matches.
	 */
	private void getPassword() {
		mDb.open();
		Cursor cusor = mDb.getPwdCamera();
		if (cusor != null) {
			while (cusor.moveToNext()){
				String did = cusor.getString(0);
				String pwd = cusor.getString(1);
				Log.i("info", "did:"+did);
				if (did.equals(strDID)) {
					newPwd = pwd;
				}
			}
		}
		mDb.close();
	}
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only left-to-right swipes count. For example, a start of 50 and an end of 200 gives
			// disX 150, which is more than 100, so the screen saves and closes; right-to-left
			// swipes are ignored.
			float startX = e1.getX();
			float endX = e2.getX();
			float disX = 0;
			if (startX < endX) {
				disX = startX - endX > 0 ? startX - endX : endX - startX;
				if (disX > MINLEN) {
					if(checkCamerName()||checkCamerPwd()){
						sendBroadcast();
					}
					finish();
					// Slides this screen out to the right and the previous one in from the left.
					overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Back and OK share the same save-and-close path, while delete only opens the confirmation
		// dialog.
		switch (v.getId()) {
		case R.id.back:
			if(checkCamerName()||checkCamerPwd()){
				sendBroadcast();
			}
			finish();
			break;
		case R.id.edit_ok:
			if(checkCamerName()||checkCamerPwd()){
				sendBroadcast();
			}
			finish();
			break;
		case R.id.btn_delete:
			showDelSureDialog(strDID);
			break;
		}
	}
}
