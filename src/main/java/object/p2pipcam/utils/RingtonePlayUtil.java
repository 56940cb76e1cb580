package object.p2pipcam.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RingtonePlayUtil {
	private int oneMinute = 60000;
	Context context;
	static RingtonePlayUtil instance;
	public static MediaPlayer media;
	Timer timer;
	
	private RingtonePlayUtil(Context context){
		this.context = context;
		media= new MediaPlayer();
	}
	
	/**
	 * The context passed on the first call is kept for the life of the singleton; contexts passed
	 * on later calls are ignored.
	 */
	public static RingtonePlayUtil getInstance(Context context)
	{	
		if (instance == null) {
			instance = new RingtonePlayUtil(context);
		}
		return instance;
	}
	
	// The alarm on the main thread and the one-minute timer's thread share the player, so both
	// methods lock it.
	public synchronized void releasePlayRingtone() {
		try {
			// A pending one-minute timer ends with the ringtone it was started for.
			if (timer != null) {
				timer.cancel();
			}
			// Only a player that is still playing is reset, released and cleared.
			if (media != null && media.isPlaying()) {
				media.reset();
				media.release();
				media = null;
			}
		} catch (IllegalStateException ill) {
			ill.printStackTrace();
		}
	}

	public void setLoop(boolean loop) {
		if (media == null) {
			media = new MediaPlayer();
		}
		media.setLooping(loop);
	}

	public synchronized void playRingtone(String path, int type) {
		Log.d("info", "playRingtone" + path);
		if (path != null) {
			Uri uri = Uri.fromFile(new File(path));
			// A new player is built only when none is playing, so a call made during playback is
			// ignored. The player it replaces, finished or never started, is released first.
			if (media == null || !media.isPlaying()) {
				if (media != null) {
					media.release();
				}
				media = MediaPlayer.create(context, uri);
				// MediaPlayer.create returns null when the file cannot be prepared, and then
				// nothing plays.
				if (media == null) {
					return;
				}
				// ALERT_ONE_MINUTE loops until the timer releases it after 60000 ms;
				// ALERT_HAND_TO_STOP loops until released elsewhere; any other type plays once.
				if (type == SettingData.ALERT_ONE_MINUTE
						|| type == SettingData.ALERT_HAND_TO_STOP) {
					if (type == SettingData.ALERT_ONE_MINUTE) {
						startTimer();
					}
					media.setLooping(true);
				} else {
					media.setLooping(false);
				}
				media.start();
			}
		}
	}

	// Stops the looping ringtone after one minute
	private void startTimer(){
		// A daemon timer does not keep the process alive.
		timer = new Timer(true);
		timer.schedule(new task(), oneMinute);
	}

	private void showMsg(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	class task extends TimerTask {
		@Override
		public void run() {
			releasePlayRingtone();
		}
		
	}
}
