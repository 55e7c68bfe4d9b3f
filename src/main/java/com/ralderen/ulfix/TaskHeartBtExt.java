/*
 * Watchdog thread that waits until interval milliseconds pass with no call to reset. It then sends
 * up to getNumberOfTestRequestsBeforeDisconnecting test requests and sleeps one interval after
 * each. If reset was called after a request was sent, it goes back to waiting; otherwise it
 * force-detaches the session with a HEARTBEAT code. Other threads call reset on activity and halt
 * to stop it.
 */
package com.ralderen.ulfix;

public class TaskHeartBtExt extends Thread
{

    TaskHeartBtExt(Session session, int interval)
    {
        super("HeartbeatExt");
        this.session = session;
        this.interval = interval;
    }

    public void run()
    {
        reset();
        run:
        while (running)
        {
            // Time left until interval has passed since the last reset; for example, with interval
            // 30000 and a reset 10000 ms ago it sleeps 20000 and then checks again, because a
            // reset during the sleep moves the deadline.
            int timeToWait = (int) (interval + (lastResetTime - System.currentTimeMillis()));
            try
            {
                if (timeToWait > 0)
                {
                    sleep(timeToWait);
                    continue;
                }
            }
            catch (InterruptedException ex)
            {
                // An interrupt, for example from halt, goes back to the running check.
                continue;
            }
            for (int i = 0; i < session.getNumberOfTestRequestsBeforeDisconnecting(); i++)
            {
                long timeTestRequestSent = 0;
                if (session.isLogged())
                {
                    try
                    {
                        timeTestRequestSent = System.currentTimeMillis();
                        session.sendTestRequest("HeartBtExt Timeout");
                    }
                    catch (SessionException ex1)
                    {
                        session.forceDetach(new SessionException(SessionException.HEARTBEAT, "Unable to send a test request - " + ex1.getMessage(), ex1));
                        running = false;
                        break run;
                    }
                }
                else
                {
                    // If the session is not logged on, the thread ends without detaching.
                    break run;
                }
                try
                {
                    sleep(interval);
                }
                catch (InterruptedException ex)
                {
                    continue run;
                }
                // activity was seen since the test request was sent
                if (timeTestRequestSent <= lastResetTime)
                {
                    continue run;
                }
            }
            // Reached only when no test request was followed by a reset; with a count of 0 it
            // detaches as soon as the interval expires.
            session.forceDetach(new SessionException(SessionException.HEARTBEAT, "Counterpart has not replied to the TestRequest 'HeartBtExt Timeout'"));
            break run;
        }
    }

    public void reset()
    {
        lastResetTime = System.currentTimeMillis();
    }

    public void halt()
    {
        running = false;
        this.interrupt();
    }

    private final Session session;
    private final int interval;
    /**
     * Volatile because reset and halt write these from other threads.
     */
    private volatile long lastResetTime = 0;
    private volatile boolean running = true;

}
