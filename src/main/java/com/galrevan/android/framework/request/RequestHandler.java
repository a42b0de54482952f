package com.galrevan.android.framework.request;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;

/**
 * Runs one request at a time through loopj and keeps the reply's body, as text and as bytes.
 * A reply with an HTTP error status is a Fail; no reply at all (the host cannot be reached) is
 * NoNetworkConnection.
 */
public class RequestHandler {
	/** The handlers of the requests in flight: loopj keeps a reply's handler only weakly. */
	private static final Set<AsyncHttpResponseHandler> inFlight = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());
	/**
	 * The last request given; getIdentify reads its URL.
	 */
	private RequestObject requestObject = null;
	private final ByteArrayOutputStream receive = new ByteArrayOutputStream();

	public RequestObject createObject() {
		return new RequestObject();
	}

	public void request(RequestObject object) {
		request(object, null);
	}

	public void request(RequestObject object, final RequestCallback callback) {
		requestObject = object;
		// Cleared so that a reused handler does not append to the previous reply's body.
		receive.reset();
		RequestParams params = new RequestParams(object.getParameters());
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				keep(body);
				report(callback, RequestCallback.RequestStatus.Finish);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				// An error reply's body is kept too, so the callback can read what the server sent
				// back.
				keep(body);
				// A status of 0 means no HTTP reply arrived at all.
				report(callback, statusCode == 0 ? RequestCallback.RequestStatus.NoNetworkConnection
						: RequestCallback.RequestStatus.Fail);
			}

			@Override
			public void onFinish() {
				// Released once the request has ended either way, just before End is reported.
				inFlight.remove(this);
				report(callback, RequestCallback.RequestStatus.End);
			}
		};
		// Held before sending, so the reply handler stays reachable until onFinish.
		inFlight.add(responseHandler);
		AsyncHttpClient client = new AsyncHttpClient();
		if (object.getMethod() == RequestObject.METHOD.POST) {
			client.post(object.getUrl(), params, responseHandler);
		} else {
			client.get(object.getUrl(), params, responseHandler);
		}
	}

	private void keep(byte[] body) {
		if (body != null) {
			try {
				receive.write(body);
			} catch (IOException e) {
				// a ByteArrayOutputStream does not fail
			}
		}
	}

	private void report(RequestCallback callback, RequestCallback.RequestStatus status) {
		if (callback != null) {
			callback.detectRequestStatus(this, status);
		}
	}

	public String getReceiveString() {
		try {
			// Every Java platform must support UTF-8, so the fallback is not expected to run.
			return receive.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return receive.toString();
		}
	}

	public ByteArrayOutputStream getReveiveOutputStream() {
		// The live buffer: the next request on this handler clears it.
		return receive;
	}

	/**
	 * The URL of the request, which tells the handlers apart.
	 */
	public String getIdentify() {
		return requestObject == null ? null : requestObject.getUrl();
	}
}
