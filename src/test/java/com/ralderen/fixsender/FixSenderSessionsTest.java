/*
 * Drives one FixSender child through the connection panel: it saves a second session with its own
 * port and target, selects the first and deletes it, then checks the printed fields and the
 * rewritten ini.
 */
package com.ralderen.fixsender;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 2: sessions selected, saved to the ini and deleted from the connection panel.
 */
public class FixSenderSessionsTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void saveSelectAndDeleteSessions() throws Exception
  {
    File dir = tmp.getRoot();
    // Port 9000 is only written into the ini. Nothing connects, so no free port or acceptor is
    // needed.
    FixSenderDriver.writeIni(dir, 9000, "I");

    String out = FixSenderDriver.run(dir, "start",
        "set:FixSenderConnectionPanel._session_name=other", "set:FixSenderConnectionPanel._port=9123",
        "set:FixSenderConnectionPanel._target_comp_id=PEER", "click:Save",
        "print:FixSenderConnectionPanel._session_name",
        "set:FixSenderConnectionPanel._session_name=demo", "print:FixSenderConnectionPanel._port",
        "click:Delete", "print:FixSenderConnectionPanel._session_name",
        "print:FixSenderConnectionPanel._target_comp_id");

    assertTrue(out, out.contains("DONE"));
    // A combo prints as its selection, "of", then every item, so "other" is selected after Save
    // with both sessions listed.
    assertTrue(out, out.contains("_session_name -> other of demo other"));
    // selecting a saved session loads its fields
    assertTrue(out, out.contains("_port -> 9000"));
    // deleting the selected one selects the one left
    assertTrue(out, out.contains("_session_name -> other of other"));
    assertTrue(out, out.contains("_target_comp_id -> PEER"));
    String ini = FixSenderDriver.read(dir, "fixsender.ini");
    // The saved session gets its own section with the typed port.
    assertTrue(ini, ini.contains("[other]"));
    assertTrue(ini, ini.contains("IP_port = 9123"));
    assertTrue(ini, ini.contains("[sessions]\nother = \n"));
    // The deleted session's section is gone from the file, not only from the combo.
    assertFalse(ini, ini.contains("[demo]"));
  }
}
