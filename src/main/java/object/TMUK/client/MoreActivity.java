/*
 * Provides a settings hub screen. It forwards the login extras it received to the camera-settings
 * and account screens, opens the website, asks before going back to login, and checks for updates.
 * The update check runs on a worker thread that fetches an XML descriptor, reads the first PnPCam
 * element's ver and downloadurl, and compares ver with the installed versionName. It reports the
 * outcome to checkUpdateHandler on the main thread as what 0, 1 or 2. If the user accepts,
 * downLoad streams the package to update.apk in external storage on a second thread and reports
 * progress through downhandler. downloadFinished then hands the file to the package installer.
 */
package object.TMUK.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MoreActivity extends Activity implements View.OnClickListener {

	/**
	 * Opened in a browser by goWeb through an ACTION_VIEW intent.
	 */
	private static final String uriString = "http://www.vendor.example/"; // 官方网站

	private TextView tv_version, tv_about;
	private RelativeLayout tv_cameraSet, tv_Accout;
	private LinearLayout update;
	private Button btn_CancleLogin;
	/**
	 * Spinner shown while the descriptor is fetched; checkUpdateHandler dismisses it for what 0, 1
	 * and 2.
	 */
	private ProgressDialog vserprogressdialog = null;
	/**
	 * Set by the update-check thread from the descriptor's ver text before it sends what 0 or 1,
	 * and shown in the update prompt.
	 */
	private String ver = null;
	private String downloadurl = null;
	/**
	 * Used both when writing the download and when building the install intent, so both resolve to
	 * the same file.
	 */
	private static final String UPDATE_SAVENAME = "update.apk";
	/**
	 * Created only when the user accepts an update; downhandler and downloadFinished dereference
	 * it, so they must run after that.
	 */
	private ProgressDialog progressDialog = null;
	private static final String uriUpdate = "http://updates.vendor.example/Updates/7000/app.xml";
	private static final String LISTORGIRD = "listorgrid";
	/**
	 * Saved to the listorgrid preferences under islistorgrid on every pause; nothing in this class
	 * changes it from true.
	 */
	private boolean isListOrGrid = true;
	/**
	 * Stays -1 when the launching intent has no isThirdLogin extra, and is passed on unchanged to
	 * the settings screen.
	 */
	private int isThirdLogin = -1;
	private String accname;
	private String accpwd;
	private String OpenId;
	/**
	 * Content length of the download response in bytes, written by the download thread and used
	 * for the percentage and the dialog maximum.
	 */
	private int fileLength;
	private String page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("info", "moreActivity on create()");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);
		// Extras are read before any click handler can forward them.
		getData();
		findview();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("info", "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("info", "MoreActivity-onPause");
		// Written on every pause so the value survives if the activity is later destroyed.
		SharedPreferences share = this.getSharedPreferences(LISTORGIRD, MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean("islistorgrid", isListOrGrid);
		editor.commit();
	}

	private void getData() {
		Intent intent = this.getIntent();
		isThirdLogin = intent.getIntExtra("isThirdLogin", -1);
		accname = intent.getStringExtra("accname");
		accpwd = intent.getStringExtra("accpwd");
		OpenId = intent.getStringExtra("OpenId");
		Log.i("info", "---name:" + accname);
	}

	private void findview() {
		tv_cameraSet = (RelativeLayout) findViewById(R.id.camera_set);
		tv_Accout = (RelativeLayout) findViewById(R.id.camera_account);
		update = (LinearLayout) findViewById(R.id.check_update);
		tv_version = (TextView) findViewById(R.id.app_version);
		// The shown version comes from the softversion string resource, not from the package as in
		// getVersionName.
		String temptext = "( "
				+ getResources().getString(R.string.app_now_version)
				+ getResources().getString(R.string.softversion) + " )";
		tv_version.setText(temptext);
		tv_about = (TextView) findViewById(R.id.more_about);
		btn_CancleLogin = (Button) this.findViewById(R.id.btn_exitLogin);
		tv_cameraSet.setOnClickListener(this);
		tv_Accout.setOnClickListener(this);
		update.setOnClickListener(this);
		tv_about.setOnClickListener(this);
		btn_CancleLogin.setOnClickListener(this);

		// Created once here and reused by every later update check.
		vserprogressdialog = new ProgressDialog(this);
		vserprogressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		vserprogressdialog.setMessage(this.getString(R.string.searching_tip));
		RelativeLayout topRelativeLayout = (RelativeLayout) findViewById(R.id.top);
		// Tiles top_bg in both directions so it fills the header at any screen width.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.top_bg);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable.setDither(true);
		topRelativeLayout.setBackgroundDrawable(drawable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bk = false;
		Log.i("info", "more back");
		// The back key is not passed to super, so the default back handling is skipped on this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("info", "moreActiviyt back");
			bk = false;
		} else {
			bk = super.onKeyDown(keyCode, event);
		}
		return bk;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The settings screen gets all four login extras; the account screen gets only the name,
		// under accuser, and the password.
		case R.id.camera_set:
			Intent intentSetting = new Intent(MoreActivity.this,
					MoreSettingListViewActivity.class);
			intentSetting.putExtra("accname", accname);
			intentSetting.putExtra("accpwd", accpwd);
			intentSetting.putExtra("isThirdLogin", isThirdLogin);
			intentSetting.putExtra("OpenId", OpenId);
			startActivity(intentSetting);
			break;
		case R.id.camera_account:
			Intent intentAccount = new Intent(MoreActivity.this,
					UserSettingActivity.class);
			intentAccount.putExtra("accuser", accname);
			intentAccount.putExtra("accpwd", accpwd);
			startActivity(intentAccount);
			break;
		case R.id.check_update:
			checkUpdate();
			break;
		case R.id.more_about:
			goWeb();
			break;
		case R.id.btn_exitLogin:
			showSureDialog();
			break;
		}
	}

	private void showLogoutPopupwindow() {

	}

	/**
	 * 确定是否退出登录
	 */
	private void showSureDialog() {

		// Confirming starts LoginActivity with isLogin "1" and finishes this screen; cancel only
		// closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
		builder.setIcon(R.drawable.eye4);
		builder.setMessage(R.string.exit_login_info);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intentLogin = new Intent(MoreActivity.this,
								LoginActivity.class);
						intentLogin.putExtra("isLogin", "1");
						startActivity(intentLogin);
						finish();
					}
				});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	private void goWeb() {
		Intent it = new Intent();
		it.setAction("android.intent.action.VIEW");
		Uri uri = Uri.parse(uriString);
		it.setData(uri);
		startActivity(it);
	}

	private void checkUpdate() {

		// The spinner is shown on the main thread before the worker starts.
		vserprogressdialog.show();
		getUpdate();
	}

	private void getUpdate() {
		// Network and parsing run off the main thread, and results reach the UI only through
		// checkUpdateHandler messages.
		new Thread() {
			public void run() {
				try {
					Log.i("info", "getUpdate()");
					URL url = new URL(uriUpdate);
					HttpURLConnection http = (HttpURLConnection) url
							.openConnection();
					http.setRequestMethod("GET");
					// Only the connect phase is limited, to 6000 ms.
					http.setConnectTimeout(6 * 1000);
					if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = http.getInputStream();
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						// Entity references are left unexpanded while the descriptor is parsed.
						factory.setExpandEntityReferences(false);
						try {
							DocumentBuilder builder = factory
									.newDocumentBuilder();
							Document xmlDocument = builder.parse(is);
							NodeList pnpCamList = xmlDocument
									.getElementsByTagName("PnPCam");
							// Only the first PnPCam, and within it the first ver and downloadurl,
							// are read; each value is the first child node of its element.
							Element pnpCam = (Element) pnpCamList.item(0); // 第一个 PnPCam 节点
							NodeList versionNodeList = pnpCam
									.getElementsByTagName("ver");
							Element element = (Element) versionNodeList.item(0);
							Node versionNode = element.getFirstChild(); // 'ver' 的文本

							ver = versionNode.getNodeValue();

							versionNodeList = pnpCam.getElementsByTagName("downloadurl");
							element = (Element) versionNodeList.item(0);
							versionNode = element.getFirstChild(); // 'downloadurl' 的文本

							downloadurl = versionNode.getNodeValue();

							// A result of zero or below is treated as no update (what 0), and any
							// positive result as an available update (what 1).
							if (CamerGridActivity.compareVersion(ver, getVersionName()) <= 0) {// 不需要更新
								Message msg = new Message();
								msg.what = 0;
								checkUpdateHandler.sendMessage(msg);
							} else {// 需要更新
								Message msg = new Message();
								msg.what = 1;
								checkUpdateHandler.sendMessage(msg);
							}
						} catch (SAXException e) {
							e.printStackTrace();
							// Unparseable XML, a non-200 status and I/O errors all end as what 2,
							// a generic error toast.
							checkUpdateHandler.sendEmptyMessage(2);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						}

					} else {
						checkUpdateHandler.sendEmptyMessage(2);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					checkUpdateHandler.sendEmptyMessage(2);
				}

			}

		}.start();
	}

	/**
	 * Created during construction on the main thread, so its dialogs and toasts are shown from the
	 * UI thread.
	 */
	private Handler checkUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 不需要更新

				vserprogressdialog.dismiss();
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						MoreActivity.this);
				dialog.setTitle(getResources()
						.getText(R.string.update_result));
				dialog.setMessage(getResources().getText(
						R.string.updateversion));
				dialog.setPositiveButton(
						getResources().getText(R.string.str_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						}).create().show();
				break;
			case 1: // 需要更新
				vserprogressdialog.dismiss();
				AlertDialog.Builder adb = new AlertDialog.Builder(
						MoreActivity.this);
				adb.setTitle(getResources().getText(R.string.update_result));
				// Joins the installed versionName with the remote ver that the worker stored
				// before sending what 1.
				adb.setMessage(getResources().getText(R.string.updates)
						+ getVersionName()
						+ ","
						+ getText(R.string.updatess)
						+ ver);
				adb.setPositiveButton(
						getResources().getText(R.string.str_update),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The download starts only when external storage is mounted;
								// otherwise the prompt closes with nothing more.
								if (isSDCardValid()) {
									try {
										progressDialog = new ProgressDialog(
												MoreActivity.this);
										progressDialog
												.setTitle(getResources()
														.getText(
																R.string.downloading));
										progressDialog
												.setMessage(getResources()
														.getText(
																R.string.downwait));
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
			case 2: // 检查失败
				vserprogressdialog.dismiss();
				Toast.makeText(MoreActivity.this, R.string.unknow_error,
						Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

	/**
	 * Returns null if the package manager cannot find this package.
	 */
	private String getVersionName() {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo = null;
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Written by the download thread and read by downhandler when it formats the progress text.
	 */
	private int downloadPercent = 0;
	/**
	 * what 0 sets the dialog maximum, 1 shows the current percentage, 2 dismisses, and 3 dismisses
	 * with an error toast.
	 */
	Handler downhandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {

				case 0:
					// Maximum in whole megabytes by integer division, e.g. 5,242,880 bytes gives
					// 5.
					progressDialog.setMax(fileLength / 1024 / 1024); // 设置最大值
					break;
				case 1:
					progressDialog.setMessage(""
							+ getResources().getText(R.string.alreadydown)
							+ downloadPercent + "%");
					progressDialog.show();
					break;
				case 2:
					// 取消ProgressDialog
					progressDialog.dismiss();
					Log.d("info", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					break;
				case 3:
					progressDialog.dismiss();
					Toast.makeText(MoreActivity.this, R.string.unknow_error,
							Toast.LENGTH_LONG).show();
					Log.d("info", "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Each call sends a fresh Message, so every chunk read produces its own progress update.
	 */
	private void send(int what) {
		Message msg = new Message();
		msg.what = what;
		downhandler.sendMessage(msg);
	}

	void downloadFinished() {
		// Posted to downhandler so the dialog work and the install intent run on the UI thread
		// after the file is closed.
		downhandler.post(new Runnable() {
			public void run() {

				progressDialog.cancel();
				Toast.makeText(MoreActivity.this,
						getResources().getText(R.string.downloadinstall), Toast.LENGTH_LONG)
				.show();
				update();
			}
		});
	}

	void update() {

		Log.i("info", "\ufffd\ufffd\u02bc\ufffd\ufffd\u05f0!");
		// Same path downLoad writes to.
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath(), UPDATE_SAVENAME);
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// The package-archive MIME type lets the system installer open the file.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private void downLoad(final String url) {
		// Shown before the thread starts, and shown again by each what 1 progress message.
		progressDialog.show();
		new Thread() {
			public void run() {
				HttpClient http = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = http.execute(get);
					HttpEntity entity = response.getEntity();
					// A missing length (negative) or zero length, or a null stream, is reported as
					// error 3 before any file is created.
					fileLength = (int) entity.getContentLength();
					InputStream is = entity.getContent();
					if (is == null || fileLength <= 0) {
						send(3);
						return;
					}
					File file = new File(Environment
							.getExternalStorageDirectory().getPath(),
							UPDATE_SAVENAME);
					FileOutputStream fos = new FileOutputStream(file);
					// 1 MiB buffer; a read may return fewer bytes, and only ch bytes are written.
					byte[] buf = new byte[1024 * 1024];// 1M
					int ch = 0;
					int down = 0;
					downloadPercent = 0;
					send(0);
					while (ch != -1) {
						ch = is.read(buf);
						if (ch == -1) {
							break;
						}
						
						fos.write(buf, 0, ch);
						down += ch;
						// 更新下载进度
						downloadPercent = (int) (down * 100L / fileLength);
						send(1);
					}
					fos.flush();
					if (fos != null) {
						fos.close();
					}
					// Reached only after the whole stream has been written and the file closed.
					downloadFinished();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					send(3);
				} catch (IOException e) {
					e.printStackTrace();
					send(3);
				}
			}
		}.start();
	}

	private boolean isSDCardValid() {

		// True only for MEDIA_MOUNTED, so a read-only mount counts as unusable.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("new", "moreActivity on destroy");
	}

}
