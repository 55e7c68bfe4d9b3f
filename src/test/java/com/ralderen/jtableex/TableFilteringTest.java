/*
 * Tests TableFilter on a JTableEx built from the fruit model. It checks the rows left in view as
 * filters are added, replaced and removed, how each Filter kind compares cell values, and how
 * filters on several columns combine and treat null cells. Two tests show the table in a frame and
 * use the header: one uses the value list combo opened at a header's right edge, the other the
 * popup mode, where values, lock and unlock are offered as menu items. Each check reads the Fruit
 * column in view order through column0.
 */
package com.ralderen.jtableex;

import static com.ralderen.jtableex.TableTestSupport.column0;
import static com.ralderen.jtableex.TableTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.DefaultTableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TableFilteringTest {

    private DefaultTableModel model;
    private JTableEx table;
    private TableFilter filter;
    private JFrame frame;

    /**
     * Each test gets a fresh model and table; only the header tests create a frame, which tearDown
     * disposes when one was set.
     */
    @Before
    public void setUp() {
        model = TableTestSupport.fruitModel();
        table = new JTableEx(model);
        filter = table.getTableFilter();
    }

    @After
    public void tearDown() throws Exception {
        if (frame != null) {
            onEdt(() -> frame.dispose());
        }
    }

    private static Filter f(Filter f, String value) {
        f.setObject(value);
        return f;
    }

    /**
     * Sets f as the filter on column, replacing any earlier filter there, and returns the Fruit
     * values left in view; so in a test each rowsWith call on the same column stands alone.
     */
    private String rowsWith(int column, Object f) {
        filter.addFilter(column, f);
        return column0(table);
    }

    @Test
    public void nullCellUnderNullFilterStillChecksLaterFilters() {
        // Note is null in every row and is filtered by null, but those rows must still be checked
        // against the Qty filter, which keeps only b.
        JTableEx t = new JTableEx(new DefaultTableModel(
            new Object[][] {{"a", 1, null}, {"b", 2, null}}, new Object[] {"Fruit", "Qty", "Note"}));
        t.getTableFilter().addFilter(2, null);
        t.getTableFilter().addFilter(1, Integer.valueOf(2));
        assertEquals("[b]", column0(t));
    }

    @Test
    public void addFilterShowsMatchingRowsAndRemoveFilterAllAgain() {
        // sortByColumn(0, false) sorts Fruit from a to z, and the sort stays in force while the
        // Qty filter is added and removed, so both results come out sorted.
        table.getTableSorter().sortByColumn(0, false);
        filter.addFilter(1, Integer.valueOf(3));
        assertEquals("[kiwi, pear]", column0(table));
        assertTrue(filter.isFiltered(1));

        filter.removeFilter(1);
        assertFalse(filter.isFiltered(1));
        assertEquals("[apple, banana, fig, kiwi, pear]", column0(table));
    }

    @Test
    public void eachFilterKindSelectsItsRows() {
        // Without a sort, rows keep model order: pear, apple, fig, kiwi, banana. Filters on Fruit
        // compare text, so greater than fig gives pear and kiwi, and GreaterEqual adds fig itself.
        assertEquals("[fig]", rowsWith(0, f(new Equals(), "fig")));
        assertEquals("[pear, apple, kiwi, banana]", rowsWith(0, f(new NonEquals(), "fig")));
        assertEquals("[pear, kiwi]", rowsWith(0, f(new Greater(), "fig")));
        assertEquals("[pear, fig, kiwi]", rowsWith(0, f(new GreaterEqual(), "fig")));
        assertEquals("[apple, banana]", rowsWith(0, f(new Lower(), "fig")));
        assertEquals("[apple, fig, banana]", rowsWith(0, f(new LowerEqual(), "fig")));
        assertEquals("[banana]", rowsWith(0, f(new BeginWith(), "b")));
        assertEquals("[pear, apple, fig, kiwi]", rowsWith(0, f(new NonBeginWith(), "b")));
        assertEquals("[apple]", rowsWith(0, f(new EndWith(), "e")));
        assertEquals("[pear, fig, kiwi, banana]", rowsWith(0, f(new NonEndWith(), "e")));
        assertEquals("[banana]", rowsWith(0, f(new Contains(), "an")));
        assertEquals("[pear, apple, fig, kiwi]", rowsWith(0, f(new NonContains(), "an")));
        // ^(k|p) anchors the pattern at the start, so RegEx keeps pear and kiwi.
        assertEquals("[pear, kiwi]", rowsWith(0, f(new RegEx(), "^(k|p)")));
        assertEquals("[fig, kiwi, banana]",
            rowsWith(0, new And(f(new Greater(), "b"), f(new Lower(), "p"))));
        assertEquals("[fig, kiwi]", rowsWith(0, new Or(f(new Equals(), "fig"), f(new Equals(), "kiwi"))));
        // None keeps every row.
        assertEquals("[pear, apple, fig, kiwi, banana]", rowsWith(0, new None()));
        // Integer cells compare as numbers, not as text ("10" > "7").
        assertEquals("[apple]", rowsWith(1, f(new Greater(), "7")));
        // Neither greater than 7 nor less than 7 keeps fig; comparing to the text 3 gives pear and
        // kiwi, the same rows as the Integer filter 3.
        assertEquals("[pear, kiwi, banana]", rowsWith(1, f(new Lower(), "7")));
        assertEquals("[pear, kiwi]", rowsWith(1, f(new Equals(), "3")));
    }

    @Test
    public void filtersOfSeveralColumnsAllApplyAndNullCellsFail() {
        // The added row has a null Fruit and a Qty of 3, so the Qty filter keeps it and it shows
        // as null; the BeginWith filter on Fruit then drops it.
        model.addRow(new Object[] {null, 3, "grey"});
        filter.addFilter(1, Integer.valueOf(3));
        assertEquals("[pear, kiwi, null]", column0(table));
        Filter k = f(new BeginWith(), "k");
        filter.addFilter(0, k);
        assertEquals("[kiwi]", column0(table));
        assertSame(k, filter.getFilterForColumn(0));

        // A second filter on a column replaces the first.
        filter.addFilter(0, "pear");
        assertEquals("[pear]", column0(table));
        // A plain value passed to addFilter is stored as an Equals filter that compares to that
        // value.
        Filter plain = filter.getFilterForColumn(0);
        assertTrue(plain instanceof Equals);
        assertEquals("pear", plain.getCompareObject());

        // Removing the Qty filter leaves the Fruit filter in place, and a row added later is
        // filtered at once, so the new pear row shows.
        filter.removeFilter(1);
        assertEquals("[pear]", column0(table));
        assertNull(filter.getFilterForColumn(1));
        model.addRow(new Object[] {"pear", 5, "red"});
        assertEquals("[pear, pear]", column0(table));
    }

    @Test
    public void headerValueListOffersVisibleValuesAndFilters() throws Exception {
        onEdt(() -> {
            frame = TableTestSupport.show(table);
            filter.addFilter(1, Integer.valueOf(3));
            JComboBox cb = openValueList(0);
            // The list starts with (All) and (Customize), followed by the Fruit values of the rows
            // the Qty filter leaves, in sorted order: kiwi, then pear.
            assertEquals("[(All), (Customize), kiwi, pear]", items(cb));
            cb.setSelectedItem("kiwi");
            assertEquals("[kiwi]", column0(table));
            assertTrue(filter.isFiltered(0));

            // Choosing (All) from a reopened list removes the Fruit filter, so the Qty filter
            // alone keeps pear and kiwi.
            openValueList(0).setSelectedItem("(All)");
            assertFalse(filter.isFiltered(0));
            assertEquals("[pear, kiwi]", column0(table));
        });
    }

    /**
     * Clicks 4 pixels inside the right edge of a header cell and returns the last combo found in
     * the header.
     */
    private JComboBox openValueList(int viewColumn) {
        Rectangle r = table.getTableHeader().getHeaderRect(viewColumn);
        TableTestSupport.click(table, r.x + r.width - 4, MouseEvent.BUTTON1, 0);
        List<JComboBox> boxes = TableTestSupport.find(table.getTableHeader(), JComboBox.class);
        return boxes.get(boxes.size() - 1);
    }

    private static String items(JComboBox cb) {
        List<Object> l = new ArrayList<Object>();
        for (int i = 0; i < cb.getItemCount(); i++) {
            l.add(cb.getItemAt(i));
        }
        return l.toString();
    }

    @Test
    public void popupModeListsAllValuesAndLocksFilter() throws Exception {
        onEdt(() -> {
            frame = TableTestSupport.show(table);
            // Popup mode and filter locking are both turned on before Qty is filtered to 3.
            table.setFiltersVisibleFromPopup(true);
            table.setPossibleToLockFilter(true);
            filter.addFilter(1, Integer.valueOf(3));

            // In popup mode a click at the right edge sorts instead of opening the list.
            Rectangle r = table.getTableHeader().getHeaderRect(0);
            TableTestSupport.click(table, r.width - 4, MouseEvent.BUTTON1, 0);
            // Column 0 now has sort order 1, and no combo was added to the header.
            assertEquals(1, table.getTableSorter().getOrder(0));
            assertTrue(TableTestSupport.find(table.getTableHeader(), JComboBox.class).isEmpty());

            TableTestSupport.click(table, 10, MouseEvent.BUTTON3, 0);
            JPopupMenu menu = table.getHeaderManager().createPopupMenu();
            // (Lock) is not offered while column 0 has no filter.
            assertFalse(hasItem(menu, "(Lock)"));
            // Values come from every row, also from those other filters hide.
            TableTestSupport.button(menu, JMenuItem.class, "apple").doClick();
            // apple's Qty is not 3, so with both filters no row is left; choosing pear replaces
            // the Fruit filter, and pear shows.
            assertEquals("[]", column0(table));
            TableTestSupport.button(table.getHeaderManager().createPopupMenu(), JMenuItem.class, "pear").doClick();
            assertEquals("[pear]", column0(table));

            // (Lock) locks the Fruit filter; while it is locked the menu has no (All) item, and
            // (Unlock) clears the lock.
            TableTestSupport.button(table.getHeaderManager().createPopupMenu(), JMenuItem.class, "(Lock)").doClick();
            assertTrue(filter.isFilterLocked(0));
            menu = table.getHeaderManager().createPopupMenu();
            assertFalse(hasItem(menu, "(All)"));
            TableTestSupport.button(menu, JMenuItem.class, "(Unlock)").doClick();
            assertFalse(filter.isFilterLocked(0));

            // Adding a filter to a locked column replaces it and clears the lock, so (All) can
            // then remove it, and the Qty filter alone shows kiwi and pear in sorted order.
            filter.lockFilter(0);
            filter.addFilter(0, "kiwi");
            assertFalse(filter.isFilterLocked(0));
            TableTestSupport.button(table.getHeaderManager().createPopupMenu(), JMenuItem.class, "(All)").doClick();
            assertFalse(filter.isFiltered(0));
            assertEquals("[kiwi, pear]", column0(table));
        });
    }

    /**
     * True when some item in the menu has exactly this text.
     */
    private static boolean hasItem(JPopupMenu menu, String text) {
        for (JMenuItem item : TableTestSupport.find(menu, JMenuItem.class)) {
            if (text.equals(item.getText())) {
                return true;
            }
        }
        return false;
    }
}
