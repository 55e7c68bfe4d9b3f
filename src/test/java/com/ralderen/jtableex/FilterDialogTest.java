/*
 * Drives CustomizedFilterDialog, the two-condition filter dialog opened from the (Customize) item
 * of a header's value list, against the fruit table. Each apply call sets both condition combos
 * and texts, picks and or or, and presses Apply on the event thread. The test then checks the
 * visible rows and the kind of Filter stored for column 0, and that customizing the same column
 * again brings back the same dialog object.
 */
package com.ralderen.jtableex;

import static com.ralderen.jtableex.TableTestSupport.button;
import static com.ralderen.jtableex.TableTestSupport.column0;
import static com.ralderen.jtableex.TableTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralderen.jtableex.filter.And;
import com.ralderen.jtableex.filter.Or;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class FilterDialogTest {

    /**
     * The table and its filter are built on the test thread when the test object is created; only
     * showing the table happens on the event thread.
     */
    private final JTableEx table = new JTableEx(TableTestSupport.fruitModel());
    private final TableFilter filter = table.getTableFilter();
    private JFrame frame;
    private CustomizedFilterDialog dialog;

    @After
    public void tearDown() throws Exception {
        onEdt(() -> {
            // dialog stays null if the test fails before the dialog appears.
            if (dialog != null) {
                dialog.dispose();
            }
            frame.dispose();
        });
    }

    /** Fills both conditions (combo index, text) and presses Apply. */
    private void apply(int first, String text1, boolean and, int second, String text2) throws Exception {
        onEdt(() -> {
            dialog.getJCB1().setSelectedIndex(first);
            dialog.getJTF1().setText(text1);
            button(dialog.getContentPane(), JRadioButton.class, and ? "and" : "or").doClick();
            dialog.getJCB2().setSelectedIndex(second);
            dialog.getJTF2().setText(text2);
            button(dialog.getContentPane(), JButton.class, "Apply").doClick();
        });
    }

    @Test
    public void customizeFromValueListJoinsTwoConditionsWithAndOrOr() throws Exception {
        onEdt(() -> frame = TableTestSupport.show(table));
        // The dialog is modal: it is opened from a later event and driven from here.
        SwingUtilities.invokeLater(() -> {
            // A left click 4 pixels inside the right edge of header 0 opens its value list combo
            // in the header, and choosing (Customize) opens the dialog.
            Rectangle r = table.getTableHeader().getHeaderRect(0);
            TableTestSupport.click(table, r.x + r.width - 4, MouseEvent.BUTTON1, 0);
            List<JComboBox> boxes = TableTestSupport.find(table.getTableHeader(), JComboBox.class);
            boxes.get(0).setSelectedItem("(Customize)");
        });
        dialog = TableTestSupport.waitForWindow(CustomizedFilterDialog.class);

        // 4 = is greater than, 6 = is less than, 2 = equals, 0 = none
        apply(4, "b", true, 6, "p");
        // Greater than b and less than p keeps fig, kiwi and banana, stored as an And.
        onEdt(() -> {
            assertEquals("[fig, kiwi, banana]", column0(table));
            assertTrue(filter.getFilterForColumn(0) instanceof And);
        });
        // None first removes the filter, also while the dialog is open for the first time.
        apply(0, "", true, 2, "pear");
        onEdt(() -> {
            // With the filter gone, all five rows show again.
            assertFalse(filter.isFiltered(0));
            assertEquals(5, table.getRowCount());
            dialog.setVisible(false);
        });

        // Opening the same column again shows the same dialog.
        SwingUtilities.invokeLater(() -> filter.customizeFilter(table, 0));
        assertSame(dialog, TableTestSupport.waitForWindow(CustomizedFilterDialog.class));
        // Equals apple or equals pear keeps those two rows, stored as an Or.
        apply(2, "apple", false, 2, "pear");
        onEdt(() -> {
            assertEquals("[pear, apple]", column0(table));
            assertTrue(filter.getFilterForColumn(0) instanceof Or);
        });

        // With none as the second condition only the first one counts: less than c keeps apple and
        // banana.
        apply(6, "c", true, 0, "ignored");
        onEdt(() -> assertEquals("[apple, banana]", column0(table)));
    }
}
