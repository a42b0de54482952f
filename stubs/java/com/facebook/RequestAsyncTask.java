/*
 * Stand-in for the Facebook SDK's request task (sign-in service, not rebuilt): answers its
 * requests and gives each response to its callback on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	public RequestAsyncTask execute() {
		Handler main = new Handler(Looper.getMainLooper());
		for (final Request request : requests) {
			// Answered on the caller's thread, unlike the SDK.
			final Response response = request.answer();
			if (request.getCallback() != null) {
				main.post(new Runnable() {
					public void run() {
						request.getCallback().onCompleted(response);
					}
				});
			}
		}
		return this;
	}
}
