/*
 * Holds a replaceable map of values and reads them back as strings.
 */
package com.jalrelin.novpn.fr.endpoint;

import java.util.HashMap;

// One database row: column name -> value
public class SettingsMap {

    private HashMap<String, Object> map;

    public SettingsMap() {
        this(new HashMap<>());
    }

    public SettingsMap(HashMap<String, Object> map) {
        // Keeps the caller's map itself, so the caller's later changes to it show here.
        this.map = map;
    }

    public void setMap(HashMap<String, Object> map) {
        this.map = map;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }

    public String getString(String key) {
        Object value = map.get(key);
        // A missing key or a null value gives "" rather than "null"; any other value goes through
        // String.valueOf, so an Integer 5 gives "5".
        return value == null ? "" : String.valueOf(value);
    }
}
