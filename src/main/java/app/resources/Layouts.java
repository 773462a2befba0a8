/*
 * Lets code name these layout ids without importing the generated R; each is an id to inflate, not
 * a value.
 */
package app.resources;

/**
 * Layout resource ids, taken from the R that aapt generates.
 */
public final class Layouts {
    public static final int dialog_archive_warning = com.elnovel.R.layout.dialog_archive_warning;
    public static final int dialog_styled_alert = com.elnovel.R.layout.dialog_styled_alert;
}
