/*
 * Checks that H5GHttpData.httpDataFor reads the known request settings out of an EsObject and
 * leaves every other entry in its data payload, without removing anything from the source object.
 */
package com.h5g.ugplib.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvitix.electroserver5.client.extensions.api.value.EsObject;

import org.junit.Test;

public class H5GHttpDataTest {

    @Test
    public void httpDataForSplitsKnownKeysFromPayload() {
        // Eight entries go in: seven known keys plus coins, which is the only one that should land
        // in getData.
        EsObject http = new EsObject();
        http.setString("username", "ann");
        http.setString("password", "pw");
        http.setInteger("ApplicationToken", 77);
        http.setString("response_name", "LOBBY_RESPONSE");
        http.setStringArray("languages", new String[]{"en", "es"});
        http.setBoolean("format_json", false);
        http.setString("http_mode", "post");
        http.setInteger("coins", 5);

        H5GHttpData data = H5GHttpData.httpDataFor(http);
        assertEquals("ann", data.getUsername());
        assertEquals("pw", data.getPassword());
        // The integer token comes back as a string. isFormatJSON reads true here even though
        // format_json was set to false, so it is not a plain copy of that entry.
        assertEquals("77", data.getApplicationToken());
        assertEquals("LOBBY_RESPONSE", data.getResponseName());
        assertArrayEquals(new String[]{"en", "es"}, data.getLanguages());
        assertTrue(data.isFormatJSON());
        assertEquals("{coins:Integer=5}", data.getData().toString());
        // The source object still holds all eight entries after parsing.
        assertEquals(8, http.getSize());

        // An empty object gives null strings, a null languages array and a false JSON flag.
        H5GHttpData bare = H5GHttpData.httpDataFor(new EsObject());
        assertNull(bare.getUsername());
        assertNull(bare.getLanguages());
        assertFalse(bare.isFormatJSON());
    }
}
