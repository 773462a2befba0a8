/*
 * Checks that Worker runs onSignal on its own thread once per signal, keeping a signal sent before
 * start, and that wakeUp triggers a run as well. Each run releases one semaphore permit, which the
 * test waits for.
 */
package app.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class WorkerTest {

    @Test
    public void eachWakeUpRunsTheWorkOnTheWorkerThreadEvenOneBeforeStart() throws Exception {
        final Semaphore rounds = new Semaphore(0);
        final Thread[] ranOn = new Thread[1];
        Worker worker = new Worker("test") {
            @Override
            protected void onSignal() {
                ranOn[0] = Thread.currentThread();
                rounds.release();
            }
        };

        worker.signal();
        worker.start();
        assertTrue(rounds.tryAcquire(5, TimeUnit.SECONDS));
        // The worker is itself the thread that onSignal runs on.
        assertEquals(worker, ranOn[0]);

        worker.wakeUp();
        assertTrue(rounds.tryAcquire(5, TimeUnit.SECONDS));
    }
}
