/*
 * Checks that a translations map that Gson parses from the server's JSON comes back out of toJson
 * as one flat JSON object with the same dotted keys and values, so settings can read each string
 * back by its key.
 */
package com.elnovel.settings.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslationsTest {

    @Test
    public void serverJsonIsStoredAsTheFlatObjectSettingsReadBack() throws Exception {
        Translations translations = new Gson().fromJson(
                "{\"unlimited.price\":\"$5.99\",\"unlimited.trialLength\":\"30 days\"}", Translations.class);

        JSONObject stored = new JSONObject(translations.toJson());

        // A length of exactly 2 rules out extra keys or any nesting in the stored form.
        assertEquals(2, stored.length());
        assertEquals("$5.99", stored.getString("unlimited.price"));
        assertEquals("30 days", stored.getString("unlimited.trialLength"));
    }
}
