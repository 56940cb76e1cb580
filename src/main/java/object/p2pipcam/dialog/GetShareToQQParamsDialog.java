/*
 * Collects the fields of a QQ share in five text inputs, filling in the image URL passed in and
 * the app name beforehand. On commit it packs them into a Bundle under "title", "summary",
 * "targetUrl", "imageUrl" and "appName", closes itself and hands the Bundle to the listener.
 */
package object.p2pipcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import object.TMUK.client.R;

/**
 * 分享到QQ前填写分享参数（标题、摘要、链接、图片、应用名），确定后交给监听者
 */
public class GetShareToQQParamsDialog extends Dialog implements View.OnClickListener {
	public interface ShareToQQParamsListener {
		void onComplete(Bundle params);
	}

	private String imageUrl;
	private ShareToQQParamsListener listener;
	private EditText etTitle, etSummary, etTargetUrl, etImageUrl, etAppName;

	/**
	 * listener is called on commit without a null check, so it must be given.
	 */
	public GetShareToQQParamsDialog(Context context, String imageUrl, ShareToQQParamsListener listener) {
		super(context);
		this.imageUrl = imageUrl;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_shareqq_params_dialog);
		etTitle = (EditText) findViewById(R.id.shareqq_title);
		etSummary = (EditText) findViewById(R.id.shareqq_summary);
		etTargetUrl = (EditText) findViewById(R.id.shareqq_target_url);
		etImageUrl = (EditText) findViewById(R.id.shareqq_image_url);
		etAppName = (EditText) findViewById(R.id.shareqq_app_name);
		etImageUrl.setText(imageUrl);
		etAppName.setText(R.string.app_name);
		findViewById(R.id.shareqq_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only shareqq_commit is wired to this; fields go as typed, and empty ones as empty
		// strings.
		Bundle params = new Bundle();
		params.putString("title", etTitle.getText().toString());
		params.putString("summary", etSummary.getText().toString());
		params.putString("targetUrl", etTargetUrl.getText().toString());
		params.putString("imageUrl", etImageUrl.getText().toString());
		params.putString("appName", etAppName.getText().toString());
		// The dialog closes before the listener runs.
		dismiss();
		listener.onComplete(params);
	}
}
