package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solnoto.chillx.parse.StatusParser;
import com.solnoto.chillx.parse.UserParser;
import com.solnoto.chillx.parse.VersionParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's first-run parsing (user id, registration id, version check, order status) read from the
 * answers of the backend stand-in on 127.0.0.1, posted as the app's api classes post them.
 */
public class RegistrationParsingTest {

    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = LocalServer.start();
        AppBackend.install(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Writes the body with the given content type and reads the answer to its end.
     * HttpURLConnection throws on a status of 400 or above, and the JSONObject constructor throws
     * on a body that is not one JSON object; either one fails the test.
     */
    private JSONObject post(String path, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // The bytes are collected and decoded only at the end, so a multi-byte UTF-8 character is
        // decoded whole.
        for (int b; (b = in.read()) >= 0; ) {
            text.write(b);
        }
        return new JSONObject(text.toString("UTF-8"));
    }

    /**
     * The endpoint becomes a path: V2_01_Get_UserIDCreation gives
     * /api/V2/V2_01_Get_UserIDCreation.php?. The params go in the form-encoded body, not in the
     * query.
     */
    private JSONObject api(String endpoint, String params) throws Exception {
        return post("/api/V2/" + endpoint + ".php?", "application/x-www-form-urlencoded;charset=UTF-8", params);
    }

    @Test
    public void userIdThenRegistrationId() throws Exception {
        // The second request sends the same IMEI1 without DeviceModel, so the id must come back
        // for the IMEI alone.
        long userId = UserParser.getUserId(api("V2_01_Get_UserIDCreation", "IMEI1=356938035643809&DeviceModel=Pixel&Lang=en"));
        assertNotEquals(0, userId);
        // The same device gets its id back rather than a second user.
        assertEquals(userId, UserParser.getUserId(api("V2_01_Get_UserIDCreation", "IMEI1=356938035643809&Lang=en")));

        // gcmID is sent empty. For a user id of 1001, the expected registration id is phone-1001.
        String regId = UserParser.getRegId(api("V2_02_Set_UserRegistration", "RegType=Phone&gcmID=&Phone=9876543210&UserID=" + userId));
        assertEquals("phone-" + userId, regId);
        // An unknown user is answered with REGID "0", which the parser turns into no id.
        assertNull(UserParser.getRegId(api("V2_02_Set_UserRegistration", "RegType=Phone&gcmID=&Phone=0&UserID=77")));
    }

    @Test
    public void versionCheckIsMandatoryOnlyBelowTheMinimum() throws Exception {
        VersionParser.VersionInfo old = VersionParser.parseVersion(api("V2_00_Get_ApkVersionCheck", "VersionCode=0"));
        assertEquals(2, old.latestVersion);
        assertEquals(2, old.apiVersion);
        assertTrue(old.mandatory);
        assertTrue(old.appUri.startsWith(server.baseUrl()));
        assertFalse(VersionParser.parseVersion(api("V2_00_Get_ApkVersionCheck", "VersionCode=1")).mandatory);
    }

    @Test
    public void orderStatus() throws Exception {
        // This call is not under /api/V2 and sends JSON, so it uses post() directly.
        String shop = "/cms/api/webservice/SaveCompleteOrder?Lang=en&UserID=1001";
        assertTrue(StatusParser.isOk(post(shop, "application/json", "{\"userid\":1001,\"cid\":101,\"transid\":\"1001_1\"}")));
        // An order without a content id is refused, and is_error true reads as not ok.
        assertFalse(StatusParser.isOk(post(shop, "application/json", "{\"userid\":1001}")));
    }
}
