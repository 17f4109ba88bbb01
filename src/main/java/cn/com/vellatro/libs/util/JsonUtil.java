/*
 * Wraps JSONObject.put so callers need not catch JSONException; a failed put prints the stack
 * trace and leaves the object unchanged.
 */
package cn.com.vellatro.libs.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static <T> void put(JSONObject json, String name, T value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
