/*
 * Tests how CallAPI handles replies. Each test builds a CallAPI on a fresh activity whose callback
 * adds the result and State to replies. It then calls the test server and runs the main looper
 * until the callback or an alert shows up. A status of "0" gives an alert unless alerts are turned
 * off, a reply that is not JSON or a failed request comes back as GG, and a JSON reply with no
 * status comes back as OK.
 */
package com.zalvobex.innobiker.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.zalvobex.innobiker2013.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** CallAPI's handling of the server's status, of refusals and of failed requests. */
public class CallAPITest extends AppTestCase {
	/**
	 * Shared by every CallAPI a test makes; each entry holds the result and the State, in the
	 * order the callbacks ran.
	 */
	private final List<Object[]> replies = new ArrayList<Object[]>();

	private CallAPI api() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CallAPI api = new CallAPI(activity);
		api.setOnAPIBack((result, state) -> replies.add(new Object[] { result, state }));
		return api;
	}

	private static RequestParams email(String email) {
		RequestParams params = new RequestParams();
		params.put("email", email);
		return params;
	}

	@Test
	public void aRefusalAlertsUnlessAlertsAreOff() {
		api().call("http://api.example/index.php/api/emailLogin", email(newEmail("x")));
		assertEquals("No account uses this e-mail.", waitForAlert());
		// With alerts on, the refusal shows a dialog and the callback is not called.
		assertEquals(0, replies.size());

		// Removes the first dialog so the null check below only sees what the quiet call does.
		ShadowAlertDialog.reset();
		CallAPI quiet = api();
		quiet.disableErrorAlert();
		quiet.call("http://api.example/index.php/api/emailLogin", email(newEmail("y")));
		// With alerts off, the same refusal reaches the callback as GG, carrying the status "0".
		waitFor("the reply", () -> replies.size() == 1);
		assertEquals(CallAPI.State.GG, replies.get(0)[1]);
		assertEquals("0", ((JSONObject) replies.get(0)[0]).optString("status"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue("the e-mail sent is not logged", ShadowLog.getLogsForTag("api params").isEmpty());
	}

	@Test
	public void aReplyThatIsNotJsonCallsBackAsFailure() {
		api().call("http://api.example/data/login.png");
		waitFor("the reply", () -> replies.size() == 1);
		assertEquals(CallAPI.State.GG, replies.get(0)[1]);

		api().call("http://localhost:1/index.php/api/getLoginImage");
		waitFor("the failure", () -> replies.size() == 2);
		assertEquals(CallAPI.State.GG, replies.get(1)[1]);
		// A request that cannot connect gives GG with an empty JSONObject.
		assertEquals(0, ((JSONObject) replies.get(1)[0]).length());
	}

	@Test
	public void aReplyWithoutStatusCountsAsSuccess() {
		RequestParams params = email(newEmail("z"));
		params.put("cmd", "login");
		params.put("pwd", "pw");
		api().call("http://member.example/admin/Api/MemberActionByApp.ashx", params);
		waitFor("the reply", () -> replies.size() == 1);
		assertEquals(CallAPI.State.OK, replies.get(0)[1]);
		// The reply has res false and no status field, and still counts as OK.
		assertEquals(false, ((JSONObject) replies.get(0)[0]).opt("res"));
	}

	@Test
	public void aFailedRequestWithABodyCallsBackAsFailure() {
		api().call("http://api.example/index.php/api/noSuchCall");
		waitFor("the reply", () -> replies.size() == 1);
		assertEquals(CallAPI.State.GG, replies.get(0)[1]);
		// The body of the failed request is parsed as JSON and passed on, so the server's error
		// text reaches the callback.
		assertEquals("unknown path /index.php/api/noSuchCall", ((JSONObject) replies.get(0)[0]).optString("error"));
	}

	@Test
	public void aReplyIsHandledWhenMemoryIsCollectedBeforeIt() throws InterruptedException {
		api().call("http://api.example/index.php/api/getLoginImage");
		// Waits until three messages are queued on the main looper, then forces a garbage
		// collection before they run; the callback must still get the reply afterwards.
		ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
		long end = System.currentTimeMillis() + 20000;
		// the start, the reply and the finish wait on the main looper
		while (queue.internalGetSize() < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		System.gc();
		waitFor("the reply", () -> replies.size() == 1);
		assertEquals(CallAPI.State.OK, replies.get(0)[1]);
	}
}
