package com.ralderen.fixsender;

import com.ralderen.ulfix.Tag;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Rows are three-element Vectors: tag name, tag number as Integer, value. Column indexes map
 * straight onto these positions.
 */
public class FixSenderTableModel extends DefaultTableModel {
    private String[] _column_names = {"TAGNAME", "TAG", "VALUE"};

    private Vector   _values;

    /**
     * Constructor.
     */
    public FixSenderTableModel () {
        super();
        clear();
    }

    public void clear () {
        _values = new Vector();
        fireTableDataChanged();
    }

    /**
     * Splits a FIX message on SOH or '|' into one row per field, replacing all existing rows. It
     * fires one change event at the end.
     */
    public void setData (String __fix_message) {
        clear();
        String current_string = "";
        // Starting from "0" lets an empty tag parse as 0. Digits are appended, so tag "35" becomes
        // "035", which parses to 35.
        String tag_string = "0";
        String tagName_string = "";
        String value_string = "";
        boolean has_equals = false;
        for (int i = 0; i < __fix_message.length(); i++) {
            // Looks up the name of the digits read so far; any non-digit other than whitespace
            // before '=' makes parseInt throw NumberFormatException.
            tagName_string = getTagName(tag_string);
            char current = __fix_message.charAt(i);
            if (current == '\001' || current == '|') {
                // Every separator adds a row, even for an empty field or one without '=', which
                // gives tag 0 and an empty value.
                addRow(tagName_string , new Integer (tag_string), value_string);
                current_string = "";
                tag_string = "0";
                value_string = "";
                tagName_string = "";
                has_equals = false;
            }
            else {
                if (current == '=' && !has_equals) {
                    has_equals = true;
                }
                else {
                    if (!has_equals) {
                        if (Character.isWhitespace(current)) continue;
                        tag_string = tag_string+current;
                        tagName_string = tagName_string+current;
                    }
                    else {
                        value_string = value_string+current;
                    }
                }

            }
        }
        // A last field with no trailing separator is kept only if it has '=' and a non-empty
        // value.
        if (has_equals && !value_string.equals("")) {
            addRow(tagName_string, new Integer (tag_string), value_string);
        }
        fireTableDataChanged();
    }

    /**
     * Returns the class corresponding to the column values.
     * 
     * @param __column
     *            The requested column.
     * @return Class in column.
     */
    public Class getColumnClass (int __column) {
        if (__column == 1) {
            return Integer.class;
        }
        return String.class;
    }

    /**
     * Returns the number of columns.
     * 
     */
    public int getColumnCount () {
        return 3;
    }

    /**
     * Returns the name of a given column.
     * 
     * @param __column
     *            The requested column.
     * @return Column name.
     */
    public String getColumnName (int __column) {
        return _column_names[__column];
    }

    /**
     * Returns the number of rows in the model.
     * 
     */
    public int getRowCount () {
        // _values is still null while super() runs, because clear() assigns it only after the
        // superclass constructor returns.
        return (_values != null) ? _values.size() : 0;
    }

    /**
     *  Returns whether the cell is editable (always true).
     *
     */
    public boolean isCellEditable (int rowIndex, int columnIndex) {
        return true;
    }

    public void setValueAt (Object __value, int __row_index, int __column_index) {
        Vector value = (Vector) _values.get(__row_index);
        value.set(__column_index, __value);
        // Editing the tag number refreshes the tag name in column 0, so the new value must parse
        // as an integer.
        if (__column_index == 1) {
            value.set(0, getTagName(""+__value));
            fireTableDataChanged();
        }
        
    }

    /**
     * Returns the value corresponding to the cell row, column.
     * 
     * @param __row_index
     *            The requested row.
     * @param __column_index
     *            The requested column.
     * @return Object in cell.
     */
    public Object getValueAt (int __row_index, int __column_index) {
        Vector value = (Vector) _values.get(__row_index);
        return (value.get(__column_index));
    }


    public void addRow() {
        Vector element = new Vector();
        element.add("");
        element.add(new Integer(0));
        element.add("");
        _values.add(element);
    }


    public String getTagName(String tag_string) {
        Tag tag = Tag.valueOf(Integer.parseInt(tag_string));
        return tag.getName();
    }

    /**
     * Fires no table event; setData fires one after all rows are added.
     */
    public void addRow (String __tagName, Integer __tag, String __value) {
        Vector values = new Vector();
        
        values.add(__tagName);
        values.add(__tag);
        values.add(__value);
        _values.add(values);
    }
    
    
    public void removeRow (int row) {
        _values.removeElementAt(row);
    }

}
