/*
 * Builds and shows a modal dialog for a custom filter on one table column. It offers two rows of
 * filter type and text, joined by an and/or choice, and an Apply button. Apply passes the dialog
 * to TableFilter.apply, which can read the choices back through the getters. The dialog is shown
 * from inside the constructor, and because it is modal the constructor returns only once the
 * dialog is hidden.
 */
package com.ralderen.jtableex;

import com.ralderen.jtableex.filter.BeginWith;
import com.ralderen.jtableex.filter.Contains;
import com.ralderen.jtableex.filter.EndWith;
import com.ralderen.jtableex.filter.Equals;
import com.ralderen.jtableex.filter.Greater;
import com.ralderen.jtableex.filter.GreaterEqual;
import com.ralderen.jtableex.filter.Lower;
import com.ralderen.jtableex.filter.LowerEqual;
import com.ralderen.jtableex.filter.NonBeginWith;
import com.ralderen.jtableex.filter.NonContains;
import com.ralderen.jtableex.filter.NonEndWith;
import com.ralderen.jtableex.filter.NonEquals;
import com.ralderen.jtableex.filter.None;
import com.ralderen.jtableex.filter.RegEx;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class CustomizedFilterDialog extends JDialog implements ActionListener {
	private int currentColumn = -1;
	
	private JComboBox jcb1 = null;
	private JTextField jtf1 = null;
	private JComboBox jcb2 = null;
	private JTextField jtf2 = null;
	private JRadioButton jAnd = null;
	private JRadioButton jOr = null;
	private TableFilter tf = null;
	private JTableEx jtex = null;

	/**
	 * The fields are set before customizeFilter because that method shows the dialog, and Apply
	 * can call tf.apply while the dialog is still open.
	 */
	public CustomizedFilterDialog(Frame f,TableFilter tf,int column,JTableEx jte) {
		super(f,"Customized filter",true);
		currentColumn = column;
		this.tf = tf;
		jtex = jte;
		customizeFilter(jtex,column);
	}

	/**
	 * Each call makes new filter instances in a fixed order, so index 0 is None and index 1 is
	 * RegEx, and both combo boxes share that order.
	 */
	private JComboBox createFilterList(){
		JComboBox cb = new JComboBox();
		cb.addItem(new None());
		cb.addItem(new RegEx());
		cb.addItem(new Equals());
		cb.addItem(new NonEquals());
		cb.addItem(new Greater());
		cb.addItem(new GreaterEqual());
		cb.addItem(new Lower());
		cb.addItem(new LowerEqual());
		cb.addItem(new BeginWith());
		cb.addItem(new NonBeginWith());
		cb.addItem(new EndWith());
		cb.addItem(new NonEndWith());
		cb.addItem(new Contains());
		cb.addItem(new NonContains());
		return cb;
	}
	
	
	public void customizeFilter(JTableEx t,int column){
		Container container=getContentPane();
		container.setLayout(new BorderLayout());
		

		/* Panel South */
		JPanel jsouth = new JPanel();
		jsouth.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));

		JButton jbok = new JButton("Apply");
		jbok.addActionListener(this);
		jsouth.add(jbok);
		
		JPanel jcenter = new JPanel();
		jcenter.setLayout(new BoxLayout(jcenter,BoxLayout.Y_AXIS));
		
		// filter 1
		JPanel jfilter1 = new JPanel();
		jfilter1.setLayout(new FlowLayout());
		
		jcb1  = createFilterList();
		// The first filter defaults to RegEx at index 1, while the second keeps the first item
		// added, None.
		jcb1.setSelectedIndex(1);
		jfilter1.add(jcb1);
		
		jtf1 = new JTextField(12);
		jfilter1.add(jtf1);
		
		// 'and' or 'or'
		JPanel jandor = new JPanel();
		jandor.setLayout(new FlowLayout());
		jAnd = new JRadioButton("and");
		jOr = new JRadioButton("or");
		jAnd.setSelected(true);

		// The button group keeps exactly one of and/or selected, so getAND is false only when "or"
		// is chosen.
		ButtonGroup group = new ButtonGroup();
        group.add(jAnd);
        group.add(jOr);
    
		jandor.add(jAnd);
		jandor.add(jOr);

		//filter 2
		JPanel jfilter2 = new JPanel();
		jfilter2.setLayout(new FlowLayout());
		jcb2  = createFilterList();
		jfilter2.add(jcb2);
		
		jtf2 = new JTextField(12);
		jfilter2.add(jtf2);
		
		// column is converted with convertColumnIndexToView before its header name is read, so it
		// is handled as a model index.
		jcenter.add(new JLabel("Show rows where '"+t.getColumnName(t.convertColumnIndexToView(column))+"' :"));
		jcenter.add(jfilter1);
		jcenter.add(jandor);
		jcenter.add(jfilter2);
		
		container.add(jcenter,BorderLayout.CENTER);
		container.add(jsouth,BorderLayout.SOUTH);

		setLocationRelativeTo(new JFrame());

		pack();
		// On a modal dialog, show blocks here until the dialog is hidden.
		show();
	}

	public void actionPerformed(ActionEvent e){
		String cmd = e.getActionCommand();
		// A JButton's action command defaults to its text, so "Apply" matches the button made
		// above. The dialog stays open after applying.
		if(cmd.equals("Apply")){
			  tf.apply(this);  
		}	
	}
	public JComboBox getJCB1(){
		return jcb1;
	}
	public JComboBox getJCB2(){
		return jcb2;
	}
	public JTextField getJTF1(){
		return jtf1;	
	}
	public JTextField getJTF2(){
		return jtf2;
	}
	public boolean getAND(){
		return jAnd.isSelected();
	}
}
