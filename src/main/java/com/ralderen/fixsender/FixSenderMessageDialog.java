/*
 * Edits one FIX message as a tag/value table kept in step with a one-line text field, then inserts
 * it into the sender panel, updates an existing entry, or sends it. Every edit to the text is
 * parsed back into the table, and every apply or send rebuilds the text from the table.
 * setMessageType and setExecutionReport rewrite the table to turn an order into a cancel or
 * replace request or into an execution report. At send time, ###keyword### placeholders are
 * swapped for generated ids, the UTC time, random numbers or a random pick from a list. Each send
 * runs on its own thread and holds the class lock while it goes through the static
 * current_message.
 */
package com.ralderen.fixsender;

import com.ralderen.fixengine2.UTCTime;
import com.ralderen.jtableex.JTableEx;
import com.ralderen.ulfix.Message;
import com.ralderen.ulfix.Tag;
import com.ralderen.ultools.WindowCenterer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Passes itself to FixSenderOrderEntry as both its parent dialog and the order entry interface.
 * The customize window then pushes tag values back through setParameters and getTagName.
 */
public class FixSenderMessageDialog
  extends JDialog
  implements ActionListener, FixSenderOrderEntryInterface
{

  private final FixSender _sender;
  /**
   * When this is null the dialog works standalone: the apply button is labelled Send, it sends at
   * once, and it disposes the owner frame.
   */
  private FixSenderPanel  _fix_sender_panel   = null;
  private JFrame          _from               = null;
  private final JTextField    _field_name;
  private final JTextField    _field_message;
  private final JButton   _send;
  private JButton         _apply;
  private final JButton   _cancel;
  private final JButton   _customize;
  private final JButton   _add;
  private final JButton   _del;
  /**
   * This is the entry's name at load time and the key that modifyMessage uses. It moves to the new
   * name after each successful modify, so a later apply targets the renamed entry.
   */
  private String          _old_name;
  private final boolean       _is_insert;
  private final JTableEx  _table;
  private final FixSenderTableModel      _table_model;
  private final JScrollPane   _table_scroll;
  /**
   * Suffix counter for getOrderId. It cycles through 0 to 999 and changes only inside that
   * synchronized method.
   */
  private int             _count              = 0;
  /**
   * Static, so every open dialog shares it. It is written and read only inside the send threads,
   * under the lock on FixSenderMessageDialog.class.
   */
  private static String   current_message     = null;
  /**
   * These tag constants are compared with the TAG column's values through equals, so value
   * equality counts, not boxed identity.
   */
  private static Integer clidTag = new Integer(11);
  private static Integer cumqtyTag = new Integer(14);
  private static Integer leavesqtyTag = new Integer(151);
  private static Integer priceTag = new Integer(44);
  private static Integer avgpriceTag = new Integer(6);
  private static Integer orderqtyTag = new Integer(38);
  private static Integer lastsharesTag  = new Integer(32);
  private static Integer ordstatusTag = new Integer(39);
  private static Integer exectypeTag = new Integer(150);
  private static Integer fixversionTag = new Integer(8);
  private static Integer msgtypeTag = new Integer(35);
  private static Integer exectranstypeTag = new Integer(20);
  private static Integer execidTag = new Integer(17);
  private static Integer orderidTag = new Integer(37);
  private static Integer exchangeTag = new Integer(100);

  public FixSenderMessageDialog(FixSenderPanel senderPanel, boolean isInsert, FixSender sender, JFrame from)
  {
    // The dialog is non-modal, so the owner frame stays usable. initialize only adds a window
    // listener, so calling it before the fields are assigned is harmless.
    super(from, false);
    initialize();
    _fix_sender_panel = senderPanel;
    _is_insert = isInsert;
    _sender = sender;
    _from = from;
    if (_is_insert)
    {
      setTitle("Insert Message Type");
    }
    else
    {
      setTitle("Modify Message Type");
    }

    _table_model = new FixSenderTableModel();
    _table = new JTableEx(_table_model);
    TableColumnModel columnModel = _table.getColumnModel();  
    // Caps the widths of columns 0, 1 and 2 at 220, 60 and 1000. getColumn throws if the model has
    // fewer than three columns.
    for (int i=0; i<=2; i++) 
    {
      // column default sizes
      if (i==0) 
      {
        TableColumn tc = columnModel.getColumn(i);
        tc.setMaxWidth(220);
      }
      if (i==1) 
      {
        TableColumn tc = columnModel.getColumn(i);
        tc.setMaxWidth(60);
      }
      if (i==2) 
      {
         TableColumn tc = columnModel.getColumn(i);
         tc.setMaxWidth(1000);
      }
    }

    _table.setRenameColumnShowed(false);
    _table.setFiltersVisibleFromPopup(true);

    JLabel name = new JLabel(" Name         :  ");
    _field_name = new JTextField();
    JLabel message = new JLabel(" Message   :  ");
    _field_message = new JTextField();
    // The custom document is installed before any text is set, so from the first setText every
    // change to the field re-parses the table.
    _field_message.setDocument(new FixTextField());

    // With no panel the button sends directly. Otherwise it inserts a new entry or applies changes
    // to the existing one.
    if(senderPanel==null)
    {
      _apply = new JButton("Send");
    }
    else if (_is_insert)
    {
      _apply = new JButton("Insert");
    }
    else 
    {
      _apply = new JButton("Apply");
    }
    _cancel = new JButton("Exit");
    _add = new JButton("Add");
    _del = new JButton("Del");
    _customize = new JButton("Customize");
    _send = new JButton("Send");
    if(senderPanel!=null)
    {
      // This is only the starting state; setSendAcive changes it later.
      _send.setEnabled(senderPanel.isSendEnabled());
    }
    _apply.addActionListener(this);
    _cancel.addActionListener(this);
    _add.addActionListener(this);
    _del.addActionListener(this);
    _customize.addActionListener(this);
    _send.addActionListener(this);

    getContentPane().setLayout(new BorderLayout());

    _table_scroll = new JScrollPane(_table);

    JPanel north5 = new JPanel();
    north5.setLayout(new BorderLayout());
    north5.add(name, BorderLayout.WEST);
    north5.add(_field_name, BorderLayout.CENTER);
    JPanel north6 = new JPanel();
    north6.setLayout(new BorderLayout());
    north6.add(message, BorderLayout.WEST);
    north6.add(_field_message, BorderLayout.CENTER);

    JPanel north7 = new JPanel();

    JPanel north = new JPanel();
    north.setLayout(new BorderLayout());
    north.add(north7, BorderLayout.NORTH);
    north.add(north5, BorderLayout.CENTER);
    north.add(north6, BorderLayout.SOUTH);

    JPanel center = new JPanel();
    center.setLayout(new BorderLayout());
    center.add(new JLabel(" "), BorderLayout.NORTH);
    center.add(_table_scroll, BorderLayout.CENTER);

    JPanel south = new JPanel();
    south.setLayout(new FlowLayout());
    south.add(_add);
    south.add(_del);
    south.add(Box.createHorizontalStrut(20));
    south.add(_apply);
    if(senderPanel!=null && senderPanel.isCustomizeViewEnabled())
    {
      south.add(_customize);
    } 
    // The separate Send button appears only when modifying an existing entry through a panel.
    // Insert mode has nothing saved to send yet.
    if(!_is_insert && senderPanel!=null)
    {
      south.add(_send);
      south.add(Box.createHorizontalStrut(20));
    }
    south.add(_cancel);
    south.add(Box.createHorizontalStrut(20));

    getContentPane().add(north, BorderLayout.NORTH);
    getContentPane().add(center, BorderLayout.CENTER);
    getContentPane().add(south, BorderLayout.SOUTH);

    setSize(650, 500);
    setResizable(true);
    // Centering after setSize places the window at its final 650x500 size.
    WindowCenterer.centerWindow(this);
  }

  private void initialize()
  {
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        // Closing from the title bar only closes the customize window here. The dialog's own
        // dispose override does the same for the Exit button.
        notifyClosedWindow();
      }
    });
  }

  /**
   * setText fires no document event when both the old and the new text are empty. The explicit
   * setData still parses the message into the table in that case.
   */
  public void setValues(String name, String message)
  {
    _old_name = name;
    _field_name.setText(name);
    _field_message.setText(message);

    _table_model.setData(_field_message.getText());
  }

  /**
   * Every tag 35 row gets the new type. Every tag 11 row becomes ###Random###, and its old value
   * is remembered; when there are several, the last one wins. For G or F, that old value goes into
   * each tag 41 row, or a new row is added. Example: a row 11=ABC converted to F gives 35=F,
   * 11=###Random### and an added 41=ABC. Without a tag 11 row, 41 is set to "0".
   */
  public void setMessageType(String type)
  {
    int msgTagColumn = _table_model.findColumn("TAG");
    int msgValueColumn = _table_model.findColumn("VALUE");
    String clordid = "0";
    for (int i=0; i<_table_model.getRowCount(); i++) 
    {
       Integer tag = (Integer)_table_model.getValueAt(i, msgTagColumn);
       if (msgtypeTag.equals(tag)) 
       {
          _table_model.setValueAt(type, i, msgValueColumn);
       }
       if (clidTag.equals(tag)) 
       {
          clordid = (String)_table_model.getValueAt(i, msgValueColumn);
          _table_model.setValueAt("###Random###", i, msgValueColumn);
       }
    }
    boolean found = false; 
    Integer origTag = new Integer(41);
    if("G".equals(type) || "F".equals(type))
    {
      for (int i=0; i<_table_model.getRowCount(); i++) 
      {
         Integer tag = (Integer)_table_model.getValueAt(i, msgTagColumn);
         if (origTag.equals(tag)) 
         {
            _table_model.setValueAt(clordid, i, msgValueColumn);
            found = true;
         }
      }
      if (!found) { 
        _table_model.addRow("OrigClOrdID", origTag,  clordid);
        _table_model.fireTableDataChanged();
      }
    }
  }

  /**
   * Reads price, message type, quantity and version in one pass, sets tag 35 to "8" and drops tag
   * 100 rows. It then appends the execution fields. The rows are always appended, never replaced,
   * so a second call adds a second set.
   */
  public void setExecutionReport(boolean ack)
  {
    int msgTagColumn = _table_model.findColumn("TAG");
    int msgValueColumn = _table_model.findColumn("VALUE");
    String orderqty = "0", cumqty="0", leavesqty = "0", avgprice="0", lastshares = "0", fixversion = "0", exectype = "0", ordstatus = "0", price = "0", msgtype = "0"; 
    for (int i=0; i<_table_model.getRowCount(); i++) 
    {
       Integer tag = (Integer)_table_model.getValueAt(i, msgTagColumn);
       if (priceTag.equals(tag)) 
       {
          price  = (String)_table_model.getValueAt(i, msgValueColumn);
       } else
       if (msgtypeTag.equals(tag)) 
       {
          msgtype = (String) _table_model.getValueAt(i, msgValueColumn);
          _table_model.setValueAt("8", i, msgValueColumn);
       }
       else if (orderqtyTag.equals(tag))
       {
          orderqty = (String) _table_model.getValueAt(i, msgValueColumn);
       }
       else if (fixversionTag.equals(tag))
       {
          fixversion = (String) _table_model.getValueAt(i, msgValueColumn);
       } else
       if (exchangeTag.equals(tag))
       {
         _table_model.removeRow(i); // remove
         i--; // the next row has moved into this index
       }
    }

    // An acknowledgement leaves the full quantity open with nothing filled. Example: msgtype F
    // with quantity 100 gives ordstatus 4, exectype 4, cumqty 0 and leavesqty 100. Message types
    // other than D, F and G keep status "0".
    if(ack) // if ack
    {
      lastshares = "0";
      cumqty = "0";
      leavesqty=orderqty;
      avgprice = "0";
      // Only the 4.0 to 4.2 version strings get a tag 20 row appended here.
      if (fixversion.equals("FIX.4.2") || fixversion.equals("FIX.4.1") || fixversion.equals("FIX.4.0"))
      {
        _table_model.addRow("execttranstype", exectranstypeTag, "0");
      }
      if(msgtype.equals("D"))
      {
        ordstatus = "0"; // New
        exectype = "0"; // New
      }
      else if (msgtype.equals("F"))
      {
        ordstatus = "4"; // Cancelled
        exectype = "4"; // Cancelled
      }
      else if (msgtype.equals("G"))
      {
        ordstatus = "5"; // Replaced
        exectype = "5"; // Replaced
      }
    }
    else // if exec_report
    {
      // A report fills the whole quantity at the order's price, or at 10.01 if the price is
      // missing or "0". Example: quantity 500 at 12.5 gives lastshares 500, cumqty 500, leavesqty
      // 0 and avgprice 12.5. Versions outside 4.0 to 4.4 leave exectype and ordstatus at "0".
      if (price != null) 
      {
        if (!price.equals("0")) 
        {
          avgprice = price;        
        } else 
        {
          avgprice = "10.01";        
        }
      } else avgprice = "10.01"; 
      lastshares=orderqty;
      cumqty = orderqty;
      leavesqty = "0";
      if (fixversion.equals("FIX.4.2") || fixversion.equals("FIX.4.1") || fixversion.equals("FIX.4.0"))
      {

        ordstatus = "2"; // Filled
        exectype = "2"; // Filled
        _table_model.addRow("execttranstype", exectranstypeTag, "0");
      } else 
      if (fixversion.equals("FIX.4.3") || fixversion.equals("FIX.4.4"))
      {
        ordstatus = "2"; // Filled
        exectype = "F"; // Trade
      } 
    }
    // The execid and orderid placeholders stay in the text and are replaced with getOrderId values
    // by sendMessage at send time.
    _table_model.addRow("execid", execidTag, "###Random###");
    _table_model.addRow("orderid", orderidTag, "###Random###");
    _table_model.addRow("execttype", exectypeTag, exectype);
    _table_model.addRow("ordstatus", ordstatusTag, ordstatus);
    _table_model.addRow("cumqty", cumqtyTag, cumqty);
    _table_model.addRow("leavesqty", leavesqtyTag, leavesqty);
    _table_model.addRow("lastshares", lastsharesTag, lastshares);
    _table_model.addRow("avgprice", avgpriceTag, avgprice);

    _table_model.fireTableDataChanged();
  }

  /**
   * Uses fixed columns 1 (tag) and 2 (value). The tag is parsed from toString, so either a String
   * or an Integer cell works, but a non-numeric tag throws NumberFormatException. Only tag 35 goes
   * into the header; all other tags go into the body in table order.
   */
  private String getCurrentMessage()
  {
    Message fix_message = new Message();

    // A cell still being edited would otherwise lose its typed value, because the model gets it
    // only when editing stops.
    if (_table.isEditing())
    {
      _table.getCellEditor().stopCellEditing();
    }

    for (int i = 0; i < _table_model.getRowCount(); i++)
    {
      Integer tag = new Integer(_table_model.getValueAt(i, 1).toString());
      String value = (String) _table_model.getValueAt(i, 2);
      int int_tag = tag.intValue();
      if (int_tag == 35)
        fix_message.header.add(Tag.valueOf(int_tag), value);
      else
        fix_message.body.add(Tag.valueOf(int_tag), value);
    }
    String message = fix_message.toString();

    return message;
  }

  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == _apply || (event.getSource() == _send && _fix_sender_panel!=null))
    {
      String message = getCurrentMessage();
      // Writing the rebuilt text back fires FixTextField, which re-parses it into the table, so
      // the table takes the normalized form.
      _field_message.setText(message);
      String name = _field_name.getText();

      String error = null;
      if(_fix_sender_panel!=null)
      {
        if (_is_insert)
        {
          error = _fix_sender_panel.addMessage(name, message);
        }
        else
        {
          error = _fix_sender_panel.modifyMessage(_old_name, name, message);
          if (error == null)
          {
            _old_name = name;
          }
        }

        // The message is sent only after the add or modify succeeds, so a rejected name or message
        // is never sent.
        if(error==null && event.getSource()==_send)
        {
          // The message goes through a static field shared by every open dialog, so each thread
          // sets and reads it under a lock.
          // Sending on its own thread keeps the Swing event thread free.
          new Thread()
          {
            public void run()
            {
              synchronized (FixSenderMessageDialog.class)
              {
                current_message = message;
                sendMessage();
              }
            }
          }.start();          
        }
      }
      else
      {
        // In standalone mode the message is always sent, and the owner frame is disposed right
        // away while the send thread runs.
        new Thread()
        {
          public void run()
          {
            synchronized (FixSenderMessageDialog.class)
            {
              current_message = message;
              sendMessage();
            }
          }
        }.start();
        _from.dispose();
      }
      if (error == null)
      {
        // After a successful Send in modify mode the dialog stays open for more sends; Apply
        // closes it.
        if(event.getSource() == _apply)
        {
          dispose();
        }
      }
      else
      {
        JOptionPane.showMessageDialog(this, error, "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
    else if (event.getSource() == _cancel)
    {
      dispose();
    }
    else if (event.getSource() == _add)
    {
      _table_model.addRow();
      _table_model.fireTableDataChanged();
      _table_scroll.invalidate();
      _table_scroll.validate();
      // Validating first lets the scrollbar maximum include the new row, so the view scrolls down
      // to it.
      _table_scroll.getVerticalScrollBar().setValue(_table_scroll.getVerticalScrollBar().getMaximum() + 1);
    }
    else if (event.getSource() == _del)
    {
      int[] row = _table.getSelectedRows();
      if (row != null)
      {
        // Removing from the last selected index backwards keeps the indices not yet removed valid.
        // getModelRow maps each view row to its model row.
        for (int i = row.length - 1; i >= 0; i--)
	{
	  _table_model.removeRow(_table.getModelRow(row[i]));
	}
      }
      _table_model.fireTableDataChanged();
    }
    else if (event.getSource() == _customize)
    {
      // Only one customize window is kept; if it is already showing it just gets the focus.
      if (_orderEntry != null && _orderEntry.isVisible()==true)
      {
         _orderEntry.requestFocus();
      }
      else 
      {
        _orderEntry = new FixSenderOrderEntry(_fix_sender_panel.getCustomizeViewFile(), this, this);
      }
    }
  }
  private FixSenderOrderEntry      _orderEntry = null;
  public void setSendAcive(boolean status)
  {
    _send.setEnabled(status);
  }

  private final String RANDOM = "Random";
  private final String TIME = "Time";
  private final String FLOAT = "float";
  private final String INT = "int";
  private final String VALUE = "value";
  /**
   * Random and Time are matched case-insensitively. float, int and value are case-sensitive
   * prefixes. Any other text comes back unchanged, so only its ### markers vanish from the
   * message. equalsIgnoreCase(null) is false, so a null tag reaches its own check.
   */
  private String getCustomTagValue(String tag)
  {
    if (RANDOM.equalsIgnoreCase(tag)) // if "###Random###" exists on the message, replace by a orderId 
    {
        return getOrderId();
     }
    else if (TIME.equalsIgnoreCase(tag))
    {
      return new UTCTime().toString();
    }
    else if (tag == null) {
      return null;
    }
    else if (tag.startsWith(FLOAT)) {
      return randDouble(tag);
    }
    else if (tag.startsWith(INT))
    {
      return randInt(tag);
    }
    else if (tag.startsWith((VALUE)))
    {
      return randValue(tag);
    }
    return tag;
  }

  /**
   * The format is float[low,high,decimals], and reversed bounds are swapped. Example:
   * float[1.5,3,2] with a random value of 0.5 gives 1.5 + 0.5 * 1.5 = 2.25, so the result is
   * "2.25". Extra digits are cut toward zero by RoundingMode.DOWN. A missing bracket or comma
   * returns the tag text as is, and a non-numeric bound throws NumberFormatException.
   */
  private String randDouble(String tag)
  {
    String result = tag;
    int nb = result.indexOf("[")+1;
    if(nb==0) return result;
    int nb2 = result.indexOf(",", nb);
    if(nb2==-1) return result;
    double value1 = Double.parseDouble(result.substring(nb, nb2));
    nb2++;
    nb = nb2;
    nb2 = result.indexOf(",", nb);
    if(nb2==-1) return result;
    double value2 = Double.parseDouble(result.substring(nb, nb2));
    nb2++;
    nb = nb2;
    nb2 = result.indexOf("]", nb);
    if(nb2==-1) return result;
    int decimals = Integer.parseInt(result.substring(nb, nb2));
    double res = Math.min(value1, value2);

    value2 = Math.max(value1, value2);
    value1 = res;
    res = Math.random();
    if (value1 >= 0 || value1 >= 0) {
      result = (value1 + res * (value2 - value1)) + "";
    } else {
      result = (value1 + res * Math.abs(value2 - value1)) + "";
    }

    result = new BigDecimal(result).setScale(decimals, RoundingMode.DOWN).toPlainString();
    return result;
  }

  /**
   * The format is int[low,high]. The cast truncates toward zero, and Math.random is below 1. So
   * int[10,20] gives at most 19: a random value of 0.999 gives 19.99, which becomes 19. For
   * int[-5,5], a random value of 0.25 gives -2.5, which becomes -2.
   */
  private String randInt(String tag)
  {
    String result = tag;
    int nb = result.indexOf("[")+1;
    if(nb==0) return result;
    int nb2 = result.indexOf(",", nb);
    if(nb2==-1) return result;
    double value1 = Double.parseDouble(result.substring(nb, nb2));
    nb2++;
    nb = nb2;
    nb2 = result.indexOf("]", nb);
    if(nb2 == -1) return result;
    double value2 = Double.parseDouble(result.substring(nb, nb2));
    double res = Math.min(value1, value2);

    value2 = Math.max(value1, value2);
    value1 = res;
    res = Math.random();
    if (value1 >= 0 || value1 >= 0) {
      result = (int) (value1 + res * (value2 - value1)) + "";
    } else {
      result = (int) (value1 + res * Math.abs(value2 - value1)) + "";
    }

    return result;
   }

  /**
   * The format is value[a,b,...], and at least one comma is required. Items are split on commas up
   * to the closing bracket, and spaces are kept. Example: value[BUY,SELL] returns either BUY or
   * SELL with equal odds.
   */
  private String randValue(String tag)
  {
    String result = tag;
    int nb = result.indexOf("[")+1;
    if(nb==0) return result;
    int nb2 = result.indexOf(",", nb);
    if(nb2==-1) return result;
    List list = new ArrayList();
    while (nb2 != -1) {
      list.add(result.substring(nb, nb2));
      nb = nb2 + 1;
      nb2 = result.indexOf(",", nb);
    }
    nb2 = result.indexOf("]", nb);
    if(nb2==-1) return result;
    list.add(result.substring(nb, nb2));
    int res = (int)(Math.random() * list.size());

    return (String) list.get(res);
  }

  /**
   * Reads the static current_message, so callers set it and call this while holding the class
   * lock. Example: 11=###Random###| becomes 11= followed by a new order id.
   */
  private void sendMessage()
  {
    String mess = current_message;
    String sep = "###";
    int occurence = mess.indexOf(sep);
    while (occurence != -1)
    {
      // Searching from the end of the opening separator keeps it from overlapping the closing one.
      int end_index = mess.indexOf(sep, occurence + sep.length());
      if (end_index != -1)
      {
        String tag = mess.substring(occurence + sep.length(), end_index);
        String value = getCustomTagValue(tag);
        mess = mess.substring(0, occurence) + value + mess.substring(end_index + sep.length(), mess.length());
      }
      else
      {
        // unmatched separator, nothing more to replace
        break;
      }
      // The search restarts at the start of the inserted value, so a value that itself contains
      // ### is scanned again.
      occurence = mess.indexOf(sep, occurence);
    }
    _sender.sendMessage(mess);
  }

  /**
   * Concatenates whole seconds since the epoch with the counter, without padding. Example: seconds
   * S and a count of 7 give S followed by the digit 7. The method is synchronized on this
   * instance, unlike the class lock that sendMessage runs under.
   */
  public synchronized String getOrderId()
  {
    String orderid = (System.currentTimeMillis() / 1000) + "" + _count;
    _count = (_count + 1) % 1000;
    return orderid;
  }
  
  /**
   * Tag.valueOf supplies the display name used for rows that setParameters adds.
   */
  public String getTagName(int tag_int) 
  {
     Tag tag = Tag.valueOf(tag_int);
     return tag.getName();
  }


  /**
   * Shows SOH separators as '|'. Each insert or removal parses the whole text into the table
   * again.
   */
  public class FixTextField extends PlainDocument
  {
    /**
     * A null string is treated as empty, and SOH characters are displayed as '|'. If the
     * underlying insert throws, the method returns without re-parsing, so the table keeps its last
     * state.
     */
    public void insertString(int offset, String str, AttributeSet attributes)
    {
      if (str == null)
	str = "";
      String converted_string = str.replace('\001', '|');
      try
      {
	super.insertString(offset, converted_string, attributes);
      }
      catch (Exception err)
      {
	return;
      }
      _table_model.setData(_field_message.getText());
    }

    public void remove(int offset, int length) throws BadLocationException
    {
      super.remove(offset, length);
      _table_model.setData(_field_message.getText());
    }

  }  

  /**
   * Closes the customize window first, so it does not outlive the dialog that it writes into.
   */
  public void dispose()
  {
    if(_orderEntry!=null)
    {
      _orderEntry.dispose();
      _orderEntry = null;
    }
    super.dispose();
  }
  
  public void notifyClosedWindow()
  {
    if(_orderEntry!=null)
    {
      _orderEntry.dispose();
      _orderEntry = null;
    }
  }

  /**
   * The iterator must alternate an Integer tag with a String value; an odd count fails on the
   * second next. Only the first row with that tag is touched. An empty or null value removes that
   * row, and any other value overwrites it. A missing tag with a non-empty value is appended and
   * scrolled into view.
   */
  public void setParameters(Iterator iterator)
  {
    int msgTagColumn = _table_model.findColumn("TAG");
    int msgValueColumn = _table_model.findColumn("VALUE");
    while(iterator.hasNext())
    {
      boolean found = false;
      Integer tagname = (Integer)iterator.next();
      String tagvalue = (String)iterator.next();
      int i;
      for (i=0; i<_table_model.getRowCount(); i++) 
      {
         Integer tag = (Integer)_table_model.getValueAt(i, msgTagColumn);
         if (tagname.equals(tag)) 
         {
            found = true;
            break;
         }
      }
      if(found)
      {
        if(tagvalue==null || tagvalue.length()==0)
        {
          _table_model.removeRow(i);
          _table_model.fireTableDataChanged();
        }
        else 
        {
          _table_model.setValueAt(tagvalue, i, msgValueColumn);
        }
      }
      else if(tagvalue!=null && tagvalue.length()!=0)
      {
        _table_model.addRow(getTagName(tagname.intValue()), tagname, tagvalue);
        _table_model.fireTableDataChanged();
        _table_scroll.invalidate();
        _table_scroll.validate();
        _table_scroll.getVerticalScrollBar().setValue(_table_scroll.getVerticalScrollBar().getMaximum() + 1);
      }
    }
    _table_model.fireTableDataChanged();
  }

}
