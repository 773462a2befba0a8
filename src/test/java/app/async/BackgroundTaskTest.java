/*
 * Checks that BackgroundTask runs doInBackground on a thread other than the main looper's. It also
 * checks that exactly one of onPostExecute, onCancelled or onError then comes back on the main
 * looper. RecordingTask blocks its work on a latch, so each test decides whether the work
 * finishes, is cancelled or throws while it waits. Every hook appends to the shared calls list
 * that idleUntilCalled polls. The last two tests cover a raw no-argument execute and a task that
 * blocks on get() of a second task it started from its own work.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /**
     * Only the hooks fill this list, on the main looper, and the tests expect exactly one entry,
     * so a second hook call shows up as a failed equality.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Volatile because doInBackground writes it on the worker thread and the test thread reads it
     * after the hook has run.
     */
    private volatile Thread workThread;
    private Thread hookThread;

    /** Runs the main looper until a hook has been called, for up to five seconds. */
    private void idleUntilCalled() {
        long end = SystemClock.uptimeMillis() + 5000;
        while (calls.isEmpty() && SystemClock.uptimeMillis() < end) {
            // Each pass drains what the task has posted to the main looper so far, and the yield
            // gives the worker thread a chance to finish and post before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    private class RecordingTask extends BackgroundTask<String, Void, String> {
        /**
         * Held at one until the test counts it down, so the work is still running when
         * cancel(true) is called.
         */
        final CountDownLatch release = new CountDownLatch(1);
        boolean fail;

        @Override
        protected String doInBackground(String... params) {
            workThread = Thread.currentThread();
            try {
                // The wait ends on countDown, on the interrupt from cancel(true), or on the
                // timeout, and in every case the work goes on to the checks below.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // cancel(true) ends the wait
            }
            if (fail) {
                throw new IllegalStateException("failed");
            }
            // For execute("done") this returns "done!", the value the first test expects in calls.
            return params[0] + "!";
        }

        @Override
        protected void onPostExecute(String result) {
            hookThread = Thread.currentThread();
            calls.add("result " + result);
        }

        @Override
        protected void onCancelled() {
            hookThread = Thread.currentThread();
            calls.add("cancelled");
        }

        @Override
        protected void onError() {
            hookThread = Thread.currentThread();
            calls.add("error");
        }
    }

    @Test
    public void runsWorkOffTheMainThreadAndDeliversTheResultOnTheMainLooper() {
        RecordingTask task = new RecordingTask();
        task.execute("done");
        task.release.countDown();
        idleUntilCalled();

        assertEquals(List.of("result done!"), calls);
        assertNotSame(Looper.getMainLooper().getThread(), workThread);
        assertSame(Looper.getMainLooper().getThread(), hookThread);
    }

    @Test
    public void deliversOnCancelledInsteadOfTheResultAfterCancel() {
        RecordingTask task = new RecordingTask();
        task.execute("done");
        // cancel(true) interrupts the blocked wait, and the work then still returns "done!", yet
        // only onCancelled must be recorded and the result dropped.
        task.cancel(true);
        idleUntilCalled();

        assertTrue(task.isCancelled());
        assertEquals(List.of("cancelled"), calls);
        assertSame(Looper.getMainLooper().getThread(), hookThread);
    }

    @Test
    public void deliversOnErrorWhenTheWorkThrows() {
        RecordingTask task = new RecordingTask();
        task.fail = true;
        task.execute("done");
        task.release.countDown();
        idleUntilCalled();

        assertEquals(List.of("error"), calls);
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aRawExecuteRunsATaskTypedForNoParams() {
        // As the selection check of My Books' select mode is started.
        BackgroundTask task = new BackgroundTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return "ran";
            }

            @Override
            protected void onPostExecute(String result) {
                calls.add(result);
            }
        };
        // Through the raw type the varargs call builds an empty Object[] rather than a Void[],
        // while the override declares Void..., so this checks that execute still reaches
        // doInBackground and onPostExecute.
        task.execute();
        idleUntilCalled();

        assertEquals(List.of("ran"), calls);
    }

    @Test
    public void aTaskCanWaitForAnotherStartedFromItsWork() throws Exception {
        final CountDownLatch finished = new CountDownLatch(1);
        final String[] innerResult = new String[1];
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                RecordingTask inner = new RecordingTask();
                // Started from the outer task's worker thread, not from the main thread.
                inner.execute("inner");
                inner.release.countDown();
                try {
                    // get() blocks the outer worker until the inner result is ready. The main
                    // looper is never idled in this test, so get() must return without the inner
                    // hooks having run. Any exception is stored as text so that the final
                    // assertion shows it.
                    innerResult[0] = inner.get();
                } catch (Exception e) {
                    innerResult[0] = e.toString();
                }
                finished.countDown();
                return null;
            }
        }.execute();

        // If the inner task could not run while the outer one waited, this latch would never open
        // and the wait would return false.
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertEquals("inner!", innerResult[0]);
    }
}
