/*
 * Builds the connection side of the main window and keeps named connection setups in the shared
 * InitFile. The section "sessions" lists each saved name as a key, and "current-session" holds the
 * last selected name as its key. Each name also has its own section with seven connection keys.
 * Picking a name in the editable combo box fills the fields through itemStateChanged, while Save
 * and Delete edit those sections and write the file at once. FixSenderGui calls the public methods
 * to toggle buttons, show one of four status labels and flash the in/out markers.
 */
package com.ralderen.fixsender;

import com.ralderen.ultools.InitEntry;
import com.ralderen.ultools.InitFile;
import com.ralderen.ultools.ResourceToolKit;
import com.ralderen.ultools.ULIntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/*
 * This class represents the GUI which is the left part of the main gui
 */
@SuppressWarnings("serial")
public class FixSenderConnectionPanel extends JPanel implements ActionListener, ItemListener {

    /**
     * Owner frame; every handler reaches the InitFile and the FixSender session through it.
     */
    private FixSenderGui _sender_gui;

    private JTextField   _hostname;

    private JTextField   _port;

    private JTextField   _heart_beat;

    private JTextField   _sender_comp_id;

    private JTextField   _target_comp_id;

    /**
     * Fixed list FIX.4.0 to FIX.4.4 with FIX.4.2 chosen at start; it is not editable, so
     * setSelectedItem only accepts one of these strings.
     */
    private JComboBox    _fix_version;

    /**
     * Holds only "I" or "A"; the chosen string is passed to connect and stored under the key
     * "type".
     */
    private JComboBox    _type;

    private JButton      _connection;

    private JButton      _disconnection;

    private JButton      _reset;

    private InitFile     _init_file;

    /**
     * Section whose keys are the saved session names; every write in this class gives them an
     * empty value.
     */
    public static final String SESSION_NAMES = "sessions";
    /**
     * Section whose key is the selected session name; saveData removes it before writing, so
     * loadData's first entry is the one to restore.
     */
    public static final String CURRENT_SESSION = "current-session";
    
    /**
     * Codes for updateConnectionStatus; each one picks one of four labels drawn at the same spot.
     */
    public static final int STOPPED      = 1;

    public static final int LOGGED       = 2;

    public static final int CONNECTED    = 3;

    public static final int DISCONNECTED = 4;

    private JLabel       _msg_seq_num_in;

    private JLabel       _msg_seq_num_out;

    /**
     * Editable, so a new name can be typed in and then stored with Save.
     */
    private JComboBox    _session_name;

    private JButton      _save_session;

    private JButton      _delete_session;

    private JLabel       _logged_status;

    private JLabel       _connected_status;

    private JLabel       _stopped_status;

    private JLabel       _disconnected_status;

    private JLabel       _in_gray;

    private JLabel       _in_blue;

    private JLabel       _out_gray;

    private JLabel       _out_blue;

    /**
     * Data is not read here; the owner calls loadData once the InitFile is in place.
     */
    public FixSenderConnectionPanel(FixSenderGui __sender_gui) {
        super();
        _sender_gui = __sender_gui;
        buildGui();
    }

