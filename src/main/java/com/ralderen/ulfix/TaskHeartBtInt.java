/*
 * Background thread that makes the session send a heartbeat once heartBtInt milliseconds pass
 * since the last reset call. Other code calls reset to postpone it and halt to end the loop, and a
 * failed send force-detaches the session with code 7.
 */
package com.ralderen.ulfix;

public class TaskHeartBtInt extends Thread {
	
	TaskHeartBtInt(Session session, int heartBtInt) {
		super("HeartbeatInt");
		this.session = session;
		this.heartBtInt = heartBtInt;
	}
	
	@Override
	public void run() {
		reset();
		while (running) {			
			// Milliseconds left before a heartbeat is due; e.g. heartBtInt 30000 with the last
			// reset 10000 ms ago gives a 20000 ms sleep.
			final int timeout = (int)(heartBtInt + (lastReset - System.currentTimeMillis()));
			try {
				if (timeout > 0) {
					sleep(timeout);
				} else {
					if (session.isLogged())
						try {
							session.sendHeartbeat(null);
						} catch (SessionException e) {
							session.forceDetach(new SessionException(7, "Unable to send a heartbeat message - " + e.getMessage(), e));
							running = false;
						}
				}
			} catch (InterruptedException ignore) {
				//Ignored
			}
		}
	}
	
	public void reset() {
		lastReset = System.currentTimeMillis();
	}	
	
	public void halt() {
		running = false;		
		// The interrupt wakes a pending sleep so the loop sees running is false without waiting
		// out the interval.
		this.interrupt();
	}

	private final Session session;
	private final int heartBtInt;
	private volatile long lastReset = 0;
	private volatile boolean running = true;
	
};
