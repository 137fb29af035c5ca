/*
 * Runs Api against a local MockWebServer. Each test resets the singleton, may grant INTERNET,
 * sends a request, and polls until its callback fills mResult. Covered are GET query building,
 * JSON, JSONArray and XML callbacks, the thread results arrive on, HTTP and parse failures, JSON
 * POST bodies, the missing-permission path and the static URL and query helpers.
 */
package jp.co.evbelio.android.plushome.lib.v3.web;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final MockWebServer mServer = new MockWebServer();
    // What the callback got, and whether it ran on the main thread.
    private final Object[] mResult = new Object[2];

    @Before
    public void setUp() throws Exception {
        // Binding to loopback on port 0 lets the system choose a free port; url builds request
        // URLs from it.
        mServer.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    /**
     * Clearing sInstance through reflection makes getInstance build a new Api, so the permission
     * state set here takes effect. Without it, an instance from an earlier test would be reused.
     */
    private Api api(boolean internet) throws Exception {
        Field instance = Api.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        if (internet) {
            shadowOf(mApp).grantPermissions(Manifest.permission.INTERNET);
        }
        return Api.getInstance(mApp);
    }

    private String url(String path) {
        return mServer.url(path).toString();
    }

    /**
     * Polls up to 250 times at 20 ms, about five seconds, idling the main looper each round so
     * that callbacks posted to the main thread can run. Returns null if nothing arrives in time.
     */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 250 && mResult[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return mResult[0];
    }

    /**
     * The callback stores the parsed value in mResult[0] and whether it ran on the main looper in
     * mResult[1]. A failure stores the IOException in mResult[0], so await returns it.
     */
    private <T> Api.JsonCallback<T> json(TypeToken<T> token, boolean mainThread) {
        return new Api.JsonCallback<T>(token, mainThread) {
            @Override
            protected void onCompleted(T value) {
                mResult[1] = Looper.myLooper() == getMainLooper();
                mResult[0] = value;
            }

            @Override
            protected void onFailed(Call call, IOException e) {
                mResult[0] = e;
            }
        };
    }

    @Test
    public void getSendsListParametersAndDeliversGsonTypeOnMainThread() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"ids\":[1,2]}"));
        // Immutable, so the request fails if the caller's map is changed.
        Map<String, Object> query = Collections.singletonMap("ids", (Object) Arrays.asList(1, 2));

        api(true).get(url("/items?a=b"), query, json(new TypeToken<Map<String, List<Integer>>>() { }, true));

        assertEquals(Arrays.asList(1, 2), ((Map<?, ?>) await()).get("ids"));
        assertEquals(true, mResult[1]);
        // The list value is expanded into repeated "ids[]" parameters, appended after the query
        // the URL already had.
        assertEquals("/items?a=b&ids[]=1&ids[]=2", mServer.takeRequest().getPath());
    }

    @Test
    public void jsonArrayOnWorkerThreadAndXmlOnMainThread() throws Exception {
        mServer.enqueue(new MockResponse().setBody("[1,\"two\"]"));
        api(true).get(url("/a"), null, json(new TypeToken<JSONArray>() { }, false));
        assertEquals("two", ((JSONArray) await()).get(1));
        // With mainThread false, the value is delivered off the main looper.
        assertEquals(false, mResult[1]);

        // Resetting the slot makes await wait for the second callback instead of returning the
        // first result.
        mResult[0] = null;
        mServer.enqueue(new MockResponse().setBody("<snow depth=\"3\"/>"));
        // getInstance is called without a reset, so the same Api is reused for the XML request.
        Api.getInstance(mApp).get(url("/x"), null, new Api.XmlCallback() {
            @Override
            protected void onCompleted(XmlPullParser parser) {
                try {
                    parser.nextTag();
                    mResult[0] = parser.getName() + parser.getAttributeValue(null, "depth");
                } catch (Exception e) {
                    mResult[0] = e;
                }
            }

            @Override
            protected void onFailed(Call call, IOException e) {
                mResult[0] = e;
            }
        });
        assertEquals("snow3", await());
    }

    @Test
    public void httpErrorAndBadJsonReachOnFailed() throws Exception {
        mServer.enqueue(new MockResponse().setResponseCode(500).setBody("oops"));
        api(true).get(url("/a"), null, json(new TypeToken<JSONObject>() { }, true));
        // A 500 status reaches onFailed as an IOException.
        assertTrue(await() instanceof IOException);

        mResult[0] = null;
        mServer.enqueue(new MockResponse().setBody("{bad"));
        Api.getInstance(mApp).get(url("/a"), null, json(new TypeToken<Map<String, Object>>() { }, true));
        // A body that is not valid JSON also reaches onFailed as an IOException.
        assertTrue(await() instanceof IOException);
        // The failed response was closed, so its connection is reused.
        mServer.takeRequest();
        // Sequence number 1 on the second request means it used the same connection as the first,
        // which had number 0.
        assertEquals(1, mServer.takeRequest().getSequenceNumber());
    }

    @Test
    public void postSendsJsonBody() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"ok\":true}"));
        api(true).post(url("/p"), new JSONObject().put("tree", "fir"), json(new TypeToken<JSONObject>() { }, true));

        assertTrue(((JSONObject) await()).getBoolean("ok"));
        RecordedRequest request = mServer.takeRequest();
        assertEquals("POST", request.getMethod());
        // The body is the JSONObject's string form, sent with a JSON content type.
        assertEquals("{\"tree\":\"fir\"}", request.getBody().readUtf8());
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
    }

    @Test
    public void withoutInternetPermissionEveryCallFails() throws Exception {
        Api api = api(false);
        // Without the permission no HTTP client is created.
        assertNull(api.getClient());

        api.get(url("/a"), null, json(new TypeToken<JSONObject>() { }, true));
        // The call fails without a network request, with the message "permission denied.", and the
        // server sees 0 requests.
        assertEquals("permission denied.", ((IOException) await()).getMessage());
        assertEquals(0, mServer.getRequestCount());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void defaultQueryAndUrlHelpers() throws Exception {
        // The ja-rJP qualifier sets the locale, giving country "JP" and language "ja_JP" through
        // Localizer.
        Map<String, Object> query = Api.createDefaultQuery(mApp, "xhdpi");
        assertEquals("JP", query.get("country"));
        assertEquals("ja_JP", query.get("language"));
        assertEquals(1010, query.get("appVersionCode"));
        assertEquals("xhdpi", query.get("size"));

        // true selects the https scheme.
        assertEquals("https://h.jp/p", Api.createUrl("h.jp", "/p", true));
        String inquiry = Api.createInquiryUrl("https://h.jp/q", "1.0 b", null);
        // A space in the version is encoded as "+". The null third argument leaves userId empty at
        // the end of the URL.
        assertTrue(inquiry.startsWith("https://h.jp/q?version=1.0+b&board="));
        assertTrue(inquiry.endsWith("&userId="));
        // encode uses form encoding: a space becomes "+", "&" becomes %26 and "=" becomes %3D.
        // decode reverses it, and null encodes to an empty string.
        assertEquals("a+%26%3D", Api.encode("a &="));
        assertEquals("a &=", Api.decode("a+%26%3D"));
        assertEquals("", Api.encode(null));
        // The test environment reports being online, and with INTERNET granted the new Api has a
        // client.
        assertTrue(Api.isOnline(mApp));
        assertNotNull(api(true).getClient());
    }
}
