/*
 * Checks the column features of JTableEx on the fruit model, whose columns are Fruit, Qty and
 * Note. Before each test the table is shown in a frame built on the event thread, and after it the
 * frame is disposed. Most tests right-click a header, build that column's popup menu through the
 * header manager, click an item found by its text, and read the visible headers back through
 * headers(). The tests cover hiding and showing columns and the sort and filter state that hiding
 * drops, renaming in place, best-fit widths, the column manager dialog with OK and CANCEL, and
 * looking up widths and positions by header name.
 */
package com.ralderen.jtableex;

import static com.ralderen.jtableex.TableTestSupport.button;
import static com.ralderen.jtableex.TableTestSupport.column0;
import static com.ralderen.jtableex.TableTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ColumnManagementTest {

    private DefaultTableModel model;
    private JTableEx table;
    private JFrame frame;

    @Before
    public void setUp() throws Exception {
        model = TableTestSupport.fruitModel();
        onEdt(() -> {
            table = new JTableEx(model);
            frame = TableTestSupport.show(table);
        });
    }

    @After
    public void tearDown() throws Exception {
        onEdt(() -> frame.dispose());
    }

    /**
     * Lists the header values of the visible columns in view order, for example [Fruit, Qty, Note]
     * at the start; a hidden column drops out of this list, as the hide test shows.
     */
    private String headers() {
        List<Object> l = new ArrayList<Object>();
        for (int c = 0; c < table.getColumnCount(); c++) {
            l.add(table.getColumnModel().getColumn(c).getHeaderValue());
        }
        return l.toString();
    }

    /** Right-clicks the header of a view column and returns the menu it opens. */
    private JPopupMenu menuOf(int viewColumn) {
        TableTestSupport.click(table, table.getTableHeader().getHeaderRect(viewColumn).x + 10,
            MouseEvent.BUTTON3, 0);
        // createPopupMenu builds the menu for the column picked by the right-click just before it,
        // so the click must come first.
        return table.getHeaderManager().createPopupMenu();
    }

    /**
     * Finds the menu item whose text is item in that column's menu and clicks it.
     */
    private void choose(int viewColumn, String item) {
        button(menuOf(viewColumn), JMenuItem.class, item).doClick();
    }

    @Test
    public void hideAndShowFromHeaderMenuDropSortAndFilter() throws Exception {
        onEdt(() -> {
            // Qty is sorted and filtered to 3 before it is hidden; hiding it must reset its sort
            // order to 0, remove its filter, and so show all five fruits again in model order.
            table.getTableSorter().sortByColumn(1, false);
            table.getTableFilter().addFilter(1, Integer.valueOf(3));
            choose(1, "Hide Column");
            assertEquals("[Fruit, Note]", headers());
            assertEquals(0, table.getTableSorter().getOrder(1));
            assertFalse(table.getTableFilter().isFiltered(1));
            assertEquals("[pear, apple, fig, kiwi, banana]", column0(table));

            // Hiding Fruit leaves Note as the only visible column, and its menu then disables Hide
            // Column, so at least one column stays shown.
            choose(0, "Hide Column");
            assertFalse(button(menuOf(0), JMenuItem.class, "Hide Column").isEnabled());
            // The menu lists hidden columns by header text; choosing Qty shows it again, leaving
            // Fruit as the one hidden column.
            choose(0, "Qty");
            assertEquals("[Qty, Note]", headers());
            assertEquals(1, table.getHiddenColumns().length);
        });
    }

    @Test
    public void hidingTwoColumnsWithTheSameHeaderKeepsBoth() throws Exception {
        onEdt(() -> {
            // Both visible columns now read Fruit, and hiding view column 0 twice must keep two
            // hidden entries, so hidden columns are not told apart by header text alone.
            table.getColumnModel().getColumn(1).setHeaderValue("Fruit");
            table.hideColumn(0);
            table.hideColumn(0);
            assertEquals(2, table.getHiddenColumns().length);
        });
    }

    @Test
    public void renameInPlaceCommitsOnEnterAndKeepsNameWhenEmpty() throws Exception {
        onEdt(() -> {
            // Rename places a text field in the header that holds the current name; posting its
            // action event commits the text and hides the field.
            choose(1, "Rename");
            JTextField field = TableTestSupport.find(table.getTableHeader(), JTextField.class).get(0);
            assertTrue(field.isVisible());
            assertEquals("Qty", field.getText());
            field.setText("Count");
            field.postActionEvent();
            assertFalse(field.isVisible());
            assertEquals("[Fruit, Count, Note]", headers());

            // The same field is used again, and an empty name is not committed, so the header
            // keeps Count.
            choose(1, "Rename");
            field.setText("");
            field.postActionEvent();
            assertEquals("[Fruit, Count, Note]", headers());

            // With the rename option turned off, the menu has no Rename item at all.
            table.setRenameColumnShowed(false);
            for (JMenuItem item : TableTestSupport.find(menuOf(1), JMenuItem.class)) {
                assertFalse("Rename".equals(item.getText()));
            }
        });
    }

    @Test
    public void bestFitUsesWidestCellOrHeaderAndSkipsHiddenColumns() throws Exception {
        onEdt(() -> {
            String longName = "a rather long fruit name for the column";
            // The added row makes a cell, not the header, the widest content of Fruit, so Best Fit
            // must set a width above that text's width.
            model.addRow(new Object[] {longName, 2, "x"});
            choose(0, "Best Fit");
            int fruit = table.getColumnModel().getColumn(0).getPreferredWidth();
            assertTrue(fruit > table.getFontMetrics(table.getFont()).stringWidth(longName));

            // Note is hidden before Best Fit All runs; Fruit keeps the width Best Fit gave it,
            // because its widest cell has not changed.
            table.hideColumn(2);
            choose(0, "Best Fit All");
            // Qty holds short numbers, so its header text plus sort icon plus 8 decides.
            int header = table.getFontMetrics(table.getFont()).stringWidth("Qty")
                + HeaderRenderer.sort_asc.getIconWidth() + 8;
            assertEquals(header, table.getColumnModel().getColumn(1).getPreferredWidth());
            assertEquals(fruit, table.getColumnModel().getColumn(0).getPreferredWidth());
        });
    }

    @Test
    public void managerOkKeepsOnlyTheColumnsLeftShown() throws Exception {
        // choose is queued with invokeLater so that opening the manager dialog cannot block the
        // test thread; waitForWindow then returns the dialog so the test can drive it.
        SwingUtilities.invokeLater(() -> choose(0, "Column Manager"));
        TableColumnManagementDialog dialog = TableTestSupport.waitForWindow(TableColumnManagementDialog.class);
        onEdt(() -> {
            List<JList> lists = TableTestSupport.find(dialog.getContentPane(), JList.class);
            // List 1 holds the shown columns in order and list 0 the hidden ones; removing indices
            // 1 and 2 (Qty and Note) moves both into list 0, which then has 2 entries.
            lists.get(1).setSelectedIndices(new int[] {1, 2});
            button(dialog.getContentPane(), JButton.class, "REMOVE").doClick();
            assertEquals(2, lists.get(0).getModel().getSize());
            // OK disposes the dialog and applies the lists, so only Fruit stays shown and two
            // columns are hidden.
            button(dialog.getContentPane(), JButton.class, "OK").doClick();
            assertFalse(dialog.isDisplayable());
            assertEquals("[Fruit]", headers());
            assertEquals(2, table.getHiddenColumns().length);
        });
    }

    @Test
    public void managerShowsAndOrdersColumnsAndCancelLeavesTable() throws Exception {
        onEdt(() -> {
            // Qty is hidden first, so list 0 starts with Qty and list 1 with Fruit and Note; the
            // trailing comments trace list 1 after each button.
            table.hideColumn(1);
            TableColumnManagementDialog dialog = new TableColumnManagementDialog(frame, table);
            List<JList> lists = TableTestSupport.find(dialog.getContentPane(), JList.class);
            lists.get(0).setSelectedIndex(0);
            button(dialog.getContentPane(), JButton.class, "ADD").doClick();   // Fruit, Note, Qty
            lists.get(1).setSelectedIndex(2);
            button(dialog.getContentPane(), JButton.class, "TOP").doClick();   // Qty, Fruit, Note
            lists.get(1).setSelectedIndex(2);
            button(dialog.getContentPane(), JButton.class, "UP").doClick();    // Qty, Note, Fruit
            lists.get(1).setSelectedIndex(0);
            button(dialog.getContentPane(), JButton.class, "DOWN").doClick();  // Note, Qty, Fruit
            lists.get(1).setSelectedIndex(0);
            button(dialog.getContentPane(), JButton.class, "BOTTOM").doClick(); // Qty, Fruit, Note
            // OK applies the final order, and since ADD brought Qty back, no column is hidden.
            button(dialog.getContentPane(), JButton.class, "OK").doClick();
            assertEquals("[Qty, Fruit, Note]", headers());
            assertEquals(0, table.getHiddenColumns().length);

            // A second dialog on the same table: REMOVE followed by CANCEL must leave the headers
            // exactly as they were.
            dialog = new TableColumnManagementDialog(frame, table);
            lists = TableTestSupport.find(dialog.getContentPane(), JList.class);
            lists.get(1).setSelectedIndex(0);
            button(dialog.getContentPane(), JButton.class, "REMOVE").doClick();
            button(dialog.getContentPane(), JButton.class, "CANCEL").doClick();
            assertEquals("[Qty, Fruit, Note]", headers());
        });
    }

    @Test
    public void widthsAndPositionsByName() throws Exception {
        onEdt(() -> {
            // Note is given width 90 and moved to the front, so lookups by name return view
            // positions: Note is 0, Qty is 2, and an unknown name gives -1.
            table.getColumnModel().getColumn(2).setWidth(90);
            table.moveColumn(2, 0);
            assertEquals(0, table.getColumnPositionByName("Note"));
            assertEquals(2, table.getColumnPositionByName("Qty"));
            assertEquals(-1, table.getColumnPositionByName("Price"));

            // After Note is hidden its position is -1, but its width of 90 is still reported;
            // getHiddenColumnByName returns null for Qty because Qty is shown.
            table.hideColumn(0);
            assertEquals(-1, table.getColumnPositionByName("Note"));
            assertEquals(90, table.getColumnWidthByName("Note"));
            assertEquals(-1, table.getColumnWidthByName("Price"));
            assertNull(table.getHiddenColumnByName("Qty"));
        });
    }
}