    /* Building the gui */
    private void buildGui() {

        // icones

        Icon _logged = ResourceToolKit.loadImageIcon(FixSenderGui.class, "img/logged_bullet_green.png");
        Icon _stopped = ResourceToolKit.loadImageIcon(FixSenderGui.class, "img/stopped_bullet_gray.png");
        Icon _connected = ResourceToolKit.loadImageIcon(FixSenderGui.class, "img/connected_bullet_yellow.png");
        Icon _disconnected = ResourceToolKit.loadImageIcon(FixSenderGui.class, "img/disconnected_bullet_red.png");
        // Each direction gets a gray and a blue bullet at the same bounds; blinkIn and blinkOut
        // show one and hide the other.
        _in_gray = new JLabel(ResourceToolKit.loadImageIcon(FixSenderGui.class, "img/bullet_small_gray.png"));
        _in_blue = new JLabel(ResourceToolKit.loadImageIcon(FixSenderGui.class, "img/bullet_small_blue.png"));
        _out_gray = new JLabel(ResourceToolKit.loadImageIcon(FixSenderGui.class, "img/bullet_small_gray.png"));
        _out_blue = new JLabel(ResourceToolKit.loadImageIcon(FixSenderGui.class, "img/bullet_small_blue.png"));
        
        // status

        _logged_status         = new JLabel("logged", _logged, JLabel.LEFT);
        _stopped_status        = new JLabel("stopped", _stopped, JLabel.LEFT);
        _connected_status      = new JLabel("connected", _connected, JLabel.LEFT);
        _disconnected_status   = new JLabel("disconnected", _disconnected, JLabel.LEFT);
        
        _session_name = new JComboBox();
        _session_name.setEditable(true);
        _save_session = new JButton("Save");
        _delete_session = new JButton("Delete");
        // The listener is attached before any item exists, so the selection made in loadData fills
        // the fields.
        _session_name.addItemListener(this);

        _hostname = new JTextField();
        _port = new JTextField();
        _heart_beat = new JTextField();
        _sender_comp_id = new JTextField();
        _target_comp_id = new JTextField();
        _fix_version = new JComboBox();
        _fix_version.addItem("FIX.4.0");
        _fix_version.addItem("FIX.4.1");
        _fix_version.addItem("FIX.4.2");
        _fix_version.addItem("FIX.4.3");
        _fix_version.addItem("FIX.4.4");
        
        // Default version until a stored session overrides it.
        _fix_version.setSelectedItem("FIX.4.2");
        _type = new JComboBox();
        _type.addItem("I");
        _type.addItem("A");
        _connection = new JButton("Connect");
        _disconnection = new JButton("Disconnect");
        _reset = new JButton("Reset");

        setLayout(new BorderLayout());

        JLabel session = new JLabel("Session :");
        session.setBounds(10, 25, 100, 20);

        _session_name.setBounds(110, 25, 100, 20);

        _save_session.setBounds(220, 25, 50, 20);
        _delete_session.setBounds(275, 25, 50, 20);
        
        _save_session.setMargin(new Insets(1, 2, 1, 1));
        _delete_session.setMargin(new Insets(1, 2, 1, 1));

        _save_session.addActionListener(this);
        _delete_session.addActionListener(this);

        JLabel host = new JLabel("Hostname :");
        host.setBounds(10, 60, 100, 20);

        _hostname.setBounds(110, 60, 100, 20);

        JLabel port = new JLabel("Port :");
        port.setBounds(220, 60, 70, 20);

        _port.setBounds(260, 60, 70, 20);
        // The port and heartbeat text is later parsed with new Integer in actionPerformed.
        _port.setDocument(new ULIntegerDocument());

        JLabel fix_version = new JLabel("Fix Version :");
        fix_version.setBounds(10, 95, 100, 20);

        _fix_version.setBounds(110, 95, 100, 20);

        JLabel heartbeat = new JLabel("HeartBeat :");
        heartbeat.setBounds(10, 125, 70, 20);

        _heart_beat.setBounds(110, 125, 70, 20);
        _heart_beat.setDocument(new ULIntegerDocument());

        JLabel sendercompid = new JLabel("Sender CompId :");
        sendercompid.setBounds(10, 160, 100, 20);
        _sender_comp_id.setBounds(110, 160, 150, 20);

        JLabel targetcompid = new JLabel("Target CompId :");
        targetcompid.setBounds(10, 195, 100, 20);
        
        _target_comp_id.setBounds(110, 195, 150, 20);

        JLabel type = new JLabel("Type :");
        type.setBounds(10, 230, 100, 20);
        _type.setBounds(110, 230, 50, 20);

        // All four status labels share these bounds, and only one is left visible at a time.
        _logged_status.setBounds(30, 265, 100, 20);
        _stopped_status.setBounds(30, 265, 100, 20);
        _connected_status.setBounds(30, 265, 100, 20);
        _disconnected_status.setBounds(30, 265, 100, 20);

        JLabel msg_seq_num_out = new JLabel("Out");
        _msg_seq_num_out = new JLabel("");
        msg_seq_num_out.setBounds(130, 265, 30, 20);
        _out_gray.setBounds(150, 265, 20, 20);
        _out_blue.setBounds(150, 265, 20, 20);
        _msg_seq_num_out.setBounds(180, 265, 50, 20);

        JLabel msg_seq_num_in = new JLabel("In");
        _msg_seq_num_in = new JLabel("");
        msg_seq_num_in.setBounds(230, 265, 30, 20);
        _in_gray.setBounds(240, 265, 20, 20);
        _in_blue.setBounds(240, 265, 20, 20);
        _msg_seq_num_in.setBounds(270, 265, 50, 20);

        _connection.setBounds(40, 200, 70, 25);
        _disconnection.setBounds(40, 200, 70, 25);
        _connection.addActionListener(this);
        _disconnection.addActionListener(this);
        _reset.addActionListener(this);
        // Nothing to disconnect at start; setConnected switches this pair afterwards.
        _disconnection.setEnabled(false);

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder("Properties"));
        // No layout manager, so the setBounds calls above are absolute pixel positions inside this
        // panel.
        panel.setLayout(null);

