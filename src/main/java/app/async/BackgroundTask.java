/*
 * Wraps a subclass's work in a FutureTask that runs on a shared daemon thread pool, and posts one
 * completion callback to the main looper. Both the work path and the cancel-before-start path end
 * in finish. finish picks onCancelled, the error hooks or the result hooks when the posted
 * runnable runs, not when the work ends. The atomic flags keep execute single-use and let done()
 * tell a cancelled task that never started from one that ran.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.AppLog;

/**
 * An AsyncTask-shaped unit of background work. {@link #doInBackground} runs on a pooled
 * background thread; {@link #onPostExecute} (or {@link #onCancelled} once the task was
 * cancelled) and {@link #onProgressUpdate} run on the main looper. {@link #onPreExecute} runs on
 * the thread that calls {@link #execute}. Tasks run side by side, so a task may wait on another
 * with {@link #get()}. A task can be executed only once.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * Gives each new pool thread a distinct name, counting from 1.
     */
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();
    /**
     * A cached pool makes a new thread whenever none is idle, so tasks never queue behind each
     * other and a task can block on another's get(); daemon threads don't keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "BackgroundTask #" + THREAD_COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first execute; compareAndSet makes a second or concurrent call fail.
     */
    private final AtomicBoolean executed = new AtomicBoolean();
    /**
     * A separate cancel flag, set even when future.cancel returns false, so a cancel after the
     * work ended but before the posted callback runs still leads to onCancelled.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set when call starts, so done() knows whether the callable ran and posted finish itself.
     */
    private final AtomicBoolean invoked = new AtomicBoolean();
    private final FutureTask<Result> future;
    /**
     * Written by execute before the task is submitted, then read on the pool thread.
     */
    private volatile Params[] params;

    public BackgroundTask() {
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                invoked.set(true);
                Result result = null;
                // Stays true if doInBackground throws anything, so an Error also ends in onError;
                // only a RuntimeException is logged.
                boolean failed = true;
                try {
                    result = doInBackground(params);
                    failed = false;
                    return result;
                } catch (RuntimeException e) {
                    AppLog.warnWithThrowable("BackgroundTask", "doInBackground failed", e);
                    throw e;
                } finally {
                    // Runs on every exit from call, so a task that started posts exactly one
                    // completion.
                    finish(result, failed);
                }
            }
        }) {
            @Override
            protected void done() {
                // Cancelled before it started: doInBackground never runs, onCancelled still does.
                if (!invoked.get()) {
                    // A task that did run has already posted from call's finally block, so this
                    // guard keeps the completion to a single post.
                    finish(null, false);
                }
            }
        };
    }

    /**
     * Runs {@link #onPreExecute} on this thread, then {@link #doInBackground} with the given
     * params on a background thread.
     *
     * @throws IllegalStateException if the task was executed before
     */
    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        if (!executed.compareAndSet(false, true)) {
            throw new IllegalStateException("A task can be executed only once.");
        }
        // onPreExecute runs before submission, so it always finishes before doInBackground starts.
        onPreExecute();
        // A raw execute() hands an empty Object[], which a doInBackground typed for other params
        // can't take: it gets null instead.
        this.params = params != null && params.length == 0 && params.getClass() == Object[].class
                ? null : params;
        EXECUTOR.execute(future);
        return this;
    }

    /** Same as {@link #execute}. */
    @SafeVarargs
    public final void start(Params... params) {
        execute(params);
    }

    /**
     * Marks the task cancelled, so that {@link #onCancelled} runs instead of
     * {@link #onPostExecute}; a task that has not started yet never runs its work.
     *
     * @return false if the work had already completed
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the future is cancelled, so any finish posted from here on sees
        // it.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /** True once the work has finished, failed or been cancelled. */
    public final boolean isDone() {
        return future.isDone();
    }

    /** Waits for the work to finish and returns its result. */
    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    /** Hands values to {@link #onProgressUpdate} on the main looper, unless cancelled. */
    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Checked only when posting, so progress posted before a cancel still reaches
        // onProgressUpdate.
        if (!isCancelled()) {
            mainHandler.post(() -> onProgressUpdate(values));
        }
    }

    private void finish(final Result result, final boolean failed) {
        // The branch is chosen when the runnable runs on the main looper, so a cancel that lands
        // in between takes precedence over the result.
        mainHandler.post(() -> {
            if (isCancelled()) {
                onCancelled();
            } else if (failed) {
                // On failure the result hooks are skipped; onError and then onLoadError run.
                onError();
                onLoadError();
            } else {
                onPostExecute(result);
            }
        });
    }

    protected void onPreExecute() {
    }

    /** The work, on a background thread. By default it runs {@link #runInBackground}. */
    @SuppressWarnings("unchecked")
    protected Result doInBackground(Params... params) {
        // Subclasses override either method; overriding doInBackground bypasses runInBackground.
        return runInBackground(params);
    }

    @SuppressWarnings("unchecked")
    protected Result runInBackground(Params... params) {
        return null;
    }

    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Receives the result on the main looper. By default it hands the result on to
     * {@link #onFinished}, {@link #onResult} and {@link #onLoadComplete}.
     */
    protected void onPostExecute(Result result) {
        // An override of onPostExecute that doesn't call super skips these three hooks.
        onFinished(result);
        onResult(result);
        onLoadComplete(result);
    }

    protected void onFinished(Result result) {
    }

    protected void onResult(Result result) {
    }

    protected void onLoadComplete(Result result) {
    }

    /** Runs on the main looper instead of the result hooks when the task was cancelled. */
    protected void onCancelled() {
    }

    /** Runs on the main looper, before {@link #onLoadError}, when doInBackground threw. */
    protected void onError() {
    }

    protected void onLoadError() {
    }
}
