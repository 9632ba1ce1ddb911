/*
 * Pins down how server replies are read. ParseNetData.getFromObject finds a key inside nested
 * objects and arrays, and yields null both for a JSON null and for an absent key. getResultState,
 * ProcessAndshowMessage and JSONResolve read status and message only from the older envelope
 * wrapped in questionResult.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tools.JSONResolve;

@RunWith(RobolectricTestRunner.class)
public class ParseNetDataTest {

	@Test
	public void findsAKeyAnywhereInTheReply() throws Exception {
		JSONObject reply = new JSONObject("{\"StatusCode\":200,\"Data\":[{\"a\":1},{\"Inner\":{\"CustomerId\":\"9\",\"Url\":null}}]}");
		assertEquals(200, ParseNetData.getFromObject(reply, "StatusCode"));
		assertEquals("9", ParseNetData.getFromObject(reply, "CustomerId"));
		// Url is present but JSON null, and it comes back as null just like the absent key below.
		assertNull(ParseNetData.getFromObject(reply, "Url"));
		assertNull(ParseNetData.getFromObject(reply, "Missing"));
	}

	@Test
	public void readsTheOldEnvelope() throws Exception {
		String old = "{\"questionResult\":{\"StatusCode\":211,\"Status\":\"false\",\"Message\":\"已被使用\",\"Results\":[]}}";
		JSONObject reply = new JSONObject(old);
		assertEquals(211, ParseNetData.getResultState(reply));
		// A top-level StatusCode without the questionResult wrapper is not read by getResultState
		// and gives -1.
		assertEquals(-1, ParseNetData.getResultState(new JSONObject("{\"StatusCode\":200}")));
		assertFalse(ParseNetData.ProcessAndshowMessage(org.robolectric.RuntimeEnvironment.getApplication(), reply));
		assertEquals("211", JSONResolve.resolveStatusCode(old));
		assertEquals("已被使用", JSONResolve.resolvemessage(old));
		assertNull(JSONResolve.resolveStatusCode("{\"StatusCode\":200}"));
	}
}
