/*
 * Wraps the Facebook Android SDK session for one activity and exposes Graph API calls through the
 * nested API object. The activity forwards its lifecycle events here: onCreate restores or creates
 * the active session, onStart and onStop attach and detach the status callback, and
 * onActivityResult passes login results to the session. signin opens the session, and the status
 * callback then stores the token, rebuilds the API object and fetches the user profile into
 * UserInfo. The outcome is reported as Complete or Fail to the ISocialNetworkCallback held in the
 * callback field.
 */
package com.zalvobex.innobiker2013.socialnetwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.zalvobex.innobiker2013.login.UserInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Facebook extends ASocialNetwork {

	/**
	 * One instance is shared by every open call, the restore and onStart/onStop, so removeCallback
	 * finds the same object that addCallback registered.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * Built in the constructor and pointed at the session by onCreate. It is replaced with a fresh
	 * instance each time the session opens, so a reference taken from APIs() before login keeps
	 * the older session.
	 */
	private API api = null;

	private class FacebookRequest {
		Session session = null;

		public FacebookRequest(Session session) {
			this.session = session;
		}

		/**
		 * Sends one Graph request in the background through RequestAsyncTask. It uses the session
		 * argument, not the field, though every caller here passes the field.
		 */
		protected void request(Session session, String path, Bundle params,
				HttpMethod httpMethod, Request.Callback callback) {
			new RequestAsyncTask(new Request(session, path, params, httpMethod,
					callback)).execute();
		}
	}

	
	/* API can see FB data */
	@SuppressLint("HandlerLeak")
	public class API extends FacebookRequest {

		public API(Session session) {
			super(session);
		}

		public void setSettion(Session session) {
			this.session = session;
		}

		/**
		 * Unlike the other calls, this uses Request.executeAsync rather than the shared request
		 * helper; the result arrives in callback.
		 */
		public void requestFacebookFriends(Request.Callback callback) {
			new Request(session, "/me/friends", null, HttpMethod.GET, callback)
					.executeAsync();
		}

		/**
		 * Every map entry is copied as a string parameter, so keys map one to one onto the feed
		 * post fields; an empty map posts with no fields.
		 */
		public void post2Feed(HashMap<String, String> params, Request.Callback callback) {
			Bundle bundle = new Bundle();

			for (String key : params.keySet())
				bundle.putString(key, params.get(key));

			request(session, "me/feed", bundle, HttpMethod.POST, callback);
		}

		public void post2Feed(Bundle bundle, Request.Callback callback) {
			request(session, "me/feed", bundle, HttpMethod.POST, callback);
		}

		/**
		 * Compresses the bitmap off the calling thread, then posts back through a Handler to issue
		 * the upload. The Handler binds to the calling thread's Looper, so this must be called
		 * from a thread that has one, such as the main thread.
		 */
		public void uploadPhoto2Album(final String albumID, final Bitmap bit,
				final String caption, final Request.Callback callback) {
			final Bundle bundle = new Bundle();

			// The handler only fires after the worker has filled the shared bundle, because the
			// message is sent after the last put.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						String path = String.format("%s/photos", albumID);
						request(session, path, bundle, HttpMethod.POST,
								callback);
					}
				}
			};

			Thread mThread = (new Thread(new Runnable() {
				public void run() {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG is lossless, so the encoder ignores the quality value 100.
					bit.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] bitmapByteArray = stream.toByteArray();

					bundle.putByteArray("image", bitmapByteArray);
					// A null caption leaves the message field out instead of sending it empty.
					if (caption != null) {
						bundle.putString("message", caption);
					}

					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}));
			mThread.start();
		}

		public void uploadPhoto2Album(final String albumID,
				final List<Bitmap> listPhoto, final Request.Callback callback) {
			// Each message carries its own bundle in obj, so this one handler starts as many
			// uploads as there are bitmaps, in list order.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						String path = String.format("%s/photos", albumID);
						request(session, path, (Bundle) msg.obj, HttpMethod.POST,
								callback);
					}
				}
			};

			Thread mThread = (new Thread(new Runnable() {
				public void run() {

					// An album upload takes one "image", so each bitmap goes in a request of its
					// own; an empty list posts nothing.
					for (Bitmap b : listPhoto) {

						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						b.compress(Bitmap.CompressFormat.PNG, 100, stream);
						byte[] bitmapByteArray = stream.toByteArray();

						Bundle bundle = new Bundle();
						bundle.putByteArray("image", bitmapByteArray);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = bundle;
						handler.sendMessage(msg);
					}

				}
			}));
			mThread.start();
		}

		/**
		 * Like post2Feed, this copies the map into string parameters; the callback receives the
		 * album creation response.
		 */
		public void createAlbum(HashMap<String, String> params, Request.Callback callback) {
			Bundle bundle = new Bundle();

			for (String key : params.keySet())
				bundle.putString(key, params.get(key));

			request(session, "/me/albums", bundle, HttpMethod.POST, callback);
		}

		/**
		 * Posts to the user's photos rather than to an album. Here the text goes under caption and
		 * the bytes under picture, not under the message and image keys that uploadPhoto2Album
		 * uses.
		 */
		public void post2Photo(final String message, final Bitmap bitmap,
				final Request.Callback callback) {

			final Bundle bundle = new Bundle();

			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						request(session, "me/photos", bundle, HttpMethod.POST,
								callback);
					}
				}
			};

			Thread mThread = (new Thread(new Runnable() {
				public void run() {

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] bitmapByteArray = stream.toByteArray();

					bundle.putString("caption", message);
					bundle.putByteArray("picture", bitmapByteArray);

					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);

				}
			}));
			mThread.start();
		}

		/**
		 * Creates an Open Graph like of the object given by url.
		 */
		public void like(String url, Request.Callback callback) {
			Bundle bundle = new Bundle();
			bundle.putString("object", url);
			request(session, "me/og.likes", bundle, HttpMethod.POST, callback);
		}

		public void unlike(String url, Request.Callback callback) {
			// unlike step: get the object id -> delete the object
			Bundle bundle = new Bundle();
			final String path = "/";
			// The first batch entry names its result like_id, and the second reads the first like
			// id from it through $.data[0].id, so one POST both finds and deletes the like.
			final String form = "[{\"method\":\"GET\", \"name\":\"like_id\", \"relative_url\":\"me/og.likes?object=%s&fields=id\"},{\"method\":\"DELETE\", \"relative_url\":\"?id={result=like_id:$.data[0].id}\"}]";
			// The url is encoded, so its own query and any quotes stay inside the lookup.
			final String comd = String.format(form, Uri.encode(url));
			bundle.putString("batch", comd);
			request(session, path, bundle, HttpMethod.POST, callback);
		}

		/**
		 * Sends the query text as the q parameter of a GET; the callback gets the raw response.
		 */
		public void fql(String query, Request.Callback callback) {
			Bundle params = new Bundle();
			params.putString("q", query);

			request(session, "/fql", params, HttpMethod.GET, callback);
		}
	}

	/**
	 * The active session may still be null here; onCreate hands the API its session once one
	 * exists.
	 */
	public Facebook(Activity activity) {
		super(activity);
		api = new API(Session.getActiveSession());
	}

	/**
	 * Must run before onStart, onStop, onSaveInstanceState and onActivityResult, which all read
	 * the active session without a null check.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Session session = Session.getActiveSession();

		if (session == null) {
			// Only a bundle saved by onSaveInstanceState can restore a session; otherwise a new
			// unopened session is made.
			if (savedInstanceState != null) {
				session = Session.restoreSession(activity, null,
						statusCallback, savedInstanceState);
			}

			if (session == null) {
				session = new Session(activity);
			}
			Session.setActiveSession(session);

			// A token cached from an earlier login opens the session without login UI; the status
			// callback then handles the result.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(activity)
						.setCallback(statusCallback));
			}
		}
		// This also runs when a session was already active, so the API object follows the current
		// session.
		api.setSettion(session);

	}

	/**
	 * The add here and the remove in onStop must pair up, so the status callback only gets events
	 * while the activity is started.
	 */
	public void onStart() {
		Session.getActiveSession().addCallback(statusCallback);
	}

	public void onStop() {
		Session.getActiveSession().removeCallback(statusCallback);
	}

	public void onSaveInstanceState(Bundle outState) {
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session.getActiveSession().onActivityResult(activity, requestCode,
				resultCode, data);
	}

	public String getAccessToken() {
		return "";
	}

	// if you want do FB things on your device, please use this interface.
	public API APIs() {
		System.out.println("api = " + api);

		return api;
	}

	/**
	 * Returns true only when an active session exists and is open; a created or closed session
	 * counts as logged out.
	 */
	public boolean isLogin() {
		Session session = Session.getActiveSession();
		return (session != null && session.isOpened());
	}

	/**
	 * Only a session that is not already closed is closed and cleared, while
	 * AccessTokenKeeper.clearFB runs either way.
	 */
	public void signout() {
		Session session = Session.getActiveSession();

		if (!session.isClosed())
			session.closeAndClearTokenInformation();
		AccessTokenKeeper.clearFB(activity);
	}

	/**
	 * Set by signin and read by the status callback and getFBUserInfo; when it is null, no status
	 * is reported.
	 */
	public ISocialNetworkCallback callback = null;

	
	public void signin(ISocialNetworkCallback callback) {
		this.callback = callback;
		Session session = Session.getActiveSession();
		ArrayList<String> permissions = new ArrayList<String>();
		permissions.add("publish_actions");
		permissions.add("user_photos");
		permissions.add("email");
		permissions.add("user_friends");
		permissions.add("user_location");
		permissions.add("user_hometown");

		// An opened or closed session goes through openActiveSession with login UI allowed. Any
		// other state, such as the new session from onCreate, is opened for publishing with the
		// permission list, which only this branch uses.
		if (session != null && (session.isOpened() || session.isClosed())) {
			Session.openActiveSession(activity, true, statusCallback);
		} else {
			Session.OpenRequest open = new Session.OpenRequest(activity)
					.setCallback(statusCallback);
			open.setPermissions(permissions);
			session.openForPublish(open);
		}
	}

	
	// reacts to session state changes
	private class SessionStatusCallback implements Session.StatusCallback {

		/**
		 * Any exception reports Fail and stops. An opened session has its token stored, gets a
		 * fresh API object and starts the profile fetch, whose completion reports Complete; a
		 * session in any other state reports Fail.
		 */
		public void call(Session session, SessionState state,
				Exception exception) {

			if (exception != null) {
				if (callback != null)
					callback.detectRequestStatus(Facebook.this,
							ISocialNetworkCallback.SocialNetworkStatus.Fail);
				return;
			}

			if (session.isOpened()) {
				// keep the token
				AccessTokenKeeper.keepAccessToken(activity,
						session.getAccessToken());
				api = new API(Session.getActiveSession());

				getFBUserInfo();
			} else {
				if (callback != null)
					callback.detectRequestStatus(Facebook.this, ISocialNetworkCallback.SocialNetworkStatus.Fail);
			}
		}
	}

	// get user informations
	public void getFBUserInfo() {
		// Does nothing without an open session, so in that case no status is reported at all.
		Session session = Session.getActiveSession();

		if (session != null) {

			if (session.isOpened()) {
				// make request to the /me API
				Request request = Request.newMeRequest(session,
						new Request.GraphUserCallback() {

							// callback after Graph API response with user
							// object
							public void onCompleted(GraphUser user,
									Response response) {

								// A response for a session that is no longer active is dropped. In
								// that case, as with a null user, nothing is stored and the
								// callback is not told.
								if (session == Session.getActiveSession() && user != null) {
									UserInfo.getInstance(activity)
											.setUserName(user.getName());
									UserInfo.getInstance(activity).setFBID(
											user.getId());
									if (user.getProperty("locale") != null) {
										String countryCode = user.getProperty(
												"locale").toString();
										// A locale such as en_US splits into two parts and keeps
										// US, and a Locale with an empty language and US displays
										// as United States. A value with no underscore is used
										// whole as the country code.
										if (countryCode.split("_").length > 1)
											countryCode = countryCode
													.split("_")[1];
										Locale loc = new Locale("",
												countryCode);
										UserInfo.getInstance(activity)
												.setFBCountry(
														loc.getDisplayCountry(Locale.US));
									}
									if (user.getProperty("email") != null){
										UserInfo.getInstance(activity).setEmail(
												user.getProperty("email")
														.toString());
									}
									
									if(callback != null)
										callback.detectRequestStatus(Facebook.this, ISocialNetworkCallback.SocialNetworkStatus.Complete);
								}
							}
						});
				// The batch holds one request and runs asynchronously; onCompleted runs when the
				// response arrives.
				Request.executeBatchAsync(request);
			}
		}
	}

	
	/**
	 * Passes no callback, so the login result is not reported to anyone.
	 */
	@Override
	public void signin() {
	 signin(null);
	}
}
