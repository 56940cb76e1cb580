/*
 * Shows one camera's live stream and keeps its latest frame for pictures, presets and the list
 * cover. onCreate registers as the service's play listener and starts the stream. Frames from
 * other ids are dropped; the rest are decoded on the library's thread and handed to frameHandler,
 * which stores them in mBmp and displays them on the main thread. Taking a picture writes mBmp as
 * a JPEG and records it in the database. Back returns the frame to the caller with result code 2,
 * and onDestroy stops the stream and clears the listener.
 */
package object.TMUK.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import object.p2pipcam.adapter.PresentAdapter;
import object.p2pipcam.utils.DatabaseUtil;

import vstc2.nativecaller.NativeCaller;

/**
 * Live view of one camera: its video, taking a picture, and its presets.
 */
public class PlayActivity extends Activity implements View.OnClickListener,
		BridgeService.PlayListener {
	/**
	 * Static, so the preset labels and default snapshot are reachable without an instance. They
	 * are replaced each time a PlayActivity is created.
	 */
	public static String[] namearray;
	public static Drawable defaultSnapshot;
	private String strName, strDID;
	private int listPosition;
	private ImageView playSurface;
	private ListView presentList;
	private PresentAdapter presentAdapter;
	private DatabaseUtil dbUtil;
	// 最后一帧
	private Bitmap mBmp = null;

	/**
	 * Created on the main thread, so mBmp is only assigned and the image view only touched there.
	 */
	private Handler frameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mBmp = (Bitmap) msg.obj;
			playSurface.setImageBitmap(mBmp);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		strName = intent.getStringExtra("camera_name");
		strDID = intent.getStringExtra("cameraid");
		// The position extra must be a String holding a number; a missing or non-numeric value
		// makes parseInt throw, and the screen fails to open.
		listPosition = Integer.parseInt(intent.getStringExtra("position"));
		Log.i("info", "PlayActivity name:" + strName + " did:" + strDID);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play);
		dbUtil = new DatabaseUtil(this);
		namearray = new String[] { getString(R.string.get1), getString(R.string.get2),
				getString(R.string.get3), getString(R.string.get4),
				getString(R.string.get5), getString(R.string.get6) };
		defaultSnapshot = getResources().getDrawable(R.drawable.vidicon);
		playSurface = (ImageView) findViewById(R.id.playSurface);
		presentList = (ListView) findViewById(R.id.presentlist);
		findViewById(R.id.ptz_takepic).setOnClickListener(this);
		presentAdapter = new PresentAdapter(this, this, strDID, listPosition);
		presentList.setAdapter(presentAdapter);
		BridgeService.setPlayListener(this);
		NativeCaller.StartStream(strDID);
	}

	// 视频帧在库的线程上到达
	@Override
	public void onVideoFrame(String did, byte[] bImage, int len) {
		if (!strDID.equals(did)) {
			return;
		}
		// Only the first len bytes are decoded. A frame that fails to decode is skipped, and the
		// last good one stays shown.
		Bitmap bmp = BitmapFactory.decodeByteArray(bImage, 0, len);
		if (bmp != null) {
			frameHandler.sendMessage(frameHandler.obtainMessage(0, bmp));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ptz_takepic:
			takePicture();
			break;
		default:
			break;
		}
	}

	// 文件名 yyyy-MM-dd_HH_mm_ss_SSS_<did>.jpg：第11到15位是拍照时间 HH_mm
	private void takePicture() {
		// Without any decoded frame there is nothing to save.
		if (mBmp == null) {
			Toast.makeText(this, R.string.ptz_takepic_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		Date now = new Date();
		File dir = new File(Environment.getExternalStorageDirectory(), "eye4/takepic");
		// mkdirs does no harm when the folder already exists.
		dir.mkdirs();
		File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss_SSS").format(now)
				+ "_" + strDID + ".jpg");
		// Success returns early after its toast. A compress failure and an IOException both fall
		// through to the save-failure toast.
		try {
			FileOutputStream fos = new FileOutputStream(file);
			boolean saved = mBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			if (saved) {
				dbUtil.open();
				// Only the day part of the time is stored as the picture's date, which
				// LocalPicAndVideoActivity later reads back per camera.
				dbUtil.createPicture(strDID, file.getAbsolutePath(),
						new SimpleDateFormat("yyyy-MM-dd").format(now));
				dbUtil.close();
				Toast.makeText(this, R.string.ptz_takepic_ok, Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Toast.makeText(this, R.string.ptz_takepic_save_fail, Toast.LENGTH_SHORT).show();
	}

	// 设置预置位，并把当前画面存为该预置位的图片
	public void setPreset(int position) {
		// Without a frame the preset is neither sent nor stored.
		if (mBmp == null) {
			return;
		}
		NativeCaller.SetPreset(strDID, position);
		Drawable drawable = new BitmapDrawable(getResources(), mBmp);
		// position selects one of six static preset lists, so it must be 0 to 5 or get throws. The
		// chosen list is updated when it already has more rows than listPosition; otherwise a new
		// entry is added and the list is redrawn.
		List<Map<String, Object>> row = Arrays.asList(PresentAdapter.list,
				PresentAdapter.list1, PresentAdapter.list2, PresentAdapter.list3,
				PresentAdapter.list4, PresentAdapter.list5).get(position);
		if (row.size() > listPosition) {
			presentAdapter.updater(position, drawable);
		} else {
			presentAdapter.add(position, drawable);
			presentAdapter.notifyDataSetChanged();
		}
	}

	// 转到预置位
	public void gotoPreset(int position) {
		NativeCaller.GotoPreset(strDID, position);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 最后一帧交给相机列表作为封面
			if (mBmp != null) {
				Intent data = new Intent();
				data.putExtra("bmp", mBmp);
				data.putExtra("did", strDID);
				// Result code 2 with "bmp" and "did" is set only when a frame exists. Otherwise
				// the caller gets the default canceled result.
				setResult(2, data);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		NativeCaller.StopStream(strDID);
		BridgeService.setPlayListener(null);
		super.onDestroy();
	}
}
