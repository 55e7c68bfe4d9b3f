package com.ralderen.ulfix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ralderen.engines.persistence.underlying.BufferedFilePersistence;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The two demos against each other: both sides set up as ulfix/demos/Acceptor and Initiator do,
 * with their persistence files in a temporary folder.
 */
public class DemoSessionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SessionHarness demoSide(String file) throws Exception {
        String path = new File(tmp.getRoot(), file).getPath();
        SessionHarness side = new SessionHarness("FIX.4.2", "RALDEREN", "RALDEREN", 30, 2,
                new PersistenceImpl(new BufferedFilePersistence(path)));
        side.session.setCheckChecksum(true);
        side.session.setCheckVersion(true);
        side.session.setCheckCompId(true);
        return side;
    }

    /** One run of both demos: Logon, TestRequest answered, then the initiator logs out. */
    private void run(int firstSeqNum) throws Exception {
        SessionHarness acceptor = demoSide("acceptor.dat");
        SessionHarness initiator = demoSide("initiator.dat");
        initiator.connect(acceptor.listen());

        String n = "|34=" + firstSeqNum + "|";
        SessionHarness.await(acceptor.received, "|35=A|", n);
        SessionHarness.await(initiator.received, "|35=A|", n);
        SessionHarness.await(acceptor.received, "|35=1|", "|34=" + (firstSeqNum + 1) + "|", "|112=synchronized?|");
        SessionHarness.await(initiator.received, "|35=0|", "|34=" + (firstSeqNum + 1) + "|", "|112=synchronized?|");

        initiator.session.sendLogout("done");
        assertNull(initiator.awaitClosed());
        assertNull(acceptor.awaitClosed());
        for (SessionHarness side : new SessionHarness[] { acceptor, initiator }) {
            for (String m : side.received) {
                assertFalse("no resend expected: " + m, m.contains("\u000135=2\u0001"));
            }
            side.persistence.close();
        }
    }

    @Test(timeout = 20000)
    public void demosLogOnAnswerTestRequestAndCarryOnAfterRestart() throws Exception {
        run(1);
        // Logon, TestRequest or Heartbeat, Logout on each side: the restart goes on from 4.
        run(4);
    }
}
