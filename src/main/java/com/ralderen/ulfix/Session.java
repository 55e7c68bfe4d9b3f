/*
 * Runs one FIX protocol session over a Transport. Incoming bytes are split into fields and built
 * into header, body and trailer lists. Each complete message is checked (checksum, CompIDs,
 * BeginString, sending times) and matched against the persisted incoming sequence number, then
 * either handled as an admin message or passed to the MessageListener. Outgoing messages take
 * their sequence number from Persistence, are stored so they can be resent, and are written to the
 * transport. Gap recovery is tracked through resendTriggerSeqNum, the lost-range iterator and
 * chunked resend requests. init must be called before attachInitiator or attachAcceptor, which
 * runs the read loop on the calling thread until the session is detached.
 */
package com.ralderen.ulfix;

import com.ralderen.engines.persistence.PersistenceException;
import com.ralderen.fixengine2.UTCTime;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;

/**
 * send is synchronized, and the resend flags are volatile, because timer tasks created here call
 * back into the session from their own threads.
 */
public class Session implements SessionInterface {

	private String beginString = null;
	/**
	 * HeartBtInt sent in our logon, in seconds; an acceptor configured with -1 adopts the peer's
	 * value in handleLogon.
	 */
	private int heartBtInt = 30;
	private String senderCompID = null;

	private String targetCompID = null;
	private boolean loggedIn = false;
	/**
	 * Starts true and becomes false only in runSession, so forceDetach does its work at most once
	 * per attachment.
	 */
	private boolean detached = true;
	/**
	 * Cleared by sendLogon; while true, an incoming logon is answered with our own logon.
	 */
	private boolean logonPending = true;

	/**
	 * When true, an incoming logout gets a logout in reply; sendLogout clears it so the peer's
	 * answer to our own logout is not answered again.
	 */
	private boolean replyLogout = false;
	/**
	 * True only while resendMessage runs; send() still numbers and stores messages then but does
	 * not write them, and runResendRequest skips its request.
	 */
	private volatile boolean resending = false;
	private char role; // Acceptor or Initiator
	private static final char INITIATOR = 'I';
	private static final char ACCEPTOR = 'A';

	/**
	 * Initial receive buffer size; runSession lets it grow up to maxReceivedMessageSize.
	 */
	private static final int BUFFER_CAPACITY = 32 * 1024;
	private static final int DEFAULT_MAX_MESSAGE_SIZE = 512 * 1024; // 512 Kb
	private int maxReceivedMessageSize = DEFAULT_MAX_MESSAGE_SIZE;
	private TaskHeartBtInt heartBtIntTask = null;
	private TaskHeartBtExt heartBtExtTask = null;
	private Timer resendTimer = null;
	
	/**
	 * HeartBtInt read from the peer's logon; the incoming-silence timer uses it plus
	 * heartBtExtMargin, e.g. 30 + 5 gives 35000 ms.
	 */
	private int remoteHeartBtInt;
	private int heartBtExtMargin; // seconds

	/**
	 * TestReqID used in test requests sent after logon and after serving a resend request.
	 */
	private String testReqID = "synchronized?";
	private int testRequestsBeforeDisconnect = 1;

	private Persistence persistence = null;
	
	/**
	 * Tag sets used by runSession to route each decoded field into the header or trailer; anything
	 * else goes to the body.
	 */
	private HashSet headerTags = new HashSet();
	private HashSet trailerTags = new HashSet();
	private Set optionalRejectTags = new HashSet();
	private HashSet nonPersistentMessages = new HashSet();
	private HashSet ignorePossDupMessages = new HashSet();
	private boolean ignorePossResendMessages = false;
	/**
	 * Always merged into headerTags by init, whatever set the caller supplies.
	 */
	private Tag[] standardHeaderTags = { Tag.BEGINSTRING, Tag.BODYLENGTH, Tag.MSGTYPE, Tag.SENDERCOMPID, Tag.TARGETCOMPID, Tag.MSGSEQNUM, Tag.SENDINGTIME, Tag.POSSDUPFLAG,
			Tag.POSSRESEND, Tag.ORIGSENDINGTIME };
	private Tag[] standardTrailerTags = { Tag.CHECKSUM };
	private boolean adminSubId = false;
	/**
	 * EndSeqNo used for open-ended resend requests; 0 is taken by handleResendRequest as up to the
	 * last message sent.
	 */
	private int resendLastSeqNum = 0;
	private boolean checkMessageIntegrity = true;
	private boolean checkCompId = false;
	private boolean checkVersion = false;
	/**
	 * Maximum allowed gap between local time and SendingTime, compared with differences of
	 * UTCTime.getTime(); 0 disables the check.
	 */
	private long checkSendingTime = 0;
	private long checkOrigSendingTime = 0;
	private boolean checkChecksum = false;
	/**
	 * When true, encode adds highestCommittedSeqNum as LastMsgSeqNumProcessed to every outgoing
	 * message.
	 */
	private boolean lastMsgSeqNumProceed = false;
	private boolean nextExpectedMsgSeqNumFlag = false; 
	private int resendDelayTime = 0;
	private boolean sendTestRequestAfterLogon = true;
	private boolean sendTestRequestAfterResend = true;
	private ResendRequestHistory outgoingResendRequests;
	private ResendRequestHistory incomingResendRequests;
	private int maxRepeatedResendRequests = 100;
	private Authenticator authenticator = null;
	/**
	 * MsgSeqNum of the message that revealed a gap; -1 means no gap recovery in progress, and
	 * moving the incoming counter past it ends recovery.
	 */
	private volatile int resendTriggerSeqNum = -1;
	/**
	 * Last sequence number of the current chunk when sendResendRequest had to split a request; -1
	 * when the request was not split.
	 */
	private volatile int resendChunkEnd = -1;
	/**
	 * EndSeqNo of the full range wanted, so the next chunk can be requested once resendChunkEnd is
	 * reached.
	 */
	private volatile int resendEndSeqNum = -1;
	private long resendRequestTime = -1;
	/**
	 * Minimum wait between repeated resend requests in ms; a negative value is replaced at logon
	 * by half the peer's heartbeat interval.
	 */
	private long minResendRequestInterval = -1; // millis
	/**
	 * Largest number of messages asked for in one resend request; 0 or less means no chunking.
	 */
	private int maxMessagesToRequest = -1;
	/**
	 * Outgoing MsgSeqNum of the logon sent as initiator, -1 otherwise; a session reject whose
	 * RefSeqNum equals it ends the session.
	 */
	private int logonSeqNum;
	private boolean firstMessage = true;
	private int logonTimeOut = 0;
	private String lastMsgType = null;
	private int connectionAttempts = 0;
	private int maxConnectionAttempts = -1;
	/**
	 * Highest incoming MsgSeqNum seen, loaded from persistence at attach time and raised after
	 * each parsed message when lastMsgSeqNumProceed is on.
	 */
	private int highestCommittedSeqNum = -1;
	/**
	 * Null disables resetting; either constant below enables a persistence reset at logon, and
	 * only the flag variant also sets ResetSeqNumFlag in our logon.
	 */
	private String resetMode = null;
	public static final String RESET_MODE_ATLOGIN = "resetseqnoatlogin";
	public static final String RESET_MODE_ATLOGIN_FLAG = "resetseqnoandflagatlogin";
	
	/**
	 * Shared with messageFactory; the setters at the end of the class change it, and send and
	 * encode copy its values onto each Message.
	 */
	public final MessageParameters messageParameters = new MessageParameters();
	private MessageFactory messageFactory = new MessageFactory(messageParameters);
	private PersistenceFactory persistenceFactory = new PersistenceFactory();
	private MessageListener messageListener = null;
	
	/**
	 * By default every optional tag is written into session rejects;
	 * setOptionalTagSetOfRejectMessages can narrow this.
	 */
	public Session() {
		this.optionalRejectTags.add(Tag.REFTAGID);
		this.optionalRejectTags.add(Tag.REFMSGTYPE);
		this.optionalRejectTags.add(Tag.SESSIONREJECTREASON);
		this.optionalRejectTags.add(Tag.TEXT);
	}

	/**
	 * The header and trailer sets passed in are kept as given and receive the standard tags in
	 * place; a null set keeps the default empty one.
	 */
	public void init(String beginString, String senderCompID, String targetCompID, int heartBtInt, int heartBtExtMargin, HashSet headerTags, HashSet trailerTags,
			MessageListener messageListener, Persistence persistence) {
		this.beginString = beginString;
		this.senderCompID = senderCompID;
		this.targetCompID = targetCompID;
		this.heartBtInt = heartBtInt;
		this.heartBtExtMargin = heartBtExtMargin;
		this.messageListener = messageListener;

		this.persistence = persistence;
		if (headerTags != null)
			this.headerTags = headerTags;
		for (int i = 0; i < this.standardHeaderTags.length; i++) {
			this.headerTags.add(this.standardHeaderTags[i]);
		}

		if (trailerTags != null)
			this.trailerTags = trailerTags;
		for (int i = 0; i < this.standardTrailerTags.length; i++)
			this.trailerTags.add(this.standardTrailerTags[i]);

	}

	/**
	 * MsgType values listed here are stored as null on send, so resendMessage replaces them with a
	 * gap fill instead of resending them.
	 */
	public void setNonPersistentMessages(HashSet nonPersistentMessages) {
		this.nonPersistentMessages = nonPersistentMessages;
	}

	/**
	 * MsgType values whose PossDupFlag=Y copies are committed but not delivered to the listener;
	 * null disables this.
	 */
	public void setIgnorePossDupFlagedMessages(HashSet ignorePossDupMessages) {
		this.ignorePossDupMessages = ignorePossDupMessages;
	}

