/*
 * Stops the ringtone whenever this broadcast arrives, through the shared player held by
 * BridgeService.
 */
package object.p2pipcam.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import object.TMUK.client.BridgeService;

public class StopPlayBroadcast extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("mytag", "\ufffd\u3ca5\u0363\u05b9");
		// This also cancels any pending one-minute timer.
		BridgeService.ringTonePlayUtil.releasePlayRingtone();
	}

}
