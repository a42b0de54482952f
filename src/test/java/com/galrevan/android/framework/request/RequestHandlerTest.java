/*
 * Checks the statuses that RequestHandler reports and the body it keeps, using the test server.
 * The run helper records every status the callback gets and runs the main looper until End
 * arrives. Each request is expected to end with End, after Finish, Fail or NoNetworkConnection.
 * The last test starts two handlers together to show that each keeps its own body.
 */
package com.galrevan.android.framework.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrevan.android.framework.Commander;
import com.zalvobex.innobiker2013.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** RequestHandler against the stand-in server. */
public class RequestHandlerTest extends AppTestCase {

	private static List<RequestCallback.RequestStatus> run(RequestHandler handler, RequestObject object) {
		List<RequestCallback.RequestStatus> statuses = new ArrayList<RequestCallback.RequestStatus>();
		// The callback gets the handler itself, and the check confirms it is the same instance
		// that was asked.
		handler.request(object, (h, status) -> {
			assertTrue(h == handler);
			statuses.add(status);
		});
		waitFor("the end of the request", () -> statuses.contains(RequestCallback.RequestStatus.End));
		return statuses;
	}

	private static RequestObject emailLogin(RequestObject.METHOD method, String email) {
		RequestObject object = new RequestObject();
		object.setUrl("http://api.example/index.php/api/emailLogin");
		object.setMethod(method);
		object.addParameter("email", email);
		return object;
	}

	@Test
	public void getAndPostKeepTheBodyThenEnd() throws Exception {
		String email = newEmail("req");
		// Registers the user first so the login below finds the name Req to return.
		post("http://api.example/index.php/api/registerApp", "username", "Req", "email", email);
		// The same login is sent once with each METHOD value, and each must succeed.
		for (RequestObject.METHOD method : RequestObject.METHOD.values()) {
			RequestHandler handler = (RequestHandler) Commander.instance().handlerWithName("fm.request");
			List<RequestCallback.RequestStatus> statuses = run(handler, emailLogin(method, email));
			assertEquals(method.name(), "[Finish, End]", statuses.toString());
			assertTrue(handler.getReceiveString(), handler.getReceiveString().contains("\"name\":\"Req\""));
			// The received string and the raw output stream read as UTF-8 must hold the same text.
			assertEquals(handler.getReceiveString(), handler.getReveiveOutputStream().toString("UTF-8"));
		}
	}

	@Test
	public void failuresAreToldThenEnd() {
		RequestObject missing = new RequestObject();
		missing.setUrl("http://api.example/no/such/page");
		// A reply for an unknown page reports Fail and a host that cannot be reached reports
		// NoNetworkConnection; both still finish with End.
		assertEquals("[Fail, End]", run(new RequestHandler(), missing).toString());

		RequestObject nowhere = new RequestObject();
		nowhere.setUrl("http://nowhere.example/index.php");
		assertEquals("[NoNetworkConnection, End]", run(new RequestHandler(), nowhere).toString());
	}

	@Test
	public void requestsAtOnceEachReadTheirOwnBody() throws Exception {
		String[] emails = { newEmail("one"), newEmail("two") };
		RequestHandler[] handlers = { new RequestHandler(), new RequestHandler() };
		String[] bodies = new String[2];
		for (int i = 0; i < 2; i++) {
			post("http://api.example/index.php/api/registerApp", "username", "User" + i, "email", emails[i]);
		}
		// Both requests start before either is waited on, so they run at the same time; each
		// callback saves its own handler's body at Finish.
		for (int i = 0; i < 2; i++) {
			final int n = i;
			handlers[i].request(emailLogin(RequestObject.METHOD.POST, emails[i]), (handler, status) -> {
				if (status == RequestCallback.RequestStatus.Finish) {
					bodies[n] = handler.getReceiveString();
				}
			});
		}
		waitFor("both replies", () -> bodies[0] != null && bodies[1] != null);
		assertTrue(bodies[0].contains("\"name\":\"User0\""));
		assertTrue(bodies[1].contains("\"name\":\"User1\""));
	}
}
