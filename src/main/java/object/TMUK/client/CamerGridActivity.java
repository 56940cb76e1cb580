/*
 * Shows the signed-in user's cameras in a list, keeps each row's connection status and thumbnail
 * current, and checks for and installs app updates. At creation, getData blocks on a worker thread
 * that fetches the account's camera list from the SOAP service into the local database, and
 * getCameraList then copies the database rows into listAdapter. Binding BridgeService hands those
 * rows to the service. The public setPPPPMsgNotifyData and setPPPPSnapshotNotify callbacks post to
 * Handlers so that list changes run on the main thread. Broadcast receivers apply camera add,
 * edit, delete and alarm events to the adapter, the database and the server. Separately, runna
 * reads an XML version descriptor and offers a download whose APK must carry this app's package
 * name and signatures before the installer starts.
 */
package object.TMUK.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import object.p2pipcam.adapter.CameraMainListViewAdapter;
import object.p2pipcam.adapter.PresentAdapter;
import object.p2pipcam.dialog.MainSettingDialog;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.PullToRefreshView;
import object.p2pipcam.utils.StopPlayBroadcast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

import vstc2.nativecaller.NativeCaller;

/**
 * Serves as the click listener for the add, search and four-view buttons, and as the
 * pull-to-refresh header listener that retries camera connections.
 */
public class CamerGridActivity extends Activity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener {
	Context context;
	/**
	 * Back-press timing for the exit dialog, in whole seconds since the epoch; timeTag 0 means no
	 * first press has been recorded yet, and 1 means timeOne holds one.
	 */
	private int timeOne, timeTwo;
	private int timeTag = 0;
	private static final String TAG = "CamerGridActivity";
	private static final String DEL_ACTION = "com.setting.del";
	/**
	 * msg.what value that PPPPMsgHandler treats as a plain list refresh, kept apart from the 0 and
	 * 1 types used for status and camera type.
	 */
	private final int SNAPSHOT = 200;

	/**
	 * XML descriptor read by runna and getUpdate; it must contain a PnPCam element with ver and
	 * downloadurl children, or the parse throws and the check ends.
	 */
	private final static String uriUpdate = "http://updates.camera-cloud.example/Updates/7000/TMUK.xml";
	/**
	 * Name of the file in the external storage root; downLoad writes it and update reads it back,
	 * so both must use this same name.
	 */
	private static final String UPDATE_SAVENAME = "update.apk";
	/**
	 * Written by the download thread from the HTTP entity's content length, which is negative when
	 * the server sends none; the main-thread handler reads it to size the dialog.
	 */
	private int fileLength;
	private ProgressDialog progressDialog = null;
	private final static String guid = "YOUR_SERVICE_GUID";
	private final static String serviceNameSpace = "http://127.0.0.1/";
	private BridgeService mBridgeService;
	/**
	 * Every SOAP call below posts to this endpoint with the action serviceNameSpace plus the
	 * method name, so each method constant must match a server operation.
	 */
	private final static String ConnectionURL = "http://webservice.camera-cloud.example/Service.asmx";
	private final static String getCameraList = "GetDevsList2";
	private final static String getThridCameraList = "GetDevsList3";// 获取第三方账号的设备列表
	private final static String getSupportDelDevs = "DeleteDevs2";
	private final static String getSupportaddDevs = "AddDevs2";
	private static final String getSupportaddDevs1 = "AddDevs3";
	private final static String getUpdateDevs = "UpdateDevs2";
	private final static String getUpdateDevs1 = "UpdateDevs3";
	private boolean islistorgird = true;
	private AlarmInfoBroadCastReceiver alarmreceiver = null;
	private CameraInfoReceiver receiver = null;
	private MyDelBroadReciver delreceiver = null;
	private ListView listviewCamera = null;
	private ImageView imgAddCamera = null;
	private ImageView imgSearchCamera = null;
	private ImageButton muScreen = null;
	private ImageButton btnAdd = null;
	PullToRefreshView mPullToRefreshView;
	public CameraMainListViewAdapter listAdapter = null;
	private DatabaseUtil dbUtil = null;
	private boolean bManualExit = false;

	private String downloadurl = null;
	private String ver = null;
	/**
	 * Written only through changerCameraStatus; the activity itself never reads it.
	 */
	private static int cameraStatus;// 用来保存当前添加设备获取到的状态
	private String accname = "";
	private String accpwd = "";
	/**
	 * Login mode from the launching intent: 0 means account login with accname and accpwd, any
	 * other value routes fetches and adds through OpenId, and edits go through OpenId only when it
	 * is 1.
	 */
	private int isThirdLogin = -1;
	private String OpenId = null;
	/**
	 * Set by getData to 1 when the month saved under deletetime differs from the current one,
	 * which makes getNetCamera clear flow records and save the new month.
	 */
	private int isMouthFristday = -1;
	private int mouth;
	private boolean isDeleteFlow = false;
	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";
	private CheckBox cb;
	private View addview;
	private ListView addVidiconListView;
	private PresentAdapter presentadapter;
	private MainSettingDialog mainSettingDialog;
	private int disWidth;

