/*
 * Unit tests for how Entry reads a JSON array of single-key objects and how Link reads one object.
 * They check the two buyer fallbacks, that a repeated scalar key keeps its last value, that
 * repeated metadata objects append image URLs and links in order, and that Link fields missing
 * from the JSON stay null.
 */
package wfe.buzamoto.com.wfepocket.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class EntryTest {
    @Test
    public void buyerDefaultsAndMetadataAccumulates() throws Exception {
        // With no buyer key at all the fallback is "Unknown"; an empty buyer string gives "No
        // Name" instead.
        assertEquals("Unknown", new Entry(new JSONArray("[{\"barrel number\": \"7\"}]")).buyer);

        Entry entry = new Entry(new JSONArray("[{\"buyer\": \"\"}, {\"age\": \"9\"}, {\"age\": \"10\"},"
                + " {\"metadata\": {\"imageurls\": [\"a.jpg\"], \"links\": [{\"title\": \"T\"}]}},"
                + " {\"metadata\": {\"imageurls\": [\"b.jpg\"], \"links\": [{\"url\": \"u\"}]}}]"));
        assertEquals("No Name", entry.buyer);
        // "age" appears twice, and the later value, 10, wins.
        assertEquals("10", entry.age);
        // Each metadata object adds to the lists rather than replacing them, giving a.jpg then
        // b.jpg.
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), entry.imageURLs);
        assertEquals("T", entry.links.get(0).title);
        assertEquals("u", entry.links.get(1).url);
    }

    @Test
    public void linkLeavesAbsentFieldsNull() throws Exception {
        Link link = new Link(new JSONObject("{\"title\": \"T\", \"thumb_url\": \"t\"}"));
        assertEquals("T", link.title);
        assertEquals("t", link.thumb_url);
        assertNull(link.url);
    }
}
