/*
 * Holds the server's translation texts as a plain string map and turns them into one flat JSON
 * object string for storage. The copy constructor fills a new map from another one.
 */
package com.elnovel.settings.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's translated texts, by key, such as "unlimited.price". Its JSON form is one flat
 * object of string values, both from the server and as stored in the settings.
 */
public class Translations extends HashMap<String, String> {
  public Translations() {
  }

  public Translations(Map<String, String> translations) {
    super(translations);
  }

  public String toJson() {
    return new JSONObject(this).toString();
  }
}
