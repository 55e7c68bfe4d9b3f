/*
 * Handles mouse and menu actions on a JTableEx header: left clicks sort a column or, near a cell's
 * right edge, open a combo box of filter values, and right clicks build a popup menu for sorting,
 * renaming, fitting widths, hiding and showing columns and filtering. mouseClicked stores the
 * clicked view column, its model index, the column model and the sorter in fields, and
 * createPopupMenu and actionPerformed read that state later, so a click has to come before any
 * menu command. Renaming reuses one text field kept on the header, and the edit is committed by
 * Enter, by focus loss or by the next mouse press. Filtering, sorting and column visibility are
 * passed on to the table's TableFilter, TableSorter and JTableEx methods.
 */
package com.ralderen.jtableex;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class HeaderManager extends MouseAdapter implements ActionListener, FocusListener
{
    /**
     * Each row holds an icon, a label and an action command; a row with a null label becomes a
     * separator, and the Rename row is left out when the table turns renaming off.
     */
    static final Object[][] menuItems = {
        {HeaderRenderer.loadImage("resources/sort_asc_menu.gif"), "Sort Ascending", "SORTA"},
		{HeaderRenderer.loadImage("resources/sort_des_menu.gif"), "Sort Descending", "SORTD"},
		{null, null, null},
		{null, "Rename", "EDITC"},
		{null, "Best Fit", "BESTF"},
		{null, "Best Fit All", "BESTFA"}};

    JTableEx tableView = null;
    /**
     * Filter combo box from the latest left click near a header edge; each such click replaces it.
     */
    JComboBox cb = null;
    /**
     * Single rename editor that lives hidden on the header and is only positioned and shown during
     * an edit.
     */
    JTextField ec = new JTextField();
    TableSorter tableSorter = null;
    TableColumnModel columnModel=null;
    /**
     * View index of the last clicked header, -1 until the first click.
     */
    int viewColumn=-1;
    /**
     * Model index of viewColumn; sort, filter, fit and lock commands act on this column.
     */
    int column=-1;
    private boolean enabled = true;

    /**
     * Page size for the nested "More..." menus, and the base of the filter value cap of 3 *
     * (MAX_MENU_ITEM - 1).
     */
    private int MAX_MENU_ITEM = 10;

    public HeaderManager(JTableEx t)
    {
        tableView = t;
        // Listening on the header itself makes header clicks reach mousePressed and mouseClicked.
        t.getTableHeader().addMouseListener(this);
        ec.setVisible(false);
        // The editor is added to the header once here and reused for every rename.
        t.getTableHeader().add(ec);
    }

    public void setMaxFilterElementVisible(int __max_visible)
    {
      MAX_MENU_ITEM = __max_visible;
    }

    public JPopupMenu createPopupMenu()
    {
		JMenuItem jmi = null;
		JPopupMenu jpm = new JPopupMenu();
		// When disabled, an empty menu is returned.
		if (!enabled)
        {
          return jpm;
        }
		for (int i=0; i<menuItems.length;i++) {
			Object[] item = menuItems[i];
			String item_name = (String)item[1];
			if(item_name == null)
			  jpm.add(new JPopupMenu.Separator());
			else if (!item_name.equals("Rename") ||  tableView.isRenameColumnShowed())
            {
				jmi = new JMenuItem(item_name, (Icon)item[0]);
				jmi.setActionCommand((String)item[2]);
				jmi.addActionListener(this);
				jpm.add(jmi);
			}
		}

      jmi = new JMenuItem("Hide Column");
      jmi.setActionCommand("HIDEC");
      jmi.addActionListener(this);
      // Hiding is disabled when only one column is visible, so the view is never left with no
      // columns.
      if (columnModel.getColumnCount() <= 1)
        jmi.setEnabled(false);
      jpm.add(jmi);

      JMenu submenu = new JMenu("Show Column");
      Object[] tc = tableView.getHiddenColumns();
      if (tc.length >= 1)
      {
        JMenu actual = null;
        for (int i = 0; i < tc.length; i++)
        {
          TableColumn c = (TableColumn)tc[i];
          if (c != null)
          {
            // Each time (i+1) is a multiple of MAX_MENU_ITEM a new "More..." menu is nested inside
            // the current one and later items go there; with MAX_MENU_ITEM 10, indices 0 to 8 go
            // straight into the submenu, index 9 opens the first "More...", and index 19 opens a
            // second one inside it.
            if (((i+1) % MAX_MENU_ITEM) == 0)
            {
              JMenu menu = new JMenu("More...");
              if (actual == null)
              {
                submenu.add(menu);
                actual = menu;
              }
              else
              {
                actual.add(menu);
                actual = menu;
              }
            }
            // The item carries only the header text, so actionPerformed finds the column again by
            // matching that text.
            jmi = new JMenuItem(c.getHeaderValue().toString());
            jmi.setActionCommand("SHOWC");
            jmi.addActionListener(this);
            if (actual != null)
              actual.add(jmi);
            else
              submenu.add(jmi);
          }
        }
      }
      else
        submenu.setEnabled(false);
      jpm.add(submenu);
      JMenuItem CManager = new JMenuItem("Column Manager");
      CManager.setActionCommand("CMANAGER");
      CManager.addActionListener(this);
      jpm.add(CManager);

		jpm.addSeparator();

        // With locking allowed and filters in the popup, a locked column offers only "(Unlock)";
        // otherwise the filter entries are listed, plus "(Lock)" when the column already has a
        // filter.
        if(tableView.isPossibleToLockFilter() && tableView.isFilterVisibleFromPopup() && tableView.getTableFilter().isFilterLocked(column))
        {
            jmi = new JMenuItem("(Unlock)");
            jmi.setActionCommand("Unlock");
            jmi.addActionListener(this);
            jpm.add(jmi);
        }
        else if(tableView.isFilterVisibleFromPopup())
		{
			jmi = new JMenuItem("(All)");
			jmi.setActionCommand("FilterAll");
			jmi.addActionListener(this);
			jpm.add(jmi);

			jmi = new JMenuItem("(Customize)");
			jmi.setActionCommand("FilterCustomize");
			jmi.addActionListener(this);
			jpm.add(jmi);

            if(tableView.isPossibleToLockFilter() && tableView.getTableFilter().getFilterForColumn(column)!=null)
            {
			    jmi = new JMenuItem("(Lock)");
			    jmi.setActionCommand("Lock");
			    jmi.addActionListener(this);
			    jpm.add(jmi);
            }

			// Values come from the filter's underlying model, so values in rows the filter already
			// hides are still listed; the TreeSet sorts them and drops duplicates, Booleans become
			// strings and nulls are skipped.
			SortedSet<Object> data = new TreeSet<Object>();
			TableModel model = tableView.getTableFilter().getModel(); // the unfiltered model
			int rowCount = model.getRowCount();
			boolean overflow = false;
			for (int row = 0;row < rowCount && !overflow;row++) {
				Object obj = model.getValueAt(row, column); 
				if (obj instanceof Boolean) {
					obj = obj.toString();
				}
				if ((obj!=null)) {
					data.add(obj);
				}
				// Collection stops once the set holds more than 3 * (MAX_MENU_ITEM - 1) values;
				// with MAX_MENU_ITEM 10, reading ends at the 28th distinct value.
				if (data.size() > 3 * (MAX_MENU_ITEM - 1)) {
					overflow = true;
				}
			}

			int i = 0;
            JComponent current = jpm;
			for (Object object:data)
            {
              if(object != null)
              {
				String name = object.toString();
				// The item keeps the value object itself, so the filter is added with the original
				// value and not its text.
				jmi = new HeaderManagerMenuItem(name, object);
				jmi.setActionCommand("FilterM-");
				jmi.addActionListener(this);
                i++;
                // i is counted before the check, so the top level gets MAX_MENU_ITEM - 1 values
                // and each nested menu up to MAX_MENU_ITEM; with 10 and 28 values that gives 9 on
                // top, 10 in the first "More..." and 9 in the second.
                if ((i % MAX_MENU_ITEM) == 0) {
                  JMenu menu = new JMenu("More...");
                  current.add(menu);
                  current = menu;
                }
                current.add(jmi);
              }
			}

			if (overflow){
				// The "(Too many values)" entry is an empty menu placed in the innermost level.
				JMenu menu = new JMenu("(Too many values)");
    			current.add(menu);
			}
        }
        return jpm;
    }

	public void setEnabled(boolean __status)
    {
      enabled = __status;
    }

    public void mousePressed(MouseEvent e)
    {
      if (!enabled) return;
      // A press commits any open rename before the click is handled.
      closeColumnEdit();
    }

	public void mouseClicked(MouseEvent e)
    {
		if (!enabled) return;
		// These fields are the shared state that createPopupMenu and actionPerformed read later.
		columnModel = tableView.getColumnModel();
		tableSorter = tableView.getTableSorter();
		viewColumn = columnModel.getColumnIndexAtX(e.getX());
		column = tableView.convertColumnIndexToModel(viewColumn); // column of model
		// A click past the last column yields -1 and is ignored.
		if (column == -1) {
			return;
		}

		if (!SwingUtilities.isRightMouseButton(e)) {
			// a click near the right edge of the header opens the filter list
			int nextColumn = columnModel.getColumnIndexAtX(e.getX() + 16);
			// When filters are in the popup every left click sorts; otherwise only clicks away
			// from the edge sort.
			if((!tableView.isFilterVisibleFromPopup() ) && (nextColumn != viewColumn)) {
				if (!tableView.isFilterVisibleFromPopup())
				{
				  filterList();
				}
			}
			else {
				// The shift state goes to the sorter together with the model column.
				tableSorter.sortByColumn(column, e.isShiftDown());
				tableView.getTableHeader().repaint();
			}
		}
      else {
        JPopupMenu popup = createPopupMenu();
        popup.show(tableView.getTableHeader(), e.getX(), e.getY());
      }
	}

    /**
     * Menu item that keeps the filter value it stands for, so actionPerformed can hand that object
     * to the filter.
     */
    public class HeaderManagerMenuItem extends JMenuItem {
        private Object _associated_object;

        public HeaderManagerMenuItem(String __name, Object __associated_object) {
            super(__name);
            this._associated_object = __associated_object;
        }

        public Object getAssociatedObject() {
            return this._associated_object;
        }

        public void setAssociatedObject(Object __associated_object) {
            this._associated_object = __associated_object;
        }
    } // HeaderManagerMenuItem


    // Return true if customize made available to the given class type
    public boolean isCustomizeHandled(Class c)
    {
      String mayBeNull = c.toString();
      return true;
    }

    private void filterList() {
		// This list reads tableView.getModel(), which is the TableSorter that JTableEx.setModel
		// installs, not the filter's underlying model as the popup does.
		TreeSet data = new TreeSet();
		TableModel model = tableView.getModel();
		int rowCount = model.getRowCount();
		for (int row = 0;row < rowCount;row++) {
			Object obj = model.getValueAt(row, column); 
			if (obj instanceof Boolean) {
				obj = obj.toString();
			}
			if ((obj!=null)&&!data.contains(obj)) {
				data.add(obj);
			}
		}
      Vector v = new Vector();
      v.add("(All)");
      // The column class is looked up through the view index; when isCustomizeHandled returns
      // true, "(Customize)" comes right after "(All)".
      if(this.isCustomizeHandled(tableView.getColumnClass(tableView.convertColumnIndexToView(column))))
      {
        v.add("(Customize)");
      }
      v.addAll(data);

      // Any earlier combo box is removed first, so only one is ever on the header.
      if (cb != null)
        tableView.getTableHeader().remove(cb);
      cb = new JComboBox(v);

		JTableHeader jth = tableView.getTableHeader();
		Rectangle r = jth.getHeaderRect(viewColumn);
		// Zero height at the bottom of the header cell and as wide as the cell, so only its popup
		// list shows, just below the header.
		cb.setBounds(r.x, r.height, r.width, 0);
		jth.add(cb);
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			  // Only selection changes are acted on; other action commands from the combo box are
			  // ignored.
			  if(e.getActionCommand().equals("comboBoxChanged"))
			  {
				Object obj = cb.getSelectedItem();
				cb.hidePopup();
				if(obj.equals("(All)"))
			 	{
				  tableView.getTableFilter().removeFilter(column);
			 	}
				else if(obj.equals("(Customize)"))
				{
				  tableView.getTableFilter().customizeFilter(tableView,column);
				}
				else
				{
                  if (obj instanceof Boolean)
                  {
                    obj = obj.toString();
                  }
                  tableView.getTableFilter().addFilter(column,obj);
				}
				tableView.getTableHeader().repaint();
			  }
			}
		};
		cb.addActionListener(al);
		cb.showPopup();
	}

    /**
     * Takes a model column index and returns without change when the column is hidden, since it
     * then has no view index.
     */
    public void bestColumn(int _column) {
        int cv=tableView.convertColumnIndexToView(_column);
		if (cv == -1) return;
		int bestFit = 0;
		TableModel model = tableView.getModel();
		int rowCount = model.getRowCount();
		// Width is the largest preferred width of the rendered cells; for example cells of 40 and
		// 75 pixels give 75.
		for (int i = 0; i < rowCount; i++) {
		  TableCellRenderer r = tableView.getCellRenderer(i,cv);
		  Component c = r.getTableCellRendererComponent(tableView, model.getValueAt(i, _column), false, false, i, cv);
		  int w = c.getPreferredSize().width;
		  if (w > bestFit)
		    bestFit = w;
		}
        TableColumn column = tableView.getColumnModel().getColumn(cv);
        String name = ""+column.getHeaderValue();
        // Header text width plus the sort icon width plus 8 is the floor; text of 50 with a 16
        // pixel icon gives 74, so the 75 from the cells wins.
        int width = tableView.getFontMetrics(tableView.getFont()).stringWidth(name) + HeaderRenderer.sort_asc.getIconWidth() + 8;
        if (width > bestFit)
          bestFit = width;
        column.setPreferredWidth(bestFit);
    }

    public void actionPerformed(ActionEvent e)
    {
		String cmd = e.getActionCommand();
		// Enter in the rename field fires an action event from ec; it commits the edit and skips
		// the command handling and the final repaint.
		if (ec == e.getSource())
        {
			closeColumnEdit();
			return;
		}

		if (cmd.equals("SORTA")) {
			tableSorter.sortBySingleColumn(column, true);
		} else if (cmd.equals("SORTD")) {
			tableSorter.sortBySingleColumn(column, false);
		}
        else if (cmd.equals("BESTF"))
        {
            bestColumn(column);
        }
        else if (cmd.equals("BESTFA"))
        {
		  TableModel model = tableView.getModel();
		  int columnCount = model.getColumnCount();
		  // Loops over model indices; bestColumn skips the hidden ones.
		  for (int i = 0; i < columnCount; i++)
            bestColumn(i);
	    }
        else if (cmd.equals("HIDEC"))
        {
          tableView.hideColumn(viewColumn);
        }
        else if (cmd.equals("SHOWC"))
        {
          // The hidden column is found by header text, the only thing the menu item holds; with
          // equal texts the first in the sorted set wins, and it is put back at the clicked view
          // position.
          String label = ((JMenuItem)e.getSource()).getText();
          Object[] tc = tableView.getHiddenColumns();
          for (int i = 0; i < tc.length; i++)
          {
            TableColumn c = (TableColumn)tc[i];
            if (c == null)
              continue;
            String columnName = c.getHeaderValue().toString();
            if (columnName.equals(label))
            {
              tableView.showColumn(c, viewColumn);
              break;
            }
          }
        }
        else if (cmd.equals("CMANAGER"))
        {
          TableColumnManagementDialog manager = new TableColumnManagementDialog(TableFilter.getFrame(this.tableView), this.tableView);
          manager.setVisible(true);
        }
		else if (cmd.equals("EDITC")) {
			JTableHeader jth = tableView.getTableHeader();
			Rectangle r = jth.getHeaderRect(viewColumn);
			Object obj = columnModel.getColumn(viewColumn).getHeaderValue();
			ec.setText(obj.toString());
			ec.setBounds(r.x,r.y,r.width,r.height);

			ec.setVisible(true);
			// Listeners are added for each edit and removed in closeColumnEdit, so they do not
			// pile up across edits.
			ec.addFocusListener(this);
			ec.addActionListener(this);
			ec.requestFocus();
		}
		else if (cmd.startsWith("Filter")) {
			// "(All)" clears the column's filter, "(Customize)" hands over to TableFilter, and a
			// value item adds a filter for its stored value.
			if (cmd.equals("FilterAll")) {
				tableView.getTableFilter().removeFilter(column);
			} else if (cmd.equals("FilterCustomize")) {
                tableView.getTableFilter().customizeFilter(tableView, column);
			} else if (e.getSource() instanceof HeaderManagerMenuItem) {
                HeaderManagerMenuItem source = (HeaderManagerMenuItem) e.getSource();
                tableView.getTableFilter().addFilter(column, source.getAssociatedObject());
			}
		}
        else if(cmd.equals( "Lock" ))
        {
            tableView.getTableFilter().lockFilter(this.column);
        }
        else if(cmd.equals( "Unlock" ))
        {
            tableView.getTableFilter().unlockFilter(this.column);
        }
		// Repaint so the header shows the new sort, filter or width state.
		tableView.getTableHeader().repaint();
		
	}

	public void focusGained(FocusEvent e)
    {
	}

	public void focusLost(FocusEvent e)
    {
		// Losing focus from the rename field commits it.
		if (ec == e.getSource()) {
			closeColumnEdit();
		}
	}
	/**
	 * Does nothing unless an edit is open; empty text keeps the old header, and any other text
	 * becomes the header of the column that was clicked when the edit began.
	 */
	private void closeColumnEdit()
    {
		if (ec.isVisible()) {
			String str = ec.getText();
			if (str.length() > 0) {
				columnModel.getColumn(viewColumn).setHeaderValue(str);
			}
			JTableHeader jth = tableView.getTableHeader();
			ec.setVisible(false);
			ec.removeActionListener(this);
			ec.removeFocusListener(this);
			jth.repaint();
		}
	}
}
