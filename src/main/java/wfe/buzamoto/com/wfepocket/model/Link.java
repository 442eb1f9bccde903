/*
 * Serializable review link built from JSON, holding a title, target URL and thumbnail URL; each
 * field stays null when its key is missing.
 */
package wfe.buzamoto.com.wfepocket.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Link implements Serializable {
    public String title;
    public String url;
    public String thumb_url;

    /**
     * A value that is present but not a string throws ClassCastException.
     */
    public Link(JSONObject link) throws JSONException {
        if (link.has("title")) {
            title = (String) link.get("title");
        }
        if (link.has("url")) {
            url = (String) link.get("url");
        }
        if (link.has("thumb_url")) {
            thumb_url = (String) link.get("thumb_url");
        }
    }
}
