package com.zalvobex.innobiker.api;

import android.app.Activity;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvobex.innobiker2013.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallAPI {
	public static enum State {
		OK, GG, NeedReg
	};

	private Activity mActivity;
	/**
	 * Logging is off: bodies, URLs and params carry e-mails and passwords.
	 */
	private final boolean bShowLog = false;
	boolean isNeedShowErrorAlert = true;

	public CallAPI(Activity activity) {
		mActivity = activity;
	}

	public void disableErrorAlert() {
		isNeedShowErrorAlert = false;
	}

	public interface OnAPIBack {

		void doAPIBackThings(JSONObject result, State success)
				throws JSONException;
	}

	public interface OnFileDownloaded {

		void doFileDownloadedTinghs(File result);
	}

	/**
	 * The handlers of the calls in flight, one entry a call: loopj keeps a reply's handler only
	 * weakly.
	 */
	static final List<AsyncHttpResponseHandler> inFlight = Collections.synchronizedList(new ArrayList<AsyncHttpResponseHandler>());

	OnAPIBack mOnAPIBack;
	OnFileDownloaded mOnFileDownloaded;

	public void setOnAPIBack(OnAPIBack p) {
		mOnAPIBack = p;
	}

	public void setOnFileDownloaded(OnFileDownloaded p) {
		mOnFileDownloaded = p;
	}

	/**
	 * One handler is shared by every call made through this instance, so all replies reach the
	 * same listener.
	 */
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String response) {

			if (bShowLog) {
				Log.e("api reresstest22", response);
			}
			// Error alerts are shown only while the activity is still running; a non-OK status
			// skips the callback, or with alerts off tells it GG, as does a body that is not JSON.
			boolean statusOK = isStatuOK(response);
			if (!statusOK && isNeedShowErrorAlert) {

				if (mActivity != null && !mActivity.isFinishing()) {
					Constants.showAlet(mActivity, "", getErrMsg(response));
				}

			} else
				try {

					if (mOnAPIBack != null) {

						JSONObject result = parse(response);
						mOnAPIBack.doAPIBackThings(result == null ? new JSONObject() : result,
								result != null && statusOK ? State.OK : State.GG);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
		}

		@Override
		public void onFailure(Throwable e, String response) {

			if (bShowLog) {
				Log.e("api error", e.toString());
			}

			try {

				// A failure body that is null or not JSON gives the listener an empty object.
				if (mOnAPIBack != null) {
					JSONObject result = parse(response);
					mOnAPIBack.doAPIBackThings(result == null ? new JSONObject() : result,
							State.GG);
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}

		@Override
		public void onFinish() {
			inFlight.remove(this);
		}
	};

	public void call(String apiurl) {
		AsyncHttpClient client = new AsyncHttpClient();

		if (bShowLog) {
			Log.e("api url", apiurl);
		}

		inFlight.add(responseHandler);
		client.post(apiurl, responseHandler);
	}

	public void call(String apiurl, RequestParams params) {
		AsyncHttpClient client = new AsyncHttpClient();
		if (bShowLog) {
			Log.e("api url", apiurl);

			Log.e("api params", params.toString());
		}
		inFlight.add(responseHandler);
		client.post(apiurl, params, responseHandler);
	}

	public void downloadFile(String url) {

		AsyncHttpClient client = new AsyncHttpClient();

		FileAsyncHttpResponseHandler fileHandler = new FileAsyncHttpResponseHandler(mActivity) {
			@Override
			public void onSuccess(int statusCode, File response) {

				// mOnFileDownloaded must be set before downloadFile is called, or this line
				// throws.
				mOnFileDownloaded.doFileDownloadedTinghs(response);
			}

			@Override
			public void onFinish() {
				inFlight.remove(this);
			}
		};
		inFlight.add(fileHandler);
		client.get(url, fileHandler);
	}

	/**
	 * Returns an empty string when the body lacks an "error" field or is not JSON.
	 */
	private String getErrMsg(String response) {
		String msg = "";
		try {
			JSONObject obj = new JSONObject(response);

			msg = obj.getString("error");
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return msg;
	}

	/** The body as JSON, or null when it is none. */
	private JSONObject parse(String response) {
		try {
			return response == null ? null : new JSONObject(response);
		} catch (JSONException e) {
			return null;
		}
	}

	boolean isStatuOK(String response) {
		// If the body is not JSON or has no status, the default "1" counts as OK.
		String status = "1";
		try {
			JSONObject obj = new JSONObject(response);

			status = obj.getString("status");

		} catch (JSONException e) {

			e.printStackTrace();
		}
		Log.e("status", status);

		// Only an explicit "0" status counts as failure.
		if (status.equals("0")) {
			return false;
		}
		return true;
	}
}
