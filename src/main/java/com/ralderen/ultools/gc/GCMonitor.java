/*
 * Runs at most one low-priority daemon thread per JVM that polls every garbage collector MXBean
 * and logs each new collection with its wall-clock start time and duration. start() creates and
 * binds the single instance, unless NamingService already holds something under "GCMonitor", in
 * which case it only warns. The constructor snapshots each collector's count and cumulative time,
 * so collections before start are never logged. run() compares the beans against these arrays and
 * updates them after logging. stop() interrupts the thread, which ends the loop.
 */
package com.ralderen.ultools.gc;

import com.sun.management.GarbageCollectorMXBean;
import com.sun.management.GcInfo;
import com.ralderen.ultools.NamingService;
import com.ralderen.ultools.log.Log;
import com.ralderen.ultools.log.LogFactory;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** monitor GC cycles, prints them in the server log */
public class GCMonitor implements Runnable {

    private static final Log logger = LogFactory.getLog(GCMonitor.class);

    private static GCMonitor instance;

    /** start the GCMonitor in the current JVM, multiple calls will result in a single GCMonitor running */
    public synchronized static void start() {
        if (instance != null) {
            // instance already created
            return;
        }

        Object o = NamingService.lookup("GCMonitor");
        // instance is null here, so a monitor is created and its thread started only when nothing
        // is bound under the name. Any bound object leads to the warning and no thread.
        if (o == null || instance == o) {
            instance = new GCMonitor();
            NamingService.bind("GCMonitor", instance);
            instance.monitor.start();
        } else {
            logger
                    .warn("GCMonitor is now bundled in the server, you should remove the enrichment");
        }
    }

    private final Thread monitor = new Thread(this, "GCMonitor");

    private final long serverStartTime;

    private final GarbageCollectorMXBean[] gcxs;

    private final String[] gcxs_name;

    private final long[] gcxs_count;

    // total elapsed time in ms
    private final long[] gcxs_total;

    /** private constructor, be singleton, be happy */
    private GCMonitor() {
        monitor.setDaemon(true);
        monitor.setPriority(Thread.MIN_PRIORITY);

        RuntimeMXBean rbean = ManagementFactory.getRuntimeMXBean();
        serverStartTime = rbean.getStartTime();

        List<java.lang.management.GarbageCollectorMXBean> list = ManagementFactory.getGarbageCollectorMXBeans();
        // The four arrays are parallel: slot ii of the name, count and total arrays belongs to
        // gcxs[ii].
        gcxs = list.toArray(new GarbageCollectorMXBean[0]);
        gcxs_name = new String[gcxs.length];
        gcxs_count = new long[gcxs.length];
        gcxs_total = new long[gcxs.length];

        for (int ii = 0; ii < gcxs.length; ii++) {
            gcxs_name[ii] = gcxs[ii].getName();
            gcxs_count[ii] = gcxs[ii].getCollectionCount();
            gcxs_total[ii] = gcxs[ii].getCollectionTime();
        }
    }

    public void run() {

        logger.info("GCMonitor started");
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");

        // loop while we are not interrupted
        for (;;) {

            boolean found = false;
            for (int ii = 0; ii < gcxs.length; ii++) {

                long count = gcxs[ii].getCollectionCount();
                if (count > gcxs_count[ii]) {

                    long total = gcxs[ii].getCollectionTime();
                    GcInfo info = gcxs[ii].getLastGcInfo();
                    // GcInfo start and end times are milliseconds since JVM start, so adding
                    // serverStartTime gives the wall-clock time formatted below. For example,
                    // start 1500 with the JVM started at 10:00:00.000 logs 10:00:01.500.
                    long start = info.getStartTime();
                    long end = info.getEndTime();
                    // When several collections happened since the last poll, only the latest is
                    // detailed. The others are counted, and the bracketed time is the whole
                    // cumulative delta including the detailed one: count 10 to 13 with total 200
                    // to 260 logs "2 more (60ms)".
                    if (count - gcxs_count[ii] == 1) {
                        logger.info(gcxs_name[ii] + " occured at "
                                + sdf.format(new Date(start + serverStartTime)) + ", took "
                                + (end - start) + "ms");
                    } else {
                        logger.info(gcxs_name[ii] + " occured at "
                                + sdf.format(new Date(start + serverStartTime)) + ", took "
                                + (end - start) + "ms, " + (count - gcxs_count[ii] - 1)
                                + " more (" + (total - gcxs_total[ii]) + "ms)");
                    }
                    gcxs_count[ii] = count;
                    gcxs_total[ii] = total;
                    found = true;
                }
            }

            try {
                // Sleeps 5 s after a poll that logged something and 1 s otherwise. An interrupt,
                // as sent by stop(), breaks the loop.
                Thread.sleep(found ? 5000 : 1000);
            } catch (InterruptedException e) {
                break;
            }
        }

        logger.info("GCMonitor ended");
    }

    /**
     * stop the GCMonitor if it is active
     * */
    public synchronized static void stop() {
        // A stopped monitor is not restarted by start(), because instance stays set.
        if (instance != null && instance.monitor.isAlive()) {
            instance.monitor.interrupt();
        }
    }

}
