/*
 * Wraps org.json reads, writes and parsing so that callers get a fallback value instead of a
 * thrown exception. Missing or mistyped keys are printed and yield null, 0, false, an empty string
 * or an empty array, depending on the getter. getResultCode splits the dotted "result_code" field
 * that the response handlers inspect. indexOfJSONObject scans an array through the null-tolerant
 * object getter. jsonToMap, toMap and toList recursively turn nested objects and arrays into plain
 * HashMap and ArrayList values.
 */
package com.wellanex.onthego.utils.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * The split argument is a regular expression, so the dot is escaped; "00.98" splits into "00"
     * and "98".
     */
    private static final String RESULT_CODE_DELIMITER = "\\.";

    public static String[] getResultCode(JSONObject json) {
        try {
            return json.getString("result_code").split(RESULT_CODE_DELIMITER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Splitting an empty string yields a one-element array holding "", so a missing code gives
        // length 1 rather than 0, and callers rule it out with length checks.
        return "".split(RESULT_CODE_DELIMITER);
    }

    /*
    Basic Functions for get/put values from/to JSON
     */
    public static JSONObject getJsonObject(JSONObject json, String key) {
        JSONObject ret = null;
        try {
            ret = json.getJSONObject(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        // Starts from an empty array so callers can loop over the result without a null check when
        // the key is absent or not an array.
        JSONArray ret = new JSONArray();
        try {
            ret = json.getJSONArray(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (ret == null) {
            ret = new JSONArray();
        }

        return ret;
    }

    public static JSONObject getJSONObjectFromArray(JSONArray jsArray, int idx) {
        JSONObject ret = null;
        try {
            ret = jsArray.getJSONObject(idx);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    public static int getJSONInt(JSONObject json, String key) {
        int ret = 0;
        try {
            ret = json.getInt(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    public static boolean getJSONBoolean(JSONObject json, String key) {
        boolean ret = false;
        try {
            ret = json.getBoolean(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    public static long getJSONLong(JSONObject json, String key) {
        long ret = 0;
        try {
            ret = json.getLong(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Reads and returns a double, not a float, and gives 0 when the key is missing or not numeric.
     */
    public static double getJSONFloat(JSONObject json, String key) {
        double ret = 0;
        try {
            ret = json.getDouble(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns "" on failure, so an absent key and an empty string value look the same to callers.
     */
    public static String getJSONString(JSONObject json, String key) {
        String ret = "";

        try {
            ret = json.getString(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /*
    Conversion functions
     */
    public static JSONObject putDataToJson(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return json;
    }

    public static JSONObject createJSONObject(String jsonString) {
        JSONObject ret = null;

        try {
            ret = new JSONObject(jsonString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /*
    Index search functions
     */
    public static int indexOfJSONObject(JSONArray jArray, JSONObject object) {
        int index = -1;

        for (int i = 0; i < jArray.length(); i++) {
            JSONObject parsedObject = JsonUtils.getJSONObjectFromArray(jArray, i);

            // Entries that are not objects come back as null and are skipped; the first match
            // wins, and -1 means none matched.
            if (parsedObject != null && parsedObject.equals(object)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /*
        Convert json to Map
    */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> retMap = new HashMap<String, Object>();

        // JSONObject.NULL is the org.json sentinel for JSON null; passing it gives an empty map.
        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }

        if (retMap == null)
            retMap = new HashMap<String, Object>();

        return retMap;
    }

    public static Map<String, Object> toMap(JSONObject object){
        Map<String, Object> map = new HashMap<String, Object>();

        try {
            Iterator keysItr = object.keys();
            while(keysItr.hasNext()) {
                String key = (String) keysItr.next();
                // Nested arrays and objects are converted recursively, so the map holds Lists,
                // Maps and the leaf values org.json produced; JSONObject.NULL leaves stay as they
                // are.
                Object value = object.get(key);

                if(value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                }

                else if(value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                }
                map.put(key, value);
            }
        } catch (JSONException e) {
            // A JSONException stops the loop but keeps the entries already added, so a partial map
            // can be returned.
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Unlike toMap, lets JSONException reach the caller; toMap catches it when the list is nested
     * inside an object.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();

        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }

        return list;
    }

}
