/*
 * Tests the AsynchProcessBase lifecycle: process() starts asynchronousRun on a background thread,
 * and status messages report the start, the progress and the end. Cancellation is cooperative, and
 * an exception thrown by the run is counted as an error. CountingJob uses two latches, so the test
 * can inspect the running state before the job moves and then wait until progress is recorded.
 * awaitComplete polls isComplete with a bounded wait instead of blocking forever.
 */
package com.obvatro.lib.asynch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvatro.lib.Model.GenericUser;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class AsynchProcessBaseTest {

    /** A job of three rows that waits for the test before it runs and stops when cancelled. */
    static class CountingJob extends AsynchProcessBase {
        /**
         * go holds the job until the test releases it; progressed tells the test that one row has
         * been recorded.
         */
        final CountDownLatch go = new CountDownLatch(1);
        final CountDownLatch progressed = new CountDownLatch(1);
        /**
         * Volatile because these are written on the worker thread and read on the test thread.
         */
        volatile String progressMessage;
        volatile Thread thread;

        public int determineRowsToProcess() {
            return 3;
        }

        public void asynchronousRun() throws Exception {
            thread = Thread.currentThread();
            go.await();
            // Reports one of the three rows, so the status message shows progress.
            setRowsProcessed(1);
            progressMessage = getStatusMessage();
            progressed.countDown();
            // The job never ends on its own; it stops only when it sees setCancelled(true).
            while (!isCancelled()) {
                Thread.sleep(5);
            }
        }
    }

    static class QuickJob extends AsynchProcessBase {
        public int determineRowsToProcess() {
            return 0;
        }

        public void asynchronousRun() {
        }
    }

    /**
     * Inherits the zero row count and only overrides the run so that it throws.
     */
    static class FailingJob extends QuickJob {
        public void asynchronousRun() {
            throw new IllegalStateException("broken");
        }
    }

    private static void awaitComplete(AsynchProcessBase job) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, which allows about five seconds before the assertion
        // fails.
        for (int i = 0; i < 500 && !job.isComplete(); i++) {
            Thread.sleep(10);
        }
        assertTrue(job.isComplete());
    }

    @Test
    void jobRunsOnADaemonThreadWithStatusMessagesUntilCancelled() throws Exception {
        CountingJob job = new CountingJob();
        job.setUser(new GenericUser("jsmith"));

        job.process();

        // As soon as process() returns, the job is already running and its status names the user
        // and the row count, while the worker still waits on go.
        assertTrue(job.isRunning());
        assertTrue(job.getStatusMessage().contains("by jsmith.  Will Process 3 records."), job.getStatusMessage());
        job.go.countDown();
        assertTrue(job.progressed.await(5, TimeUnit.SECONDS));
        assertTrue(job.thread.isDaemon());
        assertTrue(job.progressMessage.contains("Processed 1 of 3 records.  Errors: 0"), job.progressMessage);

        // Cancelling ends the loop, and the final message records the one processed row.
        job.setCancelled(true);
        awaitComplete(job);
        assertFalse(job.isRunning());
        assertTrue(job.getStatusMessage().contains("Cancelled on"), job.getStatusMessage());
        assertTrue(job.getStatusMessage().contains("Processed 1 records."), job.getStatusMessage());
    }

    @Test
    void processReturnsForAJobThatEndsAtOnce() {
        // Repeats fifty times under a hard timeout to catch process() hanging when the worker
        // finishes before process() returns.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            for (int i = 0; i < 50; i++) {
                QuickJob job = new QuickJob();
                job.process();
                awaitComplete(job);
                assertTrue(job.getStatusMessage().contains("Completed on"), job.getStatusMessage());
            }
        });
    }

    @Test
    void errorsAreCountedAndTheJobStillCompletes() throws Exception {
        FailingJob job = new FailingJob();
        job.process();
        awaitComplete(job);
        // The exception from asynchronousRun is counted as one error instead of escaping, and with
        // no user set the status names anonymous.
        assertEquals(1, job.getNumErrors());
        assertTrue(job.getStatusMessage().contains("by anonymous"), job.getStatusMessage());
    }
}
