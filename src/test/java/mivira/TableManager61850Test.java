/*
 * Exercises TableManager61850 through its JTable and panel: the columns and header tooltips each
 * side shows, the values of the rows it is given, how outside changes and map offset conflicts
 * appear, which cells can be edited, the map offset combo box, and pasting. The tests drive the
 * table along the same paths a user takes, through key bindings, header mouse events, cell editors
 * and the system clipboard. Two of the tests show a real frame.
 */
package mivira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import enode.common.generic.ENodeTableCellRenderer;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.junit.Test;

public class TableManager61850Test {

    /**
     * The rows are copied into a modifiable ArrayList, since Arrays.asList alone gives a list of
     * fixed size.
     */
    private static TableManager61850 table(boolean client, boolean producesClientPoints, ENodeTableRowInformation61850... rows) {
        TableManager61850 tableManager = new TableManager61850(new ENodeTableAttributes61850(client, producesClientPoints));
        tableManager.setTableRows(new ArrayList<>(Arrays.asList(rows)));
        return tableManager;
    }

    /**
     * Every row made here has data type INT16, exchange type Report and the description "<tag>
     * description", which the assertions below rely on.
     */
    private static ENodeTableRowInformation61850 row(Object point, String tag, boolean enableMapOffset, String mapOffset) {
        return new ENodeTableRowInformation61850(point, tag, tag + " description", "INT16", "Report", enableMapOffset, mapOffset);
    }

    /**
     * Reads through the model, so all five columns come back in enum order, including the one the
     * side's view leaves out.
     */
    private static Object[] modelRow(JTable jTable, int row) {
        Object[] values = new Object[EnumTableColumns61850.values.length];
        for (int column = 0; column < values.length; column++) {
            values[column] = jTable.getModel().getValueAt(row, column);
        }
        return values;
    }

    /**
     * In view order, so a column a side leaves out does not appear.
     */
    private static Object[] headers(JTable jTable) {
        return Collections.list(jTable.getColumnModel().getColumns()).stream().map(TableColumn::getHeaderValue).toArray();
    }

    /**
     * Takes the table's own renderer for the cell, with view row and column, so the result matches
     * what the table paints.
     */
    private static JComponent render(JTable jTable, int row, int column) {
        return (JComponent) jTable.prepareRenderer(jTable.getCellRenderer(row, column), row, column);
    }

    // Runs the action that the table binds to the key, as a key press on the focused table does.
    private static void press(JTable jTable, KeyStroke keyStroke) {
        // The focused map is read first and the ancestor map only when it has no entry, which is
        // the order a key press follows when the table has focus.
        Object name = jTable.getInputMap().get(keyStroke);
        if (name == null) {
            name = jTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(keyStroke);
        }
        jTable.getActionMap().get(name).actionPerformed(new ActionEvent(jTable, ActionEvent.ACTION_PERFORMED, name.toString()));
    }

    /**
     * The clipboard and the selection are set first, because the paste action reads both at the
     * moment it runs.
     */
    private static void paste(JTable jTable, int row, int column, String text) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
        jTable.changeSelection(row, column, false, false);
        press(jTable, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
    }

