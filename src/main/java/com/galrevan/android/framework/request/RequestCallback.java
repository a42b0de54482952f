package com.galrevan.android.framework.request;

/**
 * Told, on the main thread, how a request went: Finish, Fail or NoNetworkConnection, then End
 * after every outcome.
 */
public interface RequestCallback {
	public enum RequestStatus {
		Finish, Fail, NoNetworkConnection, End
	}

	/**
	 * The handler passed is the one that ran the request; its reply is read from it.
	 */
	public void detectRequestStatus(RequestHandler handler, RequestStatus status);
}
