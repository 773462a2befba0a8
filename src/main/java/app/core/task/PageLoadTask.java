/*
 * Base for background page loads: a BackgroundTask with no progress type (Void), plus a
 * no-argument cancel() for page slots.
 */
package app.core.task;

import app.async.BackgroundTask;

/**
 * A page load running in the background. A page slot cancels it when it is given another page.
 */
public abstract class PageLoadTask<Params, Result> extends BackgroundTask<Params, Void, Result> {

    /** Cancels the load, interrupting it if it is running. */
    public void cancel() {
        cancel(true);
    }
}
