/*
 * Helpers the table tests share: a typed fruit model, a shown frame, a runner for the Swing event
 * thread, a synthetic header click, a dump of column 0, and lookups for components and windows
 * that fail with AssertionError when nothing matches.
 */
package com.ralderen.jtableex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/** Shared fixture of the jtableex tests: a small model, a shown frame, EDT calls and lookups. */
final class TableTestSupport {

    private TableTestSupport() {
    }

    /**
     * Like Runnable, but may throw checked exceptions, which onEdt carries back to the caller.
     */
    interface Body {
        void run() throws Exception;
    }

    /** Fruit, Qty (Integer) and Note columns. */
    static DefaultTableModel fruitModel() {
        return new DefaultTableModel(new Object[][] {
            {"pear", 3, "green"}, {"apple", 10, "red"}, {"fig", 7, "purple"}, {"kiwi", 3, "brown"},
            {"banana", 1, "yellow"}},
            new Object[] {"Fruit", "Qty", "Note"}) {
            // Column 1 reports Integer and the others String; the sorting tests expect Qty in
            // numeric order: 1, 3, 3, 7, 10.
            public Class<?> getColumnClass(int c) {
                return c == 1 ? Integer.class : String.class;
            }
        };
    }

    static JFrame show(JTableEx table) {
        JFrame frame = new JFrame("test");
        frame.getContentPane().add(new JScrollPane(table));
        frame.setBounds(0, 0, 360, 200);
        frame.setVisible(true);
        // validate lays out the frame, so the table and its header have real sizes before a test
        // clicks.
        frame.validate();
        return frame;
    }

    /** Runs on the event thread and rethrows what the body threw there. */
    static void onEdt(Body body) throws Exception {
        final Exception[] failure = {null};
        try {
            // invokeAndWait blocks until the body has run on the event thread. Any exception the
            // body throws, checked or unchecked, is caught inside and rethrown here after the
            // wait.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    body.run();
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
        } catch (InvocationTargetException e) {
            // The lambda catches every Exception, so only an Error can escape it, which is why the
            // cause is cast to Error.
            throw (Error) e.getCause();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    static void click(JTableEx table, int x, int button, int modifiers) {
        JTableHeader h = table.getTableHeader();
        // A single click at height 5; only BUTTON3 marks it as a popup trigger. dispatchEvent
        // hands it to the header's listeners at once, on the calling thread.
        h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0, modifiers, x, 5, 1,
            button == MouseEvent.BUTTON3, button));
    }

    /** Values of view column 0, top to bottom. */
    static String column0(JTableEx table) {
        List<Object> l = new ArrayList<Object>();
        for (int r = 0; r < table.getRowCount(); r++) {
            l.add(table.getValueAt(r, 0));
        }
        // List.toString gives the bracketed, comma-separated form that the tests compare against.
        return l.toString();
    }

    static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            // A JMenu keeps its items in its popup menu, not among its components, so the popup is
            // searched instead. Matches come out depth first, each parent before its children.
            if (child instanceof JMenu) {
                found.addAll(find(((JMenu) child).getPopupMenu(), type));
            } else if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    static <T extends AbstractButton> T button(Container c, Class<T> type, String text) {
        for (T b : find(c, type)) {
            // Returns the first button whose text or action command equals text; text must not be
            // null.
            if (text.equals(b.getText()) || text.equals(b.getActionCommand())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Waits (from the test thread) until a window of the class is showing. */
    static <T extends Window> T waitForWindow(Class<T> type) throws InterruptedException {
        // Polls 200 times, 20 ms apart, so it gives up after about four seconds.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }
}