        // --------------------------------
        panel.add(_hostname);
        panel.add(_delete_session);
        panel.add(_save_session);
        panel.add(_session_name);
        panel.add(_port);
        panel.add(_heart_beat);
        panel.add(_sender_comp_id);
        panel.add(_target_comp_id);
        panel.add(_fix_version);
        // --------------------------------
        panel.add(session);
        panel.add(host);
        panel.add(port);
        panel.add(heartbeat);
        panel.add(sendercompid);
        panel.add(targetcompid);
        panel.add(fix_version);
        // --------------------------------
        panel.add(type);
        panel.add(_type);
        // --------------------------------
        panel.add(msg_seq_num_in);
        panel.add(_in_gray);
        panel.add(_in_blue);
        panel.add(_msg_seq_num_in);
        
        panel.add(msg_seq_num_out);
        panel.add(_out_gray);
        panel.add(_out_blue);
        panel.add(_msg_seq_num_out);
        // Both traffic markers start gray.
        _out_blue.setVisible(false);
        _in_blue.setVisible(false);
        // --------------------------------
        panel.add(_logged_status);
        panel.add(_stopped_status);
        panel.add(_connected_status);
        panel.add(_disconnected_status);
        // Only the stopped label remains visible at start.
        _logged_status.setVisible(false);
        _connected_status.setVisible(false);
        _disconnected_status.setVisible(false);
        // --------------------------------
        _type.setSelectedIndex(0);

        JPanel button = new JPanel();
        button.setLayout(new FlowLayout());
        button.add(_connection);
        button.add(_disconnection);
        button.add(_reset);

