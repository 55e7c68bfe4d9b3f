/*
 * Manages a named set of FIX message templates in a Swing panel and sends the selected one to the
 * session from `_sender_gui.getFixSender()`. Templates live in a sorted TreeMap that the list
 * mirrors; they are loaded from and saved to an InitFile section. The Send button starts a worker
 * thread that reads the template on each pass and replaces every `###tag###` placeholder with a
 * value. A placeholder value is an order id, a UTC time, a random float or int in a range, a
 * random pick from a list, or the tag text itself. It then sends the message the chosen number of
 * times, pausing for the period between sends. `setSendEnabled` records the connection state, and
 * the list selection listener uses it to decide whether Send is enabled.
 */
package com.ralderen.fixsender;

import com.ralderen.fixengine2.UTCTime;
import com.ralderen.ultools.InitEntry;
import com.ralderen.ultools.InitFile;
import com.ralderen.ultools.ULIntegerDocument;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FixSenderPanel extends JPanel implements ActionListener, ListSelectionListener
{
    /**
     * Parent window, used to reach the FIX sender and to own every dialog shown here.
     */
    private FixSenderGui _sender_gui;

    private JList _message_type;
    private JButton _add;
    private JButton _del;
    private JButton _modify;
    private JButton _send;
    private JComboBox _timeSend;
    private JTextField _period;

    /**
     * Only `showModifyDialog` assigns this, so `setSendEnabled` passes the connection state to the
     * last modify dialog and never to an insert dialog.
     */
    private FixSenderMessageDialog _message_dialog;

    /**
     * Maps template name to raw message text; as a TreeMap it keeps names sorted, and the list
     * indexes follow that order.
     */
    private TreeMap _messages;
    private String _filename = null;
    /**
     * Becomes true only when `loadCustomizeView` finds a filename entry.
     */
    private boolean _customize = false;

    /**
     * Last state given to `setSendEnabled`; `valueChanged` reads it to decide whether a new
     * selection may enable Send.
     */
    private boolean _connected = false;

    /**
     * Suffix counter for `getOrderId`; it cycles through 0..999.
     */
    private int _count = 0;

    public FixSenderPanel(FixSenderGui __sender_gui)
    {
        _sender_gui = __sender_gui;
        _messages = new TreeMap();
        buildGui();
    }

    /**
     * Uses a null layout, so every component is placed by its absolute bounds. Remove, Modify and
     * Send start disabled until a template is selected, and the period and count fields stay
     * disabled until the session is connected.
     */
    private void buildGui()
    {
        _add = new JButton("Add");
        _del = new JButton("Remove");
        _modify = new JButton("Modify");
        _send = new JButton("Send");
        _period = new JTextField();
        _timeSend = new JComboBox();
        // Editable, so the user can type any count besides the four preset values;
        // `sendSelectedMessage` parses whatever text ends up selected.
        _timeSend.setEditable(true);
        _period.setDocument(new ULIntegerDocument());

        _timeSend.addItem("1");
        _timeSend.addItem("10");
        _timeSend.addItem("100");
        _timeSend.addItem("1000");

        JLabel labelPeriod = new JLabel("Period");
        labelPeriod.setBounds(250, 210, 80, 20);
        JLabel labelMs = new JLabel("ms");
        labelMs.setBounds(300, 230, 30, 20);
        JLabel labelSend = new JLabel("Nb of Msg");
        labelSend.setBounds(250, 260, 80, 20);

        _message_type = new JList();
        _message_type.addListSelectionListener(this);
        JScrollPane pane = new JScrollPane(_message_type);

        _add.addActionListener(this);
        _del.addActionListener(this);
        _modify.addActionListener(this);
        _send.addActionListener(this);

        setLayout(null);

        JLabel label =  new JLabel("Messages Types :");
        label.setBounds(70, 5, 150, 20);

        pane.setBounds(20, 30, 220, 280);
        _add.setBounds(250, 80, 80, 25);
        _del.setBounds(250, 130, 80, 25);
        _modify.setBounds(250, 160, 80, 25);
        _del.setEnabled(false);
        _modify.setEnabled(false);
        _send.setBounds(20, 310, 220, 25);
        _send.setEnabled(false);
        _period.setBounds(250, 230, 40, 20);
        _period.setEnabled(false);
        _timeSend.setBounds(250, 280, 80, 20);
        _timeSend.setEnabled(false);

        add(label);
        add(pane);
        add(_add);
        add(_del);
        add(_modify);
        add(_send);
        add(_timeSend);
        add(labelSend);
        add(labelPeriod);
        add(_period);
        add(labelMs);
    }
    public void setSendEnabled(boolean __state)
    {
        _connected=__state;

        _period.setEnabled(__state);
        _timeSend.setEnabled(__state);

        if (_message_dialog!=null)
        {
            _message_dialog.setSendAcive(__state);
        }

        // Send is enabled only when the panel is connected and a template is selected; otherwise
        // it stays off even when connected.
        if (_message_type.getSelectedIndex()!=-1)
        {
            _send.setEnabled(__state);
        }
        else
        {
            _send.setEnabled(false);
        }

    }

    /**
     * Removes the whole section before writing it again, so templates deleted in the panel do not
     * remain in the file.
     */
    protected void saveData(InitFile __file)
    {
        __file.removeSection("MessageType");
        Iterator names = _messages.keySet().iterator();
        while(names.hasNext())
        {
            String name = (String)names.next();
            String message = (String)_messages.get(name);
            __file.setPropertyString("MessageType",name,message);
        }
    }

    protected void saveComboData(InitFile __file)
    {
        String value = (String) _timeSend.getSelectedItem();
        __file.setPropertyString("application", "comboSetting", value);
    }

    /**
     * Each key of the entry becomes a template name; a name that already exists is overwritten.
     * The list is then rebuilt in TreeMap order.
     */
    protected void loadData(InitEntry __file)
    {
        String[] keys = __file.getKeys();
        Arrays.sort(keys);
        for (int i=0;i<keys.length;i++)
        {
            String name = keys[i];
            String message = __file.getValue(name);
            _messages.put(name,message);
        }
        _message_type.setListData(_messages.keySet().toArray());
    }

    /**
     * The stored count is kept only if it parses as an integer; a missing value or any text that
     * fails to parse selects "1".
     */
    protected void loadComboData(InitEntry __file)
    {
        String value = __file.getValue("comboSetting","1");
        try
        {
            new Integer(value);
            _timeSend.setSelectedItem(value);
        }
        catch (Exception e)
        {
            _timeSend.setSelectedItem("1");
        }
    }

    public void actionPerformed(ActionEvent __event)
    {
        if (__event.getSource() == _add)
        {
            showInsertDialog();
            return;
        }
        if (__event.getSource() == _del)
        {
            int result = JOptionPane.showConfirmDialog(_sender_gui, "Really remove the selected type(s) ?", "Confirmation", JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION)
            {
                return;
            }
            removeSelectedType();
            return;
        }
        if (__event.getSource() == _modify)
        {
            showModifyDialog();
            return;
        }
        if (__event.getSource() == _send)
        {
            new Thread()
            {
                public void run()
                {
                    sendSelectedMessage();
                }
            }.start();
            return;
        }
    }

    private void showInsertDialog()
    {
        FixSenderMessageDialog dialog = new FixSenderMessageDialog(this,true,_sender_gui.getFixSender(),null);
        dialog.setVisible(true);
    }

    private void showModifyDialog()
    {
        _message_dialog = new FixSenderMessageDialog(this,false,_sender_gui.getFixSender(),null);
        String name = (String)_message_type.getSelectedValue();
        if (name != null)
        {
            String mess = (String)_messages.get(name);
            _message_dialog.setValues(name,mess);
            _message_dialog.setVisible(true);
        }
    }

    /**
     * Placeholder keywords: Random and Time are matched whole and ignore case, while float, int
     * and value are matched as case-sensitive prefixes of the tag.
     */
    private final String RANDOM = "Random";
    private final String TIME = "Time";
    private final String FLOAT = "float";
    private final String INT = "int";
    private final String VALUE = "value";

    /**
     * Resolves one placeholder body. The two `equalsIgnoreCase` calls return false for null, so a
     * null tag first reaches the explicit null check. Any tag that matches no keyword is returned
     * unchanged.
     */
    private String getCustomTagValue(String tag)
    {
        if (RANDOM.equalsIgnoreCase(tag))
        {
            return getOrderId();
        }
        if (TIME.equalsIgnoreCase(tag))
        {
            return (new UTCTime()).toString();
        }
        if (tag == null)
        {
            return null;
        }
        if (tag.startsWith(FLOAT))
        {
            return randDouble(tag);
        }
        if (tag.startsWith(INT))
        {
            return randInt(tag);
        }
        if (tag.startsWith(VALUE))
        {
            return randValue(tag);
        }
        return tag;
    }

    /**
     * Parses `float[a,b,d]`, orders the two bounds, draws uniformly between them and truncates to
     * d decimals with RoundingMode.DOWN. Example: `float[3,1.5,2]` gives bounds 1.5 and 3; a draw
     * of 0.4 gives 2.1, which becomes "2.10". A missing bracket or comma returns the tag text
     * unchanged, and a non-numeric part throws NumberFormatException.
     */
    private String randDouble(String tag)
    {
        String result = tag;
        int nb = result.indexOf("[")+1;
        if (nb==0) return result;
        int nb2 = result.indexOf(",", nb);
        if (nb2==-1) return result;
        double value1 = Double.parseDouble(result.substring(nb,nb2));
        nb = nb2+1;
        nb2 = result.indexOf(",", nb);
        if (nb2==-1) return result;
        double value2 = Double.parseDouble(result.substring(nb,nb2));
        nb = nb2+1;
        nb2 = result.indexOf("]", nb);
        if (nb2==-1) return result;
        int decimals = Integer.parseInt(result.substring(nb,nb2));
        double res = Math.min(value1,value2);
        value2 = Math.max(value1,value2);
        value1 = res;
        res = Math.random();
        if (value1>=0||value1>=0)
        {
                result  = ""+(value1+res*(value2-value1));
        }
        else
        {
                result = ""+(value1+res*Math.abs(value2-value1));
        }
        // Going through the decimal string and BigDecimal fixes the scale exactly, so whole values
        // still show the requested number of decimals.
        result = new BigDecimal(result).setScale(decimals, RoundingMode.DOWN).toPlainString();
        return result;
    }

    /**
     * Parses `int[a,b]`, orders the bounds and casts `low + random*(high-low)` to int. Example:
     * `int[20,10]` with a draw of 0.37 gives 13.7, which becomes "13". Math.random() is below 1,
     * so the upper bound itself is never produced.
     */
    private String randInt(String tag)
    {
        String result = tag;
        int nb = result.indexOf("[")+1;
        if (nb==0) return result;
        int nb2 = result.indexOf(",", nb);
        if (nb2==-1) return result;
        double value1 = Double.parseDouble(result.substring(nb,nb2));
        nb = nb2+1;
        nb2 = result.indexOf("]", nb);
        if (nb2==-1) return result;
        double value2 = Double.parseDouble(result.substring(nb,nb2));
        double res = Math.min(value1,value2);
        value2 = Math.max(value1,value2);
        value1 = res;
        res = Math.random();
        if (value1>=0||value1>=0)
        {
                result = ""+(int) (value1+res*(value2-value1));
        }
        else
        {
                result = ""+(int) (value1+res*Math.abs(value2-value1));
        }
        return result;
    }

    /**
     * Splits the text between `[` and `]` on commas and returns one item chosen uniformly.
     * Example: `value[A,B,C]` yields A, B or C. With no comma, such as `value[A]`, the tag is
     * returned unchanged.
     */
    private String randValue(String tag)
    {
        String result = tag;
        int nb = result.indexOf("[")+1;
        if (nb==0) return result;
        int nb2 = result.indexOf(",", nb);
        if (nb2==-1) return result;
        LinkedList list = new LinkedList();
        while (nb2!=-1)
        {
            list.add(result.substring(nb,nb2));
            nb = nb2+1;
            nb2 = result.indexOf(",", nb);
        }
        nb2 = result.indexOf("]", nb);
        if (nb2==-1) return result;
        list.add(result.substring(nb,nb2));
        int res = (int)(Math.random()*list.size());
        result  = ""+list.get(res);
        return result;
    }

    /**
     * Runs on the worker thread. It checks the period and the count before sending anything; an
     * empty period means no pause. A count of zero or less sends nothing, and a count above 1 asks
     * for confirmation first.
     */
    private void sendSelectedMessage()
    {
        String name = (String)_message_type.getSelectedValue();
        if (name == null)
        {
            JOptionPane.showMessageDialog(_sender_gui,"Please select a message to send.","Error",JOptionPane.ERROR_MESSAGE);
            return;
        }
        String period = _period.getText( );
        long periodLong = 0;
        if (period != null && period.length()>0)
        {
            try
            {
                periodLong = Long.valueOf(period).longValue();
            }
            catch (NumberFormatException nfe)
            {
                JOptionPane.showMessageDialog(_sender_gui,"Please enter a valid number instead of "+_period.getText( ), "Bad Number entered in Period Field", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        String comboTimes = (String) _timeSend.getSelectedItem();
        int times = 0;
        try
        {
            times = Integer.parseInt( comboTimes );
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(_sender_gui,"Please enter a valid number instead of "+(String) _timeSend.getSelectedItem(), "Bad Number entered in Frequency Field", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (times>1)
        {
            int result = JOptionPane.showConfirmDialog(_sender_gui,"Really send "+times+" times the message ?", "Confirmation", JOptionPane.YES_NO_OPTION);
            if (result!=JOptionPane.YES_OPTION)
            {
                return;
            }
        }

        for (int i=0;i<times;i++)
        {
            if (name != null)
            {
                String mess1;
                // The template is read again under the map lock on every pass, so a template
                // removed or renamed during a long run ends the loop at the null check.
                synchronized (_messages)
                {
                    mess1 = (String)_messages.get(name);
                }
                if (mess1 == null)
                {
                    break;
                }
                String sep = "###";
                int occurence = mess1.indexOf(sep);
                // Example: `11=###Random###|` becomes `11=12345|` when the order id is "12345".
                // The search resumes at the substitution point, so text inserted by a value is
                // scanned again for separators.
                while(occurence!=-1)
                {
                  int end_index = mess1.indexOf(sep,occurence + sep.length());
                  if(end_index != -1)
                  {
                      String tag = mess1.substring(occurence+sep.length(),end_index);
                      String value = getCustomTagValue(tag);
                      mess1 = mess1.substring(0,occurence)+value+mess1.substring(end_index+sep.length(),mess1.length());
                  }
                  else
                  {
                      // unmatched separator: leave the rest as is
                      break;
                  }
                  occurence = mess1.indexOf(sep,occurence);
                }
                _sender_gui.getFixSender().sendMessage(mess1);
                // The pause also follows the last message; an interrupt only cuts the current
                // pause short.
                if(periodLong>0)
                {
                  try
                  {
                      Thread.sleep(periodLong);
                  }
                  catch (InterruptedException e)
                  {
                  }
                }
           }
        }
    }

    /**
     * Handles a multi-selection. Each removal takes the map lock so it cannot interleave with a
     * read in the send loop, and the list is rebuilt once at the end.
     */
    private void removeSelectedType()
    {
        Object[] names = _message_type.getSelectedValues();
        for (int i=0;i<names.length;i++)
        {
            String name = (String)names[i];
            synchronized (_messages)
            {
                _messages.remove(name);
            }
        }
        _message_type.setListData(_messages.keySet().toArray());
    }

    /**
     * Returns an error text, or null on success. It rejects a duplicate or empty name before
     * storing the template. It then selects the new entry by counting its position in the sorted
     * key order, which matches the list rebuilt just before.
     */
    public String addMessage(String __name,String __message)
    {
        if (_messages.containsKey(__name))
        {
            return "Name already used";
        }
        if (__name.equals(""))
        {
            return "Name empty";
        }
        synchronized (_messages)
        {
            _messages.put(__name,__message);
        }
        _message_type.setListData(_messages.keySet().toArray());

        Iterator it = _messages.keySet().iterator();
        int i=0;
        while(it.hasNext())
        {
            String name = (String)it.next();
            if (name.equals(__name))
            {
                _message_type.setSelectedIndex(i);
                break;
            }
            i++;
        }
        return null;
    }

    /**
     * Returns an error text or null. A rename removes the old key, and the selection is restored
     * by name, not by position.
     */
    public String modifyMessage(String __old_name,String __name,String __message)
    {
        // Keeping the same name is allowed, but renaming onto another existing template is
        // rejected before anything changes.
        if (_messages.containsKey(__name) && !__old_name.equals(__name))
        {
            return "The name is already used...";
        }
        synchronized (_messages)
        {
            if (__old_name!=null && !__old_name.equals(__name))
            {
                _messages.remove(__old_name);
            }
            _messages.put(__name,__message);
        }

        _message_type.setListData(_messages.keySet().toArray());

        _message_type.setSelectedValue(__name, true);

        return null;
    }
    public FixSenderGui getGui()
    {
        return _sender_gui;
    }

    /**
     * Replaces every occurrence of aFind in aSearch. The search resumes after the inserted text,
     * so a replacement that contains aFind is not replaced again. Example: replace("a-b-c", "-",
     * "--") gives "a--b--c". Null or empty input is returned as is.
     */
    public static String replace (String aSearch, String aFind, String aReplace) {
        String result = aSearch;
    if (result != null && result.length()>0)
    {
        int index = 0;
        int from = 0;
        while (true){
        index = result.indexOf (aFind, from);
        if (index == -1) break;
        result = result.substring(0, index) +
        aReplace + result.substring(index + aFind.length());
            from = index + aReplace.length();
        }
    }
        return result;

    }

    /**
     * Builds the id by string concatenation, not by addition: seconds since the epoch followed by
     * the counter. For example, 1234 seconds and a counter of 5 give "12345". The method is
     * synchronized because send threads call it.
     */
    public synchronized String getOrderId()
    {
      String orderid = ""+System.currentTimeMillis()/1000+_count;
      _count=(_count+1)%1000;
      return orderid;
    }

  public boolean isSendEnabled()
  {
      return _send.isEnabled();
  }
  /**
   * A filename entry turns the customized view on; `isCustomizeViewEnabled` and
   * `getCustomizeViewFile` report it.
   */
  public void loadCustomizeView(InitEntry entry)
  {
      _filename = entry.getValue("filename");
      if (_filename!=null)
      {
        _customize = true;
      }
  }

  protected boolean isCustomizeViewEnabled()
  {
    return _customize;
  }

  protected String getCustomizeViewFile()
  {
    return _filename;
  }
  /**
   * Remove and Modify follow the selection alone, while Send also needs the connection state last
   * given to `setSendEnabled`.
   */
  public void valueChanged(ListSelectionEvent e)
  {
      if (e.getSource()==_message_type)
      {
          if (_message_type.getSelectedIndex()==-1)
          {
              _send.setEnabled(false);
              _modify.setEnabled(false);
              _del.setEnabled(false);
          }
          else
          {
              if (_connected)
              {
                  _send.setEnabled(true);
              }
              else
              {
                  _send.setEnabled(false);
              }
              _modify.setEnabled(true);
              _del.setEnabled(true);
          }
      }
  }
}