    /**
     * invokeAndWait returns only after the frame has been made visible on the event thread;
     * callers dispose of it.
     */
    private static JFrame show(TableManager61850 tableManager) throws Exception {
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(tableManager.getPanel());
            frame.pack();
            frame.setVisible(true);
        });
        return frame;
    }

    @Test
    public void eachSideShowsItsColumnsInThePanel() {
        TableManager61850 client = table(true, true);
        TableManager61850 server = table(false, false);

        // The client's view has no Map Offset column and the server's has no Exchange Type column.
        assertTrue(SwingUtilities.isDescendingFrom(client.getjTable(), client.getPanel()));
        assertArrayEquals(new Object[] {"Tag", "Description", "Data Type", "Exchange Type"}, headers(client.getjTable()));
        assertArrayEquals(new Object[] {"Tag", "Description", "Data Type", "Map Offset"}, headers(server.getjTable()));
    }

    @Test
    public void headerShowsTheSideToolTipOfTheColumnUnderTheMouse() {
        JTableHeader clientHeader = table(true, true).getjTable().getTableHeader();
        JTableHeader serverHeader = table(false, false).getjTable().getTableHeader();

        // View column 3 is Exchange Type on the client and Map Offset on the server, so the same
        // index checks each side's own text, with "client" or "server" filled into the template.
        assertEquals("How the client point is exchanged", toolTipOver(clientHeader, 3));
        assertEquals("Offset of the server point in its map", toolTipOver(serverHeader, 3));
    }

    private static String toolTipOver(JTableHeader header, int column) {
        // Five pixels into the header cell, and the event goes straight to the header, so its
        // motion listeners run as they would for a real move.
        int x = header.getHeaderRect(column).x + 5;
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_MOVED, 0, 0, x, 5, 0, false));
        return header.getToolTipText();
    }

    @Test
    public void setTableRowsShowsEachRowAndADashForADisabledOffset() {
        JTable jTable = table(false, false, row("p0", "A", true, "3"), row("p1", "B", false, "0")).getjTable();

        assertArrayEquals(new Object[] {"A", "A description", "INT16", "Report", "3"}, modelRow(jTable, 0));
        // Row B stores offset "0", but with its map offset disabled it reads back as "-".
        assertArrayEquals(new Object[] {"B", "B description", "INT16", "Report", "-"}, modelRow(jTable, 1));
    }

    @Test
    public void setTableRowsAgainReleasesTheOldRows() {
        int[] listeners = {0};
        // Counts registrations, so a result of zero shows that each listener added when these rows
        // were set was removed when they were replaced.
        ENodeTableRowInformation61850 old = new ENodeTableRowInformation61850("p0", "A", "", "INT16", "Report", true, "0") {
            @Override
            public void addPropertyChangeListener(PropertyChangeListener listener) {
                listeners[0]++;
            }

            @Override
            public void removePropertyChangeListener(PropertyChangeListener listener) {
                listeners[0]--;
            }
        };
        TableManager61850 tableManager = table(false, false, old);

        tableManager.setTableRows(new ArrayList<>(Arrays.asList(row("p1", "B", true, "1"))));

        assertEquals(0, listeners[0]);
    }

    @Test
    public void aChangeMadeElsewhereShowsAndRechecksConflicts() {
        ENodeTableRowInformation61850 first = row("p0", "A", true, "0");
        ENodeTableRowInformation61850 second = row("p1", "A", true, "1");
        ENodeTableRowInformation61850 disabled = row("p2", "C", false, "0");
        JTable jTable = table(false, false, first, second, disabled).getjTable();

        // put with a null changer stands for a change made outside the table, so the table is
        // among the listeners told.
        disabled.put(EnumTableColumns61850.TAG, "D", null);
        second.put(EnumTableColumns61850.MAP_OFFSET, "0", null);

        assertArrayEquals(new Object[] {"D", "C description", "INT16", "Report", "-"}, modelRow(jTable, 2));
        // View column 3 is Map Offset here, because the server's view leaves out Exchange Type;
        // second now has offset "0" and the same tag "A" as first, so both become incomplete.
        assertEquals("0", jTable.getValueAt(1, 3));
        assertFalse(first.getMapOffsetComplete());
        assertFalse(second.getMapOffsetComplete());
    }

    @Test
    public void rowsSharingTagAndOffsetAreFlagged() {
        // Rows 0 to 2 share both tag A and offset 2; row 3 differs in offset and row 4 in tag, so
        // only the first three conflict.
        ENodeTableRowInformation61850[] rows = {row("p0", "A", true, "2"), row("p1", "A", true, "2"), row("p2", "A", true, "2"),
            row("p3", "A", true, "5"), row("p4", "B", true, "2")};
        JTable jTable = table(false, false, rows).getjTable();

        for (int i = 0; i < rows.length; i++) {
            boolean conflicting = i < 3;
            JComponent cell = render(jTable, i, 3);
            assertEquals(!conflicting, rows[i].getMapOffsetComplete());
            assertEquals(conflicting, ENodeTableCellRenderer.CELL_CONFLICTING.equals(cell.getBackground()));
            assertEquals(conflicting ? "Map Conflict" : rows[i].getMapOffset(), cell.getToolTipText());
            // Only the map offset cell is coloured; the description cell of the same row keeps the
            // table's background.
            assertEquals(jTable.getBackground(), render(jTable, i, 1).getBackground());
        }
    }

    @Test
    public void aRowWithNoPointHasItsOwnColourAndTooltip() {
        JTable jTable = table(false, false, row("LD0/XCBR1.Pos", "A", true, "0"), row(null, "B", true, "1")).getjTable();

        // A row's tooltip is its point's toString; the row with a null point gets the no-point
        // colour and tooltip.
        assertEquals("LD0/XCBR1.Pos", render(jTable, 0, 1).getToolTipText());
        assertEquals(jTable.getBackground(), render(jTable, 0, 1).getBackground());
        assertNotEquals(jTable.getBackground(), render(jTable, 1, 1).getBackground());
        assertEquals("No associated point", render(jTable, 1, 1).getToolTipText());
    }

    @Test
    public void onlyTagAndDescriptionOfAProducingClientAreEdited() throws Exception {
        ENodeTableRowInformation61850 row = row("p0", "A", true, "0");
        TableManager61850 producing = table(true, true, row);
        JTable jTable = producing.getjTable();

        // On a client that produces client points, the tag and description cells take edits and
        // store them in the row, while data type and exchange type cannot be edited.
        assertTrue(jTable.editCellAt(0, 0));
        ((JTextField) jTable.getEditorComponent()).setText("T1");
        jTable.getCellEditor().stopCellEditing();
        assertTrue(jTable.editCellAt(0, 1));
        ((JTextField) jTable.getEditorComponent()).setText("D1");
        jTable.getCellEditor().stopCellEditing();
        assertEquals("T1", row.get(EnumTableColumns61850.TAG));
        assertEquals("D1", row.get(EnumTableColumns61850.DESCRIPTION));
        assertFalse(jTable.editCellAt(0, 2));
        assertFalse(jTable.editCellAt(0, 3));
        // A client that does not produce client points cannot edit even the tag.
        assertFalse(table(true, false, row("p0", "A", true, "0")).getjTable().editCellAt(0, 0));

        // Backspace starts editing the focused cell.
        JFrame frame = show(producing);
        try {
            // Focus arrives some time after the frame is shown, so this tries up to 50 times with
            // 100 ms pauses, about five seconds at most.
            for (int i = 0; i < 50 && !jTable.hasFocus(); i++) {
                SwingUtilities.invokeAndWait(jTable::requestFocusInWindow);
                Thread.sleep(100);
            }
            jTable.changeSelection(0, 1, false, false);
            // Run on the event thread, where the table's actions normally run.
            SwingUtilities.invokeAndWait(() -> press(jTable, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0)));
            assertTrue(jTable.isEditing());
            assertEquals(1, jTable.getEditingColumn());
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void aServerMapOffsetIsChosenFromTheDataTypeRange() {
        ENodeTableRowInformation61850 first = row("p0", "A", true, "0");
        ENodeTableRowInformation61850 second = row("p1", "A", true, "1");
        JTable jTable = table(false, false, first, second, row("p2", "B", false, "0")).getjTable();

        // For INT16, the editor is a combo box with 16 items, the last being "15", and the row's
        // current offset is selected.
        assertTrue(jTable.editCellAt(1, 3));
        JComboBox<?> comboBox = (JComboBox<?>) jTable.getEditorComponent();
        assertEquals(16, comboBox.getItemCount());
        assertEquals("15", comboBox.getItemAt(15));
        assertEquals("1", comboBox.getSelectedItem());
        // Choosing an item ends the edit at once, without stopCellEditing, and stores "0", which
        // now clashes with first's "0" under tag A.
        comboBox.setSelectedItem("0");
        assertFalse(jTable.isEditing());
        assertEquals("0", second.getMapOffset());
        assertFalse(first.getMapOffsetComplete());
        assertEquals(ENodeTableCellRenderer.CELL_CONFLICTING, render(jTable, 0, 3).getBackground());

        assertTrue(jTable.editCellAt(0, 3));
        ((JComboBox<?>) jTable.getEditorComponent()).setSelectedItem("7");
        assertTrue(first.getMapOffsetComplete());
        assertTrue(second.getMapOffsetComplete());
        assertEquals(jTable.getBackground(), render(jTable, 1, 3).getBackground());

        // The row with map offset disabled cannot have its offset edited.
        assertFalse(jTable.editCellAt(2, 3));
    }

    @Test
    public void theMapOffsetPopupIsAsWideAsItsItems() throws Exception {
        TableManager61850 tableManager = table(false, false, row("p0", "A", true, "0"));
        JTable jTable = tableManager.getjTable();
        JFrame frame = show(tableManager);
        try {
            // Measured at once, before a focus change may end the edit.
            int[] widths = new int[2];
            SwingUtilities.invokeAndWait(() -> {
                // The minimum is lowered first, because setWidth clamps to the minimum width,
                // which is 15 by default.
                jTable.getColumnModel().getColumn(3).setMinWidth(5);
                jTable.getColumnModel().getColumn(3).setWidth(5);
                jTable.editCellAt(0, 3);
                JComboBox<?> comboBox = (JComboBox<?>) jTable.getEditorComponent();
                comboBox.setPopupVisible(true);
                widths[0] = comboBox.getWidth();
                // The popup is read as the combo box's first accessible child.
                widths[1] = ((JPopupMenu) comboBox.getAccessibleContext().getAccessibleChild(0)).getWidth();
            });
            assertTrue(widths[0] <= 5);
            // The box is at most 5 pixels wide, while its popup is more than 10 pixels wider than
            // the box.
            assertTrue(widths[1] > widths[0] + 10);
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void pasteFillsCellsOfAProducingClientOnly() {
        ENodeTableRowInformation61850 first = row("p0", "A", true, "0");
        ENodeTableRowInformation61850 last = row("p1", "B", true, "0");
        JTable jTable = table(true, true, first, last).getjTable();

        // The row stores tag and description, the data type cell shows the row's again, and cells
        // and rows past the edge are dropped.
        paste(jTable, 1, 0, "T1\tD1\tREAL32\tPoll\tX\nT2");
        // The client's view has four columns, so "X" is dropped; REAL32 and Poll reach the data
        // type and exchange type cells, but the row keeps INT16 and Report; "T2" would go to row
        // 2, which does not exist.
        assertArrayEquals(new Object[] {"T1", "D1", "INT16", "Report", "0"}, modelRow(jTable, 1));
        // Row 0, above the selected cell, is not touched.
        assertEquals("A", first.get(EnumTableColumns61850.TAG));

        JTable notProducing = table(true, false, row("p0", "A", true, "0")).getjTable();
        paste(notProducing, 0, 0, "T1\tD1");
        // On a client that does not produce client points, the same paste leaves the row as it
        // was.
        assertArrayEquals(new Object[] {"A", "A description", "INT16", "Report", "0"}, modelRow(notProducing, 0));
    }
}
