/*
 * Recognises a downward drag that starts while the list shows its first row, and fires one refresh
 * per pull. onInterceptTouchEvent claims the gesture and sets mPulling, then onTouchEvent judges
 * the release. mRefreshing blocks any new pull until onHeaderRefreshComplete is called.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * Vertical layout around a list: pulling the list down from its top by more than PULL_DISTANCE
 * and letting go asks the listener to refresh; onHeaderRefreshComplete ends that refresh.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_DISTANCE = 80;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	/**
	 * Set only on ACTION_DOWN, so the release is measured from where the finger first landed, not
	 * from the last move.
	 */
	private float mLastMotionY;
	private boolean mPulling = false;
	private boolean mRefreshing = false;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Once this returns true, the rest of the gesture, ACTION_UP included, goes to
			// onTouchEvent instead of the child list.
			if (!mRefreshing && e.getY() - mLastMotionY > 0 && isListAtTop()) {
				mPulling = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP && mPulling) {
			mPulling = false;
			// A press at y 10 released at 300 gives 290, more than 80, so a refresh starts. With
			// no listener set, nothing is marked refreshing.
			if (e.getY() - mLastMotionY > PULL_DISTANCE && mOnHeaderRefreshListener != null) {
				mRefreshing = true;
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			}
		}
		return true;
	}

	/**
	 * Only the first AdapterView child is checked. An empty list counts as at the top, and so does
	 * a layout with no AdapterView at all.
	 */
	private boolean isListAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) child;
				View first = list.getChildAt(0);
				return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
			}
		}
		return true;
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
	}
}
