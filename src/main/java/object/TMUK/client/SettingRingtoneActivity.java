/*
 * Shows and changes two alarm-sound preferences kept by SettingData: which ringtone file plays and
 * the alert way. Each choice is written through settingData.putString, and then
 * SettingData.appInit runs before showSetting, which reads SettingData's static fields rather than
 * the saved values. Ringtones are offered from the files found on disk when the row is tapped.
 */
package object.TMUK.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import object.p2pipcam.utils.SettingData;

/**
 * The alarm ringtone: how it rings (SettingData's alert ways) and which ringtone file it plays.
 */
public class SettingRingtoneActivity extends Activity implements View.OnClickListener {
	/**
	 * Used only to write preferences; what is shown comes from SettingData's statics.
	 */
	private SettingData settingData;
	private TextView tvRingtone, tvAlertWay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ringtone_setting);
		settingData = new SettingData(this);
		tvRingtone = (TextView) findViewById(R.id.tvSystemAllRing);
		tvAlertWay = (TextView) findViewById(R.id.tvAlertWay);
		findViewById(R.id.reSystemAllRing).setOnClickListener(this);
		findViewById(R.id.reAlertWay).setOnClickListener(this);
		findViewById(R.id.ring_cancel).setOnClickListener(this);
		showSetting();
	}

	private void showSetting() {
		// With no saved path the ring_not text is shown instead of a name.
		if (SettingData.ringtonePath == null) {
			tvRingtone.setText(R.string.ring_not);
		} else {
			tvRingtone.setText(SettingData.ringToneName);
		}
		tvAlertWay.setText(SettingData.alertWay);
	}

	// 系统铃声与手机铃声目录中的文件
	private List<File> findRingtones() {
		// Gathers plain files from the system ringtone folder first and the public Ringtones
		// folder second, each sorted by path; subfolders are skipped.
		List<File> files = new ArrayList<File>();
		File[] dirs = {
				new File(Environment.getRootDirectory(), "media/audio/ringtones"),
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES) };
		for (File dir : dirs) {
			// listFiles gives null for a missing or unreadable folder, which is then passed over.
			File[] list = dir.listFiles();
			if (list != null) {
				Arrays.sort(list);
				for (File f : list) {
					if (f.isFile()) {
						files.add(f);
					}
				}
			}
		}
		return files;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reSystemAllRing:
			// The list is kept final so the dialog's listener maps the chosen row back to the same
			// File; names[i] always matches files.get(i). With no files found the dialog has no
			// rows.
			final List<File> files = findRingtones();
			String[] names = new String[files.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = files.get(i).getName();
			}
			new AlertDialog.Builder(this).setTitle(R.string.ring_choice)
					.setItems(names, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							File file = files.get(which);
							// Both path and name are stored, since showSetting prints the name and
							// tests the path.
							settingData.putString(SettingData.SETTING_RINGTONE_PATH,
									file.getPath());
							settingData.putString(SettingData.SETTING_RINGTONE_NAME,
									file.getName());
							// Runs after both writes so the statics read by showSetting are loaded
							// after the new values are stored.
							SettingData.appInit();
							showSetting();
						}
					}).show();
			break;
		case R.id.reAlertWay:
			new AlertDialog.Builder(this).setTitle(R.string.ring_fangshi)
					.setItems(SettingData.alertWayArrayName,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Stores the row's label itself, which showSetting later
									// prints as alertWay.
									settingData.putString(settingData.ALERT_WAY,
											SettingData.alertWayArrayName[which]);
									SettingData.appInit();
									showSetting();
								}
							}).show();
			break;
		case R.id.ring_cancel:
			finish();
			break;
		}
	}
}
