/*
 * Shows a list of strings, one setting_list_item row each. The adapter keeps the caller's list
 * itself, so changes made to it show up once the caller notifies the adapter.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import object.TMUK.client.R;

/**
 * One row of text per setting item.
 */
public class SettingListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> listItems;

	public SettingListAdapter(Context context, List<String> listItems) {
		inflater = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a row handed back by the list and only inflates when none is given.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.setting_list_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.settingName);
		name.setText(listItems.get(position));
		return convertView;
	}
}
