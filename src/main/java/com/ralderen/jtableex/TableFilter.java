package com.ralderen.jtableex;

import com.ralderen.jtableex.filter.And;
import com.ralderen.jtableex.filter.BeginWith;
import com.ralderen.jtableex.filter.Contains;
import com.ralderen.jtableex.filter.EndWith;
import com.ralderen.jtableex.filter.Equals;
import com.ralderen.jtableex.filter.Filter;
import com.ralderen.jtableex.filter.Greater;
import com.ralderen.jtableex.filter.GreaterEqual;
import com.ralderen.jtableex.filter.Lower;
import com.ralderen.jtableex.filter.LowerEqual;
import com.ralderen.jtableex.filter.NonBeginWith;
import com.ralderen.jtableex.filter.NonContains;
import com.ralderen.jtableex.filter.NonEndWith;
import com.ralderen.jtableex.filter.NonEquals;
import com.ralderen.jtableex.filter.None;
import com.ralderen.jtableex.filter.Or;
import com.ralderen.jtableex.filter.RegEx;

import java.awt.Component;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/*
    overloads TableModelMap to add filtering functions
    allows to only map (ie: view) one or more of its columns.
    data can then be seen according to the value of particular column
*/
public class TableFilter
    extends TableModelMap {

    /** Index of the column to filter */
    private int currentColumn = -1;
    private JComboBox jcb1 = null;
    private JTextField jtf1 = null;
    private JComboBox jcb2 = null;
    private JTextField jtf2 = null;
    private JRadioButton jAnd = null;
    private JRadioButton jOr = null;
    /** Table whose filters are customized */
    private JTableEx tableView = null;
    /** Vector who associated columns and dialogs which are used for customization */
    private Vector columnCustomFilter = new Vector();
    /** Vector which keep dialogs of filter customization */
    private Vector dialogCustomFilter = new Vector();

    //Table implementing the filter function
    public int[] indexes; //map or include index
    /**
     * indexes has one entry per visible row and holds model rows. rindexes has one entry per model
     * row and holds the view row, or -1 when the row is filtered out.
     */
    public int[] rindexes; //map or source index

    /*
        Class handling the columns filters
        columns can be add or remove with filter (ie: Filter or String )
        if a Filter already exists, it is deleted and replace by the last one
        a column can be lock or unlock.
    */
    class FilteringColumns {

        /** columns which have filter */
        private Vector columns = new Vector();
        /** the filter of all columns */
        private Vector filters = new Vector();
        /** informe which columns are lock */
        private Vector locked = new Vector();
        /**
         * Parallel vectors: entry k of columns, filters and locked describe the same column, so
         * every change must touch all three at the same index.
         */
        private Vector dialogs = new Vector();

        /**
         * Removing first keeps at most one filter per column. A replacing filter is appended at
         * the end and starts unlocked, so any earlier lock is dropped.
         */
        public void add(int column, Object obj) {
            remove(column);
            columns.add(new Integer(column));
            filters.add(obj);
            locked.add(new Boolean(false));
        }

        public void remove(int column) {
            if (contains(column)) {
                // Lookup relies on Integer.equals, so a fresh Integer finds the stored one.
                int index = columns.indexOf(new Integer(column));
                columns.remove(index);
                filters.remove(index);
                locked.remove(index);
            }
        }

        public void lock(int column) {
            if (contains(column)) {
                int index = columns.indexOf(new Integer(column));
                // The flag is replaced in place at the same index so the parallel vectors stay
                // aligned.
                locked.remove(index);
                locked.add(index, new Boolean(true));
            }
        }

        public void unlock(int column) {
            if (contains(column)) {
                int index = columns.indexOf(new Integer(column));
                locked.remove(index);
                locked.add(index, new Boolean(false));
            }
        }

        public boolean contains(int column) {
            return columns.contains(new Integer(column));
        }

        public int columnAt(int index) {
            return ( (Integer) columns.elementAt(index)).intValue();
        }

        public Object filterAt(int index) {
            return filters.elementAt(index);
        }

        public boolean lockedAt(int index) {
            return ( (Boolean) locked.elementAt(index)).booleanValue();
        }

        public int size() {
            return columns.size();
        }

        public void clear() {
            columns.clear();
            filters.clear();
            locked.clear();
        }
    };

    private FilteringColumns fc = new FilteringColumns();

    /**
     * Empty maps, so getRowCount is 0 until a model is set.
     */
    public TableFilter() {
        super();
        indexes = new int[0];
        rindexes = new int[0];
    }

    public TableFilter(TableModel model) {
        super();
        setModel(model);
    }

    public void setModel(TableModel model) {
        super.setModel(model);
        reallocateIndexes();
    }

    /*
        Called whenever the table model is changes.
        Rerun the filter on that new model.
    */
    public void tableChanged(TableModelEvent e) {
        // Header and structure events rebuild both maps and then pass through as they are.
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            reallocateIndexes();
            super.tableChanged(e);
            return;
        }
        //A specific row changes
        if (e.getType() == TableModelEvent.UPDATE) {
            int first = e.getFirstRow();
            int last = e.getLastRow();
            if (first == last) { //One row changes
                // A single updated row is translated to its view row. When the row is filtered out
                // (-1), no event is forwarded. The row is not re-tested against the filters.
                int row = rindexes[ first ];
                if (row != -1) {
                    super.tableChanged(new TableModelEvent(this, row));
                }
                return;
            }
        }
        // Any other change, such as inserts, deletes or multi-row updates, rebuilds both maps and
        // reports the whole table as changed.
        reallocateIndexes();
        super.tableChanged(new TableModelEvent(this));
    }

    //Tells whether the row matches the filters of the columns
    private boolean rowHasToBeShow(int row) {
        // A row is shown only if every column filter matches, where a match means compareTo
        // returns 0. With no filters, every row is shown.
        int size = fc.size();
        for (int i = 0; i < size; i++) {
            int column = fc.columnAt(i);
            // Stored filters must be Comparable, or this cast throws.
            Comparable filter = (Comparable) fc.filterAt(i);
            Object value = model.getValueAt(row, column);
            // Values that are not Comparable are compared by their toString form.
            if (!(value instanceof Comparable) && value != null) {
                value = value.toString();
            }
            // A null cell under a null filter matches this column, and the filters after it are
            // still checked.
            if (value == null && filter == null) {
                continue;
            }
            if (value == null || filter.compareTo(value) != 0) {
                return false;
            }
        }
        return true;
    }

    //Table test the row. If the row matches, it shows up the index link to the current list position
    public synchronized void reallocateIndexes() {
        // Two passes. Example: five rows where rows 1 and 3 match gives indexes {1,3} and rindexes
        // {-1,0,-1,1,-1}.
        int rowCount = model.getRowCount();
        //Keep indexes of filtered values
        int[] interIndex = new int[rowCount];
        int index = 0;
        for (int row = 0; row < rowCount; row++) {
            if (rowHasToBeShow(row)) {
                interIndex[ index++ ] = row;
            }
        } //Second part : create the rindexes with filtered values only
        rindexes = new int[rowCount];
        //Default initialization of rindexes (-1 = filtered)
        for (int i = 0; i < rowCount; i++) {
            rindexes[ i ] = -1;
        }
        //Idem with indexes
        indexes = new int[index];
        for (int i = 0; i < index; i++) {
            int value = interIndex[ i ];
            indexes[ i ] = value;
            rindexes[ value ] = i;
        } //fill rindexes (all others values equals -1 = filtered)
    }

    public synchronized int getRowCount() {
        return indexes.length;
    }

    public synchronized Object getValueAt(int aRow, int aColumn) {
        // A view row out of range maps to -1, and then null is returned instead of throwing.
        int row = getIndexes(aRow);
        if (row != -1) {
            return model.getValueAt(row, aColumn);
        } else {
            return null;
        }
    }

    public synchronized void setValueAt(Object aValue, int aRow, int aColumn) {
        // No range check here: aRow must be a valid view row.
        model.setValueAt(aValue, indexes[ aRow ], aColumn);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(indexes[ row ], column);
    }

    // Convert filtered table index into table model index
    public synchronized int getIndexes(int row) {
        if (row > -1 && indexes.length > row) {
            return indexes[ row ];
        } else {
            return -1;
        }
    }

    //Convert table model index into filtered table index
    public synchronized int getRIndexes(int row) {
        if (row > -1 && rindexes.length > row) {
            return rindexes[ row ];
        } else {
            return -1;
        }
    }

    public boolean isFiltered(int column) {
        return fc.contains(column);
    }

    //Tells whether the filter of the column is locked
    public boolean isFilterLocked(int column) {
        // A column without a filter reports false.
        boolean locked = false;
        for (int i = 0; i < fc.size(); i++) {
            if (fc.columnAt(i) == column) {
                locked = fc.lockedAt(i);
            }
        }
        return locked;
    }

    /*
        Marks the filter of the column as locked.
    */
    public void lockFilter(int column) {
        fc.lock(column);
    }

    public void unlockFilter(int column) {
        fc.unlock(column);
    }

    public void addFilter(int column, Object obj) {
        fc.add(column, obj);
        reallocateIndexes();
        // A full change event, because any number of rows may appear or disappear.
        super.tableChanged(new TableModelEvent(this));
    }

    public void removeFilter(int column) {
        fc.remove(column);
        reallocateIndexes();
        // Forget the customization dialog of the column
        if (columnCustomFilter.contains(new Integer(column))) {
            int i = columnCustomFilter.indexOf(new Integer(column));
            columnCustomFilter.removeElementAt(i);
            dialogCustomFilter.removeElementAt(i);
        }
        super.tableChanged(new TableModelEvent(this));
    }

    public JComboBox createFilterList() {
        // None must stay recognizable: apply treats None in the first combo as removing the
        // filter. Each call builds new filter instances.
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


    /**
     * Method who initialize dialog who will popup when user want customize
     * filter.
     * @param t Table where user want customize filter
     * @param column Column index of current column where user want customize filter
     */
    public void customizeFilter(JTableEx t, int column) {
        // currentColumn and tableView are overwritten on every call, and apply uses them. A dialog
        // therefore applies to the column opened most recently.
        currentColumn = column;
        tableView = t;
        // Verify if customDialog already exist
        if (columnCustomFilter.contains(new Integer(currentColumn))) {
            int i = columnCustomFilter.indexOf(new Integer(currentColumn));
            ( (CustomizedFilterDialog) dialogCustomFilter.elementAt(i)).show();
        } else { //else create new one
            // The modal dialog shows inside its constructor, so the column is registered only
            // once it returns; an Apply of None meanwhile removes the filter with nothing to forget.
            CustomizedFilterDialog cfd = new CustomizedFilterDialog(getFrame(tableView), this,column,t);
            columnCustomFilter.addElement(new Integer(currentColumn));
            dialogCustomFilter.addElement(cfd);
        }
    }


    /**
     * Method who apply the filter choosed on current column
     * @param customFilter Dialog in which filter was introduce
     */
    public void apply(CustomizedFilterDialog customFilter) {
        Filter filter = null;
        Filter filter1 = (Filter)customFilter.getJCB1().getSelectedItem();
        Filter filter2 = (Filter)customFilter.getJCB2().getSelectedItem();

        // None in the first combo removes the filter whatever the second combo holds.
        if (filter1 instanceof None) {
            removeFilter(currentColumn);
        } else {
            if (filter2 instanceof None) {
                // The stored filter is the combo's own item instance, updated with the typed text.
                filter1.setObject(customFilter.getJTF1().getText());
                filter = filter1;
            } else {
                filter1.setObject(customFilter.getJTF1().getText());
                filter2.setObject(customFilter.getJTF2().getText());
                if (customFilter.getAND()) {
                    filter = new And(filter1, filter2);
                } else {
                    filter = new Or(filter1, filter2);
                }
            }

            addFilter(currentColumn, filter);
        }

        // The header is repainted so it reflects the new filter state of the column.
        tableView.getTableHeader().repaint();

    }
    /**
     * Method who allow you to get the frame which a component is showed
     * @param c
     * Component we want to get the frame
     * @return The frame containing the component, or null if there is none
     */
    public static Frame getFrame(Component c) {
        Component w = c;
        // Walks up the parent chain and returns null when there is no Frame ancestor.
        while (! (w instanceof Frame) && w != null) {
            w = w.getParent();
        }
        return (Frame) w;
    }

    /**
     *
     * @param col Index of the column for which we want the filter
     * @return The filter for the given column
     */
    public Filter getFilterForColumn(int col){
        for(int i=0;i<fc.size();i++){
            if(fc.columnAt(i)==col){
                Object obj= fc.filterAt(i);
                // A plain String filter is turned into a new Equals on each call. A column without
                // a filter returns null.
                if(obj instanceof String){
                    Filter f=new Equals();
                    f.setObject((String)obj);
                    return f;
                }else if(obj instanceof Filter){
                    return (Filter)obj;
                }else{
                    System.err.println("Unknown type of filter: " + obj.getClass());
                    return null;
                }
            }
        }
        return null;
    }
}
