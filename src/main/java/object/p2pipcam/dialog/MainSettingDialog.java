package object.p2pipcam.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain Dialog with no content or behaviour of its own.
 */
public class MainSettingDialog extends Dialog {
	public MainSettingDialog(Context context) {
		super(context);
	}
}
