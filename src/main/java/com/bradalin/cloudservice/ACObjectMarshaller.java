/*
 * toJson and fromJson move top-level entries between an ACObject and a JSONObject. marshal and
 * unmarshal add the step to and from bytes, in the platform's default charset.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * ACObject to and from a JSON object's bytes.
 */
public class ACObjectMarshaller {
    public static byte[] marshal(ACObject object) throws JSONException {
        return toJson(object).toString().getBytes();
    }

    public static void unmarshal(ACObject object, byte[] bytes) throws JSONException {
        fromJson(object, new JSONObject(new String(bytes)));
    }

    static JSONObject toJson(ACObject object) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : object.getKeys()) {
            json.put(key, object.get(key));
        }
        return json;
    }

    /**
     * Adds into the given object, overwriting keys of the same name, and returns it. Nested
     * objects and arrays stay as JSONObject and JSONArray values.
     */
    static ACObject fromJson(ACObject object, JSONObject json) throws JSONException {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            object.put(key, json.get(key));
        }
        return object;
    }
}
