/*
 * Builds an entry form from a Property description and turns what the user types into tag/value
 * pairs. setProperty makes one editor per labelled Data entry: a text field, or a combo box when
 * several entries share a label. It lays them out in rows inside jPanel3; an entry with an empty
 * label and empty ref starts a new row, while an empty label with a ref is a hidden constant.
 * Apply calls getList, which checks each editor and builds a list of alternating Integer tag and
 * String value, then resets clearable fields and hands the list's iterator to the order-entry
 * interface. propertyDialog edits a copy of the Property and rebuilds the form with it.
 */
package com.ralderen.fixsender;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.LinkedList;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.text.JTextComponent;

class XSActionForm extends JPanel {
    private JButton buttonSend;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;

    public XSActionForm(JFrame f, Window fixSender, FixSenderOrderEntryInterface fixSenderInterface) {
        _xsOwner = f;
        _fixSender = fixSender;
        _fixSenderInterface = fixSenderInterface;
        initComponents();
        // Apply stays off until setProperty has built the editor arrays, which getList and
        // setDefaults read without a null check.
        buttonSend.setEnabled(false);
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        buttonSend = new JButton();
        jPanel3 = new JPanel();

        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

        jPanel1.setLayout(new BorderLayout());
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        buttonSend.setText("Apply");
        buttonSend.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LinkedList list;
                // getList has already shown an error dialog when it returns null, so nothing is
                // reset and nothing is sent.
                if ((list = getList()) == null) {
                    return;
                }
                // Only entries flagged clear go back to their default value; other fields keep
                // what the user typed for the next send.
                setDefaults(false);
                _fixSender.requestFocus();
                _fixSenderInterface.setParameters(list.iterator());
            }
        });
        jPanel2.add(buttonSend);

        jPanel1.add(jPanel2, BorderLayout.EAST);
        add(jPanel1, BorderLayout.SOUTH);

        jPanel3.setLayout(new BoxLayout(jPanel3, BoxLayout.Y_AXIS));

        jPanel3.setBorder(new EtchedBorder());
        add(jPanel3, BorderLayout.CENTER);
    }

    private void buttonStopActionPerformed(ActionEvent evt) {
        buttonSend.setEnabled(true);
        setDefaults(false);
    }

    /**
     * Shared by every text field and editable combo editor, so focusing a field selects its whole
     * text and typing replaces it.
     */
    FocusAdapter _xsFocusAdaptater = new FocusAdapter() {

        public void focusGained(FocusEvent evt) {
            Component c = evt.getComponent();
            if (c instanceof JTextComponent) {
                ((JTextComponent) c).selectAll();
            }
        }
    };
    Property _xsProperty = new Property();
    /**
     * Parallel to _xsEntryEditor index by index; a slot whose editor stays null is a row break and
     * gets no value.
     */
    Property.Data[] _xsEntryData;
    JComponent[] _xsEntryEditor;
    boolean _xsAvailable;
    JComponent _xsComponent;
    int _xsEditRow;
    JFrame _xsOwner;
    Window _fixSender;
    private FixSenderOrderEntryInterface _fixSenderInterface;


    // Extracts the value of an entry: a quoted char as its byte code,
    // a double-quoted string without quotes, otherwise the leading number.
    String entryToString(String s) {
        if (s.length() == 0) {
            return s;
        }
        // Needs a character after the quote: 'A' gives "65", while a lone quote is a syntax
        // error.
        if (s.charAt(0) == '\'') {
            if (s.length() < 2) {
                return null;
            }
            return "" + (byte) s.charAt(1);
        }
        // A double-quoted entry gives the text up to the next quote, so "abc" x gives abc; with no
        // closing quote, the rest of the string is kept.
        if (s.charAt(0) == '"') {
            for (int i = 1; i < s.length(); i++) {
                if (s.charAt(i) == '"') {
                    return s.substring(1, i);
                }
            }
            return s.substring(1);
        }
        // Otherwise keeps the leading run of sign, dot and digit characters: 12.5kg gives 12.5,
        // and abc gives an empty string, not null.
        int i;
        for (i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+' || c == '-' || c == '.' || (c >= '0' && c <= '9')) {
                continue;
            }
            break;
        }
        return s.substring(0, i);
    }

    LinkedList getList() {
        LinkedList list = new LinkedList();
        int i;

        // Walks the visible editors first, so values the user typed come before the hidden
        // constants in the list.
        for (i = 0; i < _xsEntryEditor.length; i++) {
            if (_xsEntryEditor[i] == null) {
                continue;
            }
            String s;
            String r;

            if (_xsEntryEditor[i] instanceof JTextField) {
                s = ((JTextField) _xsEntryEditor[i]).getText();
            } else {
                s = (String) ((JComboBox) _xsEntryEditor[i]).getSelectedItem();
            }
            // An empty field is dropped when optional, but stops the whole send when the entry is
            // mandatory.
            if (s.length() == 0) {
                if (!_xsEntryData[i].mandatory) {
                    continue;
                }
                JOptionPane.showMessageDialog(_xsOwner, "\"" + _xsEntryData[i].label + "\" must be filled.",
                        "Data missing", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            // If the default value is quoted, unquoted user text is wrapped so entryToString keeps
            // it whole: a default of "X" and typed hello gives hello, not the empty numeric
            // prefix. An empty default throws here, and s is left as it was.
            try {
                if (_xsEntryData[i].value.charAt(0) == '"' && s.charAt(0) != '"') {
                    s = "\"" + s + "\"";
                }
            } catch (StringIndexOutOfBoundsException x) {
            }

            if ((r = entryToString(s)) == null) {
                JOptionPane.showMessageDialog(_xsOwner, "[" + _xsEntryData[i].label + ":" + s + "]",
                        "Data syntax error", JOptionPane.ERROR_MESSAGE);
                return null;
            }

            try {
                // Each entry adds two elements, the tag parsed from ref, then its value. A ref
                // that is not a whole number aborts the send.
                list.addLast(new Integer(Integer.parseInt(_xsEntryData[i].ref)));
            } catch (Exception x) {
                JOptionPane.showMessageDialog(_xsOwner, "[" + _xsEntryData[i].ref + ":" + s + "]", "Tag invalid",
                        JOptionPane.ERROR_MESSAGE);
                return null;
            }
            list.addLast(r);
        }

        // Appends the hidden constants, the entries with no label but a ref. Their stored value
        // goes through the same parsing as typed text.
        for (i = 0; i < _xsProperty.data.length; i++) {
            if (_xsProperty.data[i].label.length() != 0 || _xsProperty.data[i].ref.length() <= 0) {
                continue;
            }

            String r;

            if ((r = entryToString(_xsProperty.data[i].value)) == null) {
                JOptionPane.showMessageDialog(_xsOwner,
                        "[" + _xsProperty.data[i].label + ":" + _xsProperty.data[i].value + "]", "Data syntax error",
                        JOptionPane.ERROR_MESSAGE);
                return null;
            }

            try {
                list.addLast(new Integer(Integer.parseInt(_xsProperty.data[i].ref)));
            } catch (Exception x) {
                JOptionPane.showMessageDialog(_xsOwner,
                        "[" + _xsProperty.data[i].ref + ":" + _xsProperty.data[i].value + "]", "Tag invalid",
                        JOptionPane.ERROR_MESSAGE);
                return null;
            }
            list.addLast(r);
        }

        return list;
    }

    public void setProperty(Property p) {
        _xsProperty = p;

        // Starts from empty arrays so entries left over from an earlier Property never survive a
        // rebuild.
        _xsEntryData = new Property.Data[0];
        _xsEntryEditor = new JComponent[0];

        // With no entries the form is emptied and Apply is turned off.
        if (_xsProperty.data == null || _xsProperty.data.length == 0) {
            jPanel3.removeAll();
            jPanel3.revalidate();
            jPanel3.repaint();
            buttonSend.setEnabled(false);
            return;
        }

        for (int i = 0; i < _xsProperty.data.length; i++) {

            // Hidden constants get no editor; getList reads them straight from _xsProperty.
            if (_xsProperty.data[i].label.length() == 0 && _xsProperty.data[i].ref.length() > 0) {
                continue;
            }

            int j;
            // A label already seen gives the index of its first entry, so duplicates merge into
            // one editor. An empty label never matches, so each row break gets its own slot.
            if (_xsProperty.data[i].label.length() > 0) {
                for (j = 0; j < _xsEntryData.length; j++) {
                    if (_xsEntryData[j].label.compareTo(_xsProperty.data[i].label) == 0) {
                        break;
                    }
                }
            } else {
                j = _xsEntryData.length;
            }
            if (j < _xsEntryData.length) {
                // The first duplicate turns the slot into a combo box seeded with the first
                // entry's value, and each later duplicate adds its own value. Labels Side with
                // values 1 and 2 give one combo holding 1 and 2.
                if (_xsEntryEditor[j] == null) {
                    _xsEntryEditor[j] = new JComboBox();
                    ((JComboBox) _xsEntryEditor[j]).addItem(_xsEntryData[j].value);
                    ((JComboBox) _xsEntryEditor[j]).addFocusListener(_xsFocusAdaptater);
                }
                ((JComboBox) _xsEntryEditor[j]).addItem(_xsProperty.data[i].value);

                // A duplicate flagged clear becomes the merged entry's default, so a later clear
                // duplicate wins.
                if (_xsProperty.data[i].clear) {
                    _xsEntryData[j].value = _xsProperty.data[i].value;
                }
            } else {
                // Grows both arrays by one together so they keep the same length and index.
                Property.Data[] tmpData = _xsEntryData;
                JComponent[] tmpEditor = _xsEntryEditor;

                _xsEntryData = new Property.Data[_xsEntryData.length + 1];
                _xsEntryEditor = new JComponent[_xsEntryEditor.length + 1];

                System.arraycopy(tmpData, 0, _xsEntryData, 0, tmpData.length);
                System.arraycopy(tmpEditor, 0, _xsEntryEditor, 0, tmpEditor.length);

                // Stores a copy, so changing a merged default never alters the entries held in
                // _xsProperty.
                _xsEntryData[_xsEntryData.length - 1] = _xsProperty.data[i].newData(_xsProperty.data[i]);
                _xsEntryEditor[_xsEntryEditor.length - 1] = null;

            }
        }

        // Rebuilds the whole layout. Fields go into a left-aligned row panel, and each row-break
        // entry opens a new row below it.
        jPanel3.removeAll();
        JPanel jPanelRow = new JPanel();
        jPanelRow.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        jPanel3.add(jPanelRow);

        for (int i = 0; i < _xsEntryEditor.length; i++) {

            if (_xsEntryData[i].label.length() == 0) {
                jPanelRow = new JPanel();
                jPanelRow.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
                jPanel3.add(jPanelRow);
                continue;
            }

            JPanel jPanel = new JPanel();
            jPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

            JLabel label = new JLabel();
            label.setText(_xsEntryData[i].label + " :");
            jPanel.add(label);

            // Entries that never became combo boxes get a text field. A read-only one loses its
            // border so it reads as a plain value.
            if (_xsEntryEditor[i] == null) {
                JTextField text = new JTextField();
                text.setColumns(10);
                text.setBackground(new Color(204, 204, 204));
                text.addFocusListener(_xsFocusAdaptater);
                if (!_xsEntryData[i].editable) {
                    text.setEditable(false);
                    text.setBorder(null);
                } else {
                    text.setBorder(new EtchedBorder());
                }
                _xsEntryEditor[i] = text;
            } else {
                // Editable combo boxes take the same grey editor background and
                // select-all-on-focus as the text fields.
                if (_xsEntryData[i].editable) {
                    ((JComboBox) _xsEntryEditor[i]).setEditable(true);
                    Component c = ((JComboBox) _xsEntryEditor[i]).getEditor().getEditorComponent();
                    c.setBackground(new Color(204, 204, 204));
                    c.addFocusListener(_xsFocusAdaptater);
                }
            }
            jPanel.add(_xsEntryEditor[i]);
            jPanelRow.add(jPanel);
        }
        // Fills every editor with its default before Apply is enabled, whatever the clear flags
        // say.
        setDefaults(true);
        buttonSend.setEnabled(true);
    }

    public void setDefaults(boolean force) {
        for (int i = 0; i < _xsEntryEditor.length; i++) {
            if (_xsEntryEditor[i] == null) {
                continue;
            }
            // Without force, only entries flagged clear are reset, so this serves both the first
            // fill and the reset after each send.
            if (!force && !_xsEntryData[i].clear) {
                continue;
            }
            if (_xsEntryEditor[i] instanceof JTextField) {
                ((JTextField) _xsEntryEditor[i]).setText(_xsEntryData[i].value);
            } else {
                ((JComboBox) _xsEntryEditor[i]).setSelectedItem(_xsEntryData[i].value);
            }
        }
    }

    // ------ compose property------------------------------------------
    public void propertyDialog() {
        XSActionProperty param = new XSActionProperty();
        // The dialog works on a deep copy, so a cancelled edit leaves the current form and its
        // Property untouched.
        param.setProperty(_xsProperty.newProperty(_xsProperty));

        XSParameterDialog paramDialog = null;
        paramDialog = new XSParameterDialog(_xsOwner, "XSAction Property");
        if (paramDialog.show(param)) {
            // An accepted edit rebuilds the form from the new Property, and pack resizes the
            // owning frame to fit the new editors.
            setProperty(_xsProperty = param.getProperty());
            _xsOwner.pack();
        }
    }

    public  class Property {
        String formName = "";
        Data[] data = null;

        public class Data {
            String label;
            String ref;
            String value;
            boolean editable;
            boolean mandatory;
            boolean clear;

            /**
             * Copies each field of src into a new Data; the strings are shared, not duplicated.
             */
            public Data newData(Data src) {
                Data dst = new Data();
                dst.label = src.label;
                dst.ref = src.ref;
                dst.value = src.value;
                dst.editable = src.editable;
                dst.mandatory = src.mandatory;
                dst.clear = src.clear;
                return dst;
            }
        }

        /**
         * Unlike newData, this builds new String objects for every text field. A null data array
         * stays null in the copy.
         */
        public Property newProperty(Property src) {
            Property dst = new Property();
            dst.formName = src.formName;
            dst.data = (src.data == null) ? null : new Data[src.data.length];
            if (dst.data != null) {
                for (int i = 0; i < dst.data.length; i++) {
                    dst.data[i] = new Data();
                    dst.data[i].label = new String(src.data[i].label);
                    dst.data[i].ref = new String(src.data[i].ref);
                    dst.data[i].value = new String(src.data[i].value);
                    dst.data[i].editable = src.data[i].editable;
                    dst.data[i].mandatory = src.data[i].mandatory;
                    dst.data[i].clear = src.data[i].clear;
                }
            }
            return dst;
        }

        public Data newData() {
            return new Data();
        }

        /**
         * Keys are 1-based under the prefix: with prefix form, the first entry's ref is
         * form.data1.ref, and dataSize holds the entry count.
         */
        public void writeProperties(String prefix, Properties prop) {

            if (formName != null) {
                prop.setProperty(prefix + ".formName", formName);
            }

            if (data != null) {
                prop.setProperty(prefix + ".dataSize", Integer.toString(data.length));
                for (int i = 0; i < data.length; i++) {
                    prop.setProperty(prefix + ".data" + (i + 1) + ".label", data[i].label);
                    prop.setProperty(prefix + ".data" + (i + 1) + ".ref", data[i].ref);
                    prop.setProperty(prefix + ".data" + (i + 1) + ".value", data[i].value);
                    prop.setProperty(prefix + ".data" + (i + 1) + ".editable", "" + data[i].editable);
                    prop.setProperty(prefix + ".data" + (i + 1) + ".mandatory", "" + data[i].mandatory);
                    prop.setProperty(prefix + ".data" + (i + 1) + ".clear", "" + data[i].clear);
                }
            }
        }

        public void readProperties(String prefix, Properties prop) {

            String s;
            formName = s = prop.getProperty(prefix + ".formName");
            // A missing dataSize key leaves data null, which setProperty treats as an empty form.
            data = (s = prop.getProperty(prefix + ".dataSize")) == null ? null : new Data[Integer.parseInt(s)];

            if (data != null) {
                for (int i = 0; i < data.length; i++) {
                    data[i] = new Data();
                    data[i].label = prop.getProperty(prefix + ".data" + (i + 1) + ".label");
                    data[i].ref = prop.getProperty(prefix + ".data" + (i + 1) + ".ref");
                    data[i].value = prop.getProperty(prefix + ".data" + (i + 1) + ".value");
                    // Expects each flag key to be present; a flag is true only when its text is
                    // exactly true.
                    data[i].editable = prop.getProperty(prefix + ".data" + (i + 1) + ".editable").compareTo("true") == 0;
                    data[i].mandatory = prop.getProperty(prefix + ".data" + (i + 1) + ".mandatory").compareTo("true") == 0;
                    data[i].clear = prop.getProperty(prefix + ".data" + (i + 1) + ".clear").compareTo("true") == 0;
                }
            }
        }
    }

    private JButton jButton = null;

}
