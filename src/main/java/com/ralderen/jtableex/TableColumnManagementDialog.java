/*
 * A modal Swing dialog that lets the user choose which columns of a JTableEx are visible and in
 * what order. The constructor copies the header names of the visible columns, in view order, and
 * of the hidden columns into two Vectors that back two JLists. The add, remove and order buttons
 * edit only those Vectors. OK replays the shown Vector onto the table by showing, moving and
 * hiding columns, matching each column only by its header text; Cancel just closes the dialog. The
 * constructor does not make the dialog visible, so the caller must show it.
 */
package com.ralderen.jtableex;

import com.ralderen.ultools.ResourceToolKit;
import com.ralderen.ultools.WindowCenterer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * The third argument to super is true, so the dialog is modal: a caller's setVisible(true) blocks
 * until OK or Cancel calls dispose.
 */
public class TableColumnManagementDialog
        extends JDialog
        implements ActionListener{

    private JPanel _panelValidationButton;
    private JPanel _panel1MoveButton;
    private JPanel _panel2MoveButton;
    private JPanel _panelCenter;
    private JPanel _panelShowedColumns;
    private JPanel _panelHiddenColumns;
    private JList _listShowedColumns;
    private JList _listHiddenColumns;
    private JButton _buttonOK;
    private JButton _buttonCancel;
    private JButton _buttonUp;
    private JButton _buttonDown;
    private JButton _buttonTop;
    private JButton _buttonBottom;
    private JButton _buttonAdd;
    private JButton _buttonRemove;
    private JScrollPane _scrollShowedColumns;
    private JScrollPane _scrollHiddenColumns;
    private ImageIcon _iconUp;
    private ImageIcon _iconDown;
    private ImageIcon _iconTop;
    private ImageIcon _iconBottom;
    private ImageIcon _iconAdd;
    private ImageIcon _iconRemove;
    /**
     * The table is read in the constructor and changed only when OK is pressed.
     */
    private JTableEx _tableView;
    /**
     * The constructor uses this for one walk of the column model; OK replaces it with a fresh copy
     * for each name it places.
     */
    private Enumeration _showedColumns;
    /**
     * Holds TableColumn objects, not names; OK fetches it again so showColumn receives the table's
     * current hidden columns.
     */
    private Object[] _hiddenColumns;
    /**
     * Header names in the order the user wants them; on OK, the name at position i ends up at view
     * index i. It is also the data of _listShowedColumns.
     */
    private Vector _vectorShowedColumns;
    /**
     * Header names that OK hides if they are still visible.
     */
    private Vector _vectorHiddenColumns;

    public TableColumnManagementDialog(Frame f, JTableEx __tableView) {
        super(f, "Column Manager", true);

        _tableView = __tableView;
        // getColumns enumerates only the visible columns, in view order, so the list opens in
        // on-screen order.
        _showedColumns = __tableView.getColumnModel().getColumns();
        _vectorShowedColumns = new Vector();
        while (_showedColumns.hasMoreElements()) {
            TableColumn column = (TableColumn)_showedColumns.nextElement();
            // The cast throws ClassCastException for any header value that is not a String, so the
            // dialog needs String headers.
            String name = (String)column.getHeaderValue();
            _vectorShowedColumns.add(name);
        }
        _hiddenColumns = __tableView.getHiddenColumns();
        _vectorHiddenColumns = new Vector();
        for (int i = 0; i < _hiddenColumns.length; i++) {
            TableColumn column = (TableColumn)_hiddenColumns[i];
            String name = (String)column.getHeaderValue();
            _vectorHiddenColumns.add(name);
        }
        // With a null layout, every child is placed by its setBounds call, so the window has a
        // fixed size and is not resizable.
        _panel1MoveButton = new JPanel(null);
        _panel1MoveButton.setLayout(null);
        _buttonTop = new JButton();
        _iconTop = ResourceToolKit.loadImageIcon(TableColumnManagementDialog.class, "resources/top.png");
        _buttonTop.setIcon(_iconTop);
        _buttonTop.setBorder(BorderFactory.createEtchedBorder());
        _buttonTop.addActionListener(this);
        // Each action command is the key that actionPerformed compares against, so a mismatch
        // makes the button do nothing.
        _buttonTop.setActionCommand("TOP");
        _buttonUp = new JButton();
        _iconUp = ResourceToolKit.loadImageIcon(TableColumnManagementDialog.class, "resources/up.png");
        _buttonUp.setIcon(_iconUp);
        _buttonUp.setBorder(BorderFactory.createEtchedBorder());
        _buttonUp.addActionListener(this);
        _buttonUp.setActionCommand("UP");
        _buttonDown = new JButton();
        _iconDown = ResourceToolKit.loadImageIcon(TableColumnManagementDialog.class, "resources/down.png");
        _buttonDown.setIcon(_iconDown);
        _buttonDown.setBorder(BorderFactory.createEtchedBorder());
        _buttonDown.addActionListener(this);
        _buttonDown.setActionCommand("DOWN");
        _buttonBottom = new JButton();
        _iconBottom = ResourceToolKit.loadImageIcon(TableColumnManagementDialog.class, "resources/bottom.png");
        _buttonBottom.setIcon(_iconBottom);
        _buttonBottom.setBorder(BorderFactory.createEtchedBorder());
        _buttonBottom.addActionListener(this);
        _buttonBottom.setActionCommand("BOTTOM");
        // The four order buttons are stacked at 30-pixel steps beside the shown list.
        _panel1MoveButton.add(_buttonTop).setBounds(10, 95, 20, 20);
        _panel1MoveButton.add(_buttonUp).setBounds(10, 125, 20, 20);
        _panel1MoveButton.add(_buttonDown).setBounds(10, 155, 20, 20);
        _panel1MoveButton.add(_buttonBottom).setBounds(10, 185, 20, 20);
        _panelShowedColumns = new JPanel(null);
        _panelShowedColumns.setLayout(null);
        _panelShowedColumns.setBorder(BorderFactory.createTitledBorder("Columns shown"));
        _listShowedColumns = new JList(_vectorShowedColumns);
        // Multiple-interval selection lets the move, add and remove buttons act on rows that are
        // not adjacent.
        _listShowedColumns.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _scrollShowedColumns = new JScrollPane(_listShowedColumns);
        _panelShowedColumns.add(_scrollShowedColumns).setBounds(10, 20, 180, 270);
        _panel2MoveButton = new JPanel(null);
        _panel2MoveButton.setLayout(null);
        _buttonAdd = new JButton();
        _iconAdd = ResourceToolKit.loadImageIcon(TableColumnManagementDialog.class, "resources/add.png");
        _buttonAdd.setIcon(_iconAdd);
        _buttonAdd.setBorder(BorderFactory.createEtchedBorder());
        _buttonAdd.addActionListener(this);
        _buttonAdd.setActionCommand("ADD");
        _buttonRemove = new JButton();
        _iconRemove = ResourceToolKit.loadImageIcon(TableColumnManagementDialog.class, "resources/remove.png");
        _buttonRemove.setIcon(_iconRemove);
        _buttonRemove.setBorder(BorderFactory.createEtchedBorder());
        _buttonRemove.addActionListener(this);
        _buttonRemove.setActionCommand("REMOVE");
        _panel2MoveButton.add(_buttonAdd).setBounds(10, 125, 20, 20);
        _panel2MoveButton.add(_buttonRemove).setBounds(10, 155, 20, 20);
        _panelHiddenColumns = new JPanel(null);
        _panelHiddenColumns.setBorder(BorderFactory.createTitledBorder("Hidden Columns"));
        _panelHiddenColumns.setLayout(null);
        _listHiddenColumns = new JList(_vectorHiddenColumns);
        _listHiddenColumns.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _scrollHiddenColumns = new JScrollPane(_listHiddenColumns);
        _panelHiddenColumns.add(_scrollHiddenColumns).setBounds(10, 20, 180, 270);
        _panelCenter = new JPanel(null);
        _panelCenter.setLayout(null);
        // From left to right: hidden list, add/remove buttons, shown list, order buttons; the
        // widths 200 + 40 + 200 + 40 fit within the 490-pixel window.
        _panelCenter.add(_panelHiddenColumns).setBounds(5, 15, 200, 300);
        _panelCenter.add(_panel2MoveButton).setBounds(205, 15, 40, 300);
        _panelCenter.add(_panelShowedColumns).setBounds(245, 15, 200, 300);
        _panelCenter.add(_panel1MoveButton).setBounds(445, 15, 40, 300);
        _panelValidationButton = new JPanel(new FlowLayout());
        _buttonOK = new JButton("OK");
        _buttonOK.addActionListener(this);
        _buttonOK.setActionCommand("OK");
        _buttonCancel = new JButton("Cancel");
        _buttonCancel.addActionListener(this);
        _buttonCancel.setActionCommand("CANCEL");
        _panelValidationButton.add(_buttonOK);
        _panelValidationButton.add(_buttonCancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(_panelCenter, BorderLayout.CENTER);
        getContentPane().add(_panelValidationButton, BorderLayout.SOUTH);
        setSize(490, 400);
        // Called after setSize so that centring uses the final size.
        WindowCenterer.centerWindow(this);
        setResizable(false);
    }

    /**
     * Dispatches on the action command, one independent branch per button. getSelectedIndices
     * returns ascending indices. Each list branch edits its Vector, calls setListData so the JList
     * reflects the Vector, and then reselects the moved items at their new positions.
     */
    public void actionPerformed(ActionEvent __e) {
        if (__e.getActionCommand().equals("OK")) {

            _hiddenColumns = _tableView.getHiddenColumns();

            // Earlier passes have already placed names 0..i-1, so each pass fixes one more view
            // slot.
            for (int i = 0; i < _vectorShowedColumns.size(); i++) {

                String name = (String)_vectorShowedColumns.get(i);
                //search the column into the hiddencolumns
                for (int j = 0; j < _hiddenColumns.length; j++) {

                    TableColumn column = (TableColumn)_hiddenColumns[j];
                    String nameColumn = (String)column.getHeaderValue();
                    // Matching is by header text, and every hidden column with this header is
                    // shown.
                    if (name.equals(nameColumn)) {
                        //show the column
                        _tableView.showColumn(column);
                    }
                }
                //move the column into good position
                // A copy of the visible columns, taken for every name after the show above, so it
                // includes columns shown or moved by earlier passes; hiding while walking the live
                // list would skip the column after each hidden one.
                _showedColumns = Collections.enumeration(Collections.list(_tableView.getColumnModel().getColumns()));
                int index = 0;
                // index is the view index of the current column, used for moveColumn and
                // hideColumn. A column whose name is in the hidden vector is hidden, and index then
                // stays, as the next column takes its place.
                while (_showedColumns.hasMoreElements()) {
                    TableColumn column = (TableColumn)_showedColumns.nextElement();
                    String nameColumn = (String)column.getHeaderValue();
                    // Example: table A,B,C, shown [C,A], hidden [B]. Pass i=0: A is skipped; B
                    // matches a hidden name at index 1, and index stays 1; C then matches at 1,
                    // and moveColumn(1,0) gives C,A. Pass i=1: A matches at 1, and moveColumn(1,1)
                    // leaves it in place.
                    if (nameColumn.equals(name)) {
                        //move column to the i index
                        _tableView.moveColumn(index, i);
                    } else {
                        // Any visible column other than the current name is checked against the
                        // hidden names, so a column is hidden on the first pass that reaches it.
                        for (int j = 0; j < _vectorHiddenColumns.size(); j++) {
                            String hiddenName = (String)_vectorHiddenColumns.get(j);
                            if (nameColumn.equals(hiddenName)) {
                                //hide the column
                                _tableView.hideColumn(index--);
                            }
                        }
                    }
                    index++;
                }
            }
            // Disposed after the replay, so each dialog applies changes only once.
            dispose();
        }
        if (__e.getActionCommand().equals("CANCEL")) {
            // Only the local Vectors were edited, so closing here leaves the table unchanged.
            dispose();
        }
        // getSelectedIndex returns -1 when nothing is selected; this guard keeps index[0] from
        // failing on an empty array.
        if (__e.getActionCommand().equals("TOP") && _listShowedColumns.getSelectedIndex() != - 1) {

            int[] index = _listShowedColumns.getSelectedIndices();
            // If the first selected item is already at the top, nothing moves.
            if (index[ 0 ] != 0) {
                // Every selected item moves up by the same distance, so gaps between them are
                // kept. Example: six items with {2,4} selected gives scope 2, and the items land
                // at 0 and 2.
                int scope = index[ 0 ];
                //we go to up the element
                for (int i = 0; i < index.length; i++) {
                    String name = (String)_vectorShowedColumns.get(index[ i ]);
                    _vectorShowedColumns.remove(index[ i ]);
                    // Working in ascending order, removing at index[i] and inserting lower leaves
                    // later positions untouched, so the remaining indices stay valid.
                    index[ i ] -= scope;
                    _vectorShowedColumns.add(index[ i ], name);
                }
                _listShowedColumns.setListData(_vectorShowedColumns);
                _listShowedColumns.repaint();
                // Reselects the moved items at their new positions so that repeated clicks keep
                // acting on them.
                _listShowedColumns.setSelectedIndices(index);
                _listShowedColumns.ensureIndexIsVisible(index[ 0 ]);
            }
        }
        if (__e.getActionCommand().equals("UP") && _listShowedColumns.getSelectedIndex() != - 1) {
            int[] index = _listShowedColumns.getSelectedIndices();
            // If the first selected item is at 0, the whole selection stays where it is.
            if (index[ 0 ] != 0) {
                //we go to up the element
                for (int i = 0; i < index.length; i++) {
                    String name = (String)_vectorShowedColumns.get(index[ i ]);
                    _vectorShowedColumns.remove(index[ i ]);
                    // Each item swaps places with the item above it.
                    index[ i ]--;
                    _vectorShowedColumns.add(index[ i ], name);
                }
                _listShowedColumns.setListData(_vectorShowedColumns);
                _listShowedColumns.repaint();
                _listShowedColumns.setSelectedIndices(index);
                _listShowedColumns.ensureIndexIsVisible(index[ 0 ]);
            }
        }
        if (__e.getActionCommand().equals("DOWN") && _listShowedColumns.getSelectedIndex() != - 1) {
            int[] index = _listShowedColumns.getSelectedIndices();
            int lenght = index.length;
            // Moves are skipped when the last selected item is already at the end. The loop runs
            // in descending order so that shifting an item down never disturbs a selected item
            // below it.
            if (index[ lenght - 1 ] != _vectorShowedColumns.size() - 1) {
                //we go to down the element
                for (int i = index.length - 1; i >= 0; i--) {
                    String name = (String)_vectorShowedColumns.get(index[ i ]);
                    _vectorShowedColumns.remove(index[ i ]);
                    index[ i ]++;
                    _vectorShowedColumns.add(index[ i ], name);
                }
                _listShowedColumns.setListData(_vectorShowedColumns);
                _listShowedColumns.repaint();
                _listShowedColumns.setSelectedIndices(index);
                _listShowedColumns.ensureIndexIsVisible(index[ lenght - 1 ]);
            }
        }
        if (__e.getActionCommand().equals("BOTTOM") && _listShowedColumns.getSelectedIndex() != - 1) {
            int[] index = _listShowedColumns.getSelectedIndices();
            int lenght = index.length;
            // Distance from the last selected item to the end. Example: six items with {1,3}
            // selected gives scope 2, and the items land at 3 and 5.
            int scope = _vectorShowedColumns.size() - 1 - index[ lenght - 1 ];
            if (index[ lenght - 1 ] != _vectorShowedColumns.size() - 1) {
                //we go to down the element
                for (int i = index.length - 1; i >= 0; i--) {
                    String name = (String)_vectorShowedColumns.get(index[ i ]);
                    _vectorShowedColumns.remove(index[ i ]);
                    index[ i ] += scope;
                    _vectorShowedColumns.add(index[ i ], name);
                }
                _listShowedColumns.setListData(_vectorShowedColumns);
                _listShowedColumns.repaint();
                _listShowedColumns.setSelectedIndices(index);
                _listShowedColumns.ensureIndexIsVisible(index[ lenght - 1 ]);
            }
        }
        // Moves the selected hidden names to the end of the shown list.
        if (__e.getActionCommand().equals("ADD") && _listHiddenColumns.getSelectedIndex() != - 1) {
            //move the column choosed from _listHiddenColumns to _listShowedColumns
            int[] index = _listHiddenColumns.getSelectedIndices();
            int lenght = _vectorShowedColumns.size();
            // Descending order keeps the lower selected indices valid after each removal. Each
            // name is inserted at the same fixed position, so the names processed later push
            // earlier ones right, keeping their original order. Example: hidden [X,Y,Z] with {0,2}
            // selected and shown size 3: Z goes to 3, then X goes to 3, giving X,Z.
            for (int i = index.length - 1; i >= 0; i--) {
                String name = (String)_vectorHiddenColumns.get(index[ i ]);
                _vectorHiddenColumns.remove(index[ i ]);
                _vectorShowedColumns.add(lenght, name);
            }
            _listHiddenColumns.setListData(_vectorHiddenColumns);
            _listHiddenColumns.repaint();
            _listShowedColumns.setListData(_vectorShowedColumns);
            _listShowedColumns.repaint();
            //renew the index list
            for (int i = 0; i < index.length; i++) {
                // The index array is reused as the new selection, the consecutive positions
                // starting at the old shown size.
                index[ i ] = lenght;
                ++lenght;
            }
            _listShowedColumns.setSelectedIndices(index);
            _listShowedColumns.ensureIndexIsVisible(_vectorShowedColumns.size() - 1);
        }
        // Mirrors ADD: moves the selected shown names, in their original order, to the end of the
        // hidden list.
        if (__e.getActionCommand().equals("REMOVE") && _listShowedColumns.getSelectedIndex() != - 1) {
            //move the column choosed from _listShowedColumns to _listHiddenColumns
            int[] index = _listShowedColumns.getSelectedIndices();
            int lenght = _vectorHiddenColumns.size();
            for (int i = index.length - 1; i >= 0; i--) {
                String name = (String)_vectorShowedColumns.get(index[ i ]);
                _vectorShowedColumns.remove(index[ i ]);
                _vectorHiddenColumns.add(lenght, name);

            }
            _listShowedColumns.setListData(_vectorShowedColumns);
            _listShowedColumns.repaint();
            _listHiddenColumns.setListData(_vectorHiddenColumns);
            _listHiddenColumns.repaint();
            //renew the index list
            for (int i = 0; i < index.length; i++) {
                index[ i ] = lenght;
                ++lenght;
            }
            // The moved names are now selected in the hidden list, and the list scrolls to its end
            // where they sit.
            _listHiddenColumns.setSelectedIndices(index);
            _listHiddenColumns.ensureIndexIsVisible(_vectorHiddenColumns.size() - 1);
        }
    }
}
