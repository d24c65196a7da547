// Stand-in for Capacitor's PluginCall (Capacitor's Android library is not served here).
package com.getcapacitor;

import org.json.JSONObject;

/** One call from the web side: the options it passed, and what the plugin answered. */
public class PluginCall {

    private final JSONObject options;
    private JSObject resolved;
    private String rejected;

    public PluginCall(JSONObject options) {
        this.options = options;
    }

    /** The option as a string; null when absent or not a string. */
    public String getString(String key) {
        Object value = options.opt(key);
        return value instanceof String ? (String) value : null;
    }

    /** The option as a number; null when absent or not a number. */
    public Double getDouble(String key) {
        Object value = options.opt(key);
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    /**
     * The data is only stored here, whereas Capacitor's PluginCall sends it to the web side.
     */
    public void resolve(JSObject data) {
        resolved = data;
    }

    public void reject(String message) {
        rejected = message;
    }

    /** What the plugin resolved with, for the host to hand to the web side; null if it did not. */
    public JSObject getResolved() {
        return resolved;
    }

    /** The plugin's rejection message, for the host to hand to the web side; null if it did not reject. */
    public String getRejected() {
        return rejected;
    }
}
