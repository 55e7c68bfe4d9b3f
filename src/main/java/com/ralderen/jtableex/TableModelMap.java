package com.ralderen.jtableex;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model over another one: every call is passed on to the wrapped model, whose events are
 * passed on to this model's own listeners. Subclasses map the rows. While refresh is off, events
 * are held back; turning it on again sends one full change.
 */
public class TableModelMap extends AbstractTableModel implements TableModelListener {

    protected TableModel model;

    private volatile boolean refresh = true;

    private volatile boolean changedWhileHeld = false;

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        if (this.model != null) {
            this.model.removeTableModelListener(this);
        }
        this.model = model;
        if (model != null) {
            model.addTableModelListener(this);
        }
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
        if (refresh && changedWhileHeld) {
            changedWhileHeld = false;
            fireTableChanged(new TableModelEvent(this));
        }
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(row, column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, row, column);
    }

    public int getRowCount() {
        return (model == null) ? 0 : model.getRowCount();
    }

    public int getColumnCount() {
        return (model == null) ? 0 : model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(row, column);
    }

    public void tableChanged(TableModelEvent e) {
        if (!refresh) {
            changedWhileHeld = true;
            return;
        }
        fireTableChanged(e);
    }
}
