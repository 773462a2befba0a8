/*
 * Re-exports the generated id of the Theme_AppBase_Light_Dialog_Refine style for app.core callers.
 */
package app.core;

/**
 * Style resource ids, taken from the R that aapt generates.
 */
public final class StyleResources {
    public static final int Theme_AppBase_Light_Dialog_Refine = com.elnovel.R.style.Theme_AppBase_Light_Dialog_Refine;
}
