/*
 * Starts FixSender in a temporary folder and checks what it loads at start and what it saves on
 * exit. The first test copies the ini and form file from the test JVM's working folder and prints
 * panel fields. The second edits a generated ini to add a session, changes the selection and the
 * combo value, closes the window, and reads the ini written on exit.
 */
package com.ralderen.fixsender;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 1 (start, with the shipped fixsender.ini and form file) and job 8 (exit saves the ini).
 */
public class FixSenderStartTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void startsWithTheShippedSettings() throws Exception
  {
    File dir = tmp.getRoot();
    // The relative paths resolve against the test JVM's working folder. Copying means the child's
    // writes never touch those files.
    Files.copy(new File("fixsender.ini").toPath(), new File(dir, "fixsender.ini").toPath());
    Files.copy(new File("neworder.properties").toPath(), new File(dir, "neworder.properties").toPath());

    String out = FixSenderDriver.run(dir, "start", "title:FixSender - Disconnected",
        "print:FixSenderConnectionPanel._session_name", "print:FixSenderConnectionPanel._port",
        "print:FixSenderConnectionPanel._sender_comp_id", "print:FixSenderPanel._message_type",
        "print:FixSenderConnectionPanel._stopped_status");

    assertTrue(out, out.contains("DONE"));
    assertTrue(out, out.contains("_session_name -> demo of demo"));
    assertTrue(out, out.contains("_port -> 9000"));
    assertTrue(out, out.contains("_sender_comp_id -> RALDEREN"));
    assertTrue(out, out.contains("_message_type -> NewOrderSingle,OrderCancelRequest,OrderStatusRequest,"));
    // A label prints as "visible text", so the stopped status label is visible and reads
    // "stopped".
    assertTrue(out, out.contains("_stopped_status -> true stopped"));
    // the customize view is on, the trace and the FIX state are written in the working folder
    assertTrue(new File(dir, "logs").list().length > 0);
    assertTrue(new File(dir, "FixSender.dat").exists());
  }

  @Test
  public void exitSavesSessionTemplatesAndCombo() throws Exception
  {
    File dir = tmp.getRoot();
    FixSenderDriver.writeIni(dir, 9000, "I");
    String ini = FixSenderDriver.read(dir, "fixsender.ini");
    // Adds a section holding only a port and lists it under [sessions], relying on the exact text
    // writeIni produces.
    Files.write(new File(dir, "fixsender.ini").toPath(),
        ini.replace("[application]", "[other]\nIP_port = 9001\n\n[application]").replace("[sessions]\n",
            "[sessions]\nother = \n").getBytes("ISO-8859-1"));

    String out = FixSenderDriver.run(dir, "start", "set:FixSenderConnectionPanel._session_name=other",
        "set:FixSenderPanel._timeSend=10", "close");

    // close ends the child without DONE, so only the echoed command is checked.
    assertTrue(out, out.contains("> close"));
    ini = FixSenderDriver.read(dir, "fixsender.ini");
    assertTrue(ini, ini.contains("[current-session]\nother = \n"));
    // "demo = " directly followed by a blank line and [MessageType] would mean demo was still the
    // current session.
    assertFalse(ini, ini.contains("demo = \n\n[MessageType]"));
    // The value typed into _timeSend is what gets saved as comboSetting.
    assertTrue(ini, ini.contains("comboSetting = 10"));
    assertTrue(ini, ini.contains("OrderStatusRequest = 35=H|11=###Random###|55=IBM|54=1|"));
  }
}
