/*
 * Screen whose onCreate only calls the base Activity version and sets no layout.
 */
package object.TMUK.client;

import android.app.Activity;
import android.os.Bundle;

public class SettingNetworkActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