	/**
	 * When true, every admin message sent gets TargetSubID=ADMIN.
	 */
	public void setADMINSubId(boolean adminSubId) {
		this.adminSubId = adminSubId;
	}
	
	public void setLastMsgSeqNumForResendRequest(int resendLastSeqNum) {
		this.resendLastSeqNum = resendLastSeqNum;
	}
	
	public void setCheckMessageIntegrity(boolean checkMessageIntegrity) {
		this.checkMessageIntegrity = checkMessageIntegrity;
	}
	
	public void setCheckCompId(boolean checkCompId) {
		this.checkCompId = checkCompId;
	}

	public void setCheckVersion(boolean checkVersion) {
		this.checkVersion = checkVersion;
	}
	
	public void setCheckSendingTime(long checkSendingTime) {
		this.checkSendingTime = checkSendingTime;
	}

	
	public void setCheckOrigSendingTime(long checkOrigSendingTime) {
		this.checkOrigSendingTime = checkOrigSendingTime;
	}
	
	public void setCheckChecksum(boolean checkChecksum) {
		this.checkChecksum = checkChecksum;
	}

	public void setLastMsgSeqNumProceed(boolean lastMsgSeqNumProceed) {
		this.lastMsgSeqNumProceed = lastMsgSeqNumProceed;
	}

	/**
	 * Pause in ms between two resent messages in resendMessage; 0 means no pause.
	 */
	public void setResendDelayTime(int resendDelayTime) {
		this.resendDelayTime = resendDelayTime;
	}
	
	/**
	 * In bytes; read only when runSession builds its buffer, so a change applies from the next
	 * attach.
	 */
	public void setMaxReceivedMessageSize(int maxReceivedMessageSize) {
		this.maxReceivedMessageSize  = maxReceivedMessageSize;
	}

	/**
	 * Whether an initiator's logon carries NextExpectedMsgSeqNum, which runSession then sends only
	 * when no lost ranges exist.
	 */
	public void setNextExpectedMsgSeqNum(boolean nextExpectedMsgSeqNumFlag) {
		this.nextExpectedMsgSeqNumFlag = nextExpectedMsgSeqNumFlag;
	}
	
	
	public void setTestReqID(String testReqID) {
		this.testReqID  = testReqID;
	}
	
	/**
	 * 0 means a repeated request is sent on every out-of-sequence message; a negative value is
	 * replaced at logon.
	 */
	public void setMinimumTimeToWaitBeforeResendingResendRequest(int minResendRequestInterval) {
		this.minResendRequestInterval  = minResendRequestInterval;
	}
	
	public void setMaximumNumberOfMessagesToRequest(int maxMessagesToRequest) {
		this.maxMessagesToRequest  = maxMessagesToRequest;
	}

	/**
	 * A null set is ignored so sendReject always has a set to consult.
	 */
	public void setOptionalTagSetOfRejectMessages(Set optionalRejectTags) {
		if (optionalRejectTags != null)
			this.optionalRejectTags = optionalRejectTags;
	}

	public void setMaximumNumberOfRepeatedResendRequests(int maxRepeatedResendRequests) {
		this.maxRepeatedResendRequests = maxRepeatedResendRequests;
	}

	public void setAuthenticator(Authenticator authenticator) {
		this.authenticator = authenticator;
	}

	/**
	 * Length field list no more needed
	 */
	@Deprecated
	public void setLengthFieldList(HashSet set) {
	}

	public void setNumberOfTestRequestsBeforeDisconnecting(int testRequestsBeforeDisconnect) {
		this.testRequestsBeforeDisconnect = testRequestsBeforeDisconnect;
	}
	
	public int getNumberOfTestRequestsBeforeDisconnecting() {
		return testRequestsBeforeDisconnect;
	}

	/**
	 * Builds a one-field list with the current UTC time; encode takes it as the SendingTime to
	 * stamp on a message.
	 */
	public FieldList getSendingTime() {
		FieldList body = new FieldList();
		body.add(Tag.SENDINGTIME, new UTCTime());
		return body;
	}

	/**
	 * Copies the SendingTime of the given list into a new OrigSendingTime field, used when
	 * building PossDup resends and gap fills.
	 */
	public FieldList getOrigSendingTime(FieldList list) {
		FieldList body = new FieldList();
		body.add(Tag.ORIGSENDINGTIME, list.getUTCTime(Tag.SENDINGTIME));
		return body;
	}

	public HashSet getNonPersistentMessages() {
		return this.nonPersistentMessages;
	}

	/**
	 * Marks the message's MsgSeqNum as committed; uncommitted numbers are what buildLostRanges
	 * turns into lost ranges at the next logon.
	 */
	public void commitMsg(IncomingMessage msg) throws SessionException {
		commitIncomingMsgSeqNum(msg.getHeader().getInt(Tag.MSGSEQNUM));
	}

	/**
	 * Every persistence call below routes failures to handlePersistenceError, which detaches the
	 * session and throws.
	 */
	public void commitIncomingMsgSeqNum(int seqNum) throws SessionException {
		try {
			persistence.commitIncomingMessage(seqNum);
		} catch (PersistenceException e) {
			handlePersistenceError(e);
		}
	}

	public void resetIncomingMsgSeqNum(int seqNum) throws SessionException {
		try {
			persistence.resetIncomingMsgSeqNum(seqNum);
		} catch (PersistenceException e) {
			handlePersistenceError(e);
		}
	}
	
	public void resetOutgoingMsgSeqNum(int seqNum) throws SessionException {
		try {
			persistence.resetOutgoingMsgSeqNum(seqNum);
		} catch (PersistenceException e) {
			handlePersistenceError(e);
		}
	}

	/**
	 * The transport field is set by runSession and nulled by closeTransport, so this is false
	 * after any detach.
	 */
	public boolean isConnected() {
		return this.transport != null;
	}

	public boolean isLogged() {
		return this.loggedIn;
	}

	/**
	 * Blocks the calling thread in the read loop until the session detaches; the role decides
	 * whether our logon is sent first.
	 */
	public void attachInitiator(Transport transport) {
		role = INITIATOR;
		runSession(transport);
	}

	public void attachAcceptor(Transport transport) {
		role = ACCEPTOR;
		runSession(transport);
	}

	/**
	 * Clears logon flags and stops both heartbeat timers, leaving persisted sequence numbers
	 * untouched.
	 */
	private void resetState() {
		loggedIn = false;
		logonPending = true;
		replyLogout = false;
		firstMessage = true;

		stopHeartBtInt();
		stopHeartBtExt();
	}

	private Transport transport = null;

	private void closeTransport() {
		if (transport != null) {
			transport.close();
			transport = null;
		}
	}

