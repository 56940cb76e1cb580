/*
 * Runs a LAN search for as long as the screen exists: onCreate registers as the service's search
 * listener and starts the search, and onDestroy stops it and clears the listener. Results move
 * from the search thread to the main thread through searchHandler and fill the list. Picking a row
 * opens AddCameraActivity with that id and closes this screen.
 */
package object.TMUK.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import object.p2pipcam.adapter.SearchListAdapter;

import vstc2.nativecaller.NativeCaller;

/**
 * The cameras a LAN search finds; picking one opens AddCameraActivity with its id.
 */
public class SearchActivity extends Activity implements
		AdapterView.OnItemClickListener, BridgeService.SearchResultListener {
	private static final String STR_DID = "did";
	private static final String STR_NAME = "name";
	private SearchListAdapter adapter;
	private TextView tvSearchResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		tvSearchResult = (TextView) findViewById(R.id.tvSearchResult);
		ListView listView = (ListView) findViewById(R.id.searchcamera_listview);
		adapter = new SearchListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Replaces any search listener set before, such as the one for AddCameraActivity's dialog.
		BridgeService.setSearchResultListener(this);
		NativeCaller.StartSearch();
	}

	@Override
	protected void onDestroy() {
		NativeCaller.StopSearch();
		BridgeService.setSearchResultListener(null);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String did = adapter.getItemDid(position);
		Log.i("info", "SearchActivity did:" + did);
		Intent in = new Intent(this, AddCameraActivity.class);
		in.putExtra("cameraid", did);
		startActivity(in);
		// finish leads to onDestroy, which stops the search and releases the listener.
		finish();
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
	 * Created on the main thread, so the adapter and the text view are changed there.
	 */
	private Handler searchHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			// The result text and the list change only when AddCamera returns true.
			if (adapter.AddCamera(bd.getString(STR_NAME), bd.getString(STR_DID))) {
				tvSearchResult.setText(R.string.add_search_result);
				adapter.notifyDataSetChanged();
			}
		}
	};
}
