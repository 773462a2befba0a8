/*
 * Six int constants in name order, valued 0x7F140000 through 0x7F140005 and inlined into callers
 * at compile time.
 */
package app.resources;

public final class XmlResources {
    public static final int network_security_config = 0x7F140000;
    public static final int preferences_account = 0x7F140001;
    public static final int preferences_notifications = 0x7F140002;
    public static final int preferences_reader = 0x7F140003;
    public static final int preferences_storage = 0x7F140004;
    public static final int searchable = 0x7F140005;
}