	// 绑定服务后，把列表中的相机交给BridgeService初始化
	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i("info", "onServiceDisconnected");
		}

		// Runs on the main thread after bindService in onCreate, by which time getCameraList has
		// filled listAdapter. Each row's did, user and password is copied into a fresh map, so the
		// service gets its own list of maps rather than the adapter's.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i("info", "onServiceConnected");
			BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			int count = listAdapter.getCount();
			for (int i = 0; i < count; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				Map<String, Object> mapItem = listAdapter.getItemContent(i);
				map.put("cameraid", mapItem.get("cameraid"));
				map.put("camera_user", mapItem.get("camera_user"));
				map.put("camera_pwd", mapItem.get("camera_pwd"));
				listItems.add(map);
			}
			mBridgeService = myBinder.getBridgeService();
			mBridgeService.CamerGridActivityInitNativeCaller(
					CamerGridActivity.this, listItems);
		}
	};

	/**
	 * Runs on the thread that getData starts and joins, so its inserts finish before getCameraList
	 * reads the database. It requests the account's cameras with name, pwd and guid; the
	 * response's property 1 holds the dataset, whose property 0 holds one child per camera with
	 * name, id and DevPwd.
	 */
	Runnable getNetCamera = new Runnable() {
		@Override
		public void run() {
			Log.i("info", "getNetCamera");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER12);

			SoapObject request = new SoapObject(serviceNameSpace,
					getCameraList);
			request.addProperty("name", accname);// 这里是參數
			request.addProperty("pwd", accpwd);// 这里是參數
			request.addProperty("guid", guid);// 这里是參數
			envelope.bodyOut = request;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);

			HttpTransportSE httpse = new HttpTransportSE(ConnectionURL);
			httpse.debug = true;
			try {
				httpse.call(serviceNameSpace + getCameraList, envelope);

				if (envelope.getResponse() != null) {
					SoapObject respone = (SoapObject) ((SoapObject) envelope
							.getResponse()).getProperty(1);
					// An empty dataset inserts nothing; the database then holds only what getData
					// left after deleteLocationCamera.
					if (respone.getPropertyCount() == 0) {
						Log.i("info", "网络无摄像机");
					} else {
						respone = (SoapObject) respone.getProperty(0);
						Log.i("info", "respone:" + respone.getPropertyCount());
						Log.i("info", "respone:" + respone.toString());
						for (int i = 0; i < respone.getPropertyCount(); i++) {
							String name = ((SoapObject) respone.getProperty(i))
									.getPropertyAsString("name");
							String strDID = ((SoapObject) respone
									.getProperty(i)).getPropertyAsString("id");
							String pwd = ((SoapObject) respone.getProperty(i))
									.getPropertyAsString("DevPwd");
							// Every camera fetched from the server is stored with the user admin,
							// whatever the server holds.
							String user = "admin";
							// The literal text anyType{} returned for DevPwd is stored as an empty
							// password instead.
							if (pwd.toString().equals("anyType{}")) {
								pwd = "";
							}
							Log.i("info", "CamerGridActivity从网络获取数据 插入数据库的name:"
									+ name + "----strDiD:" + strDID);
							// The database is opened and closed around each camera, so each insert
							// stands on its own.
							dbUtil.open();
							dbUtil.createCamera(name, strDID, user, pwd);

							// On a month change this deletes the camera's flow records and saves
							// the current month. For example, with 3 saved and the clock in April,
							// getSystemTiem gives 4, getData sets 1, and every camera in the loop
							// is cleared, since the flag stays 1 for the whole loop.
							if (isMouthFristday == 1) {
								dbUtil.deleteFlowcurrent(strDID);
								Log.i("info", "delete flow");
								SharedPreferences sp = getSharedPreferences(
										"flowdeleletime", Context.MODE_PRIVATE);
								sp.edit()
										.putString("deletetime",
												getSystemTiem()).commit();
								isMouthFristday = 1;
							}
							Log.i("info", "day" + isMouthFristday);
							dbUtil.close();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Third-party variant of getNetCamera: it sends Openid instead of name and password, skips the
	 * whole loop when the dataset prints as the empty form tested below, and never touches flow
	 * records.
	 */
	Runnable getThirdNetCamera = new Runnable() {
		@Override
		public void run() {
			Log.i("info", "getThirdNetCamera");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER12);

			SoapObject request = new SoapObject(serviceNameSpace,
					getThridCameraList);
			request.addProperty("Openid", OpenId);// openid
			request.addProperty("guid", guid);// 这里是參數
			envelope.bodyOut = request;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);

			HttpTransportSE httpse = new HttpTransportSE(ConnectionURL);
			httpse.debug = true;
			try {
				httpse.call(serviceNameSpace + getThridCameraList, envelope);
				if (envelope.getResponse() != null) {
					SoapObject respone = (SoapObject) ((SoapObject) envelope
							.getResponse()).getProperty(1);
					if (respone.getPropertyCount() == 0) {
						Log.i("info", "网络无摄像机");
					} else {
						respone = (SoapObject) respone.getProperty(0);
						Log.i("info", "respone:" + respone.getPropertyCount());
						Log.i("info", "respone:" + respone.toString());
						if (!respone.toString().equals(
								"anyType{ds=anyType{}; }")) {
							for (int i = 0; i < respone.getPropertyCount(); i++) {

								String name = ((SoapObject) respone
										.getProperty(i))
										.getPropertyAsString("name");
								String strDID = ((SoapObject) respone
										.getProperty(i)).getPropertyAsString("id");
								String pwd = ((SoapObject) respone.getProperty(i))
										.getPropertyAsString("DevPwd");
								String user = "admin";
								if (pwd.toString().equals("anyType{}")) {
									pwd = "";
								}
								Log.i("info", "CamerGridActivity从网络获取数据 插入数据库的name:"
										+ name + "----strDiD:" + strDID);
								dbUtil.open();
								dbUtil.createCamera(name, strDID, user, pwd);
								dbUtil.close();
							}
						}
					}
				}
			} catch (IOException e) {
				Log.i("info", "返回" + "null");
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Main-thread handler for native status events. For type 0 it rebroadcasts the status as
	 * camera_status_change with cameraid and pppp_status, then refreshes the list and stops the
	 * session only when the adapter reports the status changed. Status values 5, 3, 6, 7 and 8
	 * trigger NativeCaller.StopPPPP. Type 1 updates the camera type without refreshing, and
	 * SNAPSHOT only refreshes.
	 */
	private Handler PPPPMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int msgParam = bd.getInt(STR_MSG_PARAM);
			int msgType = msg.what;
			String did = bd.getString(STR_DID);
			Log.i("info", "camerGridActivity--------ppp-msgType" + msgType);
			switch (msgType) {
			case 0:
				Intent intent = new Intent("camera_status_change");
				intent.putExtra("cameraid", did);
				intent.putExtra("pppp_status", msgParam);
				sendBroadcast(intent);

				Log.i("info", "-----PPPPMsgHandler:+did" + did + "stutus:"
						+ msgParam);
				if (listAdapter.UpdataCameraStatus(did, msgParam)) {
					listAdapter.notifyDataSetChanged();
					if (msgParam == 5 || msgParam == 3 || msgParam == 6
							|| msgParam == 7 || msgParam == 8) {
						Log.i("info", "NativeCaller.StopPPPP");

						NativeCaller.StopPPPP(did);
					}
				}
				break;
			case 1:
				listAdapter.UpdataCameraType(did, msgParam);
				break;
			case SNAPSHOT:
				Log.i("info", "SNAPSHOT---------------");

				listAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	public static void changerCameraStatus(int status) {

		cameraStatus = status;
	}

	/**
	 * Steps here depend on order. getData must finish its joined fetch before getCameraList reads
	 * the database. findView must set wh before the adapter is built, and listAdapter must exist
	 * before bindService can lead to onServiceConnected reading it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("info", "CamerGridActivity onCreate()");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dbUtil = new DatabaseUtil(this);
		getData();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_camera_gridview);
		// The runna update check runs on its own thread and reports back only through
		// updateHandler when a newer version is found.
		runna r = new runna();// 启动更新的检测
		new Thread(r).start();// 开启一个子线程
		findView();
		setControlListener();
		// Each row gets a fifth of the smaller screen dimension; on a 720 by 1280 display wh is
		// 720, which gives 144.
		listAdapter = new CameraMainListViewAdapter(this, this, wh / 5);
		listviewCamera.setAdapter(listAdapter);// 将该适配器设置为该grid的适配器
		getCameraList();
		// Spinner that checkUpdateHandler dismisses before showing its result dialog.
		vserprogressdialog = new ProgressDialog(this);
		vserprogressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		vserprogressdialog.setMessage(getString(R.string.searching_tip));

		// Delete events from the settings screens arrive under DEL_ACTION and are handled by
		// MyDelBroadReciver.
		delreceiver = new MyDelBroadReciver();
		IntentFilter filterDel = new IntentFilter();
		filterDel.addAction(DEL_ACTION);
		registerReceiver(delreceiver, filterDel);

		// Bound through the application context; onDestroy unbinds through the same context with
		// the same mConn.
		Intent intent1 = new Intent();
		intent1.setClass(this, BridgeService.class);
		getApplicationContext().bindService(intent1, mConn,
				Context.BIND_AUTO_CREATE);

		IntentFilter filter = new IntentFilter();
		filter.addAction("back");
		registerReceiver(receiver, filter);

	}

	private String getSystemTiem() {

		mouth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		String temptime = mouth + "";
		Log.i("info", "getDat()===" + mouth);
		return temptime;
	}

	private String getLastDeleteTime() {
		// Falls back to no when nothing has been saved, which never equals a month number, so the
		// first run always counts as a new month.
		SharedPreferences sp = getSharedPreferences("flowdeleletime",
				Context.MODE_PRIVATE);
		String time = sp.getString("deletetime", "no");
		Log.i("info", "getLastDeleteTime :" + time);
		return time;
	}

	public void getData() {

		if (getLastDeleteTime().equals(getSystemTiem())) {
			isMouthFristday = 0;
		} else {
			isMouthFristday = 1;
		}
		Log.i("info", "getData()---isMouthFristday:::" + isMouthFristday);
		Intent intent = this.getIntent();
		if (intent == null) {
			Log.i("info", "Intent==null!!!!!!!!!!");
		} else {
			isThirdLogin = intent.getIntExtra("isThirdLogin", -1);

			Log.i("info", "isThirdLogin===" + isThirdLogin);
			OpenId = intent.getStringExtra("OpenId");
			if (isThirdLogin == 0) {
				accname = intent.getStringExtra("accname");
				accpwd = intent.getStringExtra("accpwd");
			}
			// The deleteLocationCamera call runs before the fetch thread starts, so the fetch's
			// createCamera calls come after it rather than racing with it.
			dbUtil.open();
			dbUtil.deleteLocationCamera();
			dbUtil.close();
			Log.i("info", "CamerGridActivity接收的数据：" + "name:" + accname
					+ "---OpenId=" + OpenId);
			Thread getNetCameraThread = null;
			// Only isThirdLogin 0 uses the account fetch; -1 and every other value take the OpenId
			// fetch.
			if (isThirdLogin == 0) {
				getNetCameraThread = new Thread(getNetCamera);
			} else {
				getNetCameraThread = new Thread(getThirdNetCamera);
			}
			getNetCameraThread.start();
			// join makes getData synchronous; an interruption is only printed, and startup goes on
			// with whatever rows the fetch inserted so far.
			try {
				getNetCameraThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setPPPPMsgNotifyData(String did, int type, int param) {
		// Callable from any thread: the did and param travel in the message's Bundle under STR_DID
		// and STR_MSG_PARAM, type becomes msg.what, and PPPPMsgHandler handles it on the main
		// thread.
		Log.d("info", "setPPPPMsgNotifyData---type:" + type + " param:" + param);
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		PPPPMsgHandler.sendMessage(msg);
	}

	// pppp_snapshot
	public void setPPPPSnapshotNotify(String did, byte[] bImage, int len) {
		// Decodes only the first len bytes on the caller's thread. A frame that fails to decode is
		// dropped, and a refresh is posted only when the adapter reports that the image for did
		// was replaced.
		Bitmap bmp = BitmapFactory.decodeByteArray(bImage, 0, len);
		if (bmp == null) {
			Log.d("info", "bmp can't be decode...");
		} else {
			Drawable drawable = new BitmapDrawable(bmp);
			if (listAdapter.UpdateCameraImage(did, drawable)) {
				Log.d("info", "UpdateCameraImage !!!");// 表示这个个更新的图片，
				updateListHandler.sendMessage(new Message());
			}
		}
	}

	private Handler updateListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 更新为新的图片
			listAdapter.notifyDataSetChanged();
		}
	};

	// 添加退出警示框的方法
	private AlertDialog dialog = null;
	/**
	 * Confirms exit. OK finishes the activity, and Cancel clears timeTag. Inside the dialog, a
	 * back press records its second in timeOne; a second press within 3 seconds moves the task to
	 * the background and keeps the activity alive. For example, presses at 100 and 102 give 2,
	 * which is not over 3, so the task moves back; presses at 100 and 105 give 5, which opens
	 * another dialog with timeTag still 1.
	 */
	private boolean isDismiss = false;

	private void showSureDialog(Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.eye4);
		builder.setMessage(R.string.exit_alert);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		builder.setNegativeButton(R.string.str_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						timeTag = 0;
						dialog.dismiss();
					}
				});
		dialog = builder.create();
		dialog.show();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog1, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.i("info", "cameragridActivy back");
					Date date = new Date();
					if (timeTag == 0) {
						timeTag = 1;
						timeOne = (int) (date.getTime() / 1000);
					} else if (timeTag == 1) {
						timeTwo = (int) (date.getTime() / 1000);
						if ((timeTwo - timeOne) <= 3) {
							moveTaskToBack(true);
							timeTag = 0;
							dialog.dismiss();
						} else {
							timeTag = 1;
							showSureDialog(CamerGridActivity.this);
						}
					}
				}
				return false;
			}
		});
	}

	private void getDismiss() {
	}

	// 删除数据库的相机
	private boolean delCameraFromdb(String did) {
		// True only when dbUtil.deleteCamera reports success; the database is closed either way.
		boolean bRes = false;
		dbUtil.open();
		if (dbUtil.deleteCamera(did)) {
			bRes = true;
		}
		dbUtil.close();
		return bRes;
	}

	private boolean UpdataCamera2db(String oldDID, String name, String did,
			String user, String pwd) {
		// Passes the old did so the row is found even when the edit changes the did; returns
		// dbUtil.updateCamera's result.
		boolean bRes = false;
		dbUtil.open();
		if (dbUtil.updateCamera(oldDID, name, did, user, pwd)) {
			bRes = true;
		}
		dbUtil.close();
		return bRes;
	}

	// 主要是添加数据到数据库
	private void addCamera2db(String name, String did, String user, String pwd) {
		// Opens and closes the database itself, unlike addCameraStatus2db.
		dbUtil.open();
		dbUtil.createCamera(name, did, user, pwd);
		dbUtil.close();
	}

	private void addCameraStatus2db(String name, String did, String user,
			String pwd, String status) {
		dbUtil.createCameraStatus(name, did, user, pwd, status);
	}

	// 显示设备列表
	private void getCameraList() {
		// Column 0 is never read; columns 1 to 4 are taken as name, did, user and password and
		// added to the adapter in cursor order. MyDelBroadReciver calls this again after a delete.
		dbUtil.open();
		Cursor cursor = dbUtil.fetchAllCameras();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(1);
				String did = cursor.getString(2);
				String user = cursor.getString(3);
				String pwd = cursor.getString(4);
				listAdapter.AddCamera(name, did, user, pwd);
				Log.i("info", "camerGridActivity getCameraList:" + user
						+ "---name:" + name);
			}
			cursor.close();
			listAdapter.notifyDataSetChanged();
		}
		dbUtil.close();
	}

	/**
	 * Pushes an edited camera to the server with UpdateDevs2 on the calling thread. Result 24
	 * shows a success toast and returns true, and 25 shows a failure toast and returns false.
	 * Result 23 shows the delete-failure text and falls through to false, as do any other result
	 * and any exception.
	 */
	boolean getUpdateDevs(String name, String name2, String accpwd,
			String DevPwd, String id, String user) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject request = new SoapObject(serviceNameSpace, getUpdateDevs);
		request.addProperty("name", name);
		request.addProperty("name2", name2);
		request.addProperty("pwd", accpwd);
		request.addProperty("DevPwd", DevPwd);
		request.addProperty("id", id);// 添加到web的相机id
		// The user property carries the name argument; the user parameter appears only in the log
		// line.
		request.addProperty("user", name);
		request.addProperty("Group", null);
		request.addProperty("guid", guid);// 这里是參數
		envelope.bodyOut = request;
		envelope.dotNet = true;
		Log.i("info", "getUpdateDevs");
		new MarshalBase64().register(envelope);

		HttpTransportSE httpse = new HttpTransportSE(ConnectionURL);
		httpse.debug = true;
		try {
			httpse.call(serviceNameSpace + getUpdateDevs, envelope);
			Log.i("info", "!!!!!!!!!!!!!!!!");

			if (envelope.getResponse() != null) {
				Log.i("info", "修改传到web的参数" + name + "----" + id + "-----"
						+ user);
				String result = envelope.getResponse().toString();
				Log.i("info", "web返回" + result);
				if (result.equals("24")) {
					Log.i("info", "修改摄像机信息成功");
					Toast.makeText(
							getApplicationContext(),
							getResources().getText(
									R.string.setting_editcamera_success), 3000)
							.show();
					return true;
				} else if (result.equals("25")) {
					Log.i("info", "修改失败");
					Toast.makeText(
							getApplicationContext(),
							getResources().getText(
									R.string.setting_editcamera_fail), 3000)
							.show();

					return false;
				} else if (result.equals("23")) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getText(
									R.string.setting_deletecamera_fail), 3000)
							.show();
				}
			}
		} catch (IOException e) {
			Log.i("info", "返回 null");
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * OpenId counterpart of getUpdateDevs using UpdateDevs3, with the same handling of results 24,
	 * 25 and 23 and false for everything else.
	 */
	boolean getUpdateDevsByNet(String openId, String name, String DevPwd,
			String id) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject request = new SoapObject(serviceNameSpace, getUpdateDevs1);
		request.addProperty("Openid", openId);
		request.addProperty("name", name);
		request.addProperty("DevPwd", DevPwd);
		request.addProperty("id", id);// 添加到web的相机id

		request.addProperty("Group", null);
		request.addProperty("guid", guid);// 这里是參數
		envelope.bodyOut = request;
		envelope.dotNet = true;
		Log.i("info", "getUpdateDevsByNet---" + openId + "---" + name + "---"
				+ id);
		new MarshalBase64().register(envelope);

		HttpTransportSE httpse = new HttpTransportSE(ConnectionURL);
		httpse.debug = true;
		try {
			httpse.call(serviceNameSpace + getUpdateDevs1, envelope);
			Log.i("info", "!!!!!!!!!!!!!!!!");

			if (envelope.getResponse() != null) {
				Log.i("info", "修改传到web的参数--Openid" + openId + "----" + name
						+ "----" + id);
				String result = envelope.getResponse().toString();
				Log.i("info", "web返回" + result);
				if (result.equals("24")) {
					Log.i("info", "修改摄像机信息成功");
					Toast.makeText(
							getApplicationContext(),
							getResources().getText(
									R.string.setting_editcamera_success), 3000)
							.show();
					return true;
				} else if (result.equals("25")) {
					Log.i("info", "修改失败");
					Toast.makeText(
							getApplicationContext(),
							getResources().getText(
									R.string.setting_editcamera_fail), 3000)
							.show();

					return false;
				} else if (result.equals("23")) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getText(
									R.string.setting_deletecamera_fail), 3000)
							.show();
				}
			}
		} catch (IOException e) {
			Log.i("info", "返回 null");
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Registers a new camera with AddDevs2 using the accname and accpwd fields instead of the user
	 * argument, and always sends DevAcc as admin. Only result 16 returns true; 17 also shows a
	 * failure toast, and 14, other results and exceptions return false.
	 */
	boolean getAddDevs(String user, String id, String name, String DevAcc,
			String DevPwd) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject request = new SoapObject(serviceNameSpace, getSupportaddDevs);
		Log.i("info", "Net添加:user" + user + "----did" + id + "----camername" + name
				+ "----" + DevAcc + "---" + guid);
		request.addProperty("user", accname);
		request.addProperty("pwd", accpwd);
		request.addProperty("id", id);

		request.addProperty("name", name);
		request.addProperty("DevAcc", "admin");
		request.addProperty("DevPwd", DevPwd);
		request.addProperty("Group", null);
		request.addProperty("guid", guid);// 这里是參數
		envelope.bodyOut = request;
		envelope.dotNet = true;
		new MarshalBase64().register(envelope);
		HttpTransportSE httpse = new HttpTransportSE(ConnectionURL);
		httpse.debug = true;
		try {
			httpse.call(serviceNameSpace + getSupportaddDevs, envelope);
			if (envelope.getResponse() != null) {
				String result = envelope.getResponse().toString();
				Log.i("info", "--添加摄像机：" + result);
				if (result.equals("16")) {
					Log.i("info", "Net添加成功");
					return true;
				} else if (result.equals("14")) {
					Log.i("info", "net网络添加失败!");
					return false;
				} else if (result.equals("17")) {
					Toast.makeText(getApplicationContext(),
							getResources().getText(R.string.add_camera_fail),
							Toast.LENGTH_LONG).show();
					return false;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * OpenId counterpart of getAddDevs using AddDevs3; it reads the OpenId field, ignores the user
	 * argument, and shows the failure toast for result 15 instead of 17.
	 */
	boolean getAddDevsByNet(String user, String id, String name, String DevAcc,
			String DevPwd) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject request = new SoapObject(serviceNameSpace, getSupportaddDevs1);
		Log.i("info", "Net添加:Openid" + OpenId + "----did" + id + "----camername"
				+ name + "DevAcc----" + DevAcc + "---" + guid);
		request.addProperty("Openid", OpenId);
		request.addProperty("id", id);
		request.addProperty("name", name);
		request.addProperty("DevAcc", "admin");
		request.addProperty("DevPwd", DevPwd);
		request.addProperty("Group", null);
		request.addProperty("guid", guid);// 这里是參數
		envelope.bodyOut = request;
		envelope.dotNet = true;
		new MarshalBase64().register(envelope);
		HttpTransportSE httpse = new HttpTransportSE(ConnectionURL);
		httpse.debug = true;
		try {

			httpse.call(serviceNameSpace + getSupportaddDevs1, envelope);
			if (envelope.getResponse() != null) {
				String result = envelope.getResponse().toString();
				Log.i("info", "--添加摄像机：" + result);
				if (result.equals("16")) {
					Log.i("info", "Net添加成功");
					return true;
				} else if (result.equals("14")) {
					Log.i("info", "net网络添加失败!");
					return false;
				} else if (result.equals("15")) {
					Toast.makeText(getApplicationContext(),
							getResources().getText(R.string.add_camera_fail),
							Toast.LENGTH_LONG).show();
					return false;
				}
			}
		} catch (IOException e) {
			Log.i("info", "getResult1 =null");
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			Log.i("info", "getResult2 =null");
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("info", "CamerGridActivity onRestart()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("info", "CamerGrid-onResume");

	}

	/**
	 * Clears the camera-status table, then stores every adapter row with its current pppp_status
	 * written as text. The database stays open across the loop because addCameraStatus2db does not
	 * open it.
	 */
	@Override
	protected void onPause() {
		Log.d("info", "onpause()");
		dbUtil.open();
		dbUtil.deleteLocationCameraStatus();
		Map<String, Object> mapItem = new HashMap<String, Object>();
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			mapItem = listAdapter.getItemContent(i);
			if (mapItem == null)
				return;
			String name = (String) mapItem.get("camera_name");
			String did = (String) mapItem.get("cameraid");
			String user = (String) mapItem.get("camera_user");
			String pwd = (String) mapItem.get("camera_pwd");
			int status = (Integer) mapItem.get("pppp_status");
			addCameraStatus2db(name, did, user, pwd, status + "");
			Log.i("info", "did:" + did + "-------status:" + status);
		}
		dbUtil.close();
		super.onPause();
	};

	/**
	 * The null checks make registration happen once, although onStart runs on every return to the
	 * foreground; onDestroy unregisters both receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.d("info", "CamerGridActivity onstart()");
		if (alarmreceiver == null) {
			Log.i("info", "注册广播");
			alarmreceiver = new AlarmInfoBroadCastReceiver();
			IntentFilter filter = new IntentFilter("com.intent.ALARM");
			this.registerReceiver(alarmreceiver, filter);
		}

		if (receiver == null) {
			Log.i("info", "receiver==null IpcamClient onStart() 2");
			receiver = new CameraInfoReceiver();
			this.registerReceiver(receiver, new IntentFilter(
					"object.ipcam.client.camerainforeceiver"));
		}
	}

	/**
	 * Teardown order: receivers are unregistered, the bridge service is told to drop this activity
	 * under TAG, the binding is released, NativeCaller.Free runs, and BridgeService is stopped.
	 */
	@Override
	protected void onDestroy() {
		Log.d("info", "CamerGridActivity onDestroy()");
		bManualExit = true;
		unregisterReceiver(delreceiver);
		unregisterReceiver(alarmreceiver);
		unregisterReceiver(receiver);
		if (mBridgeService != null)
			mBridgeService.unbindSetNull(TAG);
		getApplicationContext().unbindService(mConn);

		NativeCaller.Free();
		super.onDestroy();
		Intent intent = new Intent();
		intent.setClass(this, BridgeService.class);
		stopService(intent);

	}

	private void setControlListener() {
		btnAdd.setOnClickListener(this);
		imgSearchCamera.setOnClickListener(this);
		muScreen.setOnClickListener(this);

		listviewCamera
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Log.i("info",
								"onItemClick:" + listAdapter.listItems.size());
						if (position < listAdapter.listItems.size()) {
							Map<String, Object> mapItem = listAdapter
									.getItemContent(position);
							if (mapItem == null)
								return;
							int status = (Integer) mapItem.get("pppp_status");
							if (status != 5) {
								if (status != 2) {
									Log.i("new", "刷新重连");
									String did = (String) mapItem
											.get("cameraid");
									String user = (String) mapItem
											.get("camera_user");
									String pwd = (String) mapItem
											.get("camera_pwd");
									NativeCaller.StartPPPP(did, user, pwd);
									return;
								} else {
									String name = (String) mapItem
											.get("camera_name");
									String did = (String) mapItem
											.get("cameraid");
									String user = (String) mapItem
											.get("camera_user");
									String pwd = (String) mapItem
											.get("camera_pwd");
									int p2pMode = (Integer) mapItem
											.get("camera_type");

									Intent in = new Intent();
									in.setClass(CamerGridActivity.this,
											object.TMUK.client.PlayActivity.class);// 扭转到PlayActivity的界面
									// camera_type is put twice; Intent extras are keyed, so the
									// later p2pMode value replaces the 1.
									in.putExtra("camera_type", 1);
									in.putExtra("stream_type", 3);
									in.putExtra("camera_name", name);
									in.putExtra("cameraid", did);
									in.putExtra("camera_user", user);
									in.putExtra("camera_pwd", pwd);
									in.putExtra("camera_type", p2pMode);
									in.putExtra("position", position + "");
									startActivityForResult(in, 2);
								}
							}
						} else {
							showAddActivity();
						}
					}
				});
		listviewCamera
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						Map<String, Object> map = listAdapter
								.getItemContent(position);// 获取position所在的map
						String name = (String) map.get("camera_name");
						String did = (String) map.get("cameraid");
						String user = (String) map.get("camera_user");
						String pwd = (String) map.get("camera_pwd");
						int statusCode = (Integer) map.get("pppp_status");
						String status = statusCode + "";

						Intent intentVid = new Intent(CamerGridActivity.this,
								SettingActivity.class);

						if (isThirdLogin == 0) {
							intentVid.putExtra("accname", accname);
							intentVid.putExtra("accpwd", accpwd);

						}
						intentVid.putExtra("OpenId", OpenId);
						intentVid.putExtra("isThirdLogin", isThirdLogin);
						intentVid.putExtra("camera_name", name);
						intentVid.putExtra("cameraid", did);
						intentVid.putExtra("camera_pwd", pwd);
						intentVid.putExtra("camera_user", user);
						intentVid.putExtra("pppp_status", status);
						intentVid.putExtra("selectPosition", position);
						Log.i("info", "!!!!!!!!!!uer:" + user);
						startActivity(intentVid);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
						return true;

					}
				});
		listviewCamera
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View arg1, int arg2, long arg3) {
						parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
					}

					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
	}

	/**
	 * Request 2 with result 2 comes from PlayActivity with a bitmap under bmp and its did; the
	 * thumbnail is replaced and, when external storage is mounted, also saved to a file. Request
	 * 200 returns a deleted DID, and that camera is dropped from the adapter and its session
	 * stopped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			if (resultCode == 2) {
				Bitmap btmp = data.getParcelableExtra("bmp");
				String did = data.getStringExtra("did");
				Drawable drawable = new BitmapDrawable(btmp);
				if (listAdapter.UpdateCameraImage(did, drawable)) {
					listAdapter.notifyDataSetChanged();
				}
				if (existSdcard()) {
					saveBmpToSDcard(did, btmp);
				}
			}
		} else if (requestCode == 200) {// 该界面判断该子页面的数据是否返回了
			if (data.hasExtra("DID")) {
				Log.i("info", "Client接收数据刷新list");
				int backPosition = data.getIntExtra("backPosition", 0);
				String backDid = data.getStringExtra("DID");
				listAdapter.delCamera(backDid);
				NativeCaller.StopPPPP(backDid);
				listAdapter.notifyDataSetChanged();
				// The entry at backPosition is removed from each non-empty PresentAdapter static
				// list, so all five lists lose the same index.
				if (PresentAdapter.list.size() != 0) {
					if (PresentAdapter.list.get(backPosition) != null) {
						PresentAdapter.list.remove(backPosition);
					}
				}
				if (PresentAdapter.list1.size() != 0) {
					if (PresentAdapter.list1.get(backPosition) != null) {
						PresentAdapter.list1.remove(backPosition);
					}
				}
				if (PresentAdapter.list2.size() != 0) {
					if (PresentAdapter.list2.get(backPosition) != null) {
						PresentAdapter.list2.remove(backPosition);
					}
				}
				if (PresentAdapter.list3.size() != 0) {
					if (PresentAdapter.list3.get(backPosition) != null) {
						PresentAdapter.list3.remove(backPosition);
					}
				}
				if (PresentAdapter.list4.size() != 0) {
					if (PresentAdapter.list4.get(backPosition) != null) {
						PresentAdapter.list4.remove(backPosition);
					}
				}
			}
			Log.i("info", "\u63a5\u53d7\u7684\u6570\ufffd?" + data.getStringExtra("DID"));

		}
	}

	private void saveBmpToSDcard(String did, Bitmap bitmap) {
		// Writes eye4/pic/<did>.jpg under external storage at JPEG quality 80, so later saves
		// overwrite the same file for that camera.
		File dir = new File(Environment.getExternalStorageDirectory(),
				"eye4/pic");
		if (!dir.exists()) {

			dir.mkdirs();
		}
		try {

			File file = new File(dir, did + ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
				fos.flush();
				dbUtil.open();

				// The path is recorded only when queryFirstpic finds no row for did, so the first
				// saved path stays the recorded one.
				Cursor cursor = dbUtil.queryFirstpic(did);
				if (cursor.getCount() <= 0) {
					Log.d("tag", "\u8fd8\u6ca1\u6709\u56fe\u7247\uff0c\u5219\u4fdd\ufffd?");
					dbUtil.addFirstpic(did, file.getAbsolutePath());
				}
				cursor.close();
				dbUtil.close();
			}
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean existSdcard() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private void showSearchActivity() {
		Intent in = new Intent(this, SearchActivity.class);
		startActivity(in);
	}

	private void showAddActivity() {// 添加设置的界面
		Log.d("info", "showAddActivity() 1");
		Intent in = new Intent(this, AddCameraActivity.class);
		if (isThirdLogin == 0) {
			in.putExtra("accName", accname);
		}

		startActivity(in);
		Log.d("info", "showAddActivity() 2");

	}

	/**
	 * Smaller of the screen width and height, set in findView and used in onCreate to size list
	 * rows.
	 */
	private int wh;

	private void findView() {

		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		// Using the smaller side gives the same row size in portrait and landscape; 1280 by 720
		// gives 720 either way.
		this.wh = width > height ? height : width;

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.ipcammain);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		Log.i("info", "displaywidh:" + disWidth);
		listviewCamera = (ListView) this.findViewById(R.id.listviewCamera);
		muScreen = (ImageButton) this.findViewById(R.id.ptz_vert_muscreen);
		btnAdd = (ImageButton) this.findViewById(R.id.imgAddDevice);
		imgSearchCamera = (ImageView) this.findViewById(R.id.imgSearchDevice);
		// 背景设置
		RelativeLayout top_relativeLayout = (RelativeLayout) findViewById(R.id.top_relativeLayout);
		// The top bar's background bitmap is tiled in both directions instead of stretched.
		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_bg);
		BitmapDrawable bd = new BitmapDrawable(b);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);

		top_relativeLayout.setBackgroundDrawable(bd);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("info", "onKeyDown 1");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialog != null) {
				timeTag = 0;
			}
			showSureDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgAddDevice:
			Log.d("CamerGridActivity", "imgAddCamera 1");
			showAddActivity();
			break;
		case R.id.imgSearchDevice:
			showSearchActivity();
			break;
		// Collects the cameras that appear both in the adapter and in
		// CameraMainListViewAdapter.statuslist, matched by cameraid, in adapter order. positonList
		// records the index in statuslist: with adapter rows A, B, C and statuslist C, A, didList
		// is A, C and positions are 1, 0. With no match an alert is shown instead of
		// PlayActivity_four.
		case R.id.ptz_vert_muscreen:
			Log.i("info", "进入4画面按钮");
			Log.i("info",
					"在线相机数量:"
							+ CameraMainListViewAdapter.statuslist.size());
			Log.i("info", "listItems.size():" + listAdapter.listItems.size());
			ArrayList<String> didList = new ArrayList<String>();
			ArrayList<String> nameList = new ArrayList<String>();
			ArrayList<Integer> positonList = new ArrayList<Integer>();
			ArrayList<Integer> stypeList = new ArrayList<Integer>();
			didList.clear();
			nameList.clear();
			positonList.clear();
			for (int k = 0; k < listAdapter.listItems.size(); k++) {
				for (int n = 0; n < CameraMainListViewAdapter.statuslist.size(); n++) {
					if (listAdapter.listItems.get(k).get("cameraid")
							.equals(CameraMainListViewAdapter.statuslist.get(n)
									.get("cameraid"))) { // 找到已连接的相机比较，在线的才会显示出来
						didList.add(""
								+ CameraMainListViewAdapter.statuslist.get(n)
										.get("cameraid"));
						nameList.add(""
								+ CameraMainListViewAdapter.statuslist.get(n)
										.get("camera_name"));
						int cameraType = (Integer) CameraMainListViewAdapter.statuslist
								.get(n).get("camera_type");
						stypeList.add(cameraType);

						positonList.add(n);

					}
				}
			}

			Log.i("info", "didList:---" + didList);
			if (didList.size() != 0) {
				Intent intent = new Intent(this, PlayActivity_four.class);
				intent.putStringArrayListExtra("didlist", didList);
				intent.putStringArrayListExtra("namelist", nameList);
				intent.putIntegerArrayListExtra("positionlist", positonList);
				intent.putIntegerArrayListExtra("stypelist", stypeList);
				startActivity(intent);
			} else {
				new AlertDialog.Builder(this)
						.setMessage(R.string.alert_no)
						.setPositiveButton(R.string.str_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();

			}
			break;
		case R.id.root:
			if (mainSettingDialog.isShowing()) {
				mainSettingDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (listAdapter.listItems.size() >= 1) {
			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshView.onHeaderRefreshComplete();
					Log.i("info", "??????????");

				}
			}, 2000);
			addRefreshView();
		}

	}

	public boolean addRefreshView() {
		// Calls NativeCaller.StartPPPP for every row whose status is neither 5 nor 2 and returns
		// false whatever happens, including for an empty list.
		Map<String, Object> mapItem = new HashMap<String, Object>();
		int count = listAdapter.getCount();
		if (count == 0)
			return false;
		for (int i = 0; i < count; i++) {
			mapItem = listAdapter.getItemContent(i);
			String name = (String) mapItem.get("camera_name");
			String did = (String) mapItem.get("cameraid");
			String user = (String) mapItem.get("camera_user");
			String pwd = (String) mapItem.get("camera_pwd");
			int status = (Integer) mapItem.get("pppp_status");
			if (status == 5) {
				continue;
			} else {

				if (status != 2) {
					Log.i("info", "刷新重连");
					NativeCaller.StartPPPP(did, user, pwd);

				}
			}
		}
		return false;
	}

	private boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private void downLoad(final String url) {
		// Both update dialogs create progressDialog just before calling this, so it is shown here
		// on the main thread while a new thread does the transfer.
		progressDialog.show();
		new Thread() {
			public void run() {
				HttpClient http = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = http.execute(get);
					HttpEntity entity = response.getEntity();
					fileLength = (int) entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fos = null;
					if (fileLength > 0 || is != null) {
						File file = new File(Environment
								.getExternalStorageDirectory().getPath(),
								UPDATE_SAVENAME);
						fos = new FileOutputStream(file);
						// Reads in 1 MiB chunks and sends message 1 after each one, so the dialog
						// text follows the chunk reads.
						byte[] buf = new byte[1 << 20];
						int count = 0, len = 0;
						downloadPercent = 0;
						send(0);
						while ((len = is.read(buf)) != -1) {
							fos.write(buf, 0, len);
							count += len;
							// The long cast keeps count * 100 from overflowing int: 30,000,000
							// bytes times 100 is 3,000,000,000, above the int limit, and out of a
							// 60,000,000-byte file that gives 50. With an unknown length the
							// percent stays 0.
							if (fileLength > 0)
								downloadPercent = (int) ((long) count * 100
										/ fileLength);
							send(1);
						}
						fos.flush();
						if (fos != null) {
							fos.close();
						}
						// Runs only after the stream ends and the file is closed, so update sees
						// the complete file.
						downloadFinished();
					} else {
						// Message 3 only logs; the progress dialog is left as it is.
						send(3);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Written by the download thread and read by downhandler when building the progress text.
	 */
	int downloadPercent = 0;
	/**
	 * The download thread's messages land here on the main thread: 0 sets the dialog maximum in
	 * whole MiB (25,000,000 bytes gives 23), 1 shows the percent, 2 dismisses the dialog, and 3
	 * only logs.
	 */
	Handler downhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					progressDialog.setMax(fileLength / 1024 / 1024);
					break;
				case 1:
					progressDialog.setMessage(""
							+ getResources().getText(R.string.alreadydown)
							+ downloadPercent + "%");
					progressDialog.show();
					break;
				case 2:
					progressDialog.dismiss();
					Log.d("info", "下载完成");
					break;
				case 3:
					Log.d("info", "下载失败");
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	// 长连接下载完成，在此安装。
	void downloadFinished() {
		// Posted to the main thread because the dialog, the toast and the installer launch must
		// run there, while this is called from the download thread.
		downhandler.post(new Runnable() {
			public void run() {
				progressDialog.cancel();
				Toast.makeText(CamerGridActivity.this,
						getResources().getText(R.string.downloadinstall),
						Toast.LENGTH_LONG).show();
				update();
			}
		});
	}

	void update() {
		Log.i("info", "\ufffd?\ufffd\ufffd\u5b89\u88c5!");
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath(), UPDATE_SAVENAME);
		// The downloaded file is handed to the installer only when isSignedAsThisApp accepts it;
		// otherwise it is deleted and nothing is installed.
		if (!isSignedAsThisApp(file)) {
			Log.i("info", "update package signature mismatch");
			file.delete();
			return;
		}
		// 安装时指定数据
		Intent intent = new Intent();
		// ACTION_VIEW with the package-archive MIME type asks the system installer to open the
		// saved APK.
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private void send(int i) {
		Message msg = new Message();
		msg.what = i;
		downhandler.sendMessage(msg);

	}

	private boolean isSignedAsThisApp(File apk) {
		// False when the archive cannot be parsed, carries no signatures, or names another
		// package. Otherwise the signature arrays of the installed app and the archive must match
		// element by element in order.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void getUpdate() {
		// Same descriptor check as runna but with a 6-second connect timeout, and it reports both
		// outcomes to checkUpdateHandler: 0 when up to date, 1 when newer.
		new Thread() {
			public void run() {
				try {
					Log.i("info", "getUpdate()");
					URL url = new URL(uriUpdate);
					HttpURLConnection http = (HttpURLConnection) url
							.openConnection();
					http.setRequestMethod("GET");
					http.setConnectTimeout(6000);
					if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = http.getInputStream();
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						factory.setExpandEntityReferences(false);
						try {
							DocumentBuilder builder = factory
									.newDocumentBuilder();
							Document document = builder.parse(is);
							Element em = (Element) document.getElementsByTagName(
									"PnPCam").item(0);
							ver = em.getElementsByTagName("ver").item(0)
									.getFirstChild().getNodeValue();
							downloadurl = em
									.getElementsByTagName("downloadurl")
									.item(0).getFirstChild().getNodeValue();
							if (compareVersion(ver, getVersionName()) <= 0) {
								Message msg = new Message();
								msg.what = 0;
								checkUpdateHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 1;
								checkUpdateHandler.sendMessage(msg);
							}
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();

				}
			};
		}.start();
	}

	/**
	 * Created in onCreate; checkUpdateHandler dismisses it before showing either result.
	 */
	private ProgressDialog vserprogressdialog = null;
	/**
	 * Case 0 reports that the app is up to date. Case 1 shows the installed and offered versions
	 * and, on confirmation with external storage mounted, builds progressDialog and starts
	 * downLoad with the stored downloadurl.
	 */
	private Handler checkUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				vserprogressdialog.dismiss();
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						CamerGridActivity.this);
				dialog.setTitle(getResources().getText(R.string.update_result));
				dialog.setMessage(getResources().getText(
						R.string.updateversion));
				dialog.setPositiveButton(getResources().getText(
						R.string.str_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
				break;
			case 1:
				vserprogressdialog.dismiss();
				AlertDialog.Builder adb = new AlertDialog.Builder(
						CamerGridActivity.this);
				adb.setTitle(getResources().getText(R.string.update_result));
				adb.setMessage(getResources().getText(R.string.updates)
						+ getVersionName()
						+ ","
						+ getText(R.string.updatess) + ver);
				adb.setPositiveButton(
						getResources().getText(R.string.str_update),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (isSDCardValid()) {
									try {
										progressDialog = new ProgressDialog(
												CamerGridActivity.this);
										progressDialog
												.setTitle(getResources()
														.getText(
																R.string.downloading));
										progressDialog.setMessage(getResources()
												.getText(R.string.downwait));
										progressDialog
												.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										downLoad(downloadurl);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
				adb.setNegativeButton(
						getResources().getText(R.string.str_noupdate), null);
				adb.create().show();
				break;
			default:
				break;
			}
		}

	};

	private String getVersionName() {
		// Returns the installed versionName, or null when the package lookup fails.
		PackageManager packageManager = getPackageManager();
		String version = null;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	// Compares dotted versions part by part: a longer part of digits is the larger number, parts
	// of one length compare as text, and a missing part counts as 0; below 0 means a is older.
	static int compareVersion(String a, String b) {
		// With a of 1.10 and b of 1.9, the second parts 10 and 9 differ in length, so d is 2 minus
		// 1, which is 1, and a is newer. With a of 1.2 and b of 1.2.0, the missing third part of a
		// becomes 0, equal to the 0 in b, so the result is 0.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			int d = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
			if (d != 0)
				return d;
		}
		return 0;
	}

	/**
	 * Started from onCreate on its own thread with a 3-second connect timeout. It stores ver and
	 * downloadurl from the descriptor and notifies updateHandler only when ver is newer than the
	 * installed version; parse and network failures end the check quietly.
	 */
	class runna implements Runnable {

		@Override
		public void run() {

			try {
				Log.i("info", "run()++\ufffd?\ufffd\ufffd\u66f4\u65b0");

				URL url = new URL(uriUpdate);
				HttpURLConnection http = (HttpURLConnection) url
						.openConnection();
				http.setRequestMethod("GET");
				http.setConnectTimeout(3000);

				if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
					Log.i("info", "网络正常，开始检查版本更新");
					InputStream is = http.getInputStream();
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(is);
					Element em = (Element) document.getElementsByTagName(
							"PnPCam").item(0);
					ver = em.getElementsByTagName("ver").item(0).getFirstChild()
							.getNodeValue();
					downloadurl = em.getElementsByTagName("downloadurl")
							.item(0).getFirstChild().getNodeValue();
					// A result of 0 or below means the offered version is the same or older, so no
					// dialog is shown.
					if (compareVersion(ver, getVersionName()) <= 0) {
						Log.i("info", "\ufffd?\ufffd\ufffd\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\u4e86\ufffd?");
					} else {
						Log.i("info", "\u6709\u65b0\u7248\u672c\ufffd?\ufffd\ufffd\u66f4\u65b0");
						updateHandler.sendMessage(new Message());// 发给收信者去处理了
					}
				}
				Log.i("info", "catch---start0");
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.i("info", "catch---start");
			} catch (ParserConfigurationException e) {
				Log.i("info", "catch---start1");
				e.printStackTrace();
			} catch (SAXException e) {
				Log.i("info", "catch---start2");
				e.printStackTrace();
			} catch (IOException e) {
				Log.i("info", "\u7f51\u7edc\u5f02\u5e38\uff0c\ufffd?\u51fa\u68c0\u6d4b\u66f4\u65b0\uff01");
			}
		}

	};
	/**
	 * Shows the update prompt built from the startupdate layout. Confirming with external storage
	 * mounted creates progressDialog and downloads from the downloadurl that runna stored, while
	 * Cancel only closes the dialog.
	 */
	Handler updateHandler = new Handler() {// 用于处理更新的handle
		@Override
		public void handleMessage(Message msg) {
			View view = LayoutInflater.from(CamerGridActivity.this)
					.inflate(R.layout.startupdate, null);
			cb = (CheckBox) view.findViewById(R.id.isupdate);// 是否自动更新
			cb.setText(getResources().getText(R.string.viewupdates));
			AlertDialog.Builder adb = new AlertDialog.Builder(
					CamerGridActivity.this);
			adb.setTitle(getResources().getText(R.string.update_result));
			adb.setView(view);
			adb.setPositiveButton(
					getResources().getText(R.string.str_update),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							boolean isChecker = cb.isChecked();

							if (isSDCardValid()) {
								Log.i("info", "\u6709sd\ufffd?");
								progressDialog = new ProgressDialog(
										CamerGridActivity.this);
								progressDialog
										.setTitle(getResources()
												.getText(R.string.downloading));
								progressDialog
										.setMessage(getResources()
												.getText(R.string.downwait));
								progressDialog
										.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								downLoad(downloadurl);// download new version if
														// the NetWork is OK ;

							}
						}
					});
			adb.setNegativeButton(getResources().getText(
					R.string.str_noupdate),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							Log.i("info", "取消更新");
							dialog.dismiss();
						}
					});
			adb.create().show();
		}
	};

	/**
	 * camera_option defaults to 65535, which marks a broadcast without an option, and such a
	 * broadcast is ignored. Every branch stores the user as admin; camera_user is read only for
	 * logging.
	 */
	class CameraInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {// 这里是接收广播数据的（主要是上一个界面传递过来的数据）
			Log.i("info", "接收广播");
			int option = intent.getIntExtra("camera_option", 65535);
			Log.i("info", "option" + option);
			if (option != 65535) {
				String strUser = intent.getStringExtra("camera_user");
				String name = intent.getStringExtra("camera_name");
				String did = intent.getStringExtra("cameraid");
				String user = "admin";
				String pwd = intent.getStringExtra("camera_pwd");
				String strOldDID; // 制定相机ID

				Log.d("info", "广播接收: camer_name:" + name + "did:" + did + " user:"
						+ user);
				// Option 2 is an edit: the adapter is updated only when the database update
				// succeeds, because && stops after a false result. Then the session restarts, and
				// the edit goes to the server by login mode.
				if (option == 2) {
					strOldDID = intent.getStringExtra("camera_old_id");
					String account = "admin";
					if (UpdataCamera2db(strOldDID, name, did, account, pwd)
							&& listAdapter.UpdateCamera(strOldDID, name, did,
									account, pwd)) {
						Log.i("info", "ContentCommon.EDIT_CAMERA修改 did:" + did
								+ " user:" + user + "name:" + name);
						listAdapter.notifyDataSetChanged();
						NativeCaller.StopPPPP(did);// 更新完成之后你也要更新检测网络的方式
						NativeCaller.StartPPPP(did, user, pwd);
						if (isThirdLogin == 0) {
							getUpdateDevs(accname, name, accpwd, pwd, did, user);
						} else if (isThirdLogin == 1) {
							getUpdateDevsByNet(OpenId, name, pwd, did);
						}

					}
				} else if (option == 3) {
					strOldDID = intent.getStringExtra("camera_old_id");
					Log.i("info", "ContentCommon.CHANGE_CAMERA_USER修改"
							+ "StrOldDID:" + strOldDID + "did:" + did + " user:"
							+ user);
					if (listAdapter.UpdateCamera(strOldDID, name, did, user,
							pwd)) {
						Log.d("info", "did:" + did + " user:" + user);
						listAdapter.notifyDataSetChanged();
						NativeCaller.StopPPPP(did);
						NativeCaller.StartPPPP(did, user, pwd);
						if (isThirdLogin == 0) {
							getUpdateDevs(accname, name, accpwd, pwd, did, user);
						} else if (isThirdLogin == 1) {
							getUpdateDevsByNet(OpenId, name, pwd, did);
						}
					}
				} else if (option == 5) {// 空广播
					strOldDID = intent.getStringExtra("camera_old_id");

					Log.i("info", "ContentCommon.CHANGE_CAMERA_NULL" + "StrOldDID:" + strOldDID + "did:" + did + " user:" + user);
					if (listAdapter.UpdateCamera(strOldDID, name, did, user, pwd)) {
						Log.d("info", "did:" + did + " user:" + user);
						listAdapter.notifyDataSetChanged();

						NativeCaller.StopPPPP(did);
						NativeCaller.StartPPPP(did, user, pwd);

					}
				} else {
					// 本地添加相机成功。
					if (listAdapter.AddCamera(name, did, user, pwd)) {

						// Any other option adds a camera. The row is stored, connected and sent to
						// the server only when the adapter accepts it, and isThirdLogin 0 chooses
						// the account call while every other value chooses the OpenId call.
						listAdapter.notifyDataSetChanged();
						// 存储用户名与密码数据库功能。
						addCamera2db(name, did, user, pwd);
						NativeCaller.StartPPPP(did, user, pwd);
						Log.i("info", "本地添加成功!");

						if (isThirdLogin == 0) {
							getAddDevs(accname, did, name, user, pwd);
						} else {
							getAddDevsByNet(accname, did, name, user, pwd);

						}

						Log.i("info", "strUsr:" + strUser + "--did:" + did
								+ "--name:" + name + "--user:" + user);
					}
				}
			}

		};
	}

	// 相机报警：告诉用户是哪台相机，停止按钮停止铃声
	class AlarmInfoBroadCastReceiver extends BroadcastReceiver {
		/**
		 * Titles the alarm dialog with the camera's name, or the raw did when no row matches; the
		 * last matching row wins. Stop sends an explicit broadcast to StopPlayBroadcast.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String did = intent.getStringExtra("did");
			String name = did;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				Map<String, Object> mapItem = listAdapter.getItemContent(i);
				if (did.equals(mapItem.get("cameraid"))) {
					name = (String) mapItem.get("camera_name");
				}
			}
			Log.i("info", "alarm did:" + did + " name:" + name);
			new AlertDialog.Builder(CamerGridActivity.this).setTitle(name)
					.setMessage(R.string.alerm_motion_alarm)
					.setPositiveButton(R.string.alarm_stop,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									sendBroadcast(new Intent(CamerGridActivity.this,
											StopPlayBroadcast.class));
								}
							}).show();
		}
	}

	public class MyDelBroadReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("info", "cameraActivity--reciver");
			if (intent.getAction().equals(DEL_ACTION)) {
				Log.i("info", "Client接收数据刷新list");
				int backPosition = intent.getIntExtra("backPosition", 0);
				String backDid = intent.getStringExtra("DID");
				listAdapter.delCamera(backDid);
				NativeCaller.StopPPPP(backDid);
				getCameraList();
				listAdapter.notifyDataSetChanged();
				if (PresentAdapter.list.size() > backPosition) {
					if (PresentAdapter.list.get(backPosition) != null) {
						PresentAdapter.list.remove(backPosition);
					}
				}
				if (PresentAdapter.list1.size() > backPosition) {
					if (PresentAdapter.list1.get(backPosition) != null) {
						PresentAdapter.list1.remove(backPosition);
					}
				}
				if (PresentAdapter.list2.size() > backPosition) {
					if (PresentAdapter.list2.get(backPosition) != null) {
						PresentAdapter.list2.remove(backPosition);
					}
				}
				if (PresentAdapter.list3.size() > backPosition) {
					if (PresentAdapter.list3.get(backPosition) != null) {
						PresentAdapter.list3.remove(backPosition);
					}
				}
				if (PresentAdapter.list4.size() > backPosition) {
					if (PresentAdapter.list4.get(backPosition) != null) {
						PresentAdapter.list4.remove(backPosition);
					}
				}
			}
		}
	}
}
