/*
 * Main window that places the connection panel, the sender panel and the message panel side by
 * side and passes itself to each, so they reach the FixSender and the shared InitFile through it.
 * The constructor builds the panels and then loads their state from the InitFile. Closing the
 * window writes all panel state back, saves the file and exits. The remaining methods forward
 * connection state, counters and traffic blinks to the connection panel.
 */
package com.ralderen.fixsender;

import com.ralderen.ultools.InitFile;
import com.ralderen.ultools.LookAndFeelInstaller;
import com.ralderen.ultools.ResourceToolKit;
import com.ralderen.ultools.WindowCenterer;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class FixSenderGui extends JFrame {

    private FixSender                    _sender;

    private JTabbedPane                  _tabbed_pane;

    private FixSenderConnectionPanel     _connection_panel;

    private FixSenderPanel               _sender_panel;

    private FixInOutComingPanel          _message_panel;

    private InitFile                     ini_file;
    
    private Image _title_icon;
    
    /**
     * Sets English labels for JOptionPane Yes/No/Cancel buttons once when the class loads; any
     * failure is ignored.
     */
    static
    {
        try { 
            // Properties for Yes/No/Cancel JOptionPane dialogs
            UIManager.put("OptionPane.yesButtonText", "Yes");
            UIManager.put("OptionPane.noButtonText", "No");
            UIManager.put("OptionPane.cancelButtonText", "Cancel");
        }
        catch (Exception e) {}
    }
    
    public FixSenderGui(FixSender sender, InitFile ini_file) {
        
    _title_icon = ResourceToolKit.loadImage(FixSenderGui.class, "img/logo.gif");
    
        setTitle("FixSender - Disconnected");
        _sender = sender;
        try {
            // Uses the platform look and feel; on any failure LookAndFeelInstaller is called with
            // null instead.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Throwable t) {
            LookAndFeelInstaller.installLookAndFeel(null);
        }
        setIconImage(_title_icon);
        buildGui();
        setSize(1050, 370);
        WindowCenterer.centerWindow(this);
        // Must be set before the loadData calls below, since FixSenderConnectionPanel.loadData
        // fetches the file through getInitFile.
        this.ini_file = ini_file;
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent event) {
                
                try {
                	
                    // Each panel writes into the in-memory InitFile first, and a single save then
                    // writes it to disk.
                    _connection_panel.saveData(FixSenderGui.this.ini_file);
                    _sender_panel.saveData(FixSenderGui.this.ini_file);
                    _sender_panel.saveComboData(FixSenderGui.this.ini_file);
                    FixSenderGui.this.ini_file.save();
                    
                }
                catch (Exception e) {
                    // A failed save is only reported, and the application still exits below.
                    JOptionPane.showMessageDialog(FixSenderGui.this,
                            "Could not save settings: " + e, "FixSender",
                            JOptionPane.ERROR_MESSAGE);
                }

                System.exit(0);
            }
        });

        setResizable(false);
        // The connection panel ignores the entry passed here and reads the file itself.
        _connection_panel.loadData(ini_file.getEntry("session"));
        _sender_panel.loadData(ini_file.getEntry("MessageType"));
        _sender_panel.loadComboData(ini_file.getEntry("application"));
        _sender_panel.loadCustomizeView(ini_file.getEntry("customize"));
    }

    public void setWaitingConnection() {
        _connection_panel.setWaitingConnection();
    }

    private void buildGui() {
        _tabbed_pane = new JTabbedPane();
        _connection_panel = new FixSenderConnectionPanel(this);

        _sender_panel = new FixSenderPanel(this);

        _message_panel = new FixInOutComingPanel(this, _sender);

        Container contentPane = getContentPane();
        // One row with three equal columns, in the order the panels are added.
        contentPane.setLayout(new GridLayout(1, 3));
        contentPane.add(_connection_panel);
        contentPane.add(_sender_panel);
        contentPane.add(_message_panel);
    }

    public FixSender getFixSender() {
        return _sender;
    }

    protected void notifyReceivedMessage(String message) {
        _message_panel.addIncomingMessage(message);
    }

    protected void notifyMessageSent(String message) {
        _message_panel.addOutcomingMessage(message);
    }

    /**
     * The sender panel's send ability, the connection buttons and the title change together.
     */
    public void setDisconnected() {
        _sender_panel.setSendEnabled(false);
        _connection_panel.setConnected(false);
        setTitle("FixSender - Disconnected");
    }

    public InitFile getInitFile() {
        return ini_file;
    }

    public void setConnected() {
        _sender_panel.setSendEnabled(true);
        _connection_panel.setConnected(true);
        setTitle("FixSender - Connected");
    }

    public void updateMsgSeqNum()
    {
        // The null checks let these forwarders run before buildGui has created the panel.
        if (_connection_panel != null)
            _connection_panel.updateMsgSeqNum();
    }
    
    public void setConnectionStatus(int status){
    	
        if (_connection_panel != null)
            _connection_panel.updateConnectionStatus(status);
    }
    
    public void blinkIN (boolean status)
    {
        if (_connection_panel != null)
            _connection_panel.blinkIn(status);
    }
    
    public void blinkOUT (boolean status)
    {
        if (_connection_panel != null)
            _connection_panel.blinkOut(status);
    }
}
