package object.p2pipcam.adapter;

import android.widget.BaseAdapter;

public abstract class SearchListAdapter extends BaseAdapter {
}
