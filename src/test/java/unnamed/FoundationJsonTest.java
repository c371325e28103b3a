/*
 * Checks the JsonObject and JsonArrayUtils API that callers depend on: parsing a reply with a
 * nested object and an array, the several lookup-with-default forms, building an object and
 * parsing its text back, and failures. The failures must surface as JsonException, which has to be
 * unchecked for the Runnable lambdas to compile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The JSON names the message formats, the config flow and the API replies rely on. */
public class FoundationJsonTest {

    /**
     * The reply holds a string, an int, a nested broker object and a two-element array of objects.
     */
    private static final String REPLY = "{\"result\":\"ok\",\"battery_cap\":87,\"version\":\"1.2\","
            + "\"broker\":{\"ip\":\"127.0.0.1\",\"port\":1883},\"alarm_info\":[{\"t\":1},{\"t\":2}]}";

    @Test
    public void parsedReplyAnswersEveryNameCallersRead() {
        JsonObject reply = new JsonObject(REPLY);
        assertEquals("ok", reply.get("result").toString());
        assertEquals(1883, reply.getJsonObject("broker").getInt("port"));
        assertEquals("127.0.0.1", reply.getJSONObject("broker").getString("ip"));
        JsonArrayUtils alarms = reply.getJsonArray("alarm_info");
        assertEquals(2, alarms.length());
        assertEquals(2, alarms.getJSONObject(1).getInt("t"));
        // "field with default", written three ways by the config flow
        assertEquals(87, reply.get("battery_cap", -10));
        assertEquals(0, reply.getInt("wifi_rssi", 0));
        // "battery" is absent (only "battery_cap" exists), so the default -10 comes back.
        assertEquals(-10, reply.optInt("battery", -10));
        assertNull(reply.getValue("errmsg"));
        // "result" holds a string, so optJsonObject gives null rather than throwing.
        assertNull(reply.optJsonObject("result"));
    }

    @Test
    public void builtObjectWritesJsonThatReadsBack() {
        JsonObject wifi = new JsonObject().put("ssid", "home \"net\"").putInt("port", 80);
        // 1L << 40 is 1099511627776, beyond int range, so this checks that longs survive the round
        // trip.
        JsonObject cfg = new JsonObject().put("wifi_cfg", wifi).putLong("ts", 1L << 40)
                .putNumber("fee", 12.5).put("servers", new JsonArrayUtils("[{\"port\":80},2]"));
        JsonObject back = new JsonObject(cfg.toString());
        assertEquals("home \"net\"", back.getJsonObject("wifi_cfg").getString("ssid"));
        assertEquals(80, back.getJsonObject("wifi_cfg").getInt("port"));
        assertEquals(1L << 40, back.getLong("ts"));
        assertEquals(12.5, back.get("fee"));
        assertEquals(80, back.getJsonArray("servers").getJSONObject(0).getInt("port"));
        // The text must keep insertion order, with wifi_cfg first.
        assertTrue(cfg.toString().startsWith("{\"wifi_cfg\":{\"ssid\":"));
        // Removing through the map field makes opt return null, so opt reads that same map.
        cfg.map.remove("ts");
        assertNull(cfg.opt("ts"));
    }

    @Test
    public void errorsAreUncheckedJsonExceptions() {
        JsonObject reply = new JsonObject(REPLY);
        for (Runnable bad : new Runnable[]{
                () -> reply.getString("missing"),
                () -> reply.getJsonArray("broker"),
                () -> reply.getInt("result"),
                () -> new JsonObject("[1]"),
                () -> new JsonArrayUtils("(1]"),
                () -> new JsonArrayUtils("[1,")}) {
            // fail() throws AssertionError, which the JsonException catch does not swallow.
            try {
                bad.run();
                fail("no JsonException");
            } catch (JsonException expected) {
                // as the callers expect
            }
        }
    }
}
