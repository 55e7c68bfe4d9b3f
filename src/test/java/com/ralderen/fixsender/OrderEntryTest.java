/*
 * Drives the message dialog and its order-entry window on a copy of the neworder.properties form
 * kept in a temporary folder, with an ini file whose [customize] section points at that copy. Each
 * test builds a panel from that section and opens a non-modal message dialog with a starting
 * message. It then presses buttons with FixSenderDriver.exec and reads fields by name with
 * FixSenderDriver.get to check the order-entry window, its form editors and the dialog's message
 * table. The first test covers Customize, Apply, editing and saving the form, and closing; the
 * second shows that a bad value leaves the table as it was.
 */
package com.ralderen.fixsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralderen.ultools.InitFile;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 7: the order-entry window opened by the message dialog's Customize button on the shipped
 * form file; Apply fills the message table, the form is edited and saved, closing it tells the
 * dialog.
 */
public class OrderEntryTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Runs on the event thread after each test and disposes every open window, so that windows left
   * over from one test, such as the message dialog, are not found by the next test's button
   * clicks.
   */
  @After
  public void disposeWindows() throws Exception
  {
    EventQueue.invokeAndWait(new Runnable()
    {
      public void run()
      {
        for (Window w : Window.getWindows())
          w.dispose();
      }
    });
  }

  @Test
  public void customizeApplyEditSaveAndClose() throws Exception
  {
    final File form = tmp.newFile("neworder.properties");
    // The shipped form file is read from the working directory and copied over the empty file that
    // newFile created, which is why REPLACE_EXISTING is needed; later saves write only to this
    // copy.
    Files.copy(new File("neworder.properties").toPath(), form.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    File ini = tmp.newFile("fixsender.ini");
    // The ini holds one [customize] section whose filename key is the temp form's path, written as
    // ISO-8859-1 bytes.
    Files.write(ini.toPath(), ("[customize]\nfilename = " + form.getPath() + "\n").getBytes("ISO-8859-1"));
    FixSenderPanel panel = new FixSenderPanel(null);
    panel.loadCustomizeView(new InitFile(ini.getPath()).getEntry("customize"));
    final FixSenderMessageDialog dialog = new FixSenderMessageDialog(panel, false, null, null);
    // The starting message has tags 35, 11 and 38; rows() renders the table back in this same
    // tag=value| form.
    dialog.setValues("T", "35=D|11=A1|38=10|");
    dialog.setVisible(true);

    FixSenderDriver.exec("click:Customize");
    final FixSenderOrderEntry entry = (FixSenderOrderEntry) FixSenderDriver.get(dialog, "_orderEntry");
    assertTrue(entry.isVisible());
    assertEquals("NewOrderSingle", entry.getTitle());
    // Customize again only brings the open window forward
    FixSenderDriver.exec("click:Customize");
    assertSame(entry, FixSenderDriver.get(dialog, "_orderEntry"));

    Object form1 = FixSenderDriver.get(entry, "_form");
    // _xsEntryEditor holds the form's editors; index 2 is a text field, and the Apply result below
    // shows it feeds tag 38.
    final JComponent[] editors = (JComponent[]) FixSenderDriver.get(form1, "_xsEntryEditor");
    // Swing components are changed on the event thread; invokeAndWait makes sure the text is set
    // before Apply is clicked.
    EventQueue.invokeAndWait(new Runnable()
    {
      public void run()
      {
        ((JTextField) editors[2]).setText("250");
      }
    });
    FixSenderDriver.exec("click:Apply");
    // Apply rewrites the message table from the form: 38 now reads 250, and the remaining tags of
    // the form follow the three from the starting message.
    assertEquals("35=D|11=A1|38=250|55=IBM|54=1|44=10.5|40=2|21=1|", rows(dialog));

    // Edit form: the property dialog is modal, OK rebuilds the form; Save form writes the file
    FixSenderDriver.exec("click:Edit form");
    // The property dialog opened by Edit form is found by its class name; its fields are then set
    // on the event thread.
    final XSActionProperty property = (XSActionProperty) FixSenderDriver.component("XSActionProperty");
    EventQueue.invokeAndWait(new Runnable()
    {
      public void run()
      {
        try
        {
          ((JTextField) FixSenderDriver.get(property, "jTextField1")).setText("NOS");
          ((JTable) FixSenderDriver.get(property, "jTable1")).getModel().setValueAt("500", 3, 2);
        }
        catch (Exception e)
        {
          // Runnable.run cannot throw the checked exceptions of the by-name lookups, so they are
          // wrapped; invokeAndWait then hands the failure back to the test.
          throw new RuntimeException(e);
        }
      }
    });
    FixSenderDriver.exec("click:OK");
    // OK rebuilds the form, so the editor array is fetched again instead of reusing the one read
    // before.
    JComponent[] rebuilt = (JComponent[]) FixSenderDriver.get(form1, "_xsEntryEditor");
    assertEquals("500", ((JTextField) rebuilt[2]).getText());
    FixSenderDriver.exec("click:Save form");
    Properties saved = new Properties();
    // The saved file is read back with java.util.Properties; the new form name and value appear,
    // xs.dataSize stays 7, and xs.data1.value keeps its double quotes.
    try (FileInputStream in = new FileInputStream(form))
    {
      saved.load(in);
    }
    assertEquals("NOS", saved.getProperty("xs.formName"));
    assertEquals("500", saved.getProperty("xs.data4.value"));
    assertEquals("7", saved.getProperty("xs.dataSize"));
    assertEquals("\"IBM\"", saved.getProperty("xs.data1.value"));

    EventQueue.invokeAndWait(new Runnable()
    {
      public void run()
      {
        // A WINDOW_CLOSING event acts as the user closing the window; the dialog must then clear
        // _orderEntry, and the window must no longer be displayable.
        entry.dispatchEvent(new WindowEvent(entry, WindowEvent.WINDOW_CLOSING));
      }
    });
    assertNull(FixSenderDriver.get(dialog, "_orderEntry"));
    assertFalse(entry.isDisplayable());
  }

  @Test
  public void loneQuoteInAFieldGivesASyntaxError() throws Exception
  {
    File form = tmp.newFile("neworder.properties");
    Files.copy(new File("neworder.properties").toPath(), form.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    File ini = tmp.newFile("fixsender.ini");
    Files.write(ini.toPath(), ("[customize]\nfilename = " + form.getPath() + "\n").getBytes("ISO-8859-1"));
    FixSenderPanel panel = new FixSenderPanel(null);
    panel.loadCustomizeView(new InitFile(ini.getPath()).getEntry("customize"));
    FixSenderMessageDialog dialog = new FixSenderMessageDialog(panel, false, null, null);
    dialog.setValues("T", "35=D|11=A1|38=10|");
    dialog.setVisible(true);
    FixSenderDriver.exec("click:Customize");
    Object form1 = FixSenderDriver.get(FixSenderDriver.get(dialog, "_orderEntry"), "_form");
    final JComponent[] editors = (JComponent[]) FixSenderDriver.get(form1, "_xsEntryEditor");
    EventQueue.invokeAndWait(new Runnable()
    {
      public void run()
      {
        ((JTextField) editors[2]).setText("'");
      }
    });
    // A lone single quote in editor 2 fails the form's data check, so Apply shows an error box
    // instead of changing the table.
    FixSenderDriver.exec("click:Apply");
    // the "Data syntax error" box
    FixSenderDriver.exec("click:OK");
    // The table still holds the starting message, untouched by the failed Apply.
    assertEquals("35=D|11=A1|38=10|", rows(dialog));
  }

  /**
   * Joins model columns 1 and 2 of every row as tag=value|, the same form that setValues took;
   * column 0 is not read.
   */
  private static String rows(FixSenderMessageDialog dialog) throws Exception
  {
    JTable table = (JTable) FixSenderDriver.get(dialog, "_table");
    StringBuilder sb = new StringBuilder();
    for (int r = 0; r < table.getModel().getRowCount(); r++)
      sb.append(table.getModel().getValueAt(r, 1)).append('=').append(table.getModel().getValueAt(r, 2)).append('|');
    return sb.toString();
  }
}
