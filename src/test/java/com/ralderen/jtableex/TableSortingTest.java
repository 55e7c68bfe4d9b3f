/*
 * Drives JTableEx sorting through sorter calls, header clicks, a filter, model edits and the
 * sort-enabled and refresh switches. It checks the view order, read as the column 0 text, and the
 * mapping between view and model rows. Every expected order can be traced by hand from pear 3,
 * apple 10, fig 7, kiwi 3, banana 1.
 */
package com.ralderen.jtableex;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.table.DefaultTableModel;

import org.junit.Before;
import org.junit.Test;

public class TableSortingTest {

    private DefaultTableModel model;
    private JTableEx table;

    /**
     * Runs before each test, so sort levels, filters and listeners never carry over from one test
     * to the next.
     */
    @Before
    public void setUp() {
        model = TableTestSupport.fruitModel();
        table = new JTableEx(model);
    }

    private String fruits() {
        return TableTestSupport.column0(table);
    }

    /** Header columns are 75 pixels wide; x is away from the filter zone at the right edge. */
    private void clickHeader(int x, boolean shift) {
        TableTestSupport.click(table, x, MouseEvent.BUTTON1, shift ? InputEvent.SHIFT_DOWN_MASK : 0);
    }

    @Test
    public void sortByColumnsMapsViewAndModelRows() {
        // Each entry is one sort level: column plus one, with the sign as the direction. Here that
        // is Qty ascending, then Fruit descending, which puts pear before kiwi at Qty 3. getOrder
        // reports each column's level with the same sign: 1 for Qty and -2 for Fruit.
        table.getTableSorter().sortByColumns(new int[] {2, -1});

        assertEquals("[banana, pear, kiwi, fig, apple]", fruits());
        // View row 1 is pear, model row 0, while model row 1, apple, sits last at view row 4.
        assertEquals(0, table.getModelRow(1));
        assertEquals(4, table.getViewRow(1));
        assertEquals(1, table.getTableSorter().getOrder(1));
        assertEquals(-2, table.getTableSorter().getOrder(0));

        // Equal keys keep model order: pear (row 0) before kiwi (row 3).
        table.getTableSorter().sortBySingleColumn(1, true);
        assertEquals("[banana, pear, kiwi, fig, apple]", fruits());
        table.getTableSorter().sortBySingleColumn(0, false);
        assertEquals("[pear, kiwi, fig, banana, apple]", fruits());
    }

    @Test
    public void structureChangeWithFewerRowsRebuildsAndSorts() {
        // The new data comes out in Fruit ascending order, so the sort survives a structure change
        // that shrinks the row count.
        table.getTableSorter().sortByColumn(0, false);
        model.setDataVector(new Object[][] {{"plum", 2, "red"}, {"date", 4, "brown"}},
            new Object[] {"Fruit", "Qty", "Note"});
        assertEquals("[date, plum]", fruits());
    }

    @Test
    public void headerClickCyclesAscendingDescendingOffAndShiftAddsLevel() {
        // x = 10 lies in column 0 and x = 85 in column 1. A third plain click drops the level and
        // brings back model order.
        clickHeader(10, false);
        assertEquals("[apple, banana, fig, kiwi, pear]", fruits());
        clickHeader(10, false);
        assertEquals(-1, table.getTableSorter().getOrder(0));
        assertEquals("[pear, kiwi, fig, banana, apple]", fruits());
        clickHeader(10, false);
        assertEquals(0, table.getTableSorter().getOrder(0));
        assertEquals("[pear, apple, fig, kiwi, banana]", fruits());

        // A plain click on an unsorted column replaces every level; shift adds one.
        clickHeader(10, false);
        clickHeader(85, false);
        assertEquals(0, table.getTableSorter().getOrder(0));
        // Shift adds Fruit as the second level, so the Qty 3 tie between kiwi and pear is broken
        // by Fruit ascending.
        clickHeader(10, true);
        assertEquals(1, table.getTableSorter().getOrder(1));
        assertEquals(2, table.getTableSorter().getOrder(0));
        assertEquals("[banana, kiwi, pear, fig, apple]", fruits());
    }

    @Test
    public void sortFollowsFilterAndModelChanges() {
        table.getTableSorter().sortByColumn(0, false);
        // Only Qty 3 passes: pear (model 0) and kiwi (model 3). A model row that is filtered out
        // maps to view row -1.
        table.getTableFilter().addFilter(1, Integer.valueOf(3));
        assertEquals("[kiwi, pear]", fruits());
        assertEquals(3, table.getModelRow(0));
        assertEquals(-1, table.getViewRow(1));
        assertEquals(1, table.getViewRow(0));

        // Cherry becomes model row 5, passes the filter and sorts first. Removing kiwi, model row
        // 3, shifts cherry down to model row 4.
        model.addRow(new Object[] {"cherry", 3, "red"});
        assertEquals("[cherry, kiwi, pear]", fruits());
        assertEquals(5, table.getModelRow(0));

        model.removeRow(3);
        assertEquals("[cherry, pear]", fruits());
        assertEquals(4, table.getModelRow(0));
    }

    @Test
    public void disabledSortingKeepsArrivalOrderUntilEnabled() {
        table.getTableSorter().sortByColumn(0, false);
        // While sorting is disabled the view shows plain model order, with new rows at the end.
        // Enabling it sorts again, and removing the only level returns the view to model order.
        table.getTableSorter().setSortEnabled(false);
        model.addRow(new Object[] {"cherry", 3, "red"});
        assertEquals("[pear, apple, fig, kiwi, banana, cherry]", fruits());

        table.getTableSorter().setSortEnabled(true);
        assertEquals("[apple, banana, cherry, fig, kiwi, pear]", fruits());

        table.getTableSorter().removeSorter(0);
        model.addRow(new Object[] {"date", 2, "brown"});
        assertEquals("[pear, apple, fig, kiwi, banana, cherry, date]", fruits());
    }

    @Test
    public void refreshOffHoldsEventsAndOnSendsOneFullChange() {
        // A one-element array, because the lambda may only capture an effectively final variable.
        final int[] events = {0};
        table.getModel().addTableModelListener(e -> events[0]++);

        table.setRefresh(false);
        model.addRow(new Object[] {"cherry", 3, "red"});
        model.addRow(new Object[] {"date", 2, "brown"});
        assertEquals(0, events[0]);

        // Turning refresh on sends one change for both held rows (5 + 2 = 7); turning it on again
        // with nothing held sends none.
        table.setRefresh(true);
        assertEquals(1, events[0]);
        assertEquals(7, table.getRowCount());
        table.setRefresh(true);
        assertEquals(1, events[0]);
    }
}
