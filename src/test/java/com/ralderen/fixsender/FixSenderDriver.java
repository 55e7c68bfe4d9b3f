/*
 * Runs the FixSender program in a separate JVM and scripts its Swing windows through a list of
 * text commands, then returns what the child printed. The parent side writes a test ini, picks a
 * free port and launches this same class as the child's main class with the test folder as its
 * working folder. It then reads driver.out once the child ends or is killed. The child copies
 * System.out into an in-memory buffer so that await can count logged text, runs each command in
 * order, and halts the JVM. Windows are found by walking the showing windows on the event thread,
 * and private fields are reached through reflection.
 */
package com.ralderen.fixsender;

import com.ralderen.ulfix.demos.Acceptor;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Test helper: runs FixSender (and the demo Acceptor when asked) in a child JVM whose working
 * folder is a test's temporary folder, since the program reads and writes fixsender.ini, logs/ and
 * FixSender.dat there. The child drives the real windows by the commands given as arguments and
 * prints what it is asked to; every wait is bounded.
 */
public class FixSenderDriver
{
  /**
   * Bound in milliseconds for each single wait in the child: waitFor, await, title, connect and
   * the pause after close each get their own deadline.
   */
  static final long WAIT_MS = 15000;

  /** A test fixsender.ini: session "demo" of the given type on localhost:port, three templates. */
  static void writeIni(File dir, int port, String type) throws IOException
  {
    // Tests edit this text by exact substrings ("54=1|\n\n", "[sessions]\n", "[application]"), so
    // a change to its spacing or order breaks those replace calls.
    String ini = "[session]\nlogin = tester\npassword = secret\ndummy-persistence = false\n\n"
        + "[sessions]\ndemo = \n\n[current-session]\ndemo = \n\n"
        + "[demo]\nIP_machine = localhost\nIP_port = " + port + "\nVersion = FIX.4.2\nHeartBeat = 30\n"
        + "SenderCompID = RALDEREN\nTargetCompID = RALDEREN\ntype = " + type + "\n\n"
        + "[MessageType]\n"
        + "NewOrderSingle = 35=D|49=FOO|11=###Random###|21=1|55=###value[IBM,MSFT,ORCL]###|54=1|60=###Time###"
        + "|38=###int[100,1000]###|40=2|44=###float[10,20,2]###|\n"
        + "OrderCancelRequest = 35=F|11=###Random###|41=1|55=IBM|54=1|60=###Time###|38=100|\n"
        + "OrderStatusRequest = 35=H|11=###Random###|55=IBM|54=1|\n\n"
        + "[application]\ncomboSetting = 1\n";
    // Written as ISO-8859-1, the same charset read and finish decode with, so text round-trips
    // byte for byte.
    Files.write(new File(dir, "fixsender.ini").toPath(), ini.getBytes(StandardCharsets.ISO_8859_1));
  }

  /**
   * Port 0 makes the OS pick any free port. The try block closes the socket before returning, so
   * the caller's acceptor or FixSender can bind it afterwards.
   */
  static int freePort() throws IOException
  {
    try (ServerSocket s = new ServerSocket(0))
    {
      return s.getLocalPort();
    }
  }

  /** Starts the child in dir; its output goes to dir/driver.out. */
  static Process start(File dir, String... commands) throws IOException
  {
    List<String> cmd = new ArrayList<String>();
    // Uses the same JRE and class path as the test JVM, with this class as the main class and
    // every command passed as one argument.
    cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.add(FixSenderDriver.class.getName());
    for (String c : commands)
      cmd.add(c);
    // directory(dir) makes the program's relative files resolve in the test folder. Merging stderr
    // puts stack traces into driver.out too.
    return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
        .redirectOutput(new File(dir, "driver.out")).start();
  }

