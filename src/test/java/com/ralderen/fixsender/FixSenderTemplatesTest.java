package com.ralderen.fixsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 4: templates added, modified and removed through FixSenderMessageDialog, edited as text and
 * as a table, saved on exit; and the two mends of the dialog's table.
 */
public class FixSenderTemplatesTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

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
  public void addModifyRemoveTemplates() throws Exception
  {
    File dir = tmp.getRoot();
    FixSenderDriver.writeIni(dir, 9000, "I");

    String out = FixSenderDriver.run(dir, "start", "click:Add",
        "set:FixSenderMessageDialog._field_name=Probe",
        "set:FixSenderMessageDialog._field_message=35=1|112=hello|", "click:Add", "cell:-1,1=58",
        "cell:-1,2=note", "row:1", "click:Del", "print:FixSenderMessageDialog._table_model", "click:Insert",
        "print:FixSenderPanel._message_type",
        "select:OrderCancelRequest", "click:Modify", "set:FixSenderMessageDialog._field_message=35=F|41=X|",
        "click:Apply", "select:OrderStatusRequest", "click:Remove", "click:Yes",
        "print:FixSenderPanel._message_type", "close");

    assertTrue(out, out.contains("_table_model -> 35=1|58=note|"));
    assertTrue(out, out.contains("_message_type -> NewOrderSingle,OrderCancelRequest,OrderStatusRequest,Probe,"));
    assertTrue(out, out.contains("_message_type -> NewOrderSingle,OrderCancelRequest,Probe,"));
    String ini = FixSenderDriver.read(dir, "fixsender.ini");
    assertTrue(ini, ini.contains("Probe = 35=1\u000158=note"));
    assertTrue(ini, ini.contains("OrderCancelRequest = 35=F\u000141=X"));
    assertFalse(ini, ini.contains("OrderStatusRequest"));
  }

  private static FixSenderMessageDialog dialog(FixSenderPanel panel, String message) throws Exception
  {
    FixSenderMessageDialog dialog = new FixSenderMessageDialog(panel, false, null, null);
    dialog.setValues("T", message);
    dialog.setVisible(true);
    return dialog;
  }

  @Test
  public void editedTagStaysAnInteger() throws Exception
  {
    final FixSenderMessageDialog dialog = dialog(null, "35=D|11=A1|38=10|");
    FixSenderDriver.exec("cell:2,1=41");
    JTable table = (JTable) FixSenderDriver.get(dialog, "_table");
    assertEquals(Integer.valueOf(41), table.getModel().getValueAt(2, 1));
    assertEquals("OrigClOrdID", table.getModel().getValueAt(2, 0));
    // the dialog's (Integer) reads of the TAG column
    dialog.setMessageType("F");
    assertEquals("A1", table.getModel().getValueAt(2, 2));
    assertEquals(3, table.getModel().getRowCount());
  }

  @Test
  public void textDeletedFromTheMessageIsNotPutBack() throws Exception
  {
    FixSenderPanel panel = new FixSenderPanel(null);
    FixSenderMessageDialog dialog = dialog(panel, "35=D|11=A1|38=10|44=5|");
    Document doc = ((JTextField) FixSenderDriver.get(dialog, "_field_message")).getDocument();
    doc.remove(doc.getText(0, doc.getLength()).indexOf("38=10|"), "38=10|".length());
    assertEquals(3, ((JTable) FixSenderDriver.get(dialog, "_table")).getModel().getRowCount());
    FixSenderDriver.exec("click:Apply");
    String saved = (String) ((Map) FixSenderDriver.get(panel, "_messages")).get("T");
    assertFalse(saved, saved.contains("38="));
    assertTrue(saved, saved.contains("44=5"));
  }

  @Test
  public void pastedBlankAfterASeparatorIsSkipped() throws Exception
  {
    FixSenderTableModel model = new FixSenderTableModel();
    model.setData("35=D| 11=A1|\r\n38=10|");
    assertEquals(3, model.getRowCount());
    assertEquals(Integer.valueOf(38), model.getValueAt(2, 1));
  }

  @Test
  public void tableKeepsAnEqualsSignInAValue() throws Exception
  {
    FixSenderTableModel model = new FixSenderTableModel();
    model.setData("35=D|58=a=b|");
    assertEquals("a=b", model.getValueAt(1, 2));
  }

  @Test
  public void secondModifyAfterARenameKeepsTheNewName() throws Exception
  {
    File dir = tmp.getRoot();
    int port = FixSenderDriver.freePort();
    FixSenderDriver.writeIni(dir, port, "I");

    FixSenderDriver.run(dir, "acceptor:" + port, "start", "click:Connect", "title:FixSender - Connected",
        "select:OrderCancelRequest", "click:Modify", "set:FixSenderMessageDialog._field_name=Renamed",
        "click:Send", "await:1:\u000135=F\u0001", "set:FixSenderMessageDialog._field_message=35=F|41=Y|",
        "click:Apply", "close");

    String ini = FixSenderDriver.read(dir, "fixsender.ini");
    assertTrue(ini, ini.contains("Renamed = 35=F\u000141=Y"));
  }

  @Test
  public void renamedTemplateStaysSelected() throws Exception
  {
    FixSenderPanel panel = new FixSenderPanel(null);
    panel.addMessage("B", "35=D|");
    panel.addMessage("C", "35=F|");
    panel.addMessage("A", "35=H|");
    panel.modifyMessage("A", "Z", "35=H|");
    assertEquals("Z", ((javax.swing.JList) FixSenderDriver.get(panel, "_message_type")).getSelectedValue());
  }

  @Test
  public void closingTheRemoveConfirmationKeepsTheTemplate() throws Exception
  {
    final FixSenderPanel panel = new FixSenderPanel(null);
    panel.addMessage("A", "35=D|");
    final Object del = FixSenderDriver.get(panel, "_del");
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        panel.actionPerformed(new java.awt.event.ActionEvent(del, 0, "Remove"));
      }
    });
    final Window box = (Window) FixSenderDriver.component("JDialog");
    EventQueue.invokeAndWait(new Runnable()
    {
      public void run()
      {
        box.dispatchEvent(new java.awt.event.WindowEvent(box, java.awt.event.WindowEvent.WINDOW_CLOSING));
      }
    });
    EventQueue.invokeAndWait(new Runnable()
    {
      public void run()
      {
      }
    });
    assertTrue(((Map) FixSenderDriver.get(panel, "_messages")).containsKey("A"));
  }
}
