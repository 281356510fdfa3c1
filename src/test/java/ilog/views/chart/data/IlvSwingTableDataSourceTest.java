/*
 * Checks IlvSwingTableDataSource, which turns a Swing table model into chart data sets, either one
 * per column or one per row, with optional x and label series. The tests edit tables through
 * DefaultTableModel and the Model subclass, record events with Recorder, and compare data sets as
 * text built by names and points. They cover cell changes in both directions, serialization, index
 * shifts when rows or columns are added or removed, per-column converters, time series, the
 * undefined value, mappings by name and number, and rejected arguments.
 */
package ilog.views.chart.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;
import ilog.views.chart.event.DataSetPropertyEvent;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.event.DataSourceListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class IlvSwingTableDataSourceTest {

    /** A model whose column classes are those of its first row, and that can insert columns. */
    static class Model extends DefaultTableModel {
        Model(Object[][] rows, Object[] names) {
            super(rows, names);
        }
        public Class getColumnClass(int c) {
            // An empty table, or a null first cell, gives Object; otherwise the class of the first
            // row's cell, such as Integer for column 0 of model().
            Object v = getRowCount() > 0 ? getValueAt(0, c) : null;
            return v == null ? Object.class : v.getClass();
        }
        /**
         * Inserts a column at position c, which DefaultTableModel.addColumn cannot do because it
         * only appends. values needs one entry per row, and the one event covers every row of
         * column c with type INSERT.
         */
        void insertColumn(int c, String name, Object[] values) {
            columnIdentifiers.add(c, name);
            for (int r = 0; r < values.length; r++) {
                ((Vector) dataVector.get(r)).add(c, values[r]);
            }
            fireTableChanged(new TableModelEvent(this, 0, getRowCount() - 1, c,
                                                 TableModelEvent.INSERT));
        }
        /**
         * Removes column c from the names and from every row, then fires a DELETE event for that
         * column; DefaultTableModel has no method that removes a column.
         */
        void deleteColumn(int c) {
            columnIdentifiers.remove(c);
            for (int r = 0; r < getRowCount(); r++) {
                ((Vector) dataVector.get(r)).remove(c);
            }
            fireTableChanged(new TableModelEvent(this, 0, getRowCount() - 1, c,
                                                 TableModelEvent.DELETE));
        }
    }

    /**
     * Logs each event as a short string so that a whole sequence can be compared through one
     * toString call.
     */
    static class Recorder implements DataSetListener, DataSourceListener {
        List events = new ArrayList();
        public void dataSetContentsChanged(DataSetContentsEvent e) {
            events.add("contents " + e.getType() + " " + e.getFirstIdx() + "-" + e.getLastIdx());
        }
        public void dataSetPropertyChanged(DataSetPropertyEvent e) {
            events.add("property " + e.getPropertyKey());
        }
        public void dataSourceChanged(DataSourceEvent e) {
            events.add("source " + e.getType());
        }
    }

    private static Object[] row(Object a, Object b, Object c) {
        return new Object[] {a, b, c};
    }

    private static String names(IlvDataSource src) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < src.getDataSetCount(); i++) {
            b.append(i == 0 ? "" : ",").append(src.getDataSet(i).getName());
        }
        return b.toString();
    }

    /**
     * Each point is written as x:y:label, separated by spaces; the label is null when there is no
     * label series.
     */
    private static String points(IlvDataSet ds) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < ds.getDataCount(); i++) {
            b.append(i == 0 ? "" : " ").append(ds.getXData(i)).append(':')
             .append(ds.getYData(i)).append(':').append(ds.getDataLabel(i));
        }
        return b.toString();
    }

    /**
     * Two rows with an Integer x, a Double y and a String label, in columns X, Y and L.
     */
    private static Model model() {
        return new Model(new Object[][] {
            row(new Integer(10), new Double(1.5), "a"),
            row(new Integer(20), new Double(2.5), "b")}, row("X", "Y", "L"));
    }

    @Test
    public void columnSeriesFromTableModel() throws Exception {
        Model m = model();
        // Column 0 is x and column 2 holds the labels, which leaves column 1 as the only series,
        // named after its column.
        IlvSwingTableDataSource src = new IlvSwingTableDataSource(
            m, IlvSwingTableDataSource.COLUMN_SERIES, 0, 2);
        assertEquals("Y", names(src));
        IlvDataSet ds = src.getDataSet(0);
        assertEquals("10.0:1.5:a 20.0:2.5:b", points(ds));
        assertEquals(0, IlvDataSetProperty.getIndex(ds));

        Recorder rec = new Recorder();
        ds.addDataSetListener(rec);
        m.setValueAt(new Double(7), 1, 1);
        // A cell edit reaches the data set as one contents event for that index only.
        assertEquals("[contents 2 1-1]", rec.events.toString());
        assertEquals(7., ds.getYData(1), 0.);

        // Writing back converts to each column's class: x 11 is stored as an Integer and y 3 as a
        // Double.
        ds.setData(0, 11, 3);
        assertEquals(new Integer(11), m.getValueAt(0, 0));
        assertEquals(new Double(3), m.getValueAt(0, 1));

        // An appended row extends the series and is reported for index 2 only.
        m.addRow(row(new Integer(30), new Double(4), "c"));
        assertEquals(3, ds.getDataCount());
        assertEquals("contents 3 2-2", rec.events.get(rec.events.size() - 1));

        // Serializes the source and reads a copy back; the copy still follows its own table model,
        // so a cell edit and a new column both show up in it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(src);
        IlvSwingTableDataSource copy = (IlvSwingTableDataSource) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Y", names(copy));
        assertEquals(points(ds), points(copy.getDataSet(0)));
        copy.getTableModel().setValueAt(new Double(9), 0, 1);
        assertEquals(9., copy.getDataSet(0).getYData(0), 0.);
        ((Model) copy.getTableModel()).addColumn("Z");
        assertEquals("Y,Z", names(copy));
    }

    @Test
    public void rowSeriesWithAndWithoutXAndLabels() {
        // In row series each row is a series and each column a point. Row 0 holds numbers as
        // strings and row 2 holds letters.
        DefaultTableModel m = new DefaultTableModel(new Object[][] {
            row("1", "2", "3"), row(new Integer(5), new Integer(6), new Integer(7)),
            row("p", "q", "r"), row(new Double(.5), null, new Double(1))}, row("A", "B", "C"));
        IlvSwingTableDataSource src = new IlvSwingTableDataSource(
            m, IlvSwingTableDataSource.ROW_SERIES);
        assertEquals(4, src.getDataSetCount());
        // Without an x series the points are numbered 0, 1 and 2; data set 1 is the second row, 5,
        // 6, 7.
        assertEquals("0.0:5.0:null 1.0:6.0:null 2.0:7.0:null", points(src.getDataSet(1)));

        // Row 0 becomes x (its strings read as 1, 2, 3) and row 2 the labels, leaving rows 1 and 3
        // as the two series. The null in row 3 reads as NaN and is left out of the y range.
        src.setXSeriesIndex(0);
        src.setDataLabelsIndex(2);
        assertEquals(2, src.getDataSetCount());
        assertEquals("1.0:5.0:p 2.0:6.0:q 3.0:7.0:r", points(src.getDataSet(0)));
        assertTrue(Double.isNaN(src.getDataSet(1).getYData(1)));
        assertEquals("[0.5, 1.0]", src.getDataSet(1).getYRange(null).toString());

        Recorder rec = new Recorder();
        src.addDataSourceListener(rec);
        // Inserting a row at the top shifts x to row 1 and the labels to row 3, and the new row
        // becomes a series named "Row 0".
        m.insertRow(0, row(new Integer(8), new Integer(8), new Integer(8)));
        assertEquals(1, src.getXSeriesIndex());
        assertEquals(3, src.getDataLabelsIndex());
        assertEquals("Row 0", src.getDataSet(0).getName());
        assertEquals("1.0:5.0:p 2.0:6.0:q 3.0:7.0:r", points(src.getDataSet(1)));
        // Removing row 2, the former row 1, leaves the inserted row and the former row 3 as
        // series, with x still at row 1.
        m.removeRow(2);
        assertEquals(2, src.getDataSetCount());
        assertEquals(1, src.getXSeriesIndex());
        assertEquals("1.0:0.5:p 2.0:NaN:q 3.0:1.0:r", points(src.getDataSet(1)));
        // The insert and the removal are each reported as one source event, of type 1 and then
        // type 2.
        assertEquals("[source 1, source 2]", rec.events.toString());
    }

    @Test
    public void rowSeriesConvertEachCellByItsColumn() {
        Model m = new Model(new Object[][] {
            {new Integer(1), new Double(2)}, {new Integer(3), new Double(4)},
            {new Integer(5), new Double(6)}}, new Object[] {"I", "D"});
        IlvSwingTableDataSource src = new IlvSwingTableDataSource(
            m, IlvSwingTableDataSource.ROW_SERIES);
        // Data set 0 is row 0: x 0 and 1 number the columns, and y are 1 and 2.
        assertEquals("0.0:1.0:null 1.0:2.0:null", points(src.getDataSet(0)));
        assertEquals("0.0:5.0:null 1.0:6.0:null", points(src.getDataSet(2)));

        // 7.2 written into the Integer column is stored as 7; 8 written into the Double column is
        // stored as 8.0.
        src.getDataSet(2).setData(0, 0, 7.2);
        src.getDataSet(2).setData(1, 1, 8);
        assertEquals(new Integer(7), m.getValueAt(2, 0));
        assertEquals(new Double(8), m.getValueAt(2, 1));
        // A string converter on column 1 stores the y value 9 as the text "9.0".
        src.setDataConverter(1, new IlvStringConverter());
        src.getDataSet(1).setData(1, 1, 9);
        assertEquals("9.0", m.getValueAt(1, 1));
    }

    @Test
    public void mappingsByNameAndNumberFollowIndexSetters() {
        Model m = model();
        // The arguments are the x column given by name, no labels column, and one series column
        // given by number.
        IlvSwingTableDataSource.Mapping mp =
            new IlvSwingTableDataSource.Mapping("X", null, new String[] {"1"});
        IlvSwingTableDataSource src = new IlvSwingTableDataSource(
            m, IlvSwingTableDataSource.COLUMN_SERIES,
            new IlvSwingTableDataSource.Mapping[] {mp});
        // The x column given by name resolves to index 0.
        assertEquals(0, src.getXSeriesIndex());
        assertEquals("10.0:1.5:null 20.0:2.5:null", points(src.getDataSet(0)));

        src.setDataLabelsIndex(2);
        assertEquals(2, src.getDataLabelsIndex());
        // The index setters update the mapping: the labels column is stored as the number "2", and
        // without x the points are numbered 0 and 1.
        src.setXSeriesIndex(-1);
        assertEquals(-1, src.getXSeriesIndex());
        assertEquals("0.0:1.5:a 1.0:2.5:b", points(src.getDataSet(0)));
        assertEquals("2", src.getMapping()[0].getLabelsColumn());

        m.setValueAt(new Double(5), 0, 1);
        assertEquals(5., src.getDataSet(0).getYData(0), 0.);
    }

    @Test
    public void convertersTimeSeriesAndUndefinedValue() {
        Date d0 = new Date(1000), d1 = new Date(2000);
        Model m = new Model(new Object[][] {
            row(d0, new Integer(3), " 4.5"), row(d1, new Integer(7), "x")}, row("T", "I", "S"));
        IlvSwingTableDataSource src = new IlvSwingTableDataSource(
            m, IlvSwingTableDataSource.COLUMN_SERIES, 0, -1);
        IlvDataSet ints = src.getDataSet(0), strings = src.getDataSet(1);
        assertTrue(IlvDataSetProperty.isXTimeSeries(ints));
        assertFalse(IlvDataSetProperty.isYTimeSeries(ints));
        // Dates read as their millisecond values, 1000 and 2000.
        assertEquals("1000.0:3.0:null 2000.0:7.0:null", points(ints));
        // The string " 4.5" is read as 4.5, and "x" reads as NaN.
        assertEquals(4.5, strings.getYData(0), 0.);
        assertTrue(Double.isNaN(strings.getYData(1)));

        // Written values are converted back per column: x 3000.4 becomes Date(3000), and y 8.6
        // becomes Integer 9, so it is rounded, not truncated.
        ints.setData(1, 3000.4, 8.6);
        assertEquals(new Date(3000), m.getValueAt(1, 0));
        assertEquals(new Integer(9), m.getValueAt(1, 1));
        // The string column stores 2 as "2.0".
        strings.setData(1, 3000, 2);
        assertEquals("2.0", m.getValueAt(1, 2));

        // With 9 as the undefined value, point 1, whose y is now 9, drops out of both ranges,
        // leaving only point 0.
        src.setUndefValue(new Double(9));
        assertEquals("[1000.0, 1000.0]", ints.getXRange(null).toString());
        assertEquals("[3.0, 3.0]", ints.getYRange(null).toString());
        // A column added afterwards gets the same undefined value, so its 9 is left out too.
        m.addColumn("N", new Object[] {new Double(9), new Double(1)});
        assertEquals(new Double(9), src.getDataSet(2).getUndefValue());
        assertEquals("[1.0, 1.0]", src.getDataSet(2).getYRange(null).toString());
    }

    @Test
    public void insertedAndDeletedColumnsShiftIndices() {
        // One row: labels in L, x in X, and series A and B.
        Model m = new Model(new Object[][] {
            {"a", new Integer(1), new Integer(2), new Integer(3)}},
            new Object[] {"L", "X", "A", "B"});
        IlvSwingTableDataSource src = new IlvSwingTableDataSource(
            m, IlvSwingTableDataSource.COLUMN_SERIES, 1, 0);
        IlvDataSet a = src.getDataSet(0), b = src.getDataSet(1);
        Recorder rec = new Recorder();
        src.addDataSourceListener(rec);

        // Inserting N before B puts it between the series; B keeps its data set object, and its
        // index moves to 2.
        m.insertColumn(3, "N", new Object[] {new Integer(9)});
        assertEquals("A,N,B", names(src));
        IlvDataSet n = src.getDataSet(1);
        assertEquals("1.0:9.0:a", points(n));
        assertEquals("1.0:3.0:a", points(b));
        assertEquals(2, IlvDataSetProperty.getIndex(b));

        // Inserting at column 0 shifts x to 2 and the labels to 1, and Z becomes the first series;
        // data set a still reads its own column, value 2.
        m.insertColumn(0, "Z", new Object[] {new Integer(4)});
        assertEquals(2, src.getXSeriesIndex());
        assertEquals(1, src.getDataLabelsIndex());
        assertEquals("Z,A,N,B", names(src));
        assertEquals("1.0:2.0:a", points(a));

        // Deleting N, now column 4, detaches its data set, whose index becomes -1, while B keeps
        // its values.
        m.deleteColumn(4);
        assertEquals("Z,A,B", names(src));
        assertEquals("1.0:3.0:a", points(b));
        assertEquals(-1, IlvDataSetProperty.getIndex(n));
        // The two inserts and the one delete give two events of type 1 followed by one of type 2.
        assertEquals("[source 1, source 1, source 2]", rec.events.toString());

        // After Z is deleted, setColumnIdentifiers fires a structure change. The source then
        // builds new data sets named a and b, and the old data set a receives no event when a cell
        // changes afterwards.
        m.deleteColumn(0);
        Recorder old = new Recorder();
        a.addDataSetListener(old);
        m.setColumnIdentifiers(new Object[] {"l", "x", "a", "b"});
        assertEquals("a,b", names(src));
        m.setValueAt(new Integer(5), 0, 2);
        assertEquals(5., src.getDataSet(0).getYData(0), 0.);
        assertEquals("[]", old.events.toString());
    }

    @Test
    public void invalidArgumentsAreRejected() {
        // Built with the model alone, the source reports COLUMN_SERIES as its series type.
        IlvSwingTableDataSource src = new IlvSwingTableDataSource(model());
        try {
            // A rejected series type leaves the current type in place.
            src.setSeriesType(2);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(IlvSwingTableDataSource.COLUMN_SERIES, src.getSeriesType());
        }
        try {
            // A mapping must list at least one series column.
            new IlvSwingTableDataSource.Mapping("X", null, new String[0]);
            fail();
        } catch (IllegalArgumentException e) {
        }
        // Names a column, "W", that the table does not have.
        IlvSwingTableDataSource.Mapping[] unresolved = {
            new IlvSwingTableDataSource.Mapping("W", null, new String[] {"Y"})};
        try {
            src.setMapping(unresolved);
            fail();
        } catch (IllegalArgumentException e) {
        }
        try {
            new IlvSwingTableDataSource(model(), IlvSwingTableDataSource.ROW_SERIES,
                new IlvSwingTableDataSource.Mapping[] {
                    new IlvSwingTableDataSource.Mapping(null, null, new String[] {"Y"})});
            fail();
        } catch (IllegalArgumentException e) {
        }
    }
}