  /** Waits (bounded) for the child started in dir and returns its output. */
  static String finish(Process p, File dir) throws Exception
  {
    // A child still alive after 60 s is killed and waited for, so the file is complete before it
    // is read. The output is returned in either case.
    if (!p.waitFor(60, TimeUnit.SECONDS))
      p.destroyForcibly().waitFor();
    return new String(Files.readAllBytes(new File(dir, "driver.out").toPath()), StandardCharsets.ISO_8859_1);
  }

  /**
   * Starts the child and blocks until it ends, for tests that need only one child.
   */
  static String run(File dir, String... commands) throws Exception
  {
    return finish(start(dir, commands), dir);
  }

  static String read(File dir, String name) throws IOException
  {
    return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.ISO_8859_1);
  }

  // ------------------------------------------------------------------ child side

  private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

  public static void main(String[] args) throws Exception
  {
    final PrintStream console = System.out;
    // Every byte printed by the program, and by print or list, goes both to the real console
    // (driver.out) and to OUT. The second argument, true, turns on autoflush.
    System.setOut(new PrintStream(new OutputStream()
    {
      public void write(int b)
      {
        console.write(b);
        synchronized (OUT)
        {
          OUT.write(b);
        }
      }

      // A whole chunk at once, so that no "> command" line lands inside a printed message.
      public void write(byte[] b, int off, int len)
      {
        synchronized (console)
        {
          console.write(b, off, len);
        }
        // OUT has its own lock because await copies it from another thread while the program is
        // still logging.
        synchronized (OUT)
        {
          OUT.write(b, off, len);
        }
      }
    }, true));
    try
    {
      // Command echoes go to the console only, never into OUT. So "> open:|35=D|" cannot satisfy a
      // later "await:1:|35=D|".
      for (String c : args)
      {
        console.println("> " + c);
        exec(c);
      }
      // Printed only when every command returned. Tests check for it.
      console.println("DONE");
    }
    catch (Throwable t)
    {
      // The first throwing command ends the script, and the later commands are skipped.
      console.println("FAILED " + t);
      t.printStackTrace(console);
    }
    console.flush();
    // halt ends the JVM without waiting for the event thread or the program's other threads and
    // without shutdown hooks. The exit code is 0 even after FAILED, so tests judge by the output.
    Runtime.getRuntime().halt(0);
  }

  /** Runs one command; click, set, print and await also serve the in-process tests. */
  static void exec(String c) throws Exception
  {
    // Splits at the first colon only, so "await:1:|35=D|" gives op "await" and arg "1:|35=D|".
    int i = c.indexOf(':');
    String op = i < 0 ? c : c.substring(0, i);
    final String arg = i < 0 ? "" : c.substring(i + 1);
    if (op.equals("start"))
    {
      FixSender.main(new String[0]);
    }
    else if (op.equals("acceptor"))
    {
      // The acceptor runs on a daemon thread so the script goes on. await then blocks until its
      // listening line has appeared once.
      Thread t = new Thread()
      {
        public void run()
        {
          Acceptor.main(new String[] {arg});
        }
      };
      t.setDaemon(true);
      t.start();
      await(1, "Listening on port: " + arg);
    }
    else if (op.equals("click"))
    {
      // Needs exact text and a button that is both showing and enabled. Windows are searched
      // newest first, so with several dialogs open the newest one holding such a button wins.
      final AbstractButton b = (AbstractButton) waitFor(new Find()
      {
        public Object find(Component c)
        {
          return c instanceof AbstractButton && arg.equals(((AbstractButton) c).getText()) && c.isShowing()
              && c.isEnabled() ? c : null;
        }
      });
      // Later, as a click may open a modal dialog; the empty invokeAndWait lets it be handled.
      EventQueue.invokeLater(new Runnable()
      {
        public void run()
        {
          b.doClick();
        }
      });
      EventQueue.invokeAndWait(new Runnable()
      {
        public void run()
        {
        }
      });
    }
    else if (op.equals("connect"))
    {
      // Connects, retrying while the peer does not listen yet.
      long end = System.currentTimeMillis() + WAIT_MS;
      // Each round clicks Connect and polls the title for 2 s. A round can start just before the
      // deadline, so the whole wait may run past WAIT_MS by about one round.
      while (true)
      {
        exec("click:Connect");
        long stop = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < stop && !"FixSender - Connected".equals(mainFrame().getTitle()))
          Thread.sleep(50);
        // Checked again because the inner loop may have ended on its 2 s limit.
        if ("FixSender - Connected".equals(mainFrame().getTitle()))
          return;
        if (System.currentTimeMillis() > end)
          throw new IllegalStateException("not connected");
      }
    }
    else if (op.equals("title"))
    {
      long end = System.currentTimeMillis() + WAIT_MS;
      // The title must equal arg exactly.
      while (!arg.equals(mainFrame().getTitle()))
      {
        if (System.currentTimeMillis() > end)
          throw new IllegalStateException("title is " + mainFrame().getTitle());
        Thread.sleep(50);
      }
    }
    else if (op.equals("await"))
    {
      // await:<count>:<text> waits until the output holds the text that many times
      int j = arg.indexOf(':');
      // "await:2:|35=8|" gives j = 1, count 2 and text "|35=8|". Colons inside the text survive
      // because only the first one splits.
      await(Integer.parseInt(arg.substring(0, j)), arg.substring(j + 1));
    }
    else if (op.equals("set") || op.equals("print"))
    {
      // set:<Class>.<field>=<value>, print:<Class>.<field>
      int dot = arg.indexOf('.');
      int eq = arg.indexOf('=');
      final String cls = arg.substring(0, dot);
      final String field = eq < 0 ? arg.substring(dot + 1) : arg.substring(dot + 1, eq);
      final String value = eq < 0 ? null : arg.substring(eq + 1);
      // Found off the event thread; waitFor itself does the search on it.
      final Object o = field(cls, field);
      final StringBuilder sb = new StringBuilder(arg + " -> ");
      // Set or read on the event thread. For a set, anything that is not a text component is cast
      // to JComboBox.
      EventQueue.invokeAndWait(new Runnable()
      {
        public void run()
        {
          if (value != null)
          {
            if (o instanceof JTextComponent)
              ((JTextComponent) o).setText(value);
            else
              ((JComboBox) o).setSelectedItem(value);
          }
          else
            sb.append(describe(o));
        }
      });
      // Printed from this thread through System.out so it also reaches OUT, e.g.
      // "FixSenderConnectionPanel._port -> 9000".
      if (value == null)
        System.out.println(sb);
    }
    else if (op.equals("cell"))
    {
      // cell:<row>,<column>=<value> edits a cell of the message dialog's table through its
      // editor, as typed; row -1 is the last one.
      final JTable table = (JTable) field("FixSenderMessageDialog", "_table");
      final int comma = arg.indexOf(',');
      final int eq = arg.indexOf('=');
      EventQueue.invokeAndWait(new Runnable()
      {
        public void run()
        {
          // Row -1 becomes getRowCount() - 1. The text goes through the cell editor and
          // stopCellEditing, so the table's own conversion of typed text applies.
          int row = Integer.parseInt(arg.substring(0, comma));
          table.editCellAt(row < 0 ? table.getRowCount() - 1 : row, Integer.parseInt(arg.substring(comma + 1, eq)));
          ((JTextComponent) table.getEditorComponent()).setText(arg.substring(eq + 1));
          table.getCellEditor().stopCellEditing();
        }
      });
    }
    else if (op.equals("row"))
    {
      final JTable table = (JTable) field("FixSenderMessageDialog", "_table");
      EventQueue.invokeAndWait(new Runnable()
      {
        public void run()
        {
          // Selects exactly one row. A non-number arg throws out of invokeAndWait and fails the
          // script.
          table.setRowSelectionInterval(Integer.parseInt(arg), Integer.parseInt(arg));
        }
      });
    }
    else if (op.equals("select"))
    {
      final JList list = (JList) field("FixSenderPanel", "_message_type");
      EventQueue.invokeAndWait(new Runnable()
      {
        public void run()
        {
          // Selects by equality with the list's values, scrolling to the row.
          list.setSelectedValue(arg, true);
        }
      });
    }
    else if (op.equals("open"))
    {
      // Double-clicks the first in/out list row holding the text.
      final JList list = (JList) field("FixInOutComingPanel", "_coming_list");
      EventQueue.invokeAndWait(new Runnable()
      {
        public void run()
        {
          // The first row whose string contains arg wins. Only a MOUSE_CLICKED event with click
          // count 2 at (5,5) is sent, with no press or release. The exception below comes out of
          // invokeAndWait wrapped, and it fails the script.
          ListModel m = list.getModel();
          for (int k = 0; k < m.getSize(); k++)
          {
            if (((String) m.getElementAt(k)).contains(arg))
            {
              list.setSelectedIndex(k);
              list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                  InputEvent.BUTTON1_MASK, 5, 5, 2, false, MouseEvent.BUTTON1));
              return;
            }
          }
          throw new IllegalStateException("no row with " + arg);
        }
      });
    }
    else if (op.equals("list"))
    {
      // Prints each in/out row as the list shows it: direction icon and text.
      final JList list = (JList) field("FixInOutComingPanel", "_coming_list");
      final Object panel = component("FixInOutComingPanel");
      EventQueue.invokeAndWait(new Runnable()
      {
        public void run()
        {
          try
          {
            for (int k = 0; k < list.getModel().getSize(); k++)
            {
              // Each row is rendered as unselected and unfocused. Its icon is compared by
              // reference with the panel's three icon fields, so any other icon object prints "?".
              // A line reads like "ROW OUT New: Buy 100 @12.34 # <list element>".
              JLabel l = (JLabel) list.getCellRenderer().getListCellRendererComponent(list,
                  list.getModel().getElementAt(k), k, false, false);
              Icon icon = l.getIcon();
              String dir = icon == get(panel, "_outcoming_icon") ? "OUT" : icon == get(panel, "_incoming_icon") ? "IN"
                  : icon == get(panel, "_incoming_rej_icon") ? "REJ" : "?";
              System.out.println("ROW " + dir + " " + l.getText() + " # " + list.getModel().getElementAt(k));
            }
            System.out.println("ROWS " + list.getModel().getSize());
          }
          catch (Exception e)
          {
            // Runnable.run cannot throw the checked reflection exceptions from get, so they are
            // wrapped.
            throw new RuntimeException(e);
          }
        }
      });
    }
    else if (op.equals("close"))
    {
      // As the window's close button: the handler saves the ini and ends the program.
      final Frame f = mainFrame();
      EventQueue.invokeLater(new Runnable()
      {
        public void run()
        {
          f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
        }
      });
      Thread.sleep(WAIT_MS);
      throw new IllegalStateException("still running");
    }
    else if (op.equals("sleep"))
    {
      // arg is milliseconds.
      Thread.sleep(Long.parseLong(arg));
    }
    else
      throw new IllegalArgumentException(c);
  }

  private static void await(int count, String text) throws Exception
  {
    long end = System.currentTimeMillis() + WAIT_MS;
    while (true)
    {
      String s;
      synchronized (OUT)
      {
        s = new String(OUT.toByteArray(), StandardCharsets.ISO_8859_1);
      }
      int n = 0;
      for (int k = s.indexOf(text); k >= 0; k = s.indexOf(text, k + 1))
        n++;
      if (n >= count)
        return;
      if (System.currentTimeMillis() > end)
        throw new IllegalStateException("waited for " + count + " x " + text);
      Thread.sleep(50);
    }
  }

  /**
   * Formats a component for print. A label gives "visible text" (e.g. "true stopped"), and a combo
   * gives "selected of item item" (e.g. "demo of demo other"). A list gives each element followed
   * by a comma, and a table gives columns 1 and 2 as "tag=value|" with column 0 left out.
   */
  private static String describe(Object o)
  {
    if (o instanceof JTextComponent)
      return ((JTextComponent) o).getText();
    if (o instanceof JLabel)
      return ((JLabel) o).isVisible() + " " + ((JLabel) o).getText();
    if (o instanceof JComboBox)
    {
      JComboBox b = (JComboBox) o;
      StringBuilder sb = new StringBuilder(String.valueOf(b.getSelectedItem())).append(" of");
      for (int k = 0; k < b.getItemCount(); k++)
        sb.append(' ').append(b.getItemAt(k));
      return sb.toString();
    }
    if (o instanceof JList)
    {
      ListModel m = ((JList) o).getModel();
      StringBuilder sb = new StringBuilder();
      for (int k = 0; k < m.getSize(); k++)
        sb.append(m.getElementAt(k)).append(',');
      return sb.toString();
    }
    if (o instanceof TableModel || o instanceof JTable)
    {
      TableModel m = o instanceof JTable ? ((JTable) o).getModel() : (TableModel) o;
      StringBuilder sb = new StringBuilder();
      for (int r = 0; r < m.getRowCount(); r++)
        sb.append(m.getValueAt(r, 1)).append('=').append(m.getValueAt(r, 2)).append('|');
      return sb.toString();
    }
    return String.valueOf(o);
  }

  /**
   * Returns the match, or null to keep searching.
   */
  interface Find
  {
    Object find(Component c);
  }

  /** Searches the showing windows, newest first, waiting until something is found. */
  private static Object waitFor(final Find f) throws Exception
  {
    // Each poll walks the windows on the event thread, so the component tree does not change
    // mid-walk. It stops at the first hit and otherwise retries every 50 ms. The one-element array
    // carries the result out of the anonymous Runnable.
    long end = System.currentTimeMillis() + WAIT_MS;
    while (true)
    {
      final Object[] r = new Object[1];
      EventQueue.invokeAndWait(new Runnable()
      {
        public void run()
        {
          Window[] w = Window.getWindows();
          for (int k = w.length - 1; k >= 0 && r[0] == null; k--)
            if (w[k].isShowing())
              r[0] = search(w[k], f);
        }
      });
      if (r[0] != null)
        return r[0];
      if (System.currentTimeMillis() > end)
        throw new IllegalStateException("not found");
      Thread.sleep(50);
    }
  }

  /**
   * Depth first: a container is tested before its children, and children in getComponents order.
   */
  private static Object search(Component c, Find f)
  {
    Object o = f.find(c);
    if (o == null && c instanceof Container)
      for (Component k : ((Container) c).getComponents())
        if ((o = search(k, f)) != null)
          break;
    return o;
  }

  /**
   * Compares the exact runtime simple name, so a subclass with another name does not match, while
   * "JDialog" matches a plain JDialog.
   */
  static Object component(final String simpleName) throws Exception
  {
    return waitFor(new Find()
    {
      public Object find(Component c)
      {
        return c.getClass().getSimpleName().equals(simpleName) ? c : null;
      }
    });
  }

  private static Object field(String simpleName, String field) throws Exception
  {
    return get(component(simpleName), field);
  }

  /**
   * getDeclaredField looks only at the runtime class itself, not its superclasses. setAccessible
   * lets private fields be read.
   */
  static Object get(Object o, String field) throws Exception
  {
    Field f = o.getClass().getDeclaredField(field);
    f.setAccessible(true);
    return f.get(o);
  }

  /**
   * Looked up on every call, waiting up to WAIT_MS until the frame is showing.
   */
  private static Frame mainFrame() throws Exception
  {
    return (Frame) component("FixSenderGui");
  }
}
