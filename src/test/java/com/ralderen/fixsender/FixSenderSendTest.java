package com.ralderen.fixsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 5: a template sent N times with a period to the demo Acceptor, its placeholders filled and
 * its header tags dropped.
 */
public class FixSenderSendTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void sendsTemplateNTimesWithPlaceholdersFilled() throws Exception
  {
    File dir = tmp.getRoot();
    int port = FixSenderDriver.freePort();
    FixSenderDriver.writeIni(dir, port, "I");

    String out = FixSenderDriver.run(dir, "acceptor:" + port, "start", "click:Connect",
        "title:FixSender - Connected", "select:NewOrderSingle", "set:FixSenderPanel._period=100",
        "set:FixSenderPanel._timeSend=3", "click:Send", "click:Yes", "await:3:\u000135=D\u0001");

    assertTrue(out, out.contains("DONE"));
    Matcher m = Pattern.compile("(\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d) \\[\\d+\\] \\[FixSender\\] \\(DEBUG\\) Sending "
        + "8=FIX\\.4\\.2\\|9=\\d+\\|35=D\\|49=RALDEREN\\|56=RALDEREN\\|34=\\d+\\|52=[-:\\d]+\\|(.*)\\|10=\\d+\\|").matcher(out);
    Pattern body = Pattern.compile("11=(\\d+)\\|21=1\\|55=(IBM|MSFT|ORCL)\\|54=1\\|60=\\d{8}-\\d\\d:\\d\\d:\\d\\d\\|"
        + "38=(\\d+)\\|40=2\\|44=(\\d+\\.\\d\\d)");
    Set<String> ids = new HashSet<String>();
    long last = 0;
    SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss.SSS");
    for (int i = 0; i < 3; i++)
    {
      assertTrue(out, m.find());
      Matcher b = body.matcher(m.group(2));
      assertTrue(m.group(2), b.matches());
      assertTrue(ids.add(b.group(1)));
      int qty = Integer.parseInt(b.group(3));
      assertTrue(b.group(3), qty >= 100 && qty < 1000);
      double px = Double.parseDouble(b.group(4));
      assertTrue(b.group(4), px >= 10 && px <= 20);
      long t = time.parse(m.group(1)).getTime();
      assertTrue(m.group(1), i == 0 || t - last >= 90);
      last = t;
    }
    assertFalse(out, m.find());
    assertFalse(out, out.contains("49=FOO"));
    assertEquals(3, out.split("Receving: 8=FIX.4.2\u00019=\\d+\u000135=D\u0001", -1).length - 1);
  }

  @Test
  public void valueWithAnEqualsSignIsSentWhole() throws Exception
  {
    File dir = tmp.getRoot();
    int port = FixSenderDriver.freePort();
    FixSenderDriver.writeIni(dir, port, "I");
    String ini = FixSenderDriver.read(dir, "fixsender.ini");
    Files.write(new File(dir, "fixsender.ini").toPath(), ini.replace("54=1|\n\n", "54=1|58=a=b|\n\n").getBytes("ISO-8859-1"));

    String out = FixSenderDriver.run(dir, "acceptor:" + port, "start", "click:Connect",
        "title:FixSender - Connected", "select:OrderStatusRequest", "click:Send", "await:1:\u000135=H\u0001");

    assertTrue(out, out.contains("DONE"));
    assertTrue(out, out.contains("|58=a=b|"));
  }

  @Test
  public void floatPlaceholderWithEqualBoundsOrNoDecimals() throws Exception
  {
    Object[] owners = {new FixSenderPanel(null), new FixSenderMessageDialog(null, false, null, null)};
    for (Object o : owners)
    {
      Method m = o.getClass().getDeclaredMethod("randDouble", String.class);
      m.setAccessible(true);
      assertEquals("10.00", m.invoke(o, "float[10,10,2]"));
      assertEquals("10", m.invoke(o, "float[10,10,0]"));
      assertTrue(((String) m.invoke(o, "float[1.5,2.5,2]")).matches("[12]\\.\\d\\d"));
    }
    ((java.awt.Window) owners[1]).dispose();
  }
}
