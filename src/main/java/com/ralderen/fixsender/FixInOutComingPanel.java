/*
 * Shows every FIX-style tag=value message sent or received in one list, and lets the user open a
 * message in its own detail window and start a follow-up message from it. addIncomingMessage and
 * addOutcomingMessage append to a direction vector and to _total_values, and the list is redrawn
 * from _total_values. The renderer picks an icon by which vector holds the string, and builds a
 * one-line summary by reading tags. A double click builds a window that stores its message as a
 * root pane client property. That window's buttons go through actionPerformed to showSenderDialog,
 * which reads the property back and opens a FixSenderMessageDialog.
 */
package com.ralderen.fixsender;

import com.ralderen.jtableex.JTableEx;
import com.ralderen.ultools.ResourceToolKit;
import com.ralderen.ultools.WindowCenterer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FixInOutComingPanel extends JPanel implements ListSelectionListener, MouseListener, ActionListener
{
    /**
     * Tag numbers and code values are kept as strings because
     * FixSenderSession.getTagValueOfMessage takes the tag as a string, and its result is compared
     * with equals.
     */
    private String MESSAGE_TYPE_TAG = "35";

    /**
     * EXECUTION_REPORT and REJECT_EXEC_TYPE share the value "8" but are tested against different
     * tags, 35 and 150 respectively.
     */
    private String EXECUTION_REPORT = "8";
    private String EXEC_TYPE_TAG = "150";
    private String REJECT_EXEC_TYPE = "8";
    private String REJECT_MSG_TYPE = "3";
    private String CANCEL_REJECT = "9";
    private String REJECT_TAG = "58";

    private String ORDER_TYPE_TAG = "40";
    private String ORDER_STATUS_TAG = "39";

    private String NEW = "D";
    private String CANCEL = "F";
    private String CANCEL_REPLACE = "G";
    private String SIDE_TAG = "54";
    private String QTY_TAG = "38";
    private String CLORDID_TAG = "11";
    private String PRICE_TAG = "44";
    private String STOPPX_TAG = "99";

    private int index;
    private FixSender _sender;
    private FixSenderGui _sender_gui;
    private JList _coming_list;
    private JButton _clear_data;
    private JButton _replace;
    private JButton _cancel;
    private JButton _trade;
    private JButton _ack;
    private JFrame frame;
    private JTextField _message_type;
    /**
     * _total_values keeps arrival order for display. The two direction vectors are only used with
     * contains to tell where a string came from, so a string present in both is treated as
     * outgoing by the renderer, the window title and the button rules.
     */
    private Vector _incoming_values;
    private Vector _outcoming_values;
    private Vector _total_values;
    private JLabel _selected_element_label;

    /**
     * Outgoing messages get _outcoming_icon; incoming ones get _incoming_rej_icon when the
     * renderer's reject substrings match, and _incoming_icon otherwise.
     */
    private ImageIcon _incoming_icon = ResourceToolKit.loadImageIcon(FixInOutComingPanel.class, "img/incoming.gif");
    private ImageIcon _outcoming_icon = ResourceToolKit.loadImageIcon(FixInOutComingPanel.class, "img/outcoming.gif");
    private ImageIcon _incoming_rej_icon = ResourceToolKit.loadImageIcon(FixInOutComingPanel.class, "img/incoming_rej.gif");

    private HashMap _ord_status_map;
    private HashMap _exec_type_map;

    /**
     * The panel registers itself as the list's selection and mouse listener and as the Clear
     * button's action listener. The two maps built at the end are read only by the renderer when
     * it builds execution report summaries.
     */
    public FixInOutComingPanel(FixSenderGui __sender_gui, FixSender __sender)
    {
        _sender = __sender;
        _sender_gui = __sender_gui;
        _coming_list = new JList();
        _coming_list.setCellRenderer(new MessageListRenderer());
        _outcoming_values = new Vector();
        _incoming_values = new Vector();
        _total_values = new Vector();
        _clear_data = new JButton("Clear");
        _coming_list.addListSelectionListener(this);

        // With a null layout nothing is placed automatically, so each child needs setBounds before
        // it shows. The scroll pane at y 35 sits below the label and button row at y 10.
        super.setLayout(null);

        JLabel message_label  = new JLabel("Message List :");
        _selected_element_label = new JLabel("Message Content :");
        JScrollPane pane = new JScrollPane(_coming_list);

        message_label.setBounds(20, 10, 100, 20);
        _clear_data.setBounds(180,10,100,20);
        pane.setBounds(20, 35,300, 290);
        _coming_list.addMouseListener(this);
        _clear_data.addActionListener(this);

        super.add(message_label);
        super.add(_clear_data);
        super.add(pane);

        // Decodes tag 150 values for the summary text. It differs from _ord_status_map at D
        // (Restated instead of Accepted for bidding) and adds F, H and I, which have no order
        // status entry.
        _exec_type_map = new HashMap(15);
        _exec_type_map.put("0", "New");
        _exec_type_map.put("1", "Partial fill");
        _exec_type_map.put("2", "Fill");
        _exec_type_map.put("3", "Done for day");
        _exec_type_map.put("4", "Cancelled");
        _exec_type_map.put("5", "Replaced");
        _exec_type_map.put("6", "Pending Cancel");
        _exec_type_map.put("7", "Stopped");
        _exec_type_map.put("8", "Rejected");
        _exec_type_map.put("9", "Suspended");
        _exec_type_map.put("A", "Pending New");
        _exec_type_map.put("B", "Calculated");
        _exec_type_map.put("C", "Expired");
        _exec_type_map.put("D", "Restated");
        _exec_type_map.put("E", "Pending Replace");
        _exec_type_map.put("F", "Trade");
        _exec_type_map.put("H", "Trade Correct");
        _exec_type_map.put("I", "Order Status");

        // Decodes tag 39 values; the renderer uses this only when a report has no tag 150.
        _ord_status_map = new HashMap(15);
        _ord_status_map.put("0", "New");
        _ord_status_map.put("1", "Partial fill");
        _ord_status_map.put("2", "Fill");
        _ord_status_map.put("3", "Done for day");
        _ord_status_map.put("4", "Cancelled");
        _ord_status_map.put("5", "Replaced");
        _ord_status_map.put("6", "Pending Cancel");
        _ord_status_map.put("7", "Stopped");
        _ord_status_map.put("8", "Rejected");
        _ord_status_map.put("9", "Suspended");
        _ord_status_map.put("A", "Pending New");
        _ord_status_map.put("B", "Calculated");
        _ord_status_map.put("C", "Expired");
        _ord_status_map.put("D", "Accepted for bidding");
        _ord_status_map.put("E", "Pending Replace");
    }

    public void addIncomingMessage(String __message)
    {
        _incoming_values.add(__message);
        _total_values.add(__message);
        // setListData is called again after each add so the list picks up the new entry; the same
        // call follows Clear.
        _coming_list.setListData(_total_values);
    }

    public void addOutcomingMessage(String __message)
    {
        _outcoming_values.add(__message);
        _total_values.add(__message);
        _coming_list.setListData(_total_values);
    }

    public void valueChanged(ListSelectionEvent e)
    {
    }

    /**
     * One JLabel is reused for every cell, so each call must set the icon, background and text
     * again, or values from the previously painted cell would show.
     */
    private class MessageListRenderer extends JLabel implements ListCellRenderer
    {
        public MessageListRenderer()
        {
            setOpaque(true);
            setHorizontalTextPosition(JLabel.RIGHT);
            setFont(getFont().deriveFont(Font.PLAIN));

        }

        public Component getListCellRendererComponent(JList list,
                                                     Object value, int index,
                                                     boolean isSelected, boolean cellHasFocus)
        {
            String message = (String)value;
            if(_outcoming_values.contains(message))
                setIcon(_outcoming_icon);
            else {
                // This is a plain substring test on the raw text, separate from the tag lookups
                // used for the text below. For example, an incoming string containing "150=8" gets
                // the reject icon even though its tag 35 is 8.
                if((message.indexOf("35=3") == -1) && (message.indexOf("35=9") == -1)
                && (message.indexOf("35=j") == -1) && (message.indexOf("150=8") == -1))
                    setIcon(_incoming_icon);
                else
                    setIcon(_incoming_rej_icon);
            }
            if (isSelected)
                setBackground(list.getSelectionBackground());
            else
                setBackground(list.getBackground());

            // The order of checks matters. An execution report with 150=8 matches isRejectMsg
            // first, so it shows as "Reject : " plus tag 58, not as an order status line.
            if(isRejectMsg(message))
            {
                setText("Reject : " + getRejectReason(message));
            }
            else if (isCancelRejectMsg(message))
            {
                setText("Cancel Reject : " + getRejectReason(message));
            }
            else if(isExecutionReportMsg(message))
            {
                // Tag 150 wins over tag 39 when both are present. A code with no map entry is
                // shown raw, e.g. 150=Z gives "Order Status: Z". A report with neither tag shows
                // its whole text.
                String exec_type = FixSenderSession.getTagValueOfMessage(message, EXEC_TYPE_TAG);
                String ord_status = FixSenderSession.getTagValueOfMessage(message, ORDER_STATUS_TAG);
                if(exec_type != null)
                {
                    String _ord_status_value = (String)_exec_type_map.get(exec_type);
                    setText("Order Status: " + ((_ord_status_value != null) ? _ord_status_value : exec_type));
                }
                else if (ord_status != null)
                {
                    String _ord_status_value = (String)_ord_status_map.get(ord_status);
                    setText("Order Status: " + ((_ord_status_value != null) ? _ord_status_value : ord_status));
                }
                else 
                    setText(message);
            }
            else if(isNewMsg(message))
            {
                // For example, "35=D|54=1|38=100|44=10.5" shows "New: Buy 100 @10.5".
                setText("New: " + getNewData(message));
            }
            else if(isCancelMsg(message))
            {
                setText("Cancel: " + getClordID(message));
            }
            else if(isCancelReplaceMsg(message))
            {
                setText("Cancel/Replace: " + getClordID(message));
            }
            else {
                       // Any other type, or a message with no tag 35, shows its full raw text.
                       setText(message);
                   }

            return this;
        }
    }


    /**
     * Opens a detail window on a left-button double click. The window has a header naming the
     * message type, a tag table of the message, and four action buttons enabled by the message's
     * direction and type.
     */
    public void mouseClicked(MouseEvent e)
    {
        // getModifiers must equal BUTTON1_MASK exactly, so a left click with a modifier key held
        // does not open a window.
        if (e.getModifiers() == e.BUTTON1_MASK)
        {
            if (e.getClickCount() == 2)
            {
                // The selected entry is read, not the point under the mouse. It is null when
                // nothing is selected, e.g. right after Clear, and then no window opens.
                String message = (String)_coming_list.getSelectedValue();

                if(message == null)
                    return;

                // The frame field is overwritten on every double click. Each window keeps its own
                // message, and showSenderDialog disposes the window whose button was pressed.
                frame = new JFrame();
                frame.getRootPane().putClientProperty("message", message);
                FixSenderTableModel mode = new FixSenderTableModel();
                JTableEx  table_ex = new JTableEx(mode);

                if(_outcoming_values.contains(message))
                    frame.setTitle("Outcoming Message Content");
                else
                    frame.setTitle("Incoming Message Content");

                frame.getContentPane().setLayout(new BorderLayout());

                JPanel north = new JPanel();
                JPanel center = new JPanel();
                JPanel south = new JPanel();

                north.setLayout(new BorderLayout());
                center.setLayout(new BorderLayout());
                south.setLayout(new FlowLayout());

                String msgType = "Unknown";

                if (message != null)
                {
                    if (message.indexOf("35=") != -1)
                    {
                        // For "35=D|11=A1|" the substring from "35=" is "35=D|11=A1|". Cutting
                        // from index 3 to the first '|' leaves "D". Only '|' ends the value here,
                        // so a 35 field with no '|' after it gives "Unknown".
                        msgType = message.substring(message.indexOf("35="));

                        if (msgType.indexOf("|") != -1)
                        {
                            msgType = msgType.substring(3, msgType.indexOf("|"));
                        }
                        else
                            msgType = "Unknown";
                    }
                }

                String msgType2 = "";
              
                // msgType2 stays empty for any type not listed, so the header then reads only
                // "Message type :". msgType is trimmed for these tests but not for the button
                // rules further down.
                if (msgType.trim().equals("D"))
                   msgType2 = " D = New Order ";
                if (msgType.trim().equals("8"))
                   msgType2 = " 8 = Execution Report";
                if (msgType.trim().equals("G"))
                   msgType2 = " G = Order Cancel/Replace Request";
                if (msgType.trim().equals("9"))
                   msgType2 = " 9 = Order Cancel Reject";
                if (msgType.trim().equals("6"))
                   msgType2 = " 6 = Indication of Interest (IOI)";
                if (msgType.trim().equals("F"))
                   msgType2 = " F = Order Cancel Request";
                if (msgType.trim().equals("H"))
                    msgType2 = " H = Order Status Request";
                if (msgType.trim().equals("J"))
                    msgType2 = " J = Allocation"; 
                if (msgType.trim().equals("P"))
                    msgType2 = " P = Allocation ACK";
                if (msgType.trim().equals("Q"))
                    msgType2 = " Q = Don't Know Trade (DK)"; 
                if (msgType.trim().equals("3"))
                    msgType2 = " 3 = Reject";

                JLabel mType = new JLabel("   Message type : " + msgType2);
                mType.setForeground(Color.blue);
                north.add((new JLabel(" ")),"North");
                north.add(mType,"Center");
                north.add((new JLabel(" ")),"South");

                // Sets maximum widths of 220, 60 and 1200 on the first three columns. The table
                // model must supply at least three columns, or getColumn fails.
                TableColumnModel columnModel = table_ex.getColumnModel();

                for (int i=0; i<=2;i++)
                {
                    if(i==0){
                    TableColumn tc = columnModel.getColumn(i);
                    tc.setMaxWidth(220);
                    }
                    if(i==1) {
                    TableColumn tc2 = columnModel.getColumn(i);
                    tc2.setMaxWidth(60);
                    }
                    if(i==2){
                    TableColumn tc2 = columnModel.getColumn(i);
                    tc2.setMaxWidth(1200);                         
                    }
                }

                table_ex.setRenameColumnShowed(false);
                table_ex.setFiltersVisibleFromPopup(true);

                JScrollPane pane= new JScrollPane(table_ex);
                mode.setData(message);

                center.add(new JLabel("   "),"West");
                center.add(pane,"Center");
                center.add(new JLabel("   "),"East");

                frame.setIconImage(_sender_gui.getIconImage());

                // New buttons are built for each window. These fields point at the most recent
                // window's buttons, and actionPerformed tells the buttons apart by action command.
                _replace = new JButton("Replace");
                _cancel = new JButton("Cancel");
                _trade = new JButton("Trade");
                _ack = new JButton("Ack");
                
                _replace.addActionListener(this);
                _cancel.addActionListener(this);
                _trade.addActionListener(this);
                _ack.addActionListener(this);
                
                south.add(_replace);
                south.add(_cancel);
                south.add(_ack);
                south.add(_trade);
                
                // All four buttons start disabled, and at most two are then enabled. An outgoing D
                // or G enables Replace and Cancel. An incoming D or G enables Trade and Ack. An
                // incoming F enables Ack alone.
                _replace.setEnabled(false);
                _cancel.setEnabled(false);
                _trade.setEnabled(false);
                _ack.setEnabled(false);
                
                if (_outcoming_values.contains(message))
                {
                   if ("D".equals(msgType))
                   {
                       _replace.setEnabled(true); 
                       _cancel.setEnabled(true); 
                   }
                   else if ("G".equals(msgType))
                   {
                       _replace.setEnabled(true); 
                       _cancel.setEnabled(true); 
                   }
                }  
                else if (_incoming_values.contains(message))
                {
                		if ("D".equals(msgType) || "G".equals(msgType))
                		{
                			_trade.setEnabled(true); 
                			_ack.setEnabled(true); 
                    	}
                		else if ("F".equals(msgType))
                		{
                    		_ack.setEnabled(true); 
                    	}
                }

                frame.getContentPane().add(north, "North");
                frame.getContentPane().add(center, "Center");
                frame.getContentPane().add(south, "South");         			
                frame.setSize(650, 550);
                frame.setResizable(true);
                frame.doLayout();
                // DISPOSE_ON_CLOSE closes only this detail window and leaves the main window and
                // any other detail windows open.
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                WindowCenterer.centerWindow(frame);
                frame.setVisible(true);

            }
        }
    }

    public void mousePressed(MouseEvent e) {  }

    public void mouseReleased(MouseEvent e) { }

    public void mouseEntered(MouseEvent e) { }

    public void mouseExited(MouseEvent e) { }

    /**
     * Clear is told apart by source identity. The detail-window buttons are told apart by action
     * command, which defaults to the button's label, so changing a label changes which branch that
     * button takes.
     */
    public void actionPerformed(ActionEvent __e)
    {
        // For a detail button, frame is reset to that button's own window before showSenderDialog
        // reads from it. Without this, a button in an older window would act on the most recently
        // opened one.
        if (__e.getSource() != _clear_data)
            frame = (JFrame) SwingUtilities.getWindowAncestor((Component) __e.getSource());
        if (__e.getSource() == _clear_data)
        {
            _outcoming_values.clear();
            _incoming_values.clear();
            _total_values.clear();
        	index = 1;

            _coming_list.setListData(_total_values);
            
        }
        else if ("Replace".equals(__e.getActionCommand()))
        {
        	// Codes 0 to 3 stand for Replace, Cancel, Ack and Trade in showSenderDialog.
        	showSenderDialog(0);
        	return;        	
        }
        else if ("Cancel".equals(__e.getActionCommand()))
        {
        	showSenderDialog(1);
        	return; 
        }
        else if ("Ack".equals(__e.getActionCommand()))
        {
        	showSenderDialog(2);
        	return; 
        }
        else if ("Trade".equals(__e.getActionCommand()))
        {
        	showSenderDialog(3);
        	return; 
        }
    }
    
 	/**
 	 * Turns the button code into a dialog title and one setup call. 0 gives "Replace" with message
 	 * type G, and 1 gives "Cancel" with F. 2 gives "Acknowledgment" with setExecutionReport(true),
 	 * and 3 gives "Trade" with setExecutionReport(false). Any other code would give the title
 	 * "Message" and no setup call.
 	 */
 	private void showSenderDialog(int button)
 	{
        // This reads the message the pressed button's detail window was opened for. With no
        // message nothing happens and the window stays open.
        String message = (String) frame.getRootPane().getClientProperty("message");
        String name = "Message";
        if (button == 0){
        	name = "Replace";
        } else if (button == 1){
        	name = "Cancel";
        }else if (button == 2){
            name = "Acknowledgment";
        } else if (button == 3){
            name = "Trade";
        }
        
        if(message != null)
        {
            // The detail window is disposed before the dialog opens, and the same frame object is
            // still handed to the dialog constructor together with the sender.
            frame.dispose();
            FixSenderMessageDialog dialog = new FixSenderMessageDialog(null, false, _sender, frame);
            dialog.setValues(name, message);
	        if (button == 0){
	            dialog.setMessageType("G");
	        } else if (button == 1){
	            dialog.setMessageType("F");
	        } else if (button == 2){
	            dialog.setExecutionReport(true);
	        } else if (button == 3){
	            dialog.setExecutionReport(false);
	        }
            dialog.setVisible(true);
        }
 	}

    /**
     * True when tag 150 equals 8 or tag 35 equals 3. Either tag alone is enough, and a message
     * with neither tag is not a reject.
     */
    private boolean isRejectMsg(String __msg)
    {
        String _exec_type = FixSenderSession.getTagValueOfMessage(__msg, EXEC_TYPE_TAG);
        if(_exec_type != null)
        {
            if(_exec_type.equals(REJECT_EXEC_TYPE))
                return true;
        }
            
        String _msg_type = FixSenderSession.getTagValueOfMessage(__msg, MESSAGE_TYPE_TAG);
        if(_msg_type != null)
        {
            if(_msg_type.equals(REJECT_MSG_TYPE))
                return true;
        }
        return false;
    }

    /**
     * Like the other type tests below, this reads tag 35 and compares with equals, so a missing
     * tag gives false rather than an exception.
     */
    private boolean isCancelRejectMsg(String __msg)
    {
        String _msg_type = FixSenderSession.getTagValueOfMessage(__msg, MESSAGE_TYPE_TAG);
        if(_msg_type != null)
        {
            if(_msg_type.equals(CANCEL_REJECT))
                return true;
        }
        return false;
    }

    private boolean isExecutionReportMsg(String __msg)
    {
        String _msg_type = FixSenderSession.getTagValueOfMessage(__msg, MESSAGE_TYPE_TAG);
        if(_msg_type != null)
        {
            if(_msg_type.equals(EXECUTION_REPORT))
                return true;
        }
        return false;
    }

    /**
     * In the renderer this is reached only after the reject, cancel-reject and execution report
     * tests have failed.
     */
    private boolean isNewMsg(String __msg)
    {
        String _msg_type = FixSenderSession.getTagValueOfMessage(__msg, MESSAGE_TYPE_TAG);
        if(_msg_type != null)
        {
            if(_msg_type.equals(NEW))
                return true;
        }
        return false;
    }

    private boolean isCancelMsg(String __msg)
    {
        String _msg_type = FixSenderSession.getTagValueOfMessage(__msg, MESSAGE_TYPE_TAG);
        if(_msg_type != null)
        {
            if(_msg_type.equals(CANCEL))
                return true;
        }
        return false;
    }

    private boolean isCancelReplaceMsg(String __msg)
    {
        String _msg_type = FixSenderSession.getTagValueOfMessage(__msg, MESSAGE_TYPE_TAG);
        if(_msg_type != null)
        {
            if(_msg_type.equals(CANCEL_REPLACE))
                return true;
        }
        return false;
    }

    /**
     * Returns the tag 58 text, or an empty string, so the label then reads "Reject : " with
     * nothing after it.
     */
    private String getRejectReason(String __msg)
    {
        String _reject_reason = "";

        String _reject_text = FixSenderSession.getTagValueOfMessage(__msg, REJECT_TAG);
        if(_reject_text != null)
        {
            return _reject_reason += _reject_text;
        }
        return _reject_reason;
    }

    public String getNewData(String __msg)
    {
        String _new_data = "";

        String _side = FixSenderSession.getTagValueOfMessage(__msg, SIDE_TAG);
        if(_side != null)
        {
            try
            {
                int side_int = Integer.parseInt(_side);

                switch(side_int)
                {
                    case 1:
                        _new_data = "Buy ";
                        break;
                    case 2:
                        _new_data = "Sell ";
                        break;
                    case 3:
                        _new_data = "Buy minus ";
                        break;
                    case 4:
                        _new_data = "Sell plus ";
                        break;
                    case 5:
                        _new_data = "Sell short ";
                        break;
                    case 6:
                        _new_data = "Sell short exempt ";
                        break;
                    case 7:
                        _new_data = "Undisclosed ";
                        break;
                    case 8:
                        _new_data = "Cross ";
                        break;
                    case 9:
                        _new_data = "Cross short ";
                        break;
                }
            }
            catch (NumberFormatException e)
            {
                // A non-numeric side such as "X" falls back to its raw text followed by a space.
                _new_data = _side + " ";
            }
        }

        String _qty = FixSenderSession.getTagValueOfMessage(__msg, QTY_TAG);
        if(_qty != null)
        {
            _new_data += _qty + " ";
        }

        String _price = FixSenderSession.getTagValueOfMessage(__msg, PRICE_TAG);
        if(_price != null)
        {
            _new_data += "@" + _price;
        }else
        {
            _price = FixSenderSession.getTagValueOfMessage(__msg, STOPPX_TAG);
            if(_price != null)
            {
                _new_data += "@" + _price;
            }
        }

        return _new_data;
    }

    /**
     * Returns tag 11, or an empty string, so the summary then reads "Cancel: " or "Cancel/Replace:
     * " with nothing after it.
     */
    public String getClordID (String __msg)
    {
        String _clordID = FixSenderSession.getTagValueOfMessage(__msg, CLORDID_TAG);
        if(_clordID != null)
            return _clordID;
        else
            return "";
    }
}
