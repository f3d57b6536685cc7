package com.alipay.apmobilesecuritysdk.g;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The serial runner: tasks run one after another, in the order given, on one background thread. */
@RunWith(RobolectricTestRunner.class)
public class SerialRunnerTest {

    @Test
    public void tasksRunInOrderOnOneBackgroundThread() throws Exception {
        // Synchronized because the worker thread writes to these while the calling thread later
        // reads them.
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        Set<Thread> threads = Collections.synchronizedSet(new HashSet<>());
        CountDownLatch done = new CountDownLatch(50);
        for (int i = 0; i < 50; i++) {
            final int n = i;
            SerialExecutor.getInstance().execute(() -> {
                threads.add(Thread.currentThread());
                order.add(n);
                try {
                    // Every fifth task sleeps 5 ms. If more than one thread ran tasks, a later one
                    // could finish first and the order check would fail.
                    Thread.sleep(n % 5 == 0 ? 5 : 0); // a slow task does not let a later one pass it
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                done.countDown();
            });
        }
        // All 50 tasks must finish within 10 s, or the rest of the checks are meaningless.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            expected.add(i);
        }
        assertEquals(expected, order);
        // Exactly one thread ran all 50 tasks, and it was not the calling thread.
        assertEquals(1, threads.size());
        assertFalse(threads.contains(Thread.currentThread()));

        // once the queue ran dry the worker is gone; the next task starts a new one and runs too
        CountDownLatch again = new CountDownLatch(1);
        // Polls for at most 200 × 10 ms = 2 s for the worker to clear. If it does not clear, the
        // restart check still runs.
        for (int i = 0; i < 200 && SerialExecutor.getInstance().worker != null; i++) {
            Thread.sleep(10);
        }
        SerialExecutor.getInstance().execute(again::countDown);
        assertTrue(again.await(5, TimeUnit.SECONDS));
    }
}
