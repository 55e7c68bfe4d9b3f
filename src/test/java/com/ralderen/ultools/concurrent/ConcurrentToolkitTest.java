/*
 * Checks ConcurrentToolkit, which turns Preferences nodes read from ini text into ExecutorService
 * instances. Section names with a slash become child nodes, such as "exec/db" under "exec". init
 * builds a global pool from a node and named executors from its children, which other nodes reach
 * through "type=shared[id]". createExecutor picks the executor kind from the "type" key, falling
 * back to an optional default, and shutdown ends the shared ones. The @After step resets the
 * global pool after each test.
 */
package com.ralderen.ultools.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralderen.ultools.InitFile;
import com.ralderen.ultools.prefs.InitFilePreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Executors built from ini settings, the way TraceFile and the output streams ask for them. */
public class ConcurrentToolkitTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restoreGlobalPool() {
        // Passing null clears the global pool, so a pool set up by one test is not seen by the
        // next.
        ConcurrentToolkit.init(null);
    }

    private Preferences ini(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return InitFilePreferences.createPrefWithSlash(new InitFile(f.getPath()));
    }

    private static String threadOf(ExecutorService e) throws Exception {
        // Returns the name of the thread that ran a task. The 2-second timeout fails the test
        // instead of hanging it.
        return e.submit(() -> Thread.currentThread().getName()).get(2, TimeUnit.SECONDS);
    }

    @Test
    public void initSharedIdsAndShutdown() throws Exception {
        // [exec] is a 2-thread global pool with children "db" (single thread) and "common" (no
        // type). "job" refers to db, "other" to the unknown id "none", and "plain" to bare
        // "shared".
        Preferences p = ini("[exec]\ntype=pool\nthreads=2\n[exec/db]\ntype=single\n[exec/common]\n[job]\ntype=shared[db]\n[other]\ntype=shared[none]\n[plain]\ntype=shared\n");
        ConcurrentToolkit.init(p.node("exec"));
        ExecutorService global = ConcurrentToolkit.getSharedExecutor();
        ExecutorService db = ConcurrentToolkit.createExecutor(p.node("job"));
        // The same id yields the same instance on every call.
        assertSame(db, ConcurrentToolkit.createExecutor(p.node("job")));
        assertNotSame(global, db);
        // A single-thread executor runs both tasks on the same thread.
        assertEquals(threadOf(db), threadOf(db));
        // a child without a type shares the global pool; unknown ids and "shared" give it too
        assertSame(global, ConcurrentToolkit.createExecutor(ini("[t]\ntype=shared[common]\n").node("t")));
        assertSame(global, ConcurrentToolkit.createExecutor(p.node("other")));
        assertSame(global, ConcurrentToolkit.createExecutor(p.node("plain")));
        // users cannot close shared executors
        db.shutdown();
        global.shutdown();
        // Shutting down a shared executor through the returned reference has no effect.
        assertFalse(db.isShutdown() || global.isShutdown());
        ConcurrentToolkit.shutdown();
        // Only ConcurrentToolkit.shutdown really stops the shared executors, and it clears the
        // global one.
        assertNull(ConcurrentToolkit.getSharedExecutor());
        assertTrue(db.isShutdown() && global.isShutdown());
    }

    @Test
    public void globalPoolCannotBeShared() throws Exception {
        try {
            // The global node itself may not be of type shared, since it has nothing to share
            // from.
            ConcurrentToolkit.init(ini("[exec]\ntype=shared\n").node("exec"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void typesFromSettings() throws Exception {
        Preferences p = ini("[pool]\nthreads=3\n[single]\ntype=single\n[caller]\ntype=caller\n[receiver]\ntype=receiver\n");
        // The "pool" node has no type key, so the second argument "pool" is used, and threads=3
        // sets the maximum pool size.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ConcurrentToolkit.createExecutor(p.node("pool"), "pool");
        assertEquals(3, pool.getMaximumPoolSize());
        ThreadPoolExecutor single = (ThreadPoolExecutor) ConcurrentToolkit.createExecutor(p.node("single"));
        assertEquals(1, single.getMaximumPoolSize());
        // Unlike shared ids, a "single" node gives a new executor on each call.
        assertNotSame(single, ConcurrentToolkit.createExecutor(p.node("single")));
        pool.shutdown();
        single.shutdown();

        String me = Thread.currentThread().getName();
        AtomicBoolean ran = new AtomicBoolean();
        // "caller" runs the task in the calling thread, so ran is already true when execute
        // returns.
        ConcurrentToolkit.createExecutor(p.node("caller")).execute(() -> ran.set(true));
        assertTrue(ran.get());
        ran.set(false);
        // receiver: the task runs only when its result is asked for, in the asking thread
        Future<String> f = ConcurrentToolkit.createExecutor(p.node("receiver")).submit(() -> {
            ran.set(true);
            return Thread.currentThread().getName();
        });
        assertFalse(ran.get());
        // get runs the task now, in this thread, which is why the thread names match.
        assertEquals(me, f.get());
        // no prefs: the default type given by the caller
        ExecutorService caller = ConcurrentToolkit.createExecutor(null, "caller");
        assertEquals(me, threadOf(caller));
        caller.shutdown();
        // A shut-down caller executor rejects new tasks instead of running them.
        try {
            caller.execute(() -> { });
            fail();
        } catch (java.util.concurrent.RejectedExecutionException expected) {
        }
    }

    @Test(timeout = 10000)
    public void fullBlockWaitsForRoom() throws Exception {
        // With blockSize=1 the queue holds one waiting task. The first task holds the only worker
        // on the latch and the second fills the queue, so a third execute must block its caller
        // instead of being rejected.
        ExecutorService e = ConcurrentToolkit.createExecutor(ini("[e]\ntype=single\nblockSize=1\n").node("e"));
        CountDownLatch release = new CountDownLatch(1);
        e.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException ie) {
            }
        });
        e.execute(() -> { });
        AtomicBoolean submitted = new AtomicBoolean();
        Thread third = new Thread(() -> {
            e.execute(() -> { });
            submitted.set(true);
        });
        third.start();
        // Waiting 200 ms without the third submission returning shows the caller is still blocked.
        third.join(200);
        assertFalse("third task must wait for room", submitted.get());
        release.countDown();
        third.join(2000);
        assertTrue(submitted.get());
        // The checkpoint returns true once the worker has drained its queue within 2000 ms.
        assertTrue(new ExecutorServiceCheckPoint(e).performCheckpoint(2000));
        e.shutdown();
    }

    @Test
    public void checkPointTimesOutBehindBusyWorker() throws Exception {
        ExecutorService e = ConcurrentToolkit.createExecutor(null, "single");
        CountDownLatch release = new CountDownLatch(1);
        e.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException ie) {
            }
        });
        ExecutorServiceCheckPoint cp = new ExecutorServiceCheckPoint(e);
        // Within 50 ms the checkpoint cannot get past the worker held on the latch, so it reports
        // false; once released, it reports true.
        assertFalse(cp.performCheckpoint(50));
        release.countDown();
        assertTrue(cp.performCheckpoint(2000));
        e.shutdown();
        try {
            // A checkpoint needs an executor; null is rejected with a RuntimeException.
            new ExecutorServiceCheckPoint(null);
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
