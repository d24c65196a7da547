// Stand-in for Capacitor's JSObject (Capacitor's Android library is not served here).
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSONObject whose puts throw no checked exception. */
public class JSObject extends JSONObject {

    @Override
    public JSObject put(String key, int value) {
        return putUnchecked(key, value);
    }

    public JSObject put(String key, String value) {
        return putUnchecked(key, value);
    }

    private JSObject putUnchecked(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
