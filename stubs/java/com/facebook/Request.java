/*
 * Stand-in for the Facebook SDK's Graph request (sign-in service, not rebuilt). Requests are
 * answered on this device: "me" gives the one local account read from stubs/facebook.properties,
 * a friends list is empty, and a POST (a feed post, an album, a photo) gives a new id.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;
import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	static final String ACCOUNT_FILE = "stubs/facebook.properties";
	private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		});
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Bundle parameters = new Bundle();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, stream);
		parameters.putByteArray("picture", stream.toByteArray());
		return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
	}

	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		return new RequestAsyncTask(requests).execute();
	}

	/**
	 * The request is answered at once on the calling thread before this returns, unlike the SDK,
	 * whose task runs requests in the background; only the callbacks wait for the main looper.
	 */
	public RequestAsyncTask executeAsync() {
		return new RequestAsyncTask(this).execute();
	}

	public Bundle getParameters() {
		return parameters;
	}

	Callback getCallback() {
		return callback;
	}

	/**
	 * Any GET path other than me or one ending in /friends gives an error response here, whereas
	 * the SDK would send it to the Graph API.
	 */
	Response answer() {
		if (session == null || !session.isOpened()) {
			return error("the session is not open");
		}
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		try {
			if (httpMethod == HttpMethod.POST) {
				return success(new JSONObject().put("id", String.valueOf(nextId.incrementAndGet())));
			}
			if (path.equals("me")) {
				Properties account = new Properties();
				InputStream in = new FileInputStream(ACCOUNT_FILE);
				try {
					account.load(in);
				} finally {
					in.close();
				}
				JSONObject me = new JSONObject();
				for (String key : account.stringPropertyNames()) {
					me.put(key, account.getProperty(key));
				}
				return success(me);
			}
			if (path.endsWith("/friends")) {
				return success(new JSONObject().put("data", new JSONArray()));
			}
		} catch (IOException e) {
			return error("no local account: " + e.getMessage());
		} catch (JSONException e) {
			return error(e.getMessage());
		}
		return error("unsupported path " + graphPath);
	}

	private static Response success(JSONObject json) {
		return new Response(new GraphObject.Json(json), null);
	}

	private static Response error(String message) {
		return new Response(null, new FacebookRequestError(message));
	}
}
