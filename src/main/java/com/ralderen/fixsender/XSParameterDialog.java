/*
 * Shows a caller-supplied panel in a modal dialog, above a separator and a right-aligned OK and
 * Cancel row, and reports how the dialog was closed. show(contents) adds the panel, packs the
 * dialog and makes it visible, which blocks because the dialog is modal. OK sets _xsCompletion
 * true and Cancel sets it false, and each hides the dialog so that show can return. Closing the
 * window ends the wait with the flag still false.
 */
package com.ralderen.fixsender;

import javax.swing.JDialog;

class XSParameterDialog extends JDialog {

    /** Creates new form XSParameterDialog */
    public XSParameterDialog () {
    }

    public XSParameterDialog (java.awt.Dialog parent, String title) {
        super (parent, title, true);
        initComponents ();

        // Places the dialog 50 pixels right of and below the parent's top-left corner.
        java.awt.Point p = parent.getLocation ();
        p.x += 50;
        p.y += 50;
        setLocation (p);
    }

    public XSParameterDialog (java.awt.Frame parent, String title) {
        super (parent, title, true);
        initComponents ();

        java.awt.Point p = parent.getLocation ();
        p.x += 50;
        p.y += 50;
        setLocation (p);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel2 = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        jPanel1 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();

        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // jPanel2 stays empty until show adds the caller's panel to it.
        getContentPane().add(jPanel2);

        getContentPane().add(jSeparator1);

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jButton1.setText("OK");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel1.add(jButton1);

        jButton2.setText("Cancel");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jPanel1.add(jButton2);

        getContentPane().add(jPanel1);

        pack();
    }

    private void jButton2ActionPerformed (java.awt.event.ActionEvent evt) {
        _xsCompletion = false;
        setVisible (false);
    }

    private void jButton1ActionPerformed (java.awt.event.ActionEvent evt) {
        _xsCompletion = true;
        setVisible (false);
    }

    /** Closes the dialog */
    private void closeDialog (java.awt.event.WindowEvent evt) {
        setVisible (false);
        dispose ();
    }


    /**
     * @param args the command line arguments
     */
    public static void main (String args[]) {
        new XSParameterDialog (new javax.swing.JFrame (), "XSParameterDialog").show ();
    }

    /**
     * Returns true only when OK ended the wait. The flag is reset first so that an earlier OK
     * cannot carry over, and the dialog is disposed once setVisible returns.
     */
    public boolean show (javax.swing.JPanel contents) {
        jPanel2.add (contents);

        _xsCompletion = false;
        pack ();
        setVisible (true); // WAITING (modal)
        dispose ();

        return _xsCompletion;
    }

    /**
     * Set by the OK and Cancel handlers and read by show after the modal wait.
     */
    private boolean _xsCompletion;

    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JSeparator jSeparator1;

}
