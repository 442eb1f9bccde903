/*
 * Serializable record of one bottle, built from a JSON array whose objects each carry some of its
 * fields. Objects are read in order, so a key seen again later overwrites the earlier value. Image
 * names and links from every "metadata" object are appended instead. Keys that never appear leave
 * their field null, except buyer, which starts as "Unknown", and the two lists, which start empty.
 */
package wfe.buzamoto.com.wfepocket.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Entry implements Serializable {
    public String barrel_number;
    public String age;
    public String proof;
    public String bottle_name;
    public String buyer = "Unknown";
    public String type;
    public String bottles_produced;
    public String top;
    public List<String> imageURLs = new ArrayList<>();
    public List<Link> links = new ArrayList<>();

    public Entry(JSONArray itemArray) throws JSONException {
        for (int i = 0; i < itemArray.length(); i++) {
            // Each element and each value read below must already be of the cast type; a
            // non-object element or a non-string value throws ClassCastException.
            JSONObject item = (JSONObject) itemArray.get(i);

            if (item.has("barrel number")) {
                barrel_number = (String) item.get("barrel number");
            }

            if (item.has("age")) {
                age = (String) item.get("age");
            }

            if (item.has("proof")) {
                proof = (String) item.get("proof");
            }

            if (item.has("bottle name")) {
                bottle_name = (String) item.get("bottle name");
            }

            if (item.has("buyer")) {
                String buyerString = (String) item.get("buyer");
                // A present but empty buyer becomes "No Name", which differs from the "Unknown"
                // kept when the key is absent.
                if (buyerString.length() == 0) {
                    buyer = "No Name";
                } else {
                    buyer = buyerString; 
                }
            }

            if (item.has("type")) {
                type = (String) item.get("type");
            }

            if (item.has("bottles produced")) {
                bottles_produced = (String) item.get("bottles produced");
            }

            if (item.has("top")) {
                top = (String) item.get("top");
            }

            // getJSONObject and getJSONArray throw JSONException when the value is not of that
            // type.
            if (item.has("metadata")) {
                JSONObject metadata = item.getJSONObject("metadata");

                if (metadata.has("imageurls")) {
                    JSONArray urls = metadata.getJSONArray("imageurls");

                    for (int j=0; j<urls.length(); j++) {
                        imageURLs.add((String) urls.get(j));
                    }
                }

                if (metadata.has("links")) {
                    JSONArray jsonLinks = metadata.getJSONArray("links");
                    for (int j=0; j<jsonLinks.length(); j++) {
                        links.add(new Link(jsonLinks.getJSONObject(j)));
                    }
                }
            }
        }
    }
}
