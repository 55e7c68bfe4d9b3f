/*
 * Edits one XSActionForm.Property through a panel with a form-name text field and a six-column
 * table of label, tag, value and three flags, with Insert, Remove, Up and Down buttons beside it.
 * setProperty stores the object in _xsParameter and copies its values into the widgets.
 * getProperty writes the edited values back into that same object and returns it, so setProperty
 * must run first. The buttons change rows by editing the table model's data vector in place and
 * then firing the matching row events.
 */
package com.ralderen.fixsender;

class XSActionProperty extends javax.swing.JPanel {

    /** Creates new form XSActionProperty */
    public XSActionProperty() {
        initComponents ();
    }

    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jTextField1 = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        buttonInsert = new javax.swing.JButton();
        buttonRemove = new javax.swing.JButton();
        buttonUp = new javax.swing.JButton();
        buttonDown = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();

        setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 5));

        jLabel1.setText("Form name : ");
        jPanel3.add(jLabel1);

        jTextField1.setBackground(new java.awt.Color(204, 204, 204));
        jTextField1.setColumns(32);
        jTextField1.setBorder(null);
        jPanel3.add(jTextField1);

        jPanel1.add(jPanel3, java.awt.BorderLayout.NORTH);

        add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel2.setLayout(new javax.swing.BoxLayout(jPanel2, javax.swing.BoxLayout.Y_AXIS));

        buttonInsert.setText("Insert");
        // A maximum of 100 by 26 lets the vertical BoxLayout widen each button beyond its
        // preferred width, up to that limit, so the stacked buttons can share one width.
        buttonInsert.setMaximumSize(new java.awt.Dimension(100, 26));
        buttonInsert.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonInsertActionPerformed(evt);
            }
        }
        );

        jPanel2.add(buttonInsert);

        buttonRemove.setText("Remove");
        buttonRemove.setMaximumSize(new java.awt.Dimension(100, 26));
        buttonRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRemoveActionPerformed(evt);
            }
        }
        );

        jPanel2.add(buttonRemove);

        buttonUp.setText("Up");
        buttonUp.setMaximumSize(new java.awt.Dimension(100, 26));
        buttonUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonUpActionPerformed(evt);
            }
        }
        );

        jPanel2.add(buttonUp);

        buttonDown.setText("Down");
        buttonDown.setMaximumSize(new java.awt.Dimension(100, 26));
        buttonDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonDownActionPerformed(evt);
            }
        }
        );

        jPanel2.add(buttonDown);

        add(jPanel2, java.awt.BorderLayout.EAST);

        jScrollPane1.setPreferredSize(new java.awt.Dimension(400, 300));
        // The model starts with no rows. Each row the panel adds is a Vector of six cells in
        // header order, and getProperty reads them back by that position.
        jTable1.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Label", "Tag", "Value", "Editable", "Mandatory", "Clear"
            }
        ) {
            // Declaring the last three columns as Boolean makes the JTable show and edit them as
            // check boxes, and getProperty's casts to Boolean rely on those cells holding Boolean
            // values.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.Boolean.class, java.lang.Boolean.class, java.lang.Boolean.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        }
        );
        jTable1.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jTable1);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

    }

    /**
     * Moves the selected row one place down by removing it and inserting it again at the next
     * index. For example, with three rows and row 1 selected, the item is taken out so that rows 0
     * and 2 remain, and it is put back at index 2, the last place.
     */
    private void buttonDownActionPerformed (java.awt.event.ActionEvent evt) {
        javax.swing.table.DefaultTableModel model = (javax.swing.table.DefaultTableModel) jTable1.getModel ();
        java.util.Vector vRow = model.getDataVector ();
        int pos = jTable1.getSelectedRow ();
        // Nothing happens when no row is selected (-1), or when the last row is selected, since it
        // has no row below it.
        if (pos == -1 || (pos + 1) == vRow.size ()) return;

        Object item = vRow.get (pos);
        vRow.remove (pos);
        // Changes made directly to the data vector send no events, so each change is followed by
        // its own delete or insert notice to the JTable.
        model.fireTableRowsDeleted (pos,pos);
        vRow.add (pos + 1,item);
        model.fireTableRowsInserted (pos + 1,pos + 1);
        // With toggle set and extend clear, changeSelection selects the row's new index, so the
        // moved row stays highlighted and a second press moves it again.
        jTable1.changeSelection (pos + 1, 0, true, false);
    }

    private void buttonUpActionPerformed (java.awt.event.ActionEvent evt) {
        int pos = jTable1.getSelectedRow ();
        // A value of 0 or less covers both no selection (-1) and the top row, which cannot move
        // up.
        if (pos <= 0) return;

        javax.swing.table.DefaultTableModel model = (javax.swing.table.DefaultTableModel) jTable1.getModel ();
        java.util.Vector vRow = model.getDataVector ();

        Object item = vRow.get (pos);
        vRow.remove (pos);
        model.fireTableRowsDeleted (pos,pos);
        vRow.add (pos - 1,item);
        model.fireTableRowsInserted (pos - 1,pos - 1);
        jTable1.changeSelection (pos - 1, 0, true, false);
    }

    private void buttonRemoveActionPerformed (java.awt.event.ActionEvent evt) {
        int pos = jTable1.getSelectedRow ();
        if (pos == -1) return;

        javax.swing.table.DefaultTableModel model = (javax.swing.table.DefaultTableModel) jTable1.getModel ();
        java.util.Vector vRow = model.getDataVector ();

        vRow.remove (pos);
        model.fireTableRowsDeleted (pos,pos);
    }

    /**
     * Adds an empty row at the selected index, pushing the selected row and those below it down
     * one place, or at the end when nothing is selected. For example, with two rows and none
     * selected, pos becomes 2 and the row is appended.
     */
    private void buttonInsertActionPerformed (java.awt.event.ActionEvent evt) {
        javax.swing.table.DefaultTableModel model = (javax.swing.table.DefaultTableModel) jTable1.getModel ();
        java.util.Vector vRow = model.getDataVector ();
        java.util.Vector vCol = new java.util.Vector ();
        int pos = jTable1.getSelectedRow ();
        if (pos == -1) {
            pos = vRow.size ();
        }

        // The row vector is added before it is filled, which works because the same object is
        // filled afterwards. The insert event is fired only once all six cells exist.
        vRow.add (pos,vCol);
        vCol.add (0,new String ());
        vCol.add (1,new String ());
        vCol.add (2,new String ());
        // Empty strings and Boolean false match the column classes, so getProperty's casts succeed
        // on new rows.
        vCol.add (3,new Boolean (false));
        vCol.add (4,new Boolean (false));
        vCol.add (5,new Boolean (false));
        model.fireTableRowsInserted (pos,pos);
    }


    /**
     * Loads param into the form: the text field is emptied and refilled with formName, and the
     * table rows are replaced with one row per entry of data. A null formName leaves the field
     * empty, and a null data array leaves the table with no rows.
     */
    public void setProperty (XSActionForm.Property param) {
        _xsParameter = param;

        try {
            javax.swing.text.Document doc = jTextField1.getDocument ();
            doc.remove (0,doc.getLength ());
            if (_xsParameter.formName != null) doc.insertString (0,_xsParameter.formName,null);

            javax.swing.table.DefaultTableModel model = (javax.swing.table.DefaultTableModel) jTable1.getModel ();
            java.util.Vector vRow = model.getDataVector ();
            vRow.removeAllElements ();

            if (_xsParameter.data != null) {
                for (int i = 0; i < _xsParameter.data.length; ++i) {
                    java.util.Vector vCol = new java.util.Vector ();
                    vRow.add (vCol);
                    vCol.add (0,_xsParameter.data [i].label);
                    vCol.add (1,_xsParameter.data [i].ref);
                    vCol.add (2,_xsParameter.data [i].value);
                    vCol.add (3,new Boolean (_xsParameter.data [i].editable));
                    vCol.add (4,new Boolean (_xsParameter.data [i].mandatory));
                    vCol.add (5,new Boolean (_xsParameter.data [i].clear));
                }
            }
        } catch (javax.swing.text.BadLocationException x) {
            return;
        }
    }


    /**
     * Copies the text field into formName and each table row into a fresh Data entry from newData,
     * replacing the whole data array, then returns the object setProperty received. Returns null
     * if the text cannot be read.
     */
    public XSActionForm.Property getProperty () {
        try {
            javax.swing.text.Document doc = jTextField1.getDocument ();
            _xsParameter.formName = doc.getText (0,doc.getLength ());
        } catch (javax.swing.text.BadLocationException x) {
            return null;
        }

        javax.swing.table.DefaultTableModel model = (javax.swing.table.DefaultTableModel) jTable1.getModel ();
        java.util.Vector vRow = model.getDataVector ();
        // The array is sized to the current row count, so rows removed in the table are dropped,
        // and a table with zero rows gives an empty array.
        _xsParameter.data = new XSActionForm.Property.Data [vRow.size ()];
        for (int i = 0; i < _xsParameter.data.length; i++) {
            java.util.Vector vCol = (java.util.Vector) vRow.get (i);
            _xsParameter.data [i] = _xsParameter.newData ();
            _xsParameter.data [i].label = (String) vCol.get (0);
            _xsParameter.data [i].ref = (String) vCol.get (1);
            _xsParameter.data [i].value = (String) vCol.get (2);
            // booleanValue needs a non-null Boolean in each flag cell; both the insert handler and
            // setProperty put one there.
            _xsParameter.data [i].editable = ((Boolean) vCol.get (3)).booleanValue ();
            _xsParameter.data [i].mandatory = ((Boolean) vCol.get (4)).booleanValue ();
            _xsParameter.data [i].clear = ((Boolean) vCol.get (5)).booleanValue ();
        }
        return _xsParameter;
    }

    XSActionForm.Property _xsParameter;
    private javax.swing.JButton buttonDown;
    private javax.swing.JButton buttonInsert;
    private javax.swing.JButton buttonRemove;
    private javax.swing.JButton buttonUp;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable1;
    private javax.swing.JTextField jTextField1;

}
