/*
 * Checks Persistence stores built by PersistenceFactory. The plain and buffered file stores keep
 * outgoing messages, sequence numbers and incoming commits across close and reopen. The dummy
 * store keeps them only within one instance and refuses sequence numbers that do not move forward.
 */
package com.ralderen.ulfix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ralderen.engines.persistence.PersistenceException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PersistenceImpl over the file, buffered file and dummy stores. */
public class PersistenceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a new instance on each call, so a reopen sees only what the store itself kept.
     */
    private interface Store {
        Persistence make() throws Exception;
    }

    private static Persistence opened(Store store) throws Exception {
        Persistence p = store.make();
        p.open();
        return p;
    }

    @Test
    public void fileStoresReplayMessagesAndCommitsOnOpen() throws Exception {
        PersistenceFactory factory = new PersistenceFactory();
        String plain = new File(tmp.getRoot(), "plain.dat").getPath();
        String buffered = new File(tmp.getRoot(), "buffered.dat").getPath();
        Store[] stores = { () -> factory.newFilePersistence(plain, 0), () -> factory.newFilePersistence(buffered, 0, 64) };
        for (Store store : stores) {
            Persistence p = opened(store);
            p.putOutgoingMessage(1, "a".getBytes());
            // A null message comes back after reopening as an empty array.
            p.putOutgoingMessage(2, null);
            p.putOutgoingMessage(3, "c".getBytes());
            p.setOutgoingMsgSeqNum(4);
            // Setting the next incoming number to 4 leaves 1 to 3 pending; committing 1 and 3
            // leaves only 2 uncommitted.
            p.setIncomingMsgSeqNum(4);
            p.commitIncomingMessage(1);
            p.commitIncomingMessage(3);
            assertArrayEquals(new Integer[] { 2 }, p.getNonCommittedIncomingMsgSeqNum());
            p.close();

            p = opened(store);
            assertEquals(4, p.getOutgoingMsgSeqNum());
            assertArrayEquals("a".getBytes(), p.getOutgoingMessage(1));
            assertEquals(0, p.getOutgoingMessage(2).length);
            assertArrayEquals("c".getBytes(), p.getOutgoingMessage(3));
            assertEquals(4, p.getIncomingMsgSeqNum());
            assertEquals(3, p.getHighestCommittedIncomingMsgSeqNum());
            assertArrayEquals(new Integer[] { 1, 3 }, p.getCommittedIncomingMsgSeqNum());
            assertArrayEquals(new Integer[] { 2 }, p.getNonCommittedIncomingMsgSeqNum());

            // reset sets the outgoing number back to 1 and drops stored messages. The reopen shows
            // that both numbers stay at 1 in the file.
            p.reset();
            assertEquals(1, p.getOutgoingMsgSeqNum());
            assertNull(p.getOutgoingMessage(1));
            p.close();
            p = opened(store);
            assertEquals(1, p.getIncomingMsgSeqNum());
            assertEquals(1, p.getOutgoingMsgSeqNum());
            assertNull(p.getOutgoingMessage(3));
            p.close();
        }
    }

    @Test
    public void dummyStoreKeepsValuesOnlyInItsInstance() throws Exception {
        Store dummy = () -> new PersistenceFactory().newDummyPersistence();
        Persistence p = opened(dummy);
        p.putOutgoingMessage(1, "a".getBytes());
        p.setOutgoingMsgSeqNum(2);
        assertArrayEquals("a".getBytes(), p.getOutgoingMessage(1));
        assertEquals(2, p.getOutgoingMsgSeqNum());
        p.close();
        p = opened(dummy);
        // A new dummy starts empty, at outgoing number 1.
        assertNull(p.getOutgoingMessage(1));
        assertEquals(1, p.getOutgoingMsgSeqNum());
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Only a PersistenceException counts as refusal; the AssertionError from fail passes through.
     */
    private static void refused(Call call) throws Exception {
        try {
            call.run();
            fail("PersistenceException expected");
        } catch (PersistenceException expected) {
        }
    }

    @Test
    public void sequenceNumbersNeverGoBack() throws Exception {
        Persistence p = opened(() -> new PersistenceFactory().newDummyPersistence());
        p.setIncomingMsgSeqNum(3);
        // With the next incoming number at 3, each of these is refused: setting 3 again, resetting
        // lower, and committing 3 or 0. The outgoing side likewise refuses 2 again, a lower reset
        // and message number 0.
        refused(() -> p.setIncomingMsgSeqNum(3));
        refused(() -> p.resetIncomingMsgSeqNum(2));
        refused(() -> p.commitIncomingMessage(3));
        refused(() -> p.commitIncomingMessage(0));
        p.setOutgoingMsgSeqNum(2);
        refused(() -> p.setOutgoingMsgSeqNum(2));
        refused(() -> p.resetOutgoingMsgSeqNum(1));
        refused(() -> p.putOutgoingMessage(0, new byte[1]));
        // The factory's no-argument newPersistence is refused too.
        refused(() -> new PersistenceFactory().newPersistence());

        // A reset to the same number commits every pending one.
        assertArrayEquals(new Integer[] { 1, 2 }, p.getNonCommittedIncomingMsgSeqNum());
        p.resetIncomingMsgSeqNum(3);
        assertArrayEquals(new Integer[0], p.getNonCommittedIncomingMsgSeqNum());
        // Numbers 1 and 2 are now committed, so the highest committed number is 2.
        assertEquals(2, p.getHighestCommittedIncomingMsgSeqNum());
    }
}
