/*
 * Gallery that lets one MyGalleryEvent see every touch first; Gallery's own handling still decides
 * the return value.
 */
package object.p2pipcam.customComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that hands every touch to its MyGalleryEvent before handling it itself.
 */
public class MyGallery extends Gallery {
	private MyGalleryEvent event;

	public interface MyGalleryEvent {
		void myTouch(MotionEvent event);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyTouch(MyGalleryEvent event) {
		this.event = event;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no event set, touches go straight to Gallery.
		if (event != null) {
			event.myTouch(ev);
		}
		return super.onTouchEvent(ev);
	}
}
