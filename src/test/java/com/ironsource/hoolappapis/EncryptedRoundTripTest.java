package com.ironsource.hoolappapis;

import static org.junit.Assert.assertEquals;

import com.ironsource.hoolappapis.util.AesCipher;
import com.ironsource.hoolappapis.util.QueryUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import catalogue.CatalogueServer;

/** The client's encrypted query reaches the server intact, and the server's reply the client. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedRoundTripTest {

    @Test
    public void queryAndReplySurviveEncryption() throws Exception {
        // Queries of 31, 32 and 33 characters (a full block of padding at 32), and escaped characters.
        for (String title : new String[]{"abcdef", "abcdefg", "abcdefgh", "rock & roll, live"}) {
            LinkedHashMap<String, Object> params = new LinkedHashMap<>();
            params.put("type", "search");
            params.put("page", 0);
            params.put("title", title);
            params.put("cat_type", null);
            String sf = AesCipher.toHex(new AesCipher().encrypt(QueryUtils.buildQuery(params)));

            Map<String, String> received = CatalogueServer.decode(sf);
            assertEquals("search", received.get("type"));
            assertEquals("0", received.get("page"));
            assertEquals(title, URLDecoder.decode(received.get("title"), "UTF-8"));
            assertEquals(3, received.size());
        }

        String reply = "{\"1001\":{\"id\":1001,\"title\":\"Blaster\"}}";
        String json = new String(new AesCipher().decrypt(CatalogueServer.encode(reply)));
        assertEquals("Blaster", new JSONObject(json).getJSONObject("1001").getString("title"));
    }
}
