/*
 * Timer task that asks the session to run a resend request for the sequence range and count fixed
 * at construction. If that throws, the session is force-detached with code 8, keeping the cause
 * and its message.
 */
package com.ralderen.ulfix;

import java.util.TimerTask;

public class TaskResendRequest extends TimerTask {

	TaskResendRequest(Session session, int beginSeqNo, int endSeqNo, int seqCount) {
		this.session = session;
		this.beginSeqNo = beginSeqNo;
		this.endSeqNo = endSeqNo;
		this.seqCount = seqCount;
	}
	
	@Override
	public void run() {
		try {
			session.runResendRequest(beginSeqNo, endSeqNo, seqCount);
		} catch (SessionException e) {
			session.forceDetach(new SessionException(8, "Unable to send a resend request - " + e.getMessage(), e));
		}		
	}	
	
	private final Session session;
	private final int beginSeqNo;
	private final int endSeqNo;
	private final int seqCount;
}
