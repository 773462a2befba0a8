/*
 * Builds named analytics events: an AnalyticsEventBuilder gathers text attributes in a
 * LinkedHashMap, and build() copies them into an immutable AnalyticsEvent that Analytics sends.
 * Int and boolean values are turned into their decimal or true/false strings before they are
 * stored.
 */
package app.core.analytics;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named analytics event with text attributes, made with an {@link AnalyticsEventBuilder}.
 */
public class AnalyticsEvent {

    private final String name;
    private final Map<String, String> attributes;

    /**
     * Package-private, so outside app.core.analytics an event can only come from a builder's
     * build().
     */
    AnalyticsEvent(@NonNull String name, @NonNull Map<String, String> attributes) {
        this.name = name;
        // The copy keeps the built event fixed, and the unmodifiable wrapper stops callers of
        // getAttributes from changing it. Example: put a=1 and b=2, build, then put a=3 on the
        // same builder, and this event still holds a=1.
        this.attributes = Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
    }

    @NonNull
    public String getName() {
        return name;
    }

    /** The attributes in the order they were first put. */
    @NonNull
    public Map<String, String> getAttributes() {
        return attributes;
    }

    /** One attribute, handed around before it joins an event. */
    public static class Attribute {
        public final String name;
        public final String value;

        public Attribute(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Collects an event's attributes. Putting a name again replaces its value. The put methods
     * are one operation under the names that callers use.
     */
    public static class AnalyticsEventBuilder {
        private final String name;
        private final Map<String, String> attributes = new LinkedHashMap<>();

        public AnalyticsEventBuilder(@NonNull String name) {
            this.name = name;
        }

        /**
         * Replacing a key keeps its first position: put("a","1"), put("b","2"), put("a","3") gives
         * {a=3, b=2} in that order. Returns this builder for chaining.
         */
        public AnalyticsEventBuilder put(String key, String value) {
            attributes.put(key, value);
            return this;
        }

        public AnalyticsEventBuilder putAttribute(String key, String value) {
            return put(key, value);
        }

        public AnalyticsEventBuilder addAttribute(String key, String value) {
            return put(key, value);
        }

        public AnalyticsEventBuilder addParam(String key, String value) {
            return put(key, value);
        }

        public AnalyticsEventBuilder addParameter(String key, String value) {
            return put(key, value);
        }

        public AnalyticsEventBuilder putString(String key, String value) {
            return put(key, value);
        }

        /**
         * Example: putInt("count", 12) stores "12"; a negative value keeps its minus sign.
         */
        public AnalyticsEventBuilder putInt(String key, int value) {
            return put(key, Integer.toString(value));
        }

        /**
         * Stores the string "true" or "false".
         */
        public AnalyticsEventBuilder putBooleanAttribute(String key, boolean value) {
            return put(key, Boolean.toString(value));
        }

        @NonNull
        public AnalyticsEvent build() {
            // May be called more than once; each call makes a separate snapshot of the attributes
            // put so far.
            return new AnalyticsEvent(name, attributes);
        }
    }

    /** Same as {@link AnalyticsEventBuilder}. */
    public static class Builder extends AnalyticsEventBuilder {
        public Builder(@NonNull String name) {
            super(name);
        }
    }
}
