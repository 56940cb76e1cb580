/*
 * Shows the given search-list adapter in a translucent, untitled dialog whose size comes from the
 * caller. The constructor does all the work in order: theme, layout, adapter binding, then the
 * window's gravity and size.
 */
package object.p2pipcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import object.TMUK.client.R;
import object.p2pipcam.adapter.SearchListAdapter;

public class AddCameraDialog extends Dialog{
	
	public AddCameraDialog(Context context,SearchListAdapter adapter,int width,int high) {
		super(context);
		// Set before setContentView so the layout is inflated under this theme.
		getContext().setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		this.setContentView(R.layout.addcameradialog);
		
		Button btn_refresh=(Button)this.findViewById(R.id.btnrefresh);
		ListView listView = (ListView)this.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		
		RelativeLayout relativeLayout = (RelativeLayout)this.findViewById(R.id.dialog_layout);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width*2/3, 100);
		
		Window window = this.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = window.getAttributes();
		// The window takes width by high exactly as passed, e.g. 720 and 1280.
		window.setLayout(width, high);
	}
}
