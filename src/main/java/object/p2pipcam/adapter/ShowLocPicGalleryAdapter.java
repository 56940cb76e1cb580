package object.p2pipcam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Map;

public class ShowLocPicGalleryAdapter extends BaseAdapter {
	private ArrayList<Map<String, Object>> list;

	public ShowLocPicGalleryAdapter(Context context, ArrayList<Map<String, Object>> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
