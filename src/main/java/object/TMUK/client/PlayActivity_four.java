/*
 * Shows up to four cameras' streams side by side, using the "didlist" and "namelist" extras.
 * onCreate builds one titled cell per camera, registers as the play listener and starts each
 * stream. Frames are matched to a cell by the index of their id and shown through frameHandler on
 * the main thread. onDestroy stops the same streams and clears the listener.
 */
package object.TMUK.client;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vstc2.nativecaller.NativeCaller;

/**
 * Up to four online cameras at once, each in its own view.
 */
public class PlayActivity_four extends Activity implements BridgeService.PlayListener {
	private ArrayList<String> didList;
	private ImageView[] views;

	private Handler frameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the cell index set in onVideoFrame.
			views[msg.what].setImageBitmap((Bitmap) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		didList = getIntent().getStringArrayListExtra("didlist");
		ArrayList<String> nameList = getIntent().getStringArrayListExtra("namelist");
		Log.i("info", "PlayActivity_four didList:" + didList);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play_four);
		LinearLayout[] rows = { (LinearLayout) findViewById(R.id.l1),
				(LinearLayout) findViewById(R.id.l2) };
		// Ids beyond four are ignored; for example, six ids give a count of 4. i / 2 puts cells 0
		// and 1 in l1 and cells 2 and 3 in l2.
		int count = Math.min(4, didList.size());
		views = new ImageView[count];
		for (int i = 0; i < count; i++) {
			LinearLayout cell = new LinearLayout(this);
			cell.setOrientation(LinearLayout.VERTICAL);
			TextView name = new TextView(this);
			name.setText(nameList.get(i));
			views[i] = new ImageView(this);
			views[i].setImageResource(R.drawable.vidicon);
			cell.addView(name);
			// Weight 1 with zero height lets the image fill whatever space the title leaves.
			cell.addView(views[i], new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			rows[i / 2].addView(cell, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		BridgeService.setPlayListener(this);
		for (int i = 0; i < count; i++) {
			NativeCaller.StartStream(didList.get(i));
		}
	}

	// 视频帧在库的线程上到达
	@Override
	public void onVideoFrame(String did, byte[] bImage, int len) {
		// indexOf returns the first match. Ids past the fourth (index 4 or more) and unknown ids
		// (-1) are dropped.
		int i = didList.indexOf(did);
		if (i < 0 || i >= views.length) {
			return;
		}
		Bitmap bmp = BitmapFactory.decodeByteArray(bImage, 0, len);
		if (bmp != null) {
			frameHandler.sendMessage(frameHandler.obtainMessage(i, bmp));
		}
	}

	@Override
	protected void onDestroy() {
		// views.length equals count, so exactly the started streams are stopped.
		for (int i = 0; i < views.length; i++) {
			NativeCaller.StopStream(didList.get(i));
		}
		BridgeService.setPlayListener(null);
		super.onDestroy();
	}
}
