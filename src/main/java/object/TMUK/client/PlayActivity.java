package object.TMUK.client;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public class PlayActivity extends Activity {
	public static String[] namearray;
	public static Drawable d;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void show(int position) {
	}

	public void showgetImage(int position) {
	}
}
