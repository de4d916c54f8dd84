package com.mileza.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.mileza.AppTestRunner;
import com.mileza.Wait;
import com.mileza.application.CustomApplication;
import com.mileza.standin.CoreRoutes;
import com.mileza.standin.StandInServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HttpRequestUtilTest {

	/**
	 * The server-time operation; its reply is a JSON object with a systime field.
	 */
	private static final String SYSTIME = "http://api.shop.example/app/nodejs.php?op=systime";

	/** Records what the listener hears and on which thread. */
	static class Listener implements HttpRequestUtil.OnRequestResultListener {
		final List<String> heard = new ArrayList<String>();
		/**
		 * Starts true and is combined with AND on every callback, so one callback off the main
		 * looper makes it false for good.
		 */
		boolean onMainThread = true;

		public Object parseData(String dataString) {
			// Passing the body through unchanged means onRequestSuccessed receives the raw reply
			// text, which the tests parse as JSON.
			return dataString;
		}

		public void onRequestSuccessed(Object object) {
			record("success " + object);
		}

		public void onRequestFailed(int statusCode, Object error) {
			record("failed " + statusCode);
		}

		public void onError() {
			record("error");
		}

		private void record(String what) {
			onMainThread &= Looper.myLooper() == Looper.getMainLooper();
			heard.add(what);
		}
	}

	@Test
	public void appStartKeepsTheServerTime() {
		Wait.until(() -> CustomApplication.sysTime != 0);
		assertTrue(CoreRoutes.sentSysTimes.contains(CustomApplication.sysTime));
	}

	@Test
	public void getAndBothPostFormsCallBackOnTheMainThreadWithTheParsedReply() throws Exception {
		Listener listener = new Listener();
		HttpRequestUtil.requestByGet(SYSTIME, listener);
		HttpRequestUtil.requestByPost(SYSTIME, new HashMap<String, String>(), listener);
		HttpRequestUtil.requestByPost(SYSTIME, "{}", listener);
		Wait.until(() -> listener.heard.size() == 3);
		for (String heard : listener.heard) {
			assertTrue(heard, heard.startsWith("success "));
			// substring(8) drops the eight-character "success " prefix to leave the JSON body.
			assertTrue(new JSONObject(heard.substring(8)).getLong("systime") > 0);
		}
		assertTrue(listener.onMainThread);
	}

	@Test
	public void anotherStatusGivesItsCode() {
		Listener listener = new Listener();
		// An unknown op is answered with status 404, which must reach onRequestFailed as the
		// status code.
		HttpRequestUtil.requestByGet("http://api.shop.example/app/nodejs.php?op=nosuchop", listener);
		Wait.until(() -> listener.heard.size() == 1);
		assertEquals("failed 404", listener.heard.get(0));
	}

	@Test
	public void anInvalidAddressGivesOnErrorOnTheMainThread() {
		Listener listener = new Listener();
		// The space in the query makes the address invalid before any request is sent. All three
		// request forms must report onError on the main looper, not a status.
		String url = SYSTIME + "&q=a b";
		HttpRequestUtil.requestByGet(url, listener);
		HttpRequestUtil.requestByPost(url, new HashMap<String, String>(), listener);
		HttpRequestUtil.requestByPost(url, "{}", listener);
		Wait.until(() -> listener.heard.size() == 3);
		assertEquals("[error, error, error]", listener.heard.toString());
		assertTrue(listener.onMainThread);
	}

	@Test
	public void noAnswerGivesOnError() {
		// Only this test runs offline; the runner sets offline back to false before each test.
		StandInServer.offline = true;
		Listener listener = new Listener();
		HttpRequestUtil.requestByPost(SYSTIME, "{}", listener);
		Wait.until(() -> listener.heard.size() == 1);
		assertEquals("error", listener.heard.get(0));
	}
}
