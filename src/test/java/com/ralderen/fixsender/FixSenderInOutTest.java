package com.ralderen.fixsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 6: the in/out list (direction icons, session-level messages hidden, Clear) and the replies
 * built from its detail window: Replace and Cancel against the demo Acceptor, Ack and Trade
 * between two FixSenders of type A and I.
 */
public class FixSenderInOutTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static String sent(String out, String type)
  {
    Matcher m = Pattern.compile("Sending 8=FIX\\.4\\.2\\|[^\\n]*\\|35=" + type + "\\|[^\\n]*").matcher(out);
    assertTrue(out, m.find());
    return m.group();
  }

  private static String tag(String msg, String tag)
  {
    return FixSenderSession.getTagValueOfMessage(msg, tag);
  }

  @Test
  public void listAndReplaceCancelAgainstAcceptor() throws Exception
  {
    File dir = tmp.getRoot();
    int port = FixSenderDriver.freePort();
    FixSenderDriver.writeIni(dir, port, "I");

    String out = FixSenderDriver.run(dir, "acceptor:" + port, "start", "click:Connect",
        "title:FixSender - Connected", "select:NewOrderSingle", "click:Send", "await:1:\u000135=D\u0001",
        "open:|35=D|", "click:Replace", "click:Send", "await:1:\u000135=G\u0001",
        "open:|35=D|", "click:Cancel", "click:Send", "await:1:\u000135=F\u0001", "list", "click:Clear", "list");

    assertTrue(out, out.contains("DONE"));
    String d = sent(out, "D");
    String g = sent(out, "G");
    String f = sent(out, "F");
    assertEquals(tag(d, "11"), tag(g, "41"));
    assertEquals(tag(d, "11"), tag(f, "41"));
    assertEquals(tag(d, "38"), tag(g, "38"));
    // only the application messages are listed, each with its direction
    assertTrue(out, out.contains("ROW OUT New: Buy " + tag(d, "38") + " @" + tag(d, "44") + " # "));
    assertTrue(out, out.contains("ROW OUT Cancel/Replace: " + tag(g, "11") + " # "));
    assertTrue(out, out.contains("ROW OUT Cancel: " + tag(f, "11") + " # "));
    assertTrue(out, out.contains("ROWS 3\n> click:Clear\n> list\nROWS 0\n"));
  }

  @Test
  public void ackAndTradeBetweenTwoFixSenders() throws Exception
  {
    File a = tmp.newFolder("a");
    File i = tmp.newFolder("i");
    int port = FixSenderDriver.freePort();
    FixSenderDriver.writeIni(a, port, "A");
    FixSenderDriver.writeIni(i, port, "I");

    Process pa = FixSenderDriver.start(a, "start", "click:Connect", "await:1:Ready to listen",
        "await:1:|35=D|", "open:|35=D|", "click:Ack", "click:Send", "await:1:|35=8|",
        "open:|35=D|", "click:Trade", "click:Send", "await:2:|35=8|", "list");
    Process pi = FixSenderDriver.start(i, "start", "connect", "select:NewOrderSingle", "click:Send",
        "await:2:Receiving 8=FIX.4.2|9=", "await:2:|35=8|", "list");
    String outA = FixSenderDriver.finish(pa, a);
    String outI = FixSenderDriver.finish(pi, i);

    assertTrue(outA, outA.contains("DONE"));
    assertTrue(outI, outI.contains("DONE"));
    String d = sent(outI, "D");
    Matcher m = Pattern.compile("Receiving 8=FIX\\.4\\.2\\|[^\\n]*\\|35=8\\|[^\\n]*").matcher(outI);
    assertTrue(outI, m.find());
    String ack = m.group();
    assertTrue(outI, m.find());
    String trade = m.group();
    assertEquals(tag(d, "11"), tag(ack, "11"));
    assertEquals("0", tag(ack, "150"));
    assertEquals("0", tag(ack, "39"));
    assertEquals(tag(d, "38"), tag(ack, "151"));
    assertEquals("0", tag(ack, "14"));
    assertEquals("2", tag(trade, "150"));
    assertEquals("2", tag(trade, "39"));
    assertEquals("0", tag(trade, "20"));
    assertEquals(tag(d, "38"), tag(trade, "14"));
    assertEquals(tag(d, "44"), tag(trade, "6"));
    assertTrue(outA, outA.contains("ROW IN New: Buy "));
    assertTrue(outA, outA.contains("ROWS 3"));
    assertTrue(outI, outI.contains("ROW IN Order Status: New # "));
    assertTrue(outI, outI.contains("ROW IN Order Status: Fill # "));
  }

  @Test
  public void cancelInAnOlderDetailWindowUsesThatWindowsMessage() throws Exception
  {
    File dir = tmp.getRoot();
    int port = FixSenderDriver.freePort();
    FixSenderDriver.writeIni(dir, port, "I");

    // the H window, opened last, has Cancel disabled, so the click hits the D window's Cancel
    String out = FixSenderDriver.run(dir, "acceptor:" + port, "start", "click:Connect",
        "title:FixSender - Connected", "select:NewOrderSingle", "click:Send", "await:1:\u000135=D\u0001",
        "select:OrderStatusRequest", "click:Send", "await:1:\u000135=H\u0001", "open:|35=D|", "open:|35=H|",
        "click:Cancel", "print:FixSenderMessageDialog._table_model");

    assertTrue(out, out.contains("DONE"));
    assertTrue(out, out.contains("|35=F|") && out.contains("|41=" + tag(sent(out, "D"), "11") + "|"));
  }

  @Test
  public void ackOfAFix42OrderCarriesExecTransType() throws Exception
  {
    FixSenderMessageDialog dialog = new FixSenderMessageDialog(null, false, null, null);
    dialog.setValues("Acknowledgment", "8=FIX.4.2|35=D|11=A1|38=10|");
    dialog.setExecutionReport(true);
    FixSenderTableModel model = (FixSenderTableModel) FixSenderDriver.get(dialog, "_table_model");
    String rows = "";
    for (int r = 0; r < model.getRowCount(); r++)
      rows += model.getValueAt(r, 1) + "=" + model.getValueAt(r, 2) + "|";
    dialog.dispose();
    assertTrue(rows, rows.contains("|20=0|"));
  }
}
