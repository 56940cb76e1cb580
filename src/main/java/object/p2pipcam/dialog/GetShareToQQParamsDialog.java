package object.p2pipcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class GetShareToQQParamsDialog extends Dialog {
	public interface ShareToQQParamsListener {
		void onComplete(Bundle params);
	}

	public GetShareToQQParamsDialog(Context context, String imageUrl, ShareToQQParamsListener listener) {
		super(context);
	}
}
