/*
 * Extends JTable with a chain of models: the given model is wrapped in a TableFilter, which is
 * wrapped in the TableSorter that the table actually displays, along with a custom header renderer
 * and a HeaderManager for header clicks. Hidden columns are taken out of the column model but kept
 * in a sorted set so they can be shown again. View rows map to model rows back through the sorter
 * and then the filter. Every constructor ends in the three-argument one, so every table gets the
 * renderer and the manager.
 */
package com.ralderen.jtableex;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JTableEx extends JTable
{
  private HeaderManager headerManager = null;
  private TableFilter filter = null;
  private TableSorter sorter = null;
  private TreeSet hiddenColumns = new TreeSet(new TableColumnComparator() {
    public int compare(Object a, Object b) {
      // Equal header texts are told apart by model index, so no hidden column is dropped.
      int r = super.compare(a, b);
      return r != 0 ? r : ((TableColumn) a).getModelIndex() - ((TableColumn) b).getModelIndex();
    }
  });
  private boolean _move_filter_to_popup = false;
  private boolean _rename_column_showed = true;
  private boolean _possible_to_lock_filter = false;

  public JTableEx() {
    // Null arguments let JTable create its default models, and the data model still goes through
    // setModel.
    this(null, null, null);
  }

  public JTableEx(int numRows, int numColumns) {
    this(new DefaultTableModel(numRows, numColumns));
  }

  public JTableEx(final Object[][] rowData, final Object[] columnNames) {
    // The anonymous model reads and writes the given arrays in place, so edits land in rowData,
    // and every cell is editable.
    this(new AbstractTableModel() {
      public String getColumnName(int column) {
        return columnNames[column].toString();
      }

      public int getRowCount() {
        return rowData.length;
      }

      public int getColumnCount() {
        return columnNames.length;
      }

      public Object getValueAt(int row, int col) {
        return rowData[row][col];
      }

      public boolean isCellEditable(int row, int column) {
        return true;
      }

      public void setValueAt(Object value, int row, int col) {
        rowData[row][col] = value;
        fireTableCellUpdated(row, col);
      }
    });
  }

  public JTableEx(TableModel dm) {
    this(dm, (TableColumnModel) null, (ListSelectionModel) null);
  }

  public JTableEx(TableModel dm, TableColumnModel cm) {
    this(dm, cm, null);
  }

  public JTableEx(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {

    super(dm, cm, sm);

    getTableHeader().setDefaultRenderer(new HeaderRenderer());

    headerManager = new HeaderManager(this);
  }

  public JTableEx(Vector rowData, Vector columnNames) {
    this(new DefaultTableModel(rowData, columnNames));
  }

  public void setRefresh(boolean bRefresh) {
    TableModel tm = this.getModel();
    if (tm instanceof TableModelMap)
    {
      TableModelMap tmm = (TableModelMap) tm;
      tmm.setRefresh(bRefresh);
    }
  }

  public void setModel(TableModel tm){
    // JTable's constructor calls setModel too, so even the first model is wrapped; getTableSorter
    // and getTableFilter get the chain back by casting getModel().
    filter = new TableFilter(tm);
    sorter = new TableSorter(filter);

    super.setModel(sorter);
  }

  public void hideColumn(int viewColumn)
  {
    int column = this.convertColumnIndexToModel(viewColumn);
    // Sort and filter on the column are cleared before it leaves the view, so a hidden column no
    // longer orders or filters the rows.
    this.getTableSorter().removeSorter(column);
    this.getTableFilter().removeFilter(column);
    TableColumn c = this.getColumnModel().getColumn(viewColumn);
    hiddenColumns.add(c);
    this.removeColumn(c);
  }

  public void setFiltersVisibleFromPopup(boolean __state)
  {
    this._move_filter_to_popup = __state;
  }

  public boolean isFilterVisibleFromPopup()
  {
    return this._move_filter_to_popup ;
  }

  public void setRenameColumnShowed(boolean __state)
  {
    this._rename_column_showed= __state;
  }

  public boolean isRenameColumnShowed()
  {
    return this._rename_column_showed ;
  }

  public void setPossibleToLockFilter(boolean __state)
  {
    this._possible_to_lock_filter=__state;
  }

  public boolean isPossibleToLockFilter()
  {
    return this._possible_to_lock_filter ;
  }

  public void showColumn(TableColumn c, int targetIndex)
  {
    // addColumn appends at the end, so the column is then moved from the old count; with 5 visible
    // columns and target 2, it is added at 5 and moved to 2.
    int lastindex = this.getColumnCount();
    hiddenColumns.remove(c);
    this.addColumn(c);
    this.moveColumn(lastindex, targetIndex);
  }

  public Object[] getHiddenColumns()
  {
    // Returns a new array in header-text order, then model-index order.
    return hiddenColumns.toArray();
  }

  public HeaderManager getHeaderManager() {
    return headerManager;
  }

  public TableSorter getTableSorter() {
    return (TableSorter) getModel();
  }

  public TableFilter getTableFilter() {
    return (TableFilter) ((TableSorter) getModel()).getModel();
  }

  /**
   * A view row maps to a row before sorting through the sorter, then to a model row through the
   * filter.
   */
  public int getModelRow(int row) {
    //on renvoie le numero de ligne dans le modele a partir du numero de ligne vue
    TableSorter ts = this.getTableSorter();
    TableFilter tf = this.getTableFilter();
    // a partir du numero de ligne vue on a le numero de ligne avant tri
    return tf.getIndexes(ts.getIndexes(row));
  }

  public int getViewRow(int row){
    //on renvoie le numero de ligne vue a partir du numero de ligne dans le modele
    TableSorter ts = this.getTableSorter();
    TableFilter tf = this.getTableFilter();
    // a partir du numero de ligne du modele on a le numero de ligne apres filtre
    int indexf = tf.getRIndexes(row);
    // A -1 from the filter, for a row the filter hides, is returned as it is.
    if (indexf == -1) {
      return indexf;
    }
    int indexr = ts.getRIndexes(indexf);
    return indexr;
  }

  public void scrollInPane(JScrollPane scrollPane, int row, int col)
  {
    if (col < 0)
      col = getSelectedColumn();
    JViewport viewPort = scrollPane.getViewport();
    Rectangle rect = getCellRect(row, col, false);
    Point p = rect.getLocation();
    Point vp = viewPort.getViewPosition();
    // The cell rectangle is shifted by the viewport's view position before scrollRectToVisible is
    // called.
    rect.setLocation(p.x - vp.x, p.y - vp.y);
    viewPort.scrollRectToVisible(rect);
  }

  public void scrollInPane(JScrollPane scrollPane, int row)
  {
    this.scrollInPane(scrollPane, row, -1);
  }

  public void showColumn(TableColumn c)
  {
    hiddenColumns.remove(c);
    this.addColumn(c);
  }

  public TableColumn getHiddenColumnByName(String columnName)
  {
    String hiddenColumnName = null;
    TableColumn ret = null;

    Object[] localHiddenColumns = this.getHiddenColumns();
    for(int i = 0; i < localHiddenColumns.length; i++ ){
      // Matches on the column identifier, not its header text.
      hiddenColumnName = ((TableColumn)localHiddenColumns[i]).getIdentifier().toString();
      if(hiddenColumnName.equals(columnName)){
        ret = (TableColumn) localHiddenColumns[i];
        break;
      }
    }

    return ret;
  }

  public int getColumnWidthByName(String columnName)
  {
    int ret = -1;
    // A name that is not found gives -1, and getColumn(-1) then throws, which sends the lookup to
    // the hidden columns; if it is not there either, -1 is returned.
    int index = this.getColumnPositionByName(columnName);
    TableColumnModel tableColumnModel = this.getColumnModel();
    try{
      ret = tableColumnModel.getColumn(index).getWidth();
    }catch(ArrayIndexOutOfBoundsException iae){
      // the column may be hidden...
      TableColumn hiddenColumn = this.getHiddenColumnByName(columnName);
      if(this.getHiddenColumnByName(columnName) != null){
        ret = hiddenColumn.getWidth();
      }
    }

    return ret;
  }

  public int getColumnPositionByName(String columnName){
    int ret = -1;
    TableColumnModel tableColumnModel = this.getColumnModel();

    try {
      // getColumnIndex matches identifiers and throws IllegalArgumentException when none matches,
      // which leaves -1.
      ret = tableColumnModel.getColumnIndex(columnName);
    }catch(IllegalArgumentException iae){
    }

    return ret;
  }

  /**
   * Casts the outermost ancestor to JFrame. Returns null when the table has no parent or the
   * outermost ancestor is not a JFrame.
   */
  public JFrame getFrame(){
    Container cont = this.getParent();
    Container saveCont = null;
    JFrame ret = null;

    while(cont != null){
      saveCont = cont;
      cont = cont.getParent();
    }
    if (saveCont instanceof JFrame) {
      ret = (JFrame) saveCont;
    }

    return ret;
  }

}