	/**
	 * The detached check makes repeated calls harmless; cause is null for a normal logout, and
	 * listener errors are only printed so the transport is still closed.
	 */
	public void forceDetach(SessionException cause) {
		if (!detached) {
			detached = true;
			resetState();
			closeTransport();
			try {
				messageListener.onSessionDisconnection(cause);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * No-op hooks that receive each encoded outgoing message and each raw received message before
	 * it is treated; subclasses may override them.
	 */
	public void notifySend(final byte[] msg, final int offset, final int length) {

	}

	public void notifyRecv(final byte[] msg, final int offset, final int length) {

	}

	/**
	 * LastMsgSeqNumProcessed is passed as -1 unless lastMsgSeqNumProceed is on; seqNum and the
	 * SendingTime list come from the caller, so resends can reuse old numbers.
	 */
	public byte[] encode(OutgoingMessage msg, FieldList utcList, int seqNum) throws SessionException {
		int lastMsgSeqNumProcessed = -1;
		if (lastMsgSeqNumProceed)
			lastMsgSeqNumProcessed = highestCommittedSeqNum;
		if (msg instanceof Message)
		{
			((Message)msg).setBodyLengthFormat(messageParameters.bodyLengthFormat);
			((Message)msg).definePossDupFlag(messageParameters.alwaysDefinePossDupFlag);
			((Message)msg).sortHeaderAndTrailerTags(messageParameters.sortHeaderAndTrailerTags);
			((Message)msg).applyMillis(messageParameters.useMillis);
		}
		return msg.encode(getBeginString(), getSenderCompID(), getTargetCompID(), utcList, seqNum, lastMsgSeqNumProcessed);
	}

	/**
	 * Sequence number read, store and write happen together under the session lock so concurrent
	 * senders cannot take the same number.
	 */
	public synchronized void send(OutgoingMessage msg) throws SessionException {
		if (msg instanceof Message)
		{
			((Message)msg).setBodyLengthFormat(messageParameters.bodyLengthFormat);
			((Message)msg).definePossDupFlag(messageParameters.alwaysDefinePossDupFlag);
			((Message)msg).sortHeaderAndTrailerTags(messageParameters.sortHeaderAndTrailerTags);
			((Message)msg).applyMillis(messageParameters.useMillis);
		}
		
		if (this.adminSubId && msg.isAdminMsgType()) {
			msg.getHeader().add(Tag.TARGETSUBID, "ADMIN");
		}
		// Read before encoding; putOutgoingMessage then stores the bytes and moves the counter to
		// seqNum + 1.
		int seqNum = getOutgoingMsgSeqNum();

		byte[] endMsg = encode(msg, getSendingTime(), seqNum);
		// Every send takes a sequence number, but only resendable, persistable messages keep their
		// bytes; the null entry makes resendMessage emit a gap fill for that number.
		if (msg.isRequestResendable() && !(this.nonPersistentMessages.contains(msg.getMsgType())) && allowPersist(msg)) {
			putOutgoingMessage(seqNum, endMsg);
		} else {
			putOutgoingMessage(seqNum, null);
		}

		try {
			notifySend(endMsg, 0, endMsg.length);

			// Before logon only admin messages are written, and during a resend nothing new is
			// written; the message is already numbered and stored either way.
			if (!resending && (isLogged() || msg.isAdminMsgType())) {
				send(endMsg);
			}

			// Any send restarts the outgoing heartbeat countdown.
			resetHeartBtIntTimer();
		} catch (SessionException e) {
			onInfo("The message " + seqNum + " has not been sent but has been persisted - " + e.getMessage());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	// Default implementation
	public boolean allowPersist(OutgoingMessage msg) {
		return true;
	}
	
	/**
	 * Silently does nothing when no transport is attached; a write failure detaches the session
	 * before the exception is thrown.
	 */
	public void send(byte[] endMsg) throws SessionException {
		if (transport == null) {
			return;
		}
		try {
			transport.write(endMsg);
		} catch (TransportException e) {
			SessionException se = new SessionException(0, "Message sending error - " + e.getMessage(), e);
			forceDetach(se);
			throw se;
		}
	}

	public void flush() throws SessionException {
		if (transport == null) {
			return;
		}
		try {
			transport.flush();
		} catch (TransportException e) {
			SessionException se = new SessionException(0, "Transport flushing error - " + e.getMessage(), e);
			forceDetach(se);
			throw se;
		}
	}

	/**
	 * outAsChange is only called after the new value was persisted.
	 */
	public void setOutgoingMsgSeqNum(int seqNum) throws SessionException {
		try {
			persistence.setOutgoingMsgSeqNum(seqNum);
			outAsChange(seqNum);
		} catch (PersistenceException e) {
			handlePersistenceError(e);
		}
	}

	/**
	 * While recovering a gap, passing the trigger number ends recovery and tells the listener;
	 * otherwise the progress refreshes resendRequestTime. With trigger 10, setting 11
	 * synchronizes, setting 8 only restarts the throttle clock.
	 */
	public void setIncomingMsgSeqNum(int seqNum) throws SessionException {
		if (resendTriggerSeqNum > -1) {
			if (seqNum > resendTriggerSeqNum) {
				resendTriggerSeqNum = -1;
				messageListener.onSessionSynchronized();
			} else {
				resendRequestTime = System.currentTimeMillis();
			}
		}

		try {
			persistence.setIncomingMsgSeqNum(seqNum);
			inAsChange(seqNum);
		} catch (PersistenceException e) {
			handlePersistenceError(e);
		}

	}

	/**
	 * handlePersistenceError always throws, so the initial 1 is never returned.
	 */
	public int getOutgoingMsgSeqNum() throws SessionException {
		int msgSeqNum = 1;
		try {
			msgSeqNum = persistence.getOutgoingMsgSeqNum();
		} catch (PersistenceException e) {
			handlePersistenceError(e);
		}
		return msgSeqNum;
	}

	public int getIncomingMsgSeqNum() throws SessionException {
		int msgSeqNum = 1;
		try {
			msgSeqNum = persistence.getIncomingMsgSeqNum();
		} catch (PersistenceException e) {
			handlePersistenceError(e);
		}
		return msgSeqNum;
	}

	/**
	 * The counter is only advanced after the store succeeds.
	 */
	protected void putOutgoingMessage(int seqNum, byte[] message) throws SessionException {
		try {
			persistence.putOutgoingMessage(seqNum, message);
			setOutgoingMsgSeqNum(seqNum + 1);
		} catch (PersistenceException e) {
			handlePersistenceError(e);
		}
	}

	protected byte[] getOutgoingMessage(int seqNum) throws SessionException {
		try {
			return persistence.getOutgoingMessage(seqNum);
		} catch (PersistenceException e) {
			handlePersistenceError(e);
		}
		return null;

	}

	protected Integer[] getNonCommittedIncomingMsgSeqNum() throws SessionException {
		try {
			return persistence.getNonCommittedIncomingMsgSeqNum();
		} catch (PersistenceException e) {
			handlePersistenceError(e);
		}
		return null;
	}
	
	/**
	 * The fallback 0 is never reached because handlePersistenceError always throws.
	 */
	protected int getHighestCommittedIncomingMsgSeqNum() throws SessionException {
		try {
			return persistence.getHighestCommittedIncomingMsgSeqNum();
		} catch (PersistenceException e) {
			handlePersistenceError(e);
		}
		return 0;
	}

	public void reset() throws SessionException {
		try {
			persistence.reset();
		} catch (PersistenceException e) {
			handlePersistenceError(e);
		}

	}

	/**
	 * Detaches with code 6 before throwing, so callers never continue on a session whose sequence
	 * state could not be read or written.
	 */
	private void handlePersistenceError(PersistenceException e) throws SessionException {
		SessionException se = new SessionException(6, "Persistence error (" + e.getMessage() + ")! It's unsafe to continue...", e);
		forceDetach(se);
		throw se;
	}

	/**
	 * Walks the stored outgoing messages in the range; stored ones are resent with PossDupFlag=Y
	 * under their old numbers, and each run of empty entries becomes one SequenceReset-GapFill.
	 * For 5..9 with 6 and 7 empty: resend 5, gap fill numbered 6 with NewSeqNo 8, resend 8 and 9.
	 */
	public void resendMessage(int beginSeqNo, int endSeqNo) throws SessionException {
		// The thread's priority is lowered by one, not below the minimum, and restored in the
		// finally block.
		int thisThreadPrio = Thread.currentThread().getPriority();
		int tempPrio = thisThreadPrio - 1;
		Thread.currentThread().setPriority((tempPrio >= Thread.MIN_PRIORITY) ? tempPrio : Thread.MIN_PRIORITY);
		// Holds back new application sends from the wire while the old messages go out.
		resending = true;
		try {
			int gapBegin = beginSeqNo;
			for (int i = beginSeqNo; i <= endSeqNo; i++) {
				byte[] message = getOutgoingMessage(i);
				if (message == null || message.length == 0) {
					// No gap because previous message were not requestable (ie
					// non-persitent)
				} else {
					FieldList messageFields = FieldList.decode(message);
					// gapBegin trails behind i exactly when the entries since the last resend were
					// empty.
					if (gapBegin < i) {
						OutgoingMessage gap = getMessageFactory().newOutgoingMessage("4");
						gap.getHeader().add(Tag.POSSDUPFLAG, true);
						FieldList sendingTime = getSendingTime();
						gap.getHeader().add(getOrigSendingTime(sendingTime));

						gap.getBody().add(Tag.GAPFILLFLAG, true);
						gap.getBody().add(Tag.NEWSEQNO, i);
						// Encoded directly with gapBegin, so the gap fill neither takes a new
						// number nor is stored.
						byte[] endMsg = encode(gap, sendingTime, gapBegin);
						notifySend(endMsg, 0, endMsg.length);
						send(endMsg);
						flush();
					}
					// The new SendingTime list also serves as a filter below, so the stored
					// SendingTime is not copied into the resend.
					FieldList sendingTime = getSendingTime();
					OutgoingMessage resend = getMessageFactory().newOutgoingMessage(messageFields.getString(Tag.MSGTYPE));
					resend.getHeader().add(getOrigSendingTime(messageFields));
					resend.getHeader().add(Tag.POSSDUPFLAG, true);
					for (Iterator it = messageFields.iterator(); it.hasNext();) {
						Field field = (Field) it.next();
						Tag tag = field.getTag();
						// Skips fields encode writes itself and the old PossDupFlag, so the
						// rebuilt message has no duplicates.
						if (!tag.equals(Tag.BEGINSTRING) && !tag.equals(Tag.BODYLENGTH) && !tag.equals(Tag.MSGTYPE) && !tag.equals(Tag.SENDERCOMPID)
								&& !tag.equals(Tag.TARGETCOMPID) && !tag.equals(Tag.MSGSEQNUM) && !tag.equals(Tag.CHECKSUM)
								&& !tag.equals(Tag.LASTMSGSEQNUMPROCESSED) && !tag.equals(Tag.POSSDUPFLAG) && !sendingTime.exist(tag)) {

							resend.getBody().add(field);
						}
					}
					// Keeps the stored message's own MsgSeqNum rather than drawing a new one.
					byte[] endMsg = encode(resend, sendingTime, messageFields.getInt(Tag.MSGSEQNUM));
					notifySend(endMsg, 0, endMsg.length);
					send(endMsg);
					flush();
					gapBegin = i + 1;
					if (this.resendDelayTime > 0) {
						try {
							Thread.sleep(this.resendDelayTime);
						} catch (InterruptedException e) {
							onError(4, "Resend delay Interrupted!");
						}
					}
				}
			}

			// Covers empty entries at the end of the range with one gap fill whose NewSeqNo is
			// endSeqNo + 1.
			if (gapBegin <= endSeqNo) {
				OutgoingMessage gap = getMessageFactory().newOutgoingMessage("4");
				gap.getHeader().add(Tag.POSSDUPFLAG, true);
				FieldList sendingTime = getSendingTime();
				gap.getHeader().add(getOrigSendingTime(sendingTime));
				gap.getBody().add(Tag.GAPFILLFLAG, true);
				gap.getBody().add(Tag.NEWSEQNO, endSeqNo + 1);
				byte[] endMsg = encode(gap, getSendingTime(), gapBegin);
				notifySend(endMsg, 0, endMsg.length);
				send(endMsg);
				flush(); // tcp flush to ensure immediate delivery
			}
		} finally {
			resending = false;
			Thread.currentThread().setPriority(thisThreadPrio);
		}
	}

	/**
	 * Validates one parsed message, enforces sequencing and dispatches it. Validation failures
	 * become a session reject; sequence gaps trigger resend requests; a lower number without
	 * PossDup throws LowerMsgSeqNumException, which ends the session in runSession.
	 */
	protected void treatMessage(IncomingMessage msg, byte[] buffer, int offset, int len) throws LowerMsgSeqNumException, SessionException {
		if (firstMessage) {
			firstMessage = false;
			// Only the first message of an attachment is checked; anything other than a logon
			// detaches with code 9.
			if (!"A".equals(msg.getMsgType())) {
				forceDetach(new SessionException(9, "First message is not a logon"));
				return;
			}

			// An acceptor resets persistence here because it learns of the logon only now; an
			// initiator resets in runSession before sending its logon.
			if (getResetMode() != null && this.role == ACCEPTOR) {
				reset();
			}
		}
		resetHeartBtExtTimer(); // Each incoming frame resets HearBtExt timer
		cancelResendTimer(); // Each incoming frame cancels a scheduled resend request
		SessionRejectException reject = null;
		// Sums every byte before the trailing 7-byte CheckSum field (10= plus three digits plus
		// SOH), modulo 256.
		if (this.checkChecksum) {
			int computedChecksum = 0;
			// TODO - getting checksum tag position may caused error.
			for (int i = offset; i < offset + len - 7; i++)
				computedChecksum += buffer[i] & 0xFF;
			computedChecksum %= 256;
			if (computedChecksum != (msg.getTrailer().getInt(Tag.CHECKSUM)))
				reject = new IncorrectValueException(Tag.CHECKSUM, "Incorrect Checksum - Expecting: " + computedChecksum);
		}

		if (this.checkCompId && reject == null) {
			String senderCompId = msg.getHeader().getString(Tag.SENDERCOMPID);
			String targetCompId = msg.getHeader().getString(Tag.TARGETCOMPID);
			if (!senderCompId.equals(targetCompID))
				reject = new CompIDProblemException("Incorrect SenderCompID, expecting : " + targetCompID + ", received : " + senderCompId);
			else if (!targetCompId.equals(senderCompID))
				reject = new CompIDProblemException("Incorrect TargetCompID, expecting : " + senderCompID + ", received : " + targetCompId);
			// A logon with wrong CompIDs is not rejected but ends the session at once.
			if (reject != null && "A".equals(msg.getMsgType()))
			{
				onError(5, reject.getMessage());
				forceDetach(null);
				return;
			}
		}
		if (this.checkVersion && reject == null) {
			String beginString = msg.getHeader().getString(Tag.BEGINSTRING);
			if (!this.beginString.equals(beginString))
				reject = new IncorrectValueException(Tag.BEGINSTRING, "Incorrect BeginString - Expecting: " + this.beginString);
		}

		if (this.checkSendingTime > 0 && reject == null) {
			UTCTime sendingTime = msg.getHeader().getUTCTime(Tag.SENDINGTIME);
			long diff = Math.abs(new UTCTime().getTime() - sendingTime.getTime());
			if (diff > this.checkSendingTime)
				reject = new SendingTimeAccuracyProblemException(diff);
		}
		// Only PossDup messages that carry OrigSendingTime are checked.
		if (this.checkOrigSendingTime > 0 && reject == null) {
			if (msg.getHeader().exist(Tag.ORIGSENDINGTIME) && msg.getHeader().getBool(Tag.POSSDUPFLAG))
			{
				UTCTime origSendingTime = msg.getHeader().getUTCTime(Tag.ORIGSENDINGTIME);
				long diff = Math.abs(new UTCTime().getTime() - origSendingTime.getTime());
				if (diff > this.checkOrigSendingTime)
					reject = new OrigSendingTimeAccuracyProblemException(diff);
			}
		}
			

		String msgType = msg.getMsgType();

		// Check MsgSeqNum
		int expectedMsgSeqNum = getIncomingMsgSeqNum();
		int msgSeqNum = msg.getHeader().getInt(Tag.MSGSEQNUM);
		// A rejected message still uses its number when it was the expected one, so the stream
		// keeps moving; an out-of-order rejected message changes nothing.
		if (reject != null) {
			if (msgSeqNum == expectedMsgSeqNum) {
				expectedMsgSeqNum++;
				setIncomingMsgSeqNum(expectedMsgSeqNum);
				commitMsg(msg);
			}
			sendReject(msg, reject.sessionRejectReason, reject.refTagID, reject.text);
			return;
		}

		// Logon is handled entirely by handleLogon, including its own sequence checks.
		if (msgType.equals("A") ) {
			handleLogon(msg);
			return;
		} else if (msgType.equals("2") ) {
			replyLogout = true;
			handleResendRequest(msg);
		} else if (msgType.equals("4")) {
			// A SequenceReset without GapFillFlag overrides the counter regardless of MsgSeqNum
			// and drops any lost-range or gap recovery in progress.
			if (!msg.getBody().getBool(Tag.GAPFILLFLAG)) {
				handleSequenceReset(msg);
				lostRangeIterator = null;
				resendTriggerSeqNum = -1;
				return;
			}
		} else if (msgType.equals("3")) {
			// Only a reject of our own logon ends the session; other rejects fall through to
			// normal sequencing.
			if ((msg.getBody().getInt(Tag.REFSEQNUM) == logonSeqNum)) {
				onError(1, "Initiated logon rejected though a Session Level Reject (35=3) - Disconnecting...");
				forceDetach(null);
				return;
			}
		}

		if (msgSeqNum == expectedMsgSeqNum) {
			expectedMsgSeqNum++;
			setIncomingMsgSeqNum(expectedMsgSeqNum);
		} else if (msgSeqNum > expectedMsgSeqNum) {
			if (resendTriggerSeqNum == -1) {
				if (!msg.isAdminMsgType()) {
					onWarning("Applicative message received out of sequence, expecting : " + expectedMsgSeqNum + " but received : "
							+ msgSeqNum + " - Sending ResendRequest (35=2)");
				}
				resendTriggerSeqNum = msgSeqNum;
				sendResendRequest(expectedMsgSeqNum, resendLastSeqNum);

			} else
				handleOutOfSequence(msgType, expectedMsgSeqNum, msgSeqNum);
			return;
		} else {
			// During lost-range recovery a lower number is normal, but it must be the start of the
			// current range.
			if (lostRangeIterator == null) {
				if (!msg.getHeader().getBool(Tag.POSSDUPFLAG)) {
					String txt = "MsgSeqNum expected " + expectedMsgSeqNum + ", but MsgSeqNum received " + msgSeqNum;
					sendLogout(txt);
					throw new LowerMsgSeqNumException(txt);
				} else {
					// Message ignored
					onInfo("MsgSeqNum too low, expecting " + expectedMsgSeqNum + " but received " + msgSeqNum + " - Message ignored");
					return;
				}
			} else {
				if (msgSeqNum != currentLostRange.start()) {
					handleOutOfSequence(msgType, currentLostRange.start(), msgSeqNum);
					return;
				}
			}
		}
		
		// A failing integrity check still commits the message so it is not asked for again, then
		// the exception is passed on.
		try {
			if (checkMessageIntegrity) {
				msg.checkIntegrity();
			}
			else
			{
				msg.cleanMessage();
			}
		} catch (RuntimeException e) {
			commitMsg(msg);
			throw e;
		}

		// Admin messages are committed here; their counter was already advanced by the sequence
		// check.
		if (msgType.equals("2")) {
			commitMsg(msg);
			return;
		} else if (msgType.equals("5")) {
			commitMsg(msg);
			handleLogout(msg);
			return;
		} else if (msgType.equals("3") ) {
			treatReject(msg);
			commitMsg(msg);
			return;
		} else if (msgType.equals("0")) {
			handleHeartbeat();
			commitMsg(msg);
			return;
		} else if (msgType.equals("1")) {
			handleTestRequest(msg);
			commitMsg(msg);
			return;
		} else if (msgType.equals("4") && msg.getBody().getBool(Tag.GAPFILLFLAG)) {
			int newSeqNo =  msg.getBody().getInt(Tag.NEWSEQNO);
			if (newSeqNo > expectedMsgSeqNum)
				setIncomingMsgSeqNum(newSeqNo);
			for (int i = msgSeqNum; i < newSeqNo; i++)
				commitIncomingMsgSeqNum(i);
			checkLostRangeProgress(expectedMsgSeqNum, newSeqNo - 1);
			return;
		} else {
			if (msgType.equals("j")) {
				enrichBusinessMessageReject(msg);
			}
			// Ignored duplicates or resends are committed so they do not show up as lost.
			if  ( ignorePossDupMessages != null && ignorePossDupMessages.contains(msgType) && msg.getHeader().getBool(Tag.POSSDUPFLAG)) { 
				commitMsg(msg);
				return;
			}
			else if(ignorePossResendMessages && msg.getHeader().getBool(Tag.POSSRESEND)) {
				commitMsg(msg);
				return;
			}
		}

		// Unlike the admin branches, this path does not call commitMsg; range progress is still
		// advanced if the listener throws.
		try {
			messageListener.onMessage(msg);
		} catch (RuntimeException e2) {
			throw e2;
		} finally {
			checkLostRangeProgress(expectedMsgSeqNum, msgSeqNum);
		}
	}

	/**
	 * Inclusive run of lost incoming numbers whose start moves forward as messages arrive; start >
	 * end means the run is done.
	 */
	private class Range {
		private int start;
		private final int end;

		public Range(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public int start() {
			return start;
		}

		public int end() {
			return end;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public boolean isEmpty() {
			return start > end;
		}
	}

	/**
	 * Non-null only while lost ranges built at logon are being requested one by one;
	 * currentLostRange is the run last asked for.
	 */
	private Iterator lostRangeIterator = null;
	private Range currentLostRange = null;

	/**
	 * Groups uncommitted numbers into consecutive runs, also cutting a run at maxMessagesToRequest
	 * messages. For [3,4,5,9,10] with no limit: 3-5 and 9-10; with a limit of 2: 3-4, 5-5 and
	 * 9-10.
	 */
	private Iterator buildLostRanges() throws SessionException {
		List ranges = new ArrayList();
		Integer[] lost = getNonCommittedIncomingMsgSeqNum();
		if (lost.length == 0)
			return ranges.iterator();

		int firstInRange = lost[0];
		int previousInRange = firstInRange;

		for (int i = 1; i < lost.length; i++) {
			int nextInRange = lost[i];
			if ((nextInRange != previousInRange + 1) || (this.maxMessagesToRequest > 0 && nextInRange - firstInRange == this.maxMessagesToRequest)) {
				ranges.add(new Range(firstInRange, previousInRange));
				firstInRange = nextInRange;
			}
			previousInRange = nextInRange;
		}
		ranges.add(new Range(firstInRange, previousInRange));
		return ranges.iterator();
	}

	/**
	 * With lost ranges, advances the current range past seqNum; when it empties, asks for the next
	 * one, or after the last asks for everything from expectedMsgSeqNum on. Without them, a
	 * chunked request continues: with chunks of 100 toward 500, reaching 100 asks 101..500, which
	 * sendResendRequest cuts to 101..200.
	 */
	private void checkLostRangeProgress(int expectedMsgSeqNum, int seqNum) throws SessionException {
		if (lostRangeIterator != null) {
			currentLostRange.setStart(seqNum + 1);
			if (currentLostRange.isEmpty()) {
				if (lostRangeIterator.hasNext()) {
					currentLostRange = (Range) lostRangeIterator.next();
					sendResendRequest(currentLostRange.start(), currentLostRange.end());
				} else {
					lostRangeIterator = null;
					onDebug("End retrieving previously lost messages");
					sendResendRequest(expectedMsgSeqNum, resendLastSeqNum);
				}
			}
		} else {
			if (resendTriggerSeqNum > 0 && resendChunkEnd > 0 && seqNum >= resendChunkEnd) {
				sendResendRequest(seqNum + 1, resendEndSeqNum);
			}
		}
	}

	/**
	 * Another resend request arriving out of order is dropped silently; other messages may repeat
	 * the pending request once minResendRequestInterval has passed since the last request or
	 * progress.
	 */
	private void handleOutOfSequence(String msgType, int expectedMsgSeqNum, int msgSeqNum) throws SessionException {
		if (msgType.equals("2")) {
			return;
		}
		onInfo("Message received out of sequence, expecting " + expectedMsgSeqNum + " but received " + msgSeqNum + ", but resend request target not achieved yet - Message ignored");
		if (this.minResendRequestInterval <= 0 || (this.minResendRequestInterval > 0 && System.currentTimeMillis() - resendRequestTime > this.minResendRequestInterval)) {
			onWarning("Resent message expected - Resend requests resent");
			if (lostRangeIterator != null)
				sendResendRequest(currentLostRange.start(), currentLostRange.end());
			else
				sendResendRequest(expectedMsgSeqNum, resendLastSeqNum);
		}
	}

	public void setSendTestRequestAfterLogon(boolean sendTestRequestAfterLogon) {
		this.sendTestRequestAfterLogon  = sendTestRequestAfterLogon;
	}

	public void setSendTestRequestAfterResend(boolean sendTestRequestAfterResend) {
		this.sendTestRequestAfterResend  = sendTestRequestAfterResend;
	}
	
	/**
	 * Authenticates, adopts the peer's heartbeat, optionally resets persistence, replies with our
	 * logon if still pending, starts timers, and then either confirms sync, starts lost-range
	 * recovery, requests a gap, or ends the session when the number is too low.
	 */
	private void handleLogon(IncomingMessage msg) throws LowerMsgSeqNumException, SessionException {
		if (authenticator != null) {
			String username = null;
			String password = null;
			String securityUrl = null;
			if (msg.getBody().exist(Tag.USERNAME)) {
				username = msg.getBody().getString(Tag.USERNAME);
			}
			if (msg.getBody().exist(Tag.PASSWORD)) {
				password = msg.getBody().getString(Tag.PASSWORD);
			}
			if (msg.getBody().exist(Tag.RAWDATA)) {
				securityUrl = msg.getBody().getString(Tag.RAWDATA);
			}
			boolean identified = authenticator.check(username, password, securityUrl);
			if (!identified) {
				// Only in the initiator role are a reject and a logout sent before the exception;
				// in both roles the SessionException ends the session in runSession.
				if (this.role == INITIATOR) {
					sendReject(msg, 5, Tag.PASSWORD, "Unknown username/password");
					sendLogout("Unknown username/password");
				}
				throw new SessionException(9, "Unknown username/password");
			}
		}

		// Set HeartBtInt after checking authentication
		remoteHeartBtInt = msg.getBody().getInt(Tag.HEARTBTINT);
		// Default throttle is half the peer's heartbeat in ms: 30 s gives 15000 ms.
		if (this.minResendRequestInterval < 0)
			this.minResendRequestInterval = this.remoteHeartBtInt*500;
		if (this.role == ACCEPTOR && heartBtInt == -1) {
			heartBtInt = remoteHeartBtInt;
		}

		boolean resetSeqNumASAP = false;
		// Reset happens only before our own logon was sent, so our reply can echo ResetSeqNumFlag.
		if (logonPending && ("resetseqnoandflagatlogin".equals(getResetMode()) || msg.getBody().getBool(Tag.RESETSEQNUMFLAG))) {
			resetSeqNumASAP = true;
			reset();

		}

		int expectedMsgSeqNum = getIncomingMsgSeqNum();
		int msgSeqNum = msg.getHeader().getInt(Tag.MSGSEQNUM);

		// Lost ranges are rebuilt from persistence; the logon is committed at once only when its
		// number matches and nothing is lost.
		lostRangeIterator = buildLostRanges();

		if (msgSeqNum == expectedMsgSeqNum && !lostRangeIterator.hasNext()) {
			setIncomingMsgSeqNum(expectedMsgSeqNum + 1);
			commitMsg(msg);
		}

		boolean nextExpectedSeqNumFlag = this.nextExpectedMsgSeqNumFlag;

		int currentOutgoingSeqNum = getOutgoingMsgSeqNum();

		int nextExpectedMsgSeqNum = -1;
		
		if (msg.getBody().exist(Tag.NEXTEXPECTEDMSGSEQNUM))
			nextExpectedMsgSeqNum  = msg.getBody().getInt(Tag.NEXTEXPECTEDMSGSEQNUM);

		if (logonPending) {

			// Our reply carries NextExpectedMsgSeqNum only when nothing is lost and the peer sent
			// one itself.
			nextExpectedSeqNumFlag = (lostRangeIterator.hasNext() ? false : (nextExpectedMsgSeqNum > 0) );
			sendLogon(nextExpectedSeqNumFlag, resetSeqNumASAP);
		}

		// Re-armed so that a later logon on the same connection is answered again.
		logonPending = true;
		replyLogout = true;

		loggedIn = true;

		boolean testRequest1Sent = false;
		
		// The peer expects fewer messages than we sent: with NextExpectedMsgSeqNum 8 and our next
		// number 12, messages 8 to 11 are resent.
		if (nextExpectedMsgSeqNum > 0 && nextExpectedMsgSeqNum < currentOutgoingSeqNum) {
			resendMessage(nextExpectedMsgSeqNum, getOutgoingMsgSeqNum()-1);
			if (this.sendTestRequestAfterResend) {
				sendTestRequest(this.testReqID); // send test request so we know that other party has received resend (if HB is not enough)
				testRequest1Sent = true;
			}
		}

		startHeartBtIntTimer();
		startHeartBtExtTimer();

		// A logon at or above the expected number reaches the listener; lost ranges found earlier
		// are then requested first, using the logon's number as trigger.
		if (msgSeqNum >= expectedMsgSeqNum) {
			messageListener.onLogonMessage(msg);

			if (lostRangeIterator.hasNext()) {
				resendTriggerSeqNum = msgSeqNum;
				currentLostRange = (Range) lostRangeIterator.next();
				onDebug("Start retrieving previously lost messages from " + currentLostRange.start() + " to " + currentLostRange.end());
				sendResendRequest(currentLostRange.start(), currentLostRange.end());
				return;
			} else {
				if (msgSeqNum == expectedMsgSeqNum)
					messageListener.onSessionSynchronized();
			}
			lostRangeIterator = null;
		}

		if (msgSeqNum == expectedMsgSeqNum) {

			// Skipped when a test request already followed the resend above.
			if (this.sendTestRequestAfterLogon && this.role == INITIATOR && !testRequest1Sent) {
				sendTestRequest(this.testReqID); // send test request so
													// we know that
													// other party has
													// received
													// resend (if HB is
													// not enough)
			}

		} else if (msgSeqNum > expectedMsgSeqNum) {
			// An acceptor waits one second through a timer before requesting, and skips it when a
			// reset mode is set; an initiator requests right away.
			if (nextExpectedSeqNumFlag == false) {
				if (this.role == ACCEPTOR) {
					if (this.getResetMode() != null)
						// Resend request has been set from LOGON send side
						;
					else
						scheduleResendRequest(expectedMsgSeqNum, msgSeqNum, resendLastSeqNum);
				} else
				{
					resendTriggerSeqNum = msgSeqNum;
					sendResendRequest(expectedMsgSeqNum, resendLastSeqNum);
				}
			}
		} else {
			// A logon numbered below expectation cannot be recovered, so the session logs out and
			// ends.
			String txt = "MsgSeqNum expected " + expectedMsgSeqNum + ", but MsgSeqNum received " + msgSeqNum;
			sendLogout(txt);
			throw new LowerMsgSeqNumException(txt);
		}

	}

	/**
	 * Answers only a logout we did not start, then detaches with no error cause.
	 */
	private void handleLogout(IncomingMessage msg) throws SessionException {
		if (replyLogout) {
			sendLogout("Replying to logout");
		}
		messageListener.onLogoutMessage(msg);
		forceDetach(null);
	}

	private void handleHeartbeat() {
	}

	private void handleTestRequest(IncomingMessage msg) throws SessionException {
		sendHeartbeat(msg.getBody().getString(Tag.TESTREQID));
	}

	/**
	 * Overrides the counter directly; nothing is committed for the skipped numbers.
	 */
	private void handleSequenceReset(IncomingMessage msg) throws SessionException {
		int newSeqNo = msg.getBody().getInt(Tag.NEWSEQNO);
		resetIncomingMsgSeqNum(newSeqNo);
		inAsChange(newSeqNo);
	}

	/**
	 * Hook for subclasses; the message is committed after it returns.
	 */
	protected void treatReject(IncomingMessage msg) {
	}

	/**
	 * Fills a missing BusinessRejectRefID from our stored message named by RefSeqNum, picking the
	 * ID tag for its RefMsgType from mapMsgTypeID; for RefMsgType D that is the stored ClOrdID.
	 * Any lookup that fails leaves the message unchanged.
	 */
	protected void enrichBusinessMessageReject(IncomingMessage msg) {
		if (!msg.getBody().exist(Tag.BUSINESSREJECTREFID) && msg.getBody().exist(Tag.REFSEQNUM)) {
			int refSeqNum = msg.getBody().getInt(Tag.REFSEQNUM);
			Tag tag = null;
			byte[] orig;
			try {
				orig = persistence.getOutgoingMessage(refSeqNum);
			} catch (PersistenceException e1) {
				return;
			}
			if (orig == null)
				return;
			tag = (Tag) mapMsgTypeID.get(msg.getBody().getString(Tag.REFMSGTYPE));
			if (tag == null)
				return;

			FieldList origFieldList = FieldList.decode(orig);
			String origValue = null;
			if (origFieldList.exist(tag)) {
				origValue = origFieldList.getString(tag);
			}
			if (origValue != null)
				msg.getBody().add(new Field(Tag.BUSINESSREJECTREFID, origValue));

		}
	}

	/**
	 * Maps a MsgType to the field that identifies that message, used by
	 * enrichBusinessMessageReject.
	 */
	protected static final HashMap mapMsgTypeID = new HashMap();

	static {
		mapMsgTypeID.put("8", Tag.EXECID);
		mapMsgTypeID.put("D", Tag.CLORDID);
		mapMsgTypeID.put("E", Tag.LISTID);
		mapMsgTypeID.put("F", Tag.CLORDID);
		mapMsgTypeID.put("G", Tag.CLORDID);
		mapMsgTypeID.put("H", Tag.CLORDID);
		mapMsgTypeID.put("J", Tag.ALLOCID);
		mapMsgTypeID.put("K", Tag.LISTID);
		mapMsgTypeID.put("L", Tag.LISTID);
		mapMsgTypeID.put("D", Tag.CLORDID);
		mapMsgTypeID.put("M", Tag.LISTID);
		mapMsgTypeID.put("R", Tag.QUOTEREQID);
		mapMsgTypeID.put("S", Tag.QUOTEID);
		mapMsgTypeID.put("V", Tag.MDREQID);
		mapMsgTypeID.put("Z", Tag.QUOTEID);
		mapMsgTypeID.put("c", Tag.SECURITYREQID);
		mapMsgTypeID.put("e", Tag.SECURITYSTATUSREQID);
		mapMsgTypeID.put("g", Tag.TRADSESREQID);
		mapMsgTypeID.put("i", Tag.QUOTEID);
		mapMsgTypeID.put("k", Tag.CLIENTBIDID);
		mapMsgTypeID.put("m", Tag.LISTID);
		mapMsgTypeID.put("AB", Tag.CLORDID);
		mapMsgTypeID.put("AC", Tag.CLORDID);

	}

	/**
	 * Checks and clamps the requested range against our next outgoing number, then resends it.
	 * With next number 20: 5..0 becomes 5..19, 5..30 becomes 5..19, 25..0 is rejected.
	 */
	private void handleResendRequest(IncomingMessage msg) throws SessionException {

		int beginSeqNo = msg.getBody().getInt(Tag.BEGINSEQNO);
		int endSeqNo = msg.getBody().getInt(Tag.ENDSEQNO);

		int lastMsgSeqNo = getOutgoingMsgSeqNum();

		// Repeated requests for the same BeginSeqNo are treated as an infinite loop
		incomingResendRequests.add(beginSeqNo);

		// Ends the session with code 8 after too many requests starting at the same BeginSeqNo.
		if (incomingResendRequests.getRepeatCount() > maxRepeatedResendRequests) {
			String txt = "Fixengine - Infinite loop detected: Can't retrieve message sequence number " + beginSeqNo + " - Disconnecting for safety";
			sendLogout(txt);
			forceDetach(new SessionException(8, txt));
			return;
		}

		int from = beginSeqNo;
		int to = endSeqNo;
		if (to != 0 && from > to) {
			throw new IncorrectValueException(Tag.ENDSEQNO, "EndSeqNo can't be lower than BeginSeqNo");
		}

		if (from > lastMsgSeqNo) {
			throw new IncorrectValueException(Tag.BEGINSEQNO, "BeginSeqNo is bigger than the MsgSeqNumber of the last message sent");
		}

		if (to == 0 || to >= lastMsgSeqNo) {
			to = lastMsgSeqNo - 1;
		}

		if (from < 1) {
			throw new IncorrectValueException(Tag.BEGINSEQNO, "BeginSeqNo can't be lower than 1");
		}

		if (from > to) {
			throw new IncorrectValueException(Tag.ENDSEQNO, "EndSeqNo can't be lower than BeginSeqNo");
		}
		// Both timers are stopped so no heartbeat or silence timeout fires during a long resend,
		// then restarted from zero.
		stopHeartBtExt();
		stopHeartBtInt();
		resendMessage(from, to);
		startHeartBtExtTimer();
		startHeartBtIntTimer();
		if (this.sendTestRequestAfterResend) {
			sendTestRequest(this.testReqID); // send test request so we know
												// that other party has received
												// resend (if HB is not enough)
		}
	}

	/**
	 * NextExpectedMsgSeqNum is our current incoming counter, read from persistence.
	 */
	public OutgoingMessage getLogonMessage(boolean nextExpectedMsgSeqNum, boolean resetSeqNumFlag) throws SessionException {
		OutgoingMessage logon = getMessageFactory().newOutgoingMessage("A");
		logon.getBody().add(Tag.ENCRYPTMETHOD, 0);
		logon.getBody().add(Tag.HEARTBTINT, heartBtInt);

		if (resetSeqNumFlag) {
			logon.getBody().add(Tag.RESETSEQNUMFLAG, true);
		}

		if (nextExpectedMsgSeqNum)
			logon.getBody().add(Tag.NEXTEXPECTEDMSGSEQNUM, getIncomingMsgSeqNum());

		return logon;
	}

	/**
	 * logonPending is cleared before sending so an answering logon is not answered again.
	 */
	public void sendLogon(boolean nextExpectedMsgSeqNum, boolean resetSeqNumFlag) throws SessionException {
		logonPending = false;
		send(getLogonMessage(nextExpectedMsgSeqNum, resetSeqNumFlag));
		flush(); // tcp flush to ensure immediate delivery
	}

	public OutgoingMessage getLogoutMessage(String text) {
		OutgoingMessage logout = getMessageFactory().newOutgoingMessage("5");
		if (text != null) {
			logout.getBody().add(Tag.TEXT, text);
		}
		return logout;
	}

	/**
	 * Clearing replyLogout first keeps the peer's answering logout from being answered.
	 */
	public void sendLogout(String text) throws SessionException {
		replyLogout = false;
		send(getLogoutMessage(text));
		flush(); // tcp flush to ensure immediate delivery
	}

	public void sendHeartbeat(String testReqID) throws SessionException {
		OutgoingMessage heartbeat = getMessageFactory().newOutgoingMessage("0");
		if (testReqID != null) {
			heartbeat.getBody().add(Tag.TESTREQID, testReqID);
		}
		send(heartbeat);
		flush(); // tcp flush to ensure immediate delivery
	}

	public void sendTestRequest(String testReqId) throws SessionException {
		OutgoingMessage testRequest = getMessageFactory().newOutgoingMessage("1");
		testRequest.getBody().add(Tag.TESTREQID, testReqId);
		send(testRequest);
		flush(); // tcp flush to ensure immediate delivery
	}

	/**
	 * Routing fields are swapped so the reject goes back through the same intermediaries. The
	 * string compare makes FIX.4.4 and FIXT.1.1 count as 4.2 or later and FIX.4.0 as earlier.
	 */
	public void sendReject(final IncomingMessage prevMsg, int sessionRejectReason, Tag refTagID, String text) throws SessionException {
		OutgoingMessage reject = getMessageFactory().newOutgoingMessage("3");

		if (prevMsg.getHeader().exist(Tag.ONBEHALFOFCOMPID)) {
			reject.getHeader().add(Tag.DELIVERTOCOMPID, prevMsg.getHeader().getString(Tag.ONBEHALFOFCOMPID));
		}
		if (prevMsg.getHeader().exist(Tag.ONBEHALFOFSUBID)) {
			reject.getHeader().add(Tag.DELIVERTOSUBID, prevMsg.getHeader().getString(Tag.ONBEHALFOFSUBID));
		}
		if (prevMsg.getHeader().exist(Tag.DELIVERTOCOMPID)) {
			reject.getHeader().add(Tag.ONBEHALFOFCOMPID, prevMsg.getHeader().getString(Tag.DELIVERTOCOMPID));
		}
		if (prevMsg.getHeader().exist(Tag.DELIVERTOSUBID)) {
			reject.getHeader().add(Tag.ONBEHALFOFSUBID, prevMsg.getHeader().getString(Tag.DELIVERTOSUBID));
		}

		if (prevMsg.getHeader().exist(Tag.MSGSEQNUM)) {
			reject.getBody().add(Tag.REFSEQNUM, prevMsg.getHeader().getString(Tag.MSGSEQNUM));
		}

		if (getBeginString().compareTo("FIX.4.2") >= 0) {
			if (refTagID != null && this.optionalRejectTags.contains(Tag.REFTAGID))
				reject.getBody().add(Tag.REFTAGID, refTagID);
			if (prevMsg.getHeader().exist(Tag.MSGTYPE) && this.optionalRejectTags.contains(Tag.REFMSGTYPE)) {
				String refMsgType = prevMsg.getHeader().getString(Tag.MSGTYPE);
				if (refMsgType.length() > 0)
					reject.getBody().add(Tag.REFMSGTYPE, refMsgType);
			}
			if (this.optionalRejectTags.contains(Tag.SESSIONREJECTREASON))
				reject.getBody().add(Tag.SESSIONREJECTREASON, sessionRejectReason);
		}

		if (text != null && this.optionalRejectTags.contains(Tag.TEXT))
			reject.getBody().add(Tag.TEXT, text);

		send(reject);
		flush(); // tcp flush to ensure immediate delivery
	}

	/**
	 * Before 4.2, which has no business reject, a session reject is sent instead, carrying only
	 * RefSeqNum and the text.
	 */
	public void sendBusinessReject(final IncomingMessage prevMsg, int businessRejectReason, String text) throws SessionException {
		if (getBeginString().compareTo("FIX.4.2") < 0) {
			sendReject(prevMsg, -1, null, text);
		} else {
			OutgoingMessage reject = getMessageFactory().newOutgoingMessage("j");

			if (prevMsg.getHeader().exist(Tag.ONBEHALFOFCOMPID)) {
				reject.getHeader().add(Tag.DELIVERTOCOMPID, prevMsg.getHeader().getString(Tag.ONBEHALFOFCOMPID));
			}
			if (prevMsg.getHeader().exist(Tag.ONBEHALFOFSUBID)) {
				reject.getHeader().add(Tag.DELIVERTOSUBID, prevMsg.getHeader().getString(Tag.ONBEHALFOFSUBID));
			}
			if (prevMsg.getHeader().exist(Tag.DELIVERTOCOMPID)) {
				reject.getHeader().add(Tag.ONBEHALFOFCOMPID, prevMsg.getHeader().getString(Tag.DELIVERTOCOMPID));
			}
			if (prevMsg.getHeader().exist(Tag.DELIVERTOSUBID)) {
				reject.getHeader().add(Tag.ONBEHALFOFSUBID, prevMsg.getHeader().getString(Tag.DELIVERTOSUBID));
			}

			if (prevMsg.getHeader().exist(Tag.MSGSEQNUM)) {
				reject.getBody().add(Tag.REFSEQNUM, prevMsg.getHeader().getString(Tag.MSGSEQNUM));
			}

			if (prevMsg.getHeader().exist(Tag.MSGTYPE)) {
				String refMsgType = prevMsg.getHeader().getString(Tag.MSGTYPE);
				if (refMsgType.length() > 0)
					reject.getBody().add(Tag.REFMSGTYPE, refMsgType);
			}
			reject.getBody().add(Tag.BUSINESSREJECTREASON, businessRejectReason);
			if (text != null)
				reject.getBody().add(Tag.TEXT, text);

			send(reject);
			flush(); // tcp flush to ensure immediate delivery
		}
	}

	/**
	 * Sends a resend request unless the same BeginSeqNo has repeated too often. A limited size
	 * cuts it into chunks: 1..500 with a limit of 100 becomes 1..100 with resendChunkEnd 100. An
	 * open-ended request is cut the same way when the trigger lies beyond the limit.
	 */
	public void sendResendRequest(int beginSeqNo, int endSeqNo) throws SessionException {

		outgoingResendRequests.add(beginSeqNo);
		if (outgoingResendRequests.getRepeatCount() > maxRepeatedResendRequests) {
			String txt = "Fixengine - Infinite loop detected: Can't retrieve message sequence number " + beginSeqNo + " - Disconnecting for safety";
			sendLogout(txt);
			forceDetach(new SessionException(8, txt));
			return;
		}
		resendChunkEnd = -1;
		this.resendEndSeqNum = endSeqNo;
		resendRequestTime = System.currentTimeMillis();
		if (this.maxMessagesToRequest > 0) {
			if (endSeqNo >= beginSeqNo) {
				if (endSeqNo - beginSeqNo + 1 > this.maxMessagesToRequest) {
					endSeqNo = beginSeqNo + this.maxMessagesToRequest - 1;
					resendChunkEnd = endSeqNo;
				}
			} else {
				if (this.resendTriggerSeqNum >= beginSeqNo && this.resendTriggerSeqNum - beginSeqNo + 1 > this.maxMessagesToRequest) {
					endSeqNo = beginSeqNo + this.maxMessagesToRequest - 1;
					resendChunkEnd = endSeqNo;
				}
			}
		}
		OutgoingMessage resendRequest = getMessageFactory().newOutgoingMessage("2");
		resendRequest.getBody().add(Tag.BEGINSEQNO, beginSeqNo);
		resendRequest.getBody().add(Tag.ENDSEQNO, endSeqNo);
		send(resendRequest);
		flush(); // tcp flush to ensure immediate delivery
	}

	/**
	 * Replaces any pending scheduled request with a one-shot request after 1000 ms; any incoming
	 * message cancels it.
	 */
	private void scheduleResendRequest(int expectedMsgSeqNo, int msgSeqNo, int resendEndSeqNo) {
		cancelResendTimer();

		resendTimer = new Timer();
		resendTimer.schedule(new TaskResendRequest(this, expectedMsgSeqNo, msgSeqNo, resendEndSeqNo), 1000);
	}

	private void cancelResendTimer() {
		try {
			if (resendTimer != null) {
				resendTimer.cancel();
			}
		} catch (Exception e) {
		} finally {
			resendTimer = null;
		}
	}

	/**
	 * A negative resendEndSeqNo falls back to asking up to msgSeqNo.
	 */
	public void runResendRequest(int expectedMsgSeqNo, int msgSeqNo, int resendEndSeqNo) throws SessionException {
		if (!resending) {
			this.resendTriggerSeqNum = msgSeqNo;
			if (resendEndSeqNo >= 0)
				sendResendRequest(expectedMsgSeqNo, resendEndSeqNo);
			else
				sendResendRequest(expectedMsgSeqNo, msgSeqNo);
		}
		cancelResendTimer();
	}

	// Timer based on timer task status
	private void startHeartBtIntTimer() {
		stopHeartBtInt();
		heartBtIntTask = new TaskHeartBtInt(this, heartBtInt * 1000);
		heartBtIntTask.start();
	}

	private void resetHeartBtIntTimer() {
		if (heartBtIntTask != null) {
			heartBtIntTask.reset();
		}
	}

	public void stopHeartBtInt() {
		if (heartBtIntTask != null) {
			heartBtIntTask.halt();
			heartBtIntTask = null;
		}
	}

	private void startHeartBtExtTimer() {
		stopHeartBtExt();
		heartBtExtTask = new TaskHeartBtExt(this, (remoteHeartBtInt + heartBtExtMargin) * 1000);
		heartBtExtTask.start();
	}

	private void resetHeartBtExtTimer() {
		if (heartBtExtTask != null) {
			heartBtExtTask.reset();
		}
	}

	public void stopHeartBtExt() {
		if (heartBtExtTask != null) {
			heartBtExtTask.halt();
			heartBtExtTask = null;
		}
	}

	private class ConnectionAttemptsException extends Exception {

		private static final long serialVersionUID = 4082251663633463187L;

		public ConnectionAttemptsException(String msg) {
			super(msg);
		}
	}

	/**
	 * A limit of 0 or less disables counting; at the limit the counter is reset and the exception
	 * ends the session. With a limit of 3, the third failed logon throws.
	 */
	private void countConnectionAttempt() throws ConnectionAttemptsException {
		if (maxConnectionAttempts <= 0)
			return;
		connectionAttempts++;
		if (connectionAttempts >= maxConnectionAttempts) {
			connectionAttempts = 0;
			throw new ConnectionAttemptsException("Connection unsuccessful after " + maxConnectionAttempts + " attempts");
		}
	}

	/**
	 * Binds the transport, resets per-connection state, sends our logon as initiator, optionally
	 * waits for first data, then reads and treats messages until detached or end of stream. Every
	 * exit goes through forceDetach with the collected cause.
	 */
	private void runSession(Transport transport) {
		this.transport = transport;
		loggedIn = false;
		detached = false;
		logonPending = true;
		replyLogout = false;
		resendTriggerSeqNum = -1;
		resendRequestTime = -1;
		firstMessage = true;

		Tag tag;
		// Grows from BUFFER_CAPACITY up to maxReceivedMessageSize; the mark always points at the
		// first unparsed byte.
		ByteBuffer empile = new ByteBuffer(BUFFER_CAPACITY, BUFFER_CAPACITY, maxReceivedMessageSize);
		empile.mark();

		IncomingMessage msg = getMessageFactory().newIncomingMessage();
		ReadableFieldList list = null;

		SessionException se = null;
		// Loop detection counts start fresh with each attachment.
		this.outgoingResendRequests = new ResendRequestHistory();
		this.incomingResendRequests = new ResendRequestHistory();
		try {

			if (this.lastMsgSeqNumProceed) {
				highestCommittedSeqNum = getHighestCommittedIncomingMsgSeqNum();
			}

			logonSeqNum = -1;
			
			if (role == INITIATOR) {
				boolean resetSeqNumASAP = false;
				if (getResetMode() != null) {
					reset();
				}
				if ("resetseqnoandflagatlogin".equals(getResetMode())) {
					resetSeqNumASAP = true;
				}
				boolean nextExpectedMsgSeqNumFlag = false;
				if (this.nextExpectedMsgSeqNumFlag) {
					lostRangeIterator = buildLostRanges();
					nextExpectedMsgSeqNumFlag = !lostRangeIterator.hasNext();
				}
				// Recorded so a session reject referencing our logon can be recognised.
				logonSeqNum = getOutgoingMsgSeqNum();
				sendLogon(nextExpectedMsgSeqNumFlag, resetSeqNumASAP);
			}

			int sleepTime = 500;
			// Polls every 500 ms; a 30 s logon timeout allows 60 polls before giving up with code
			// 3.
			int maxWaitCycle = 1000 * getLogonTimeOut() / sleepTime;
			int waitCycle = 0;
			if (!isLogged() && getLogonTimeOut() > 0 && isConnected()) {
				try {
					while (this.transport.available() <= 0) {
						if (waitCycle >= maxWaitCycle) {
							se = new SessionException(3, "Timeout error - No new data since " + getLogonTimeOut() + " seconds.");
							return;
						}
						Thread.sleep(sleepTime);
						waitCycle++;
					}
				} catch (IOException e) {
					se = new SessionException(0, "TCP transport - " + e.getMessage(), e);
					return;
				}
			}

			while (!detached) {
				// A full buffer is grown before reading; past the size limit the session ends with
				// code 5.
				if (empile.end == empile.array.length) {
					try {
						empile.extendCapacity(); // both start and end indexes updated
					} catch (BufferOverflowException e1) {
						se = new SessionException(5, "Buffer too large - A received message can't be over " + maxReceivedMessageSize + " bytes");
						return;
					}
				}

				int num = -1;
				if (!detached) {
					num = transport.read(empile);
				}
				// End of stream leaves the loop, and the session detaches with no error cause.
				if (num == -1) {
					break;
				}

				// Parsing restarts at the mark, the first byte not yet consumed.
				empile.reset();

				while (!detached) {
					Field f = new Field();
					// 0 means the next field is incomplete, so parsing waits for more bytes.
					if (f.decode(empile) == 0)
						break;
					tag = f.getTag();

					// BeginString starts a new message; the same IncomingMessage object is cleared
					// and reused.
					if (tag.equals(Tag.BEGINSTRING)) {
						msg.clear();
					} else if (tag.equals(Tag.MSGTYPE)) {
						msg.setMsgType(f.getString());
					}

					list = msg.getBody();
					if (headerTags.contains(tag)) {
						list = msg.getHeader();
					} else if (trailerTags.contains(tag)) {
						list = msg.getTrailer();
					}
					list.add(f);

					// Moved after each complete field so a partial field is re-read after the next
					// transport read.
					empile.mark();

					// CheckSum closes a message; its length runs from buffer start to the current
					// position.
					if (tag.equals(Tag.CHECKSUM)) {
						int msgLength = empile.position - empile.start;
						
						beforeTreatment(msg);
						notifyRecv(empile.array, empile.start, msgLength);
						
						try {
							treatMessage(msg, empile.array, empile.start, msgLength);
							
							// A logon answered by a logout counts as a failed connection attempt;
							// any other reply resets the count.
							if ("A".equals(lastMsgType)) {
								if ("5".equals(msg.getMsgType())) {
									countConnectionAttempt();
								}
								else
									connectionAttempts = 0;
							}
							lastMsgType = msg.getMsgType();
						} catch (LowerMsgSeqNumException e) {
							if ("A".equals(msg.getMsgType())) {
								countConnectionAttempt();
							}
							se = new SessionException(2, "Lower MsgSeqNum received - " +  e.getMessage(), e);
							return;
						} catch (BusinessRejectException e) {
							try {
								sendBusinessReject(msg, e.getBusinessRejectReason(), e.getText());
							} catch (SessionException ex) {
								onWarning("Unable to send the business reject message - " + ex.getMessage());
							}
						} catch (SessionRejectException e) {
							try {
								sendReject(msg, e.sessionRejectReason, e.refTagID, e.text);
							} catch (SessionException ex) {
								onWarning("Unable to send the reject message - " + ex.getMessage());
							}
						} catch (ConnectionAttemptsException e1) {
							se = new SessionException(4, "Number of connection attempts reached - " +  e1.getMessage(), e1);
							return;
						} catch (SessionException e4) {
							se = e4;
							return;
						} catch (Exception e2) {
							e2.printStackTrace();
						} catch (Error e3) {
							e3.printStackTrace();
						}finally {
							// Runs for every message, so highestCommittedSeqNum also rises for
							// messages that were not committed, and consumed bytes are released.
							afterTreatment(msg);
							// Track the highest received MsgSeqNum
							if (this.lastMsgSeqNumProceed) {
								int msgSeqNum = msg.getHeader().getInt(Tag.MSGSEQNUM);
								if (msgSeqNum > highestCommittedSeqNum)
									highestCommittedSeqNum = msgSeqNum;
							}
							empile.reset();
							empile.clearBeforePosition();
						}
					}
				}
				// Moves unparsed bytes to the buffer front before the next read.
				empile.compact();
			}

		} catch (ConnectionAttemptsException e1) {
			se = new SessionException(4, "Number of connection attempts reached, " +  e1.getMessage(), e1);
		} catch (TransportException e) {
			se = new SessionException(0, "TCP transport: " + e.getMessage(), e);
		} catch (Throwable t) {
			t.printStackTrace();
			se = new SessionException(1, "Fatal error: " + t.getMessage(), t);
		} finally {
			forceDetach(se);
		}
	}

	// ************************************************************************************************************************************
	// Various wrappers and callbacks
	// ************************************************************************************************************************************

	public void beforeTreatment(IncomingMessage msg) {
	}

	public void afterTreatment(IncomingMessage msg) {
	}

	/**
	 * called when tbe incoming sequence number changes
	 */
	public void inAsChange(int msgSeqNo) {
	}

	/**
	 * called when the outgoing sequence number changes
	 */
	public void outAsChange(int msgSeqNo) {
	}

	// ***********************************************************************************************************************************

	public void setSenderCompID(String senderCompID) {
		this.senderCompID = senderCompID;
	}

	public void setTargetCompID(String targetCompID) {
		this.targetCompID = targetCompID;
	}

	public void setBeginString(String beginString) {
		this.beginString = beginString;
	}

	public void setIgnorePossResendFlaggedMessages(boolean ignorePossResendMessages) {
		this.ignorePossResendMessages = ignorePossResendMessages; 
	}

	public int getHeartBtInt() {
		return this.heartBtInt;
	}

	/**
	 * Logging goes to the standard streams; subclasses may override these to use their own
	 * logging.
	 */
	public void onError(int errorCode, String errorMessage) {
		System.err.println("FIX Engine - " + errorMessage + " (" + errorCode + ")");
	}

	public void onWarning(String message) {
		System.err.println("FIX Engine - " + message);
	}

	public void onInfo(String message) {
		System.out.println("FIX Engine - " + message);
	}

	public void onDebug(String message) {
		System.out.println("FIX Engine - " + message);
	}

	public String getBeginString() {
		return beginString;
	}

	public String getSenderCompID() {
		return senderCompID;
	}

	public String getTargetCompID() {
		return targetCompID;
	}

	/**
	 * Only changes the flag; no logon exchange or timers are involved.
	 */
	public void setLogged(boolean isLogged) {
		this.loggedIn = isLogged;
	}

	public int getLogonTimeOut() {
		return logonTimeOut;
	}

	public void setLogonTimeOut(int logonTimeOut) {
		this.logonTimeOut = logonTimeOut;
	}

	public void setConnectionAttemptsMax(int connectionAttemptsMax) {
		this.maxConnectionAttempts = connectionAttemptsMax;
	}

	public String getResetMode() {
		return resetMode;
	}

	public void setResetMode(String resetMode) {
		this.resetMode = resetMode;
	}

	public MessageFactory getMessageFactory() {
		return messageFactory;
	}

	/**
	 * This and the following setters change messageParameters, which applies to every message
	 * encoded afterwards.
	 */
	public void applyMillis(boolean useMillis) {
		this.messageParameters.useMillis = useMillis;
	}

	public void setBodyLengthFormat(NumberFormat bodyLengthFormat) {
		this.messageParameters.bodyLengthFormat = bodyLengthFormat;
	}

	public void definePossDupFlag(boolean alwaysDefinePossDupFlag) {
		this.messageParameters.alwaysDefinePossDupFlag = alwaysDefinePossDupFlag;
	}

	public void sortHeaderAndTrailerTags(boolean sortHeaderAndTrailerTags) {
		this.messageParameters.sortHeaderAndTrailerTags = sortHeaderAndTrailerTags;
	}

	public PersistenceFactory getPersistenceFactory() {
		return persistenceFactory;
	}

	
}
