/*
 * Opens a Swing window that loads a form description from a properties file, shows the form under
 * an edit/save button bar, and tells the caller when the user closes the window. The constructor
 * reads the file into a property object of the form under the "xs" key prefix before handing it to
 * the form. The save method later writes the form's property back to the same file under the same
 * prefix.
 */
package com.ralderen.fixsender;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Order-entry window: the form described by a properties file (keys "xs.formName", "xs.dataSize",
 * "xs.data&lt;i&gt;.label/ref/value/editable/mandatory/clear"). Apply hands the form's tag/value
 * pairs to the message being edited; the form can be changed and saved back to its file.
 */
public class FixSenderOrderEntry
  extends JFrame
{
  /**
   * Reading and writing share this prefix, so a saved file reads back with the same keys.
   */
  private static final String PREFIX = "xs";

  private final String        _file;
  private final XSActionForm  _form;

  public FixSenderOrderEntry(String file, Window fixSender, final FixSenderOrderEntryInterface fixSenderInterface)
  {
    super("Order entry");
    _file = file;
    _form = new XSActionForm(this, fixSender, fixSenderInterface);

    // Created before the read, so a failed read still leaves a property object to hand to the form
    // below.
    XSActionForm.Property property = _form.new Property();
    try
    {
      Properties prop = new Properties();
      InputStream in = new FileInputStream(file);
      try
      {
        prop.load(in);
      }
      finally
      {
        // Closed in finally, so the file is released even when load throws.
        in.close();
      }
      property.readProperties(PREFIX, prop);
    }
    catch (IOException e)
    {
      // A read failure is reported, but the window is still built.
      JOptionPane.showMessageDialog(fixSender, "Can't read " + file + " : " + e.getMessage(),
          "Order entry", JOptionPane.ERROR_MESSAGE);
    }
    // A missing or empty form name keeps the title "Order entry".
    if (property.formName != null && property.formName.length() > 0)
    {
      setTitle(property.formName);
    }
    _form.setProperty(property);

    JButton edit = new JButton("Edit form");
    edit.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _form.propertyDialog();
      }
    });
    JButton save = new JButton("Save form");
    save.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        save();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttons.add(edit);
    buttons.add(save);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(buttons, BorderLayout.NORTH);
    getContentPane().add(_form, BorderLayout.CENTER);

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // windowClosing fires when the user closes the window, not on a call to dispose(), so only a
    // user close notifies the caller.
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        fixSenderInterface.notifyClosedWindow();
      }
    });
    pack();
    // A null owner leaves the window at its default location.
    if (fixSender != null)
    {
      setLocationRelativeTo(fixSender);
    }
    setVisible(true);
  }

  /**
   * Writes the form, as last edited, back to its file.
   */
  void save()
  {
    try
    {
      Properties prop = new Properties();
      // Uses whatever the form's property field holds when Save is pressed.
      _form._xsProperty.writeProperties(PREFIX, prop);
      OutputStream out = new FileOutputStream(_file);
      try
      {
        // Stored with no header comment; the stream is closed in finally even if store fails.
        prop.store(out, null);
      }
      finally
      {
        out.close();
      }
    }
    catch (IOException e)
    {
      JOptionPane.showMessageDialog(this, "Can't write " + _file + " : " + e.getMessage(),
          "Order entry", JOptionPane.ERROR_MESSAGE);
    }
  }
}
