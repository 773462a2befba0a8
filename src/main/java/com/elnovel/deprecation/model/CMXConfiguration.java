/*
 * Holds the configuration as a plain map, so Gson writes it back as a JSON object with the same
 * keys and values.
 */
package com.elnovel.deprecation.model;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * The app configuration the deprecation service returns, as the JSON object's entries, so that it
 * is stored back as it was read.
 */
public class CMXConfiguration extends HashMap<String, Object> {
  public String toJson() {
    // A new Gson is built on each call, and the map itself is serialized, so any entry added after
    // reading appears in the output.
    return new Gson().toJson(this);
  }
}
