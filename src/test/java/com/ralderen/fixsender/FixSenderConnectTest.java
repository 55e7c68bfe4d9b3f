package com.ralderen.fixsender;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 3: connect to the demo Acceptor (type I), Logon with 95/96, status lights and title, Logout
 * on Disconnect; Reset starts the next connection at sequence number 1.
 */
public class FixSenderConnectTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void connectDisconnectAndReset() throws Exception
  {
    File dir = tmp.getRoot();
    int port = FixSenderDriver.freePort();
    int port2 = FixSenderDriver.freePort();
    FixSenderDriver.writeIni(dir, port, "I");

    String out = FixSenderDriver.run(dir, "acceptor:" + port, "start", "click:Connect",
        "title:FixSender - Connected", "print:FixSenderConnectionPanel._logged_status",
        "select:OrderStatusRequest", "click:Send", "await:1:Receving: 8=FIX.4.2",
        "click:Disconnect", "title:FixSender - Disconnected", "await:1:Session closed",
        "print:FixSenderConnectionPanel._disconnected_status",
        // the demo Acceptor serves one session: a second one listens on another port
        "acceptor:" + port2, "set:FixSenderConnectionPanel._port=" + port2, "click:Reset",
        "print:FixSenderConnectionPanel._msg_seq_num_out", "click:Connect",
        "await:2:|96=tester/secret|");

    assertTrue(out, out.contains("DONE"));
    assertTrue(out, out.contains("_logged_status -> true logged"));
    assertTrue(out, out.contains("_disconnected_status -> true disconnected"));
    assertTrue(out, out.contains("_msg_seq_num_out -> true 1"));
    // Logon with RawData login/password from [session], at 1, then Logout; after Reset at 1 again
    Matcher m = Pattern.compile("Sending 8=FIX.4.2\\|9=\\d+\\|35=A\\|49=RALDEREN\\|56=RALDEREN\\|34=(\\d+)\\|.*\\|95=13\\|96=tester/secret\\|").matcher(out);
    assertTrue(out, m.find());
    assertTrue(m.group(1), m.group(1).equals("1"));
    assertTrue(out, out.contains("\u000135=H\u0001"));
    assertTrue(out, Pattern.compile("Receving: 8=FIX.4.2.*\u000135=5\u0001").matcher(out).find());
    assertTrue(out, m.find());
    assertTrue(m.group(1), m.group(1).equals("1"));
  }
}
