package ilog.views.chart.data;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A serializable table model that delegates to another table model and
 * sends the events of that model, with itself as source, to its own
 * listeners.
 */
public class IlvTableModelAdapter extends AbstractTableModel
    implements TableModelListener
{
    private final TableModel model;

    /** Creates an adapter of the given model and starts listening to it. */
    public IlvTableModelAdapter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
    }

    /** Returns the wrapped model. */
    public TableModel getModel() {
        return model;
    }

    /** Sends an event of the wrapped model to the listeners of this adapter. */
    public void tableChanged(TableModelEvent e) {
        fireTableChanged(new TableModelEvent(this, e.getFirstRow(),
                                             e.getLastRow(), e.getColumn(),
                                             e.getType()));
    }

    /** Returns the row count of the wrapped model. */
    public int getRowCount() {
        return model.getRowCount();
    }

    /** Returns the column count of the wrapped model. */
    public int getColumnCount() {
        return model.getColumnCount();
    }

    /** Returns the column name in the wrapped model. */
    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    /** Returns the column class in the wrapped model. */
    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    /** Returns whether the cell of the wrapped model is editable. */
    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(row, column);
    }

    /** Returns the cell value of the wrapped model. */
    public Object getValueAt(int row, int column) {
        return model.getValueAt(row, column);
    }

    /** Sets the cell value of the wrapped model. */
    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, row, column);
    }
}