        add(panel, BorderLayout.CENTER);
        add(button, BorderLayout.SOUTH);
    }

    /**
     * __entry is not read; everything comes from the frame's InitFile. A file without a "sessions"
     * section is migrated: an existing "session" section is registered as a name, and "session"
     * becomes the current one either way. Names are inserted sorted, and the selection made after
     * that lets itemStateChanged fill the fields. The file is then saved so the migration
     * persists.
     */
    public void loadData(InitEntry __entry) {
        // Local variable that shadows the field of the same name.
        InitFile _init_file = _sender_gui.getInitFile();
        if (!_init_file.existsEntry(SESSION_NAMES))
        {
            if (_init_file.existsEntry("session"))
                _init_file.setPropertyString(SESSION_NAMES, "session", "");
            _init_file.setPropertyString(CURRENT_SESSION, "session", "");
        }

        String _sessions[] = _init_file.getEntriesForSection(SESSION_NAMES);
        // Example: keys "test" and "prod" end up with prod at index 0 and test at index 1.
        Arrays.sort(_sessions);
        for (int i = 0; i < _sessions.length; ++i)
                _session_name.insertItemAt(_sessions[i], i);

        String _selected[] = _init_file.getEntriesForSection(CURRENT_SESSION);
        // Restores the name stored by saveData(InitFile); without one the first sorted name is
        // chosen, and with no names nothing is selected.
        if (_selected.length > 0)
            _session_name.setSelectedItem(_selected[0]);
        else if (_session_name.getItemCount() > 0)
            _session_name.setSelectedIndex(0);
        
        try {
            _init_file.save();
        } catch (IOException e) {
            e.printStackTrace();
        } 

        // Shows the counters if a session with persistence already exists, otherwise blanks them.
        updateMsgSeqNum();
    }

    /**
     * Runs when the window closes. With a selection, only its name is recorded under
     * current-session; field values reach a session's section through Save or the branch below.
     * With no selection, the fields are stored as a session named "session", which is listed and
     * made current.
     */
    public void saveData(InitFile __file) {
        String _curr_session = (String)_session_name.getSelectedItem();
        __file.removeSection(CURRENT_SESSION);
        if (_curr_session != null)
            __file.setPropertyString(CURRENT_SESSION, _curr_session, "");
        else
        {
            __file.setPropertyString(SESSION_NAMES, "session", "");
            __file.setPropertyString(CURRENT_SESSION, "session", "");
            saveData(__file, "session");
        }
    }

    /**
     * Writes the seven keys that itemStateChanged reads back, so the key strings in both places
     * must match.
     */
    public void saveData(InitFile __file, String __section) {
        __file.setPropertyString(__section, "IP_machine", _hostname.getText());
        __file.setPropertyString(__section, "IP_port", _port.getText());
        __file.setPropertyString(__section, "Version", (String) _fix_version.getSelectedItem());
        __file.setPropertyString(__section, "HeartBeat", _heart_beat.getText());
        __file.setPropertyString(__section, "SenderCompID", _sender_comp_id.getText());
        __file.setPropertyString(__section, "TargetCompID", _target_comp_id.getText());
        __file.setPropertyString(__section, "type", (String) _type.getSelectedItem());
    }

    /**
     * Blocks Connect and Reset while a connection is pending; setConnected later sets the final
     * state of all three buttons.
     */
    public void setWaitingConnection() {
        _connection.setEnabled(false);
        _reset.setEnabled(false);
    }

    /**
     * true leaves only Disconnect enabled; false enables Connect and Reset and disables
     * Disconnect.
     */
    public void setConnected(boolean __state) {
        _connection.setEnabled(!__state);
        _disconnection.setEnabled(__state);
        _reset.setEnabled(!__state);
    }

    /**
     * Dispatches on the source button; the connection buttons act on the owner's FixSender
     * session, and the session buttons act on the InitFile.
     */
    public void actionPerformed(ActionEvent __event) {
        if (__event.getSource() == _connection) {
            try {
                String hostname = _hostname.getText();
                // An empty or non-numeric port or heartbeat throws NumberFormatException, which is
                // caught below, so connect is not called and only a stack trace is printed.
                int port = (new Integer(_port.getText())).intValue();
                String fix = (String) _fix_version.getSelectedItem();
                int heartb = (new Integer(_heart_beat.getText())).intValue();
                String sender = _sender_comp_id.getText();
                String target = _target_comp_id.getText();
                String type = (String)_type.getSelectedItem();

                _sender_gui.getFixSender().getFixSession().connect(hostname, port, fix, heartb, type, sender, target);
            }
            catch (Exception excp) {
                excp.printStackTrace();
            }
        }
        else if (__event.getSource() == _disconnection) {
            // The status label switches to disconnected right away, before the session is halted.
            updateConnectionStatus(DISCONNECTED);
            // The thread only posts halt back onto the event thread with invokeLater, so halt runs
            // after this handler returns, and updateMsgSeqNum below still reads the counters of
            // the running session.
            new Thread() {
                public void run() {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            _sender_gui.getFixSender().getFixSession().halt();
                        }
                    });
                }
            }.start();
        updateMsgSeqNum();
        }
        else if (__event.getSource() == _reset) {
            // Both counters show 1 without reading persistence.
            _sender_gui.getFixSender().getFixSession().reset();
            _msg_seq_num_in.setText("1");
            _msg_seq_num_out.setText("1");
        }
        else if (__event.getSource() == _save_session) {
            InitFile __initFile = _sender_gui.getInitFile();
            String _new_session = (String) _session_name.getSelectedItem();
            // An empty editable combo can return null or an empty string, and either one stops the
            // save with a warning.
            if (_new_session == null || _new_session.equals("")) {
                JOptionPane.showMessageDialog(_sender_gui, "Session name field is empty", "Warning",
                        JOptionPane.WARNING_MESSAGE);   
                return;
            }
            // null here means the name is not yet listed under sessions.
            String __session_check = __initFile.getPropertyString(SESSION_NAMES, _new_session);
            // A newly typed name has no section yet, so itemStateChanged left the previous values
            // in the fields, and Save copies them under the new name.
            saveData(__initFile, _new_session);
            if (__session_check == null)
                __initFile.setPropertyString(SESSION_NAMES, _new_session, "");
            String __entries[] = __initFile.getEntriesForSection(SESSION_NAMES);
            Arrays.sort(__entries);
            // The list is rebuilt sorted, and selecting the name again reloads the fields from the
            // section just written.
            _session_name.removeAllItems();
            for (int i = 0; i < __entries.length; ++i)
                _session_name.insertItemAt(__entries[i], i);
            _session_name.setSelectedItem(_new_session);
            
            try {
                __initFile.save();
            } catch (IOException e) {
                e.printStackTrace();
            } 
        }
        else if (__event.getSource() == _delete_session)
        {
            InitFile __initFile = _sender_gui.getInitFile();
            String _selected_session = (String) _session_name.getSelectedItem();
            if (_selected_session != null) {
                // Fields are cleared first; removing the selected item can then move the
                // selection, and itemStateChanged loads that session's values.
                clearSessionParameters();
                _session_name.removeItem(_selected_session);
                // Drops both the session's own section and its key under sessions.
                __initFile.removeSection(_selected_session);
                __initFile.removeProperty(SESSION_NAMES, _selected_session);
                try {
                    __initFile.save();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // After the last session is deleted, the combo stays empty and the fields stay
                // cleared.
                if (_session_name.getItemCount() > 0)
                    _session_name.setSelectedIndex(0);
            }
        }
    }

    /**
     * Acts only on SELECTED, so the DESELECTED event for the old item is ignored. A name with no
     * section of its own, such as one just typed, leaves the fields unchanged. Only IP_machine is
     * read with a default value.
     */
    public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    String __session = (String)_session_name.getSelectedItem();
                    if (_sender_gui.getInitFile().existsEntry(__session)) {
                        InitEntry __entry = _sender_gui.getInitFile().getEntry(__session);
                        _hostname.setText(__entry.getValue("IP_machine", ""));
                        _port.setText(__entry.getValue("IP_port"));
                        _fix_version.setSelectedItem(__entry.getValue("Version"));
                        _heart_beat.setText(__entry.getValue("HeartBeat"));
                        _sender_comp_id.setText(__entry.getValue("SenderCompID"));
                        _target_comp_id.setText(__entry.getValue("TargetCompID"));
                        _type.setSelectedItem(__entry.getValue("type"));
                        updateMsgSeqNum();
                    }
                }
    }

    /**
     * Text fields become empty; for the two non-editable combo boxes an empty string matches no
     * item, so Swing keeps their current selection.
     */
    public void clearSessionParameters() {
        _hostname.setText("");
        _port.setText("");
        _fix_version.setSelectedItem("");
        _heart_beat.setText("");
        _sender_comp_id.setText("");
        _target_comp_id.setText("");
        _type.setSelectedItem("");
    }

    public void updateMsgSeqNum() {
        
        // Both checks guard the chained calls below; with no session or no persistence both labels
        // are blanked.
        if ((_sender_gui.getFixSender().getFixSession() != null) && (_sender_gui.getFixSender().getFixSession().getPersistence() != null))
        {
            try
            {

                _msg_seq_num_in.setText(String.valueOf(_sender_gui.getFixSender().getFixSession().getPersistence().getIncomingMsgSeqNum()));
                _msg_seq_num_out.setText(String.valueOf(_sender_gui.getFixSender().getFixSession().getPersistence().getOutgoingMsgSeqNum()));
                // Returning here keeps the values; an exception falls through and blanks both
                // labels.
                return ; 
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        _msg_seq_num_in.setText("");
        _msg_seq_num_out.setText("");
    }
    
    /**
     * All labels are hidden first, so a code outside 1 to 4 leaves none visible; for example
     * CONNECTED (3) shows only the "connected" label.
     */
    public void updateConnectionStatus(int __status)
    {
        _logged_status.setVisible(false);
        _stopped_status.setVisible(false);
        _connected_status.setVisible(false);
        _disconnected_status.setVisible(false);
        
        switch (__status) {
            case STOPPED:
                _stopped_status.setVisible(true);
            break;
            case LOGGED:
                _logged_status.setVisible(true);
            break;
            case CONNECTED:
                _connected_status.setVisible(true);
            break;
            case DISCONNECTED:
                _disconnected_status.setVisible(true);
            break;
        }
        
        // Repaints so that the swap between the overlapping labels is drawn.
        this.repaint();
    }
    
    /**
     * true shows the blue incoming marker and false the gray one; both sit at the same bounds.
     */
    public void blinkIn(boolean __status) {
        _in_blue.setVisible(__status);
        _in_gray.setVisible(!__status);
    }
    
    /**
     * Same swap for the outgoing marker pair.
     */
    public void blinkOut(boolean __status) {
        _out_blue.setVisible(__status);
        _out_gray.setVisible(!__status);
    }
    
}
