/*
 * Shows local pictures in a Gallery, one full-size ImageView per map in the list, loaded from that
 * map's "path". The list is the caller's own, not a copy.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 本地图片浏览：每张图片（map 的 "path"）占满整个 Gallery
 */
public class ShowLocPicGalleryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Map<String, Object>> list;

	public ShowLocPicGalleryAdapter(Context context, ArrayList<Map<String, Object>> list) {
		this.context = context;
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
		// A reused view is always an ImageView, since this adapter only ever creates ImageViews.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Each picture fills the whole Gallery and is scaled to fit inside it.
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		}
		String path = (String) list.get(position).get("path");
		// The file is decoded in full on every call, with no scaling; decodeFile gives null for an
		// unreadable file, leaving the view empty.
		imageView.setImageBitmap(BitmapFactory.decodeFile(path));
		return imageView;
	}
}
