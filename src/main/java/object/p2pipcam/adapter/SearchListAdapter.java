/*
 * Holds cameras found by a search as maps with "camera_name" and "cameraid" and renders each as a
 * name and an ID. AddCamera keeps IDs unique by a linear scan. Neither AddCamera nor clearItems
 * notifies the list view, so the caller must call notifyDataSetChanged after changing the items.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.TMUK.client.R;

/**
 * The cameras found by a LAN search, one row each ("camera_name", "cameraid"), each id once.
 */
public class SearchListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Owned by the adapter; filled only through AddCamera and emptied by clearItems.
	 */
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

	public SearchListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	/**
	 * The position doubles as the ID, so IDs shift when items are cleared.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a row handed back by the list and only inflates when none is given.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_list_item, null);
		}
		Map<String, Object> map = listItems.get(position);
		((TextView) convertView.findViewById(R.id.searchDevName))
				.setText((String) map.get("camera_name"));
		((TextView) convertView.findViewById(R.id.searchDevID))
				.setText((String) map.get("cameraid"));
		return convertView;
	}

	// 已在列表中的id不再添加
	public boolean AddCamera(String name, String did) {
		// Returns false for an ID already present and keeps the first entry's name; a null did
		// throws here.
		for (Map<String, Object> map : listItems) {
			if (did.equals(map.get("cameraid"))) {
				return false;
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("camera_name", name);
		map.put("cameraid", did);
		listItems.add(map);
		return true;
	}

	public String getItemDid(int position) {
		// Reads the ID back from the same map key AddCamera writes.
		return (String) listItems.get(position).get("cameraid");
	}

	public void clearItems() {
		listItems.clear();
	}
}
