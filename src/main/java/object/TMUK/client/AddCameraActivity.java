/*
 * Collects a camera's name, id and password and broadcasts them inside this app as an add request,
 * then closes. The id comes from the launching intent, from typing, or from a LAN search shown in
 * a reusable dialog. Opening the dialog clears its list, makes this activity the service's search
 * listener and starts the search. Results hop from the search thread to the main thread through
 * searchHandler, and picking a row or dismissing the dialog stops the search and drops the
 * listener.
 */
package object.TMUK.client;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import object.p2pipcam.adapter.SearchListAdapter;
import object.p2pipcam.dialog.AddCameraDialog;

import vstc2.nativecaller.NativeCaller;

/**
 * Name, id and password of a new camera; done hands them to CamerGridActivity (camera_option 1).
 * The id may be picked from the cameras a LAN search finds, or come from SearchActivity.
 */
public class AddCameraActivity extends Activity implements View.OnClickListener,
		BridgeService.SearchResultListener {
	/**
	 * Bundle keys shared by onSearchResult and searchHandler.
	 */
	private static final String STR_DID = "did";
	private static final String STR_NAME = "name";
	private EditText editName, editDID, editPwd;
	private SearchListAdapter searchListAdapter;
	/**
	 * Built lazily on the first search and reused afterwards, so its listeners are attached only
	 * once.
	 */
	private AddCameraDialog searchDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_camera);
		editName = (EditText) findViewById(R.id.editDevName);
		editDID = (EditText) findViewById(R.id.editDID);
		editPwd = (EditText) findViewById(R.id.editPwd);
		// SearchActivity中选中的相机
		String did = getIntent().getStringExtra("cameraid");
		// Without the extra the id field is left empty, for typing or for a search.
		if (did != null) {
			editDID.setText(did);
		}
		findViewById(R.id.btn_searchCamera).setOnClickListener(this);
		findViewById(R.id.btnAdd).setOnClickListener(this);
		searchListAdapter = new SearchListAdapter(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAdd:
			done();
			break;
		case R.id.btn_searchCamera:
			showSearchDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Name and id are trimmed and must be non-empty, checked in that order so only the first
	 * missing one is reported. The password is taken as typed and may be empty. The user is always
	 * "admin" and camera_option is 1. setPackage keeps the broadcast to receivers in this app, and
	 * the activity finishes only after a send.
	 */
	private void done() {
		String name = editName.getText().toString().trim();
		String did = editDID.getText().toString().trim();
		String pwd = editPwd.getText().toString();
		if (name.length() == 0) {
			Toast.makeText(this, R.string.input_camera_name, Toast.LENGTH_SHORT).show();
			return;
		}
		if (did.length() == 0) {
			Toast.makeText(this, R.string.input_camera_id, Toast.LENGTH_SHORT).show();
			return;
		}
		Log.i("info", "AddCameraActivity done did:" + did + " name:" + name);
		Intent intent = new Intent("object.ipcam.client.camerainforeceiver");
		intent.setPackage(getPackageName());
		intent.putExtra("camera_option", 1);
		intent.putExtra("camera_name", name);
		intent.putExtra("cameraid", did);
		intent.putExtra("camera_user", "admin");
		intent.putExtra("camera_pwd", pwd);
		sendBroadcast(intent);
		finish();
	}

	// 局域网搜索，结果显示在对话框中，选中一个填入id
	private void showSearchDialog() {
		if (searchDialog == null) {
			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();
			searchDialog = new AddCameraDialog(this, searchListAdapter, width, height);
			ListView listView = (ListView) searchDialog.findViewById(R.id.listView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Filling the id and dismissing also stops the search, through the dismiss
					// listener below.
					editDID.setText(searchListAdapter.getItemDid(position));
					searchDialog.dismiss();
				}
			});
			// Runs on every dismissal, by pick or by back, so the search does not outlive the
			// dialog.
			searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					NativeCaller.StopSearch();
					BridgeService.setSearchResultListener(null);
				}
			});
		}
		// Each opening starts from an empty list, so cameras from an earlier search are not shown
		// until they are found again.
		searchListAdapter.clearItems();
		searchListAdapter.notifyDataSetChanged();
		// The listener is set before the search starts, so no early result is missed.
		BridgeService.setSearchResultListener(this);
		NativeCaller.StartSearch();
		searchDialog.show();
	}

	// 搜索线程上的结果交给主线程
	@Override
	public void onSearchResult(String mac, String name, String did, String ip,
			int port) {
		Bundle bd = new Bundle();
		bd.putString(STR_DID, did);
		bd.putString(STR_NAME, name);
		Message msg = searchHandler.obtainMessage();
		msg.setData(bd);
		searchHandler.sendMessage(msg);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * adapter.
	 */
	private Handler searchHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			// Only name and id travel in the bundle, and the list repaints only when AddCamera
			// returns true.
			if (searchListAdapter.AddCamera(bd.getString(STR_NAME), bd.getString(STR_DID))) {
				searchListAdapter.notifyDataSetChanged();
			}
		}
	};
}
