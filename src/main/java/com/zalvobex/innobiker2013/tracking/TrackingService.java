/*
 * Runs the shared location catcher from a started service. The boolean extras "start", "pause",
 * "resume" and "stop" on each start intent are applied in that order, and every status change of
 * the catcher is rebroadcast as a "galrevan.receiver" intent. The callback registered in onCreate
 * is removed in onDestroy.
 */
package com.zalvobex.innobiker2013.tracking;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvobex.innobiker2013.librarys.FMLocationCatcher;

public class TrackingService extends Service {
	/** The catcher's callback of this service, removed when the service is destroyed. */
	private int callbackId;

	@Override
	public IBinder onBind(Intent intent) { return null; }
	
	@Override
	public void onCreate() {
		super.onCreate();
		FMLocationCatcher catcher = FMLocationCatcher.instance(this);
		callbackId = catcher.addCallback(new FMLocationCatcher.CatcherCallback() {
			public void onStatusChange(FMLocationCatcher catcher, FMLocationCatcher.CatcherCode code) {
				Intent intent = new Intent("galrevan.receiver");
				// The ordinal is sent, so receivers must map it back through CatcherCode's
				// declaration order.
				intent.putExtra("code", code.ordinal());
				sendBroadcast(intent);
			}
		});
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean start = false, pause = false, resume = false, stop = false;
		// A null intent leaves all flags false, so the catcher is not touched.
		if (intent != null) {
			start = intent.getBooleanExtra("start", false);
			pause = intent.getBooleanExtra("pause", false);
			resume = intent.getBooleanExtra("resume", false);
			stop = intent.getBooleanExtra("stop", false);
		}
		
		if (start) { FMLocationCatcher.instance(this).start(); }
		if (pause) { FMLocationCatcher.instance(this).pause(); }
		if (resume) { FMLocationCatcher.instance(this).resume(); }
		if (stop) { FMLocationCatcher.instance(this).stop(); }
		
		
		// The start mode is left to Service's default.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		FMLocationCatcher.instance(this).removeCallback(callbackId);
	}
}
