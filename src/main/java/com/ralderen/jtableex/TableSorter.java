/*
 * Presents the wrapped table model's rows in a sorted order without moving the model's data.
 * indexes maps each view row to a model row and rindexes is its inverse; reallocateIndexes resets
 * both to the identity and sort then reorders them with a stable merge sort driven by compare. The
 * sort keys and their directions are held in an ordered SortingColumns list, which sortByColumn,
 * sortByColumns and sortBySingleColumn edit before re-sorting and passing a whole-table change
 * event up. Cell reads, writes and editability are routed through indexes to reach the model row.
 */
package com.ralderen.jtableex;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class TableSorter extends TableModelMap {
	/**
	 * View row to model row: indexes[viewRow] is the model row shown at that position.
	 */
	public int indexes[];
	/**
	 * Inverse of indexes: rindexes[modelRow] is the view row where that model row appears, kept
	 * consistent by sort.
	 */
	public int rindexes[];
	
	/**
	 * Ordered list of sort keys held as parallel vectors, so position k pairs a column with its
	 * direction (true for ascending) and position 0 is the primary key.
	 */
	class SortingColumns {
		private Vector<Integer> columns = new Vector<Integer>();
		private Vector<Boolean> orders = new Vector<Boolean>();
		
		public void add(int column, boolean ascending) {
			columns.add(column);
			orders.add(ascending);
		}
		
		public boolean contains(int column) {
			return columns.contains(column);
		}
		
		/**
		 * Absent columns are ignored here, unlike isAscending, which throws for them.
		 */
		public void invert(int column) {
			int index = columns.indexOf(column);
			
			if (index == -1)
				return;
			
			boolean order = !orderAt(index);
			
			orders.set(index, order);
		}
		
		public boolean isAscending(int column) {
			int index = columns.indexOf(column);

			if (index == -1)
				throw new IndexOutOfBoundsException();
			
			return orderAt(index);
		}
		
		public int columnAt(int index) {
			return columns.elementAt(index);
		}
		
		public boolean orderAt(int index) {
			return orders.elementAt(index);
		}
		
		/**
		 * Callers check contains first, since an absent column gives index -1.
		 */
		public boolean orderOf(int column) {
			int indexOf = columns.indexOf(column);
			
			return orders.elementAt(indexOf);
		}
		
		public void remove(int column) {
			int index = columns.indexOf(column);
			
			if (index == -1)
				return;
			
			columns.remove(index);
			orders.remove(index);
		}
		
		public int size() {
			return columns.size();
		}
		
		public void clear() {
			columns.clear();
			orders.clear();
		}
	}
	
	private SortingColumns sc = new SortingColumns();
	/**
	 * Counts comparisons during the current sort; sort resets it and compare increments it.
	 */
	private int compares;
	
	public TableSorter() {
		super();
		indexes = new int[0];
		rindexes = new int[0];
	}
	
	public TableSorter(TableModel model) {
		super();
		setModel(model);
	}
	
	public void setModel(TableModel model) {
		super.setModel(model);
		reallocateIndexes();
	}
	
	/**
	 * Values must implement Comparable. Booleans are compared as their strings, so false sorts
	 * before true, and null sorts before any non-null value.
	 */
	public int compareRowsByColumn(int row1, int row2, int column) {
		TableModel data = model;
		
		Object value1 = data.getValueAt(row1, column);
		Object value2 = data.getValueAt(row2, column);
		
		if ((value1 != null) && (value1 instanceof java.lang.Boolean)) value1 = value1.toString();
		if ((value2 != null) && (value2 instanceof java.lang.Boolean)) value2 = value2.toString();
		
		Comparable o1 = (Comparable) value1;
		Comparable o2 = (Comparable) value2;
		
		// If both values are null return 0
		if (o1 == null && o2 == null) {
			return 0;
		}
		else if (o1 == null) { // Define null less than everything.
			return -1;
		}
		else if (o2 == null) {
			return 1;
		}
		
		return o1.compareTo(o2);
	}
	
	/**
	 * Keys are tried in SortingColumns order and the first non-zero result decides, negated for a
	 * descending key; e.g. keys [2 ascending, 0 descending], rows equal in column 2 and holding 5
	 * and 3 in column 0 give compareTo 1, negated to -1, so the first row goes first.
	 */
	public int compare(int row1, int row2) {
		compares++;
		
		for (int level = 0; level < sc.size(); level++) {
			int column = sc.columnAt(level);			
			int result = compareRowsByColumn(row1, row2, column);
			
			if (result != 0) {
				return sc.orderAt(level) ? result : -result;
			}
		}
		
		/* En cas d'égalité sur toutes les colonnes de tri, on conserve l'ordre d'origine
		 */
		return row1 - row2;
	}
	
	/**
	 * Discards any previous order; sort must follow to reorder the rows.
	 */
	public synchronized void reallocateIndexes() {
		int rowCount = model.getRowCount();
		
		// Set up a new array of indexes with the right number of elements
		indexes = new int[rowCount];
		rindexes = new int[rowCount];
		
		// Initialise with the identity mapping.
		for (int row = 0; row < rowCount; row++) {
			indexes[row] = row;
			rindexes[row] = row;
		}
	}
	
	/**
	 * A single-row update is forwarded as an event for that row's view position without
	 * re-sorting; any other change rebuilds the maps, re-sorts and passes up a whole-table event.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		TableModelEvent newe = e;
		
		// A first row of -1 rebuilds and re-sorts the indexes, and is then forwarded as is.
		if (e.getFirstRow() == -1) {
			reallocateIndexes();
			sort(this);
			super.tableChanged(newe);
			return;
		}
		
		if (e.getType() == TableModelEvent.UPDATE) {
			int first = e.getFirstRow();
			int last = e.getLastRow();
			
			if (first == last) {
				// rindexes is indexed by the model row here, so the maps must already match the
				// model's row count.
				super.tableChanged(new TableModelEvent(this, rindexes[first]));
				return;
			}
		}
		
		// Reallocate the indexes now so that they will match the current row
		// count of the model.
		reallocateIndexes();
		sort(this);
		
		// Let the listeners know that the table data has changed
		super.tableChanged(new TableModelEvent(this));
	}
	
	private int nbcmp = 0;
	private int nbswap = 0;
	
	private boolean sortEnabled = true;
	
	/**
	 * While disabled, storing the new value is followed by sort and a whole-table event, so
	 * passing true re-sorts at once; while enabled, only the flag changes and the current order
	 * stays.
	 */
	public void setSortEnabled(boolean b) {
		if (!sortEnabled) {
			sortEnabled = b;
			sort(this);
			super.tableChanged(new TableModelEvent(this));
		}
		else {
			sortEnabled = b;
		}
	}
	
	public synchronized void sort(Object sender) {
		if (!sortEnabled)
			return;
		if (indexes.length <= 0)
			return;
		compares = 0;
		nbcmp = 0;
		nbswap = 0;
		if (sc.size() > 0) {
			// The clone is the merge source and indexes the destination, so the sorted order ends
			// up in indexes itself.
			shuttlesort(indexes.clone(), indexes, 0, indexes.length);
			// Rebuilds the inverse; e.g. indexes [2,0,1] gives rindexes [1,2,0].
			for (int i = 0; i < indexes.length; i++)
				rindexes[indexes[i]] = i;
		}
		else {
			// With no sort keys the model's own order is restored.
			for (int row = 0; row < indexes.length; row++) {
				indexes[row] = row;
				rindexes[row] = row;
			}
		}
	}
	
	// Stable merge sort shuttling the indexes between the two arrays.
	public void shuttlesort(int from[], int to[], int low, int high) {
		// Sorts from[low..high) into to[low..high); each half is first sorted into from by
		// swapping the arrays' roles, so both must hold the same indexes on entry. Ties take the
		// left element, keeping the merge stable.
		if (high - low < 2)
			return;
		int middle = (low + high) / 2;
		shuttlesort(to, from, low, middle);
		shuttlesort(to, from, middle, high);
		
		int p = low;
		int q = middle;
		
		// If the last element of the left half does not come after the first of the right, the
		// halves are already in order and are copied; spans under 4 always merge.
		if ((high - low >= 4) && (compare(from[middle - 1], from[middle]) <= 0)) {
			for (int i = low; i < high; i++) {
				to[i] = from[i];
			}
			return;
		}
		
		for (int i = low; i < high; i++) {
			if (q >= high || (p < middle && compare(from[p], from[q]) <= 0)) {
				to[i] = from[p++];
			}
			else {
				to[i] = from[q++];
			}
		}
	}
	
	/**
	 * Used only by the heap sort below.
	 */
	private void swap(int i, int j) {
		int tmp = indexes[i];
		indexes[i] = indexes[j];
		indexes[j] = tmp;
	}
	
	// The mapping only affects the contents of the data rows.
	// Pass all requests to these rows through the mapping array: "indexes".
	
	@Override
	public synchronized Object getValueAt(int aRow, int aColumn) {
		// Out-of-range view rows yield null rather than an exception.
		int row = getIndexes(aRow);
		if (row != -1)
			return model.getValueAt(row, aColumn);
		return null;
	}
	
	@Override
	public synchronized void setValueAt(Object aValue, int aRow, int aColumn) {
		// Unlike getValueAt, no range check: aRow must be a valid view row.
		model.setValueAt(aValue, indexes[aRow], aColumn);
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(indexes[row], column);
	}
	
	public synchronized int getIndexes(int row) {
		if (row > -1 && indexes.length > row)
			return indexes[row];
		return -1;
	}
	
	public synchronized int getRIndexes(int row) {
		if (row > -1 && rindexes.length > row)
			return rindexes[row];
		return -1;
	}
	
	public void removeSorter(int column) {
		if (sc.contains(column))
			sc.remove(column);
	}
	
	/**
	 * side true means ascending.
	 */
	public void sortBySingleColumn(int column, boolean side) {
		sc.clear();
		
		sc.add(column, side);
		
		sort(this);
		super.tableChanged(new TableModelEvent(this));
	}
	
	/**
	 * Each entry is a 1-based column, positive for ascending and negative for descending; {3, -1}
	 * sorts by column 2 ascending, then column 0 descending.
	 */
	public void sortByColumns(int[] columns) {
		sc.clear();
		
		for (int i = 0; i < columns.length; i++) {
			int col = columns[i];
			boolean side = col > 0;
			sc.add(Math.abs(col) - 1, side);
		}
		
		sort(this);
		super.tableChanged(new TableModelEvent(this));
	}
	
	/**
	 * Repeated calls cycle a column from absent to ascending, to descending, to removed. Without
	 * shift a new column replaces all keys; with shift it is appended as the lowest-priority key.
	 */
	public void sortByColumn(int column, boolean shift) {
		if (sc.contains(column)) {
			if (sc.orderOf(column)) {
				sc.invert(column);
			}
			else {
				sc.remove(column);
			}
		}
		else {
			if (!shift) {
				sc.clear();
				
				sc.add(column, true);
			}
			else {
				sc.add(column, true);
			}
		}
		
		sort(this);
		// Let the listeners know that the table data has changed
		super.tableChanged(new TableModelEvent(this));
	}
	
	/**
	 * Gives the 1-based key position, negative when descending, or 0 when the column is not a key;
	 * e.g. keys [4 ascending, 1 descending] give getOrder(1) = -2.
	 */
	public int getOrder(int column) {
		if (!sc.contains(column)) {
			return 0;
		}
		
		int i = 0;
		// The contains check above guarantees this loop finds the column.
		while (sc.columnAt(i) != column)
			i++;
		i++;
		
		return sc.isAscending(column) ? i : -i;
	}
	
	// This is a heapsort adapted to use +1 and -1 as the
	// indices into the array to sort.
	void heapSort() {
		int heapsize = indexes.length;
		
		// Build the initial heap
		buildHeap(heapsize);
		
		for (int i = heapsize; i > 1; i--) {
			heapsize--;
			heapify(1, heapsize);
		}
	}
	
	void buildHeap(int heapsize) {
		for (int i = heapsize / 2; i > 0; i--) {
			heapify(i, heapsize);
		}
	}
	
	/**
	 * Heap positions are 1-based and shifted down by one when passed to compare and swap.
	 */
	void heapify(int i, int heapsize) {
		int l = 2 * i;
		int r = 2 * i + 1;
		int largest = 0;
		
		if (l <= heapsize && compare(l - 1, i - 1) < 0)
			largest = l;
		else
			largest = i;
		if (r <= heapsize && compare(r - 1, largest - 1) > 0)
			largest = r;
		
		if (largest != i) {
			swap(i - 1, largest - 1);
			heapify(largest, heapsize);
		}
	}
}
